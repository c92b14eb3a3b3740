/*
 * Extends BankData with three int fields, id, iscup and iskuaiqian, stored and returned unchanged;
 * it is the element type of JsonResulSupportedBankDataList.
 */
package com.galnevo.galnevo.models;

public class SupportedBankData extends BankData {
	int id;
	int iscup;
	int iskuaiqian;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIscup() {
		return iscup;
	}

	public void setIscup(int iscup) {
		this.iscup = iscup;
	}

	public int getIskuaiqian() {
		return iskuaiqian;
	}

	public void setIskuaiqian(int iskuaiqian) {
		this.iskuaiqian = iskuaiqian;
	}

}
