/*
 * Response wrapper that adds a list of LuckyMoneyAdv entries to the JsonStatus fields; the list is
 * null until set.
 */
package com.galnevo.galnevo.models;

import java.util.List;

public class JsonResulLuckyMoneyAdv extends JsonStatus {
	private List<LuckyMoneyAdv> data;

	public List<LuckyMoneyAdv> getData() {
		return data;
	}

	public void setData(List<LuckyMoneyAdv> data) {
		this.data = data;
	}
}
