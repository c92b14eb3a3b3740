/*
 * Response wrapper that adds one UpgradeReturnData to the JsonStatus fields; it is null until set.
 */
package com.galnevo.galnevo.models;

public class JsonResultUpgrade extends JsonStatus {
	private UpgradeReturnData data;

	public UpgradeReturnData getData() {
		return data;
	}

	public void setData(UpgradeReturnData data) {
		this.data = data;
	}
}
