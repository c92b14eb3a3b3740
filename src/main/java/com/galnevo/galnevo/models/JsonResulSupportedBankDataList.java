/*
 * Response wrapper that adds a list of SupportedBankData entries to the JsonStatus fields; the
 * list is null until set.
 */
package com.galnevo.galnevo.models;

import java.util.List;

public class JsonResulSupportedBankDataList extends JsonStatus {
	private List<SupportedBankData> data;

	public List<SupportedBankData> getData() {
		return data;
	}

	public void setData(List<SupportedBankData> data) {
		this.data = data;
	}
}
