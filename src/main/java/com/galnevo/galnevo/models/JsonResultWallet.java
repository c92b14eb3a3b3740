/*
 * Same envelope as the list replies, but data is one object that holds the wallet's own record
 * list.
 */
package com.galnevo.galnevo.models;

/**
 * Reply wrapper whose data is a single WalletData rather than a list.
 */
public class JsonResultWallet extends JsonStatus {
	private WalletData data;

	public WalletData getData() {
		return data;
	}

	public void setData(WalletData data) {
		this.data = data;
	}
}
