/*
 * Typed envelope for a list reply. data is null when the reply has no data key, and may be empty
 * when the user has no cards.
 */
package com.galnevo.galnevo.models;

import java.util.List;

/**
 * Reply wrapper whose data is a list of BankData; the status fields come from JsonStatus.
 */
public class JsonResulBankDataList extends JsonStatus {
	private List<BankData> data;

	public List<BankData> getData() {
		return data;
	}

	public void setData(List<BankData> data) {
		this.data = data;
	}
}
