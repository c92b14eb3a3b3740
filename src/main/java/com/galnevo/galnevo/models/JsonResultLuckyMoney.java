/*
 * Response wrapper that adds a list of LuckyMoney entries to the JsonStatus fields; the list is
 * null until set.
 */
package com.galnevo.galnevo.models;

import java.util.List;

public class JsonResultLuckyMoney extends JsonStatus {
	private List<LuckyMoney> data;

	public List<LuckyMoney> getData() {
		return data;
	}

	public void setData(List<LuckyMoney> data) {
		this.data = data;
	}
}
