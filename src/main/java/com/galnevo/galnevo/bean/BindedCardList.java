/*
 * Read-only card record filled by Gson straight into its private fields. With no setters, values
 * come only from the parsed JSON, whose keys must match the field names.
 */
package com.galnevo.galnevo.bean;

/**
 * 已绑定的银行卡, parsed with Gson from the bank card list.
 */
public class BindedCardList {
	private String bankname;
	private String banknumber;
	private String icon;//银行图标
	private String remark;
	private int buyCount;//此卡投资过的项目数

	public String getBankname() {
		return bankname;
	}

	public String getBanknumber() {
		return banknumber;
	}

	public String getIcon() {
		return icon;
	}

	public String getRemark() {
		return remark;
	}

	public int getBuyCount() {
		return buyCount;
	}
}
