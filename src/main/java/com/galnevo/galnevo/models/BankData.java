/*
 * Card bean with package-private fields, so code outside models reaches them only through the
 * accessors that fastjson also uses to fill it. Besides the card itself, it carries the holder's
 * identity and reserved mobile.
 */
package com.galnevo.galnevo.models;

/**
 * A bank card of the user, parsed with fastjson; SupportedBankData adds its own fields.
 */
public class BankData {
	String bankname;
	String banknumber;
	String icon;//银行图标
	String remark;
	/**
	 * These holder fields mirror MyAppioProject's, but the next one is spelled idCard here and
	 * idcard there, so the JSON keys differ between the two beans.
	 */
	String name;//持卡人姓名
	String idCard;//持卡人身份证号
	String mobile;//预留手机号

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getBanknumber() {
		return banknumber;
	}

	public void setBanknumber(String banknumber) {
		this.banknumber = banknumber;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
