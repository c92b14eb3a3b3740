/*
 * Booking bean that also carries the card and holder used for it. Every field is a primitive or a
 * String, so Java serialization needs nothing more to pass it as an Intent extra. Adding a field
 * of a non-serializable type would make putting it in an Intent fail. No serialVersionUID is
 * declared, so the runtime computes one from the class shape.
 */
package com.galnevo.galnevo.models;

import java.io.Serializable;

/**
 * The user's booking of a project, with the card and holder it was booked with. Passed to
 * SelectBankActivity_99bill as a Serializable extra.
 */
public class MyAppioProject implements Serializable {
	/**
	 * fraction and amount are stored side by side; nothing here derives one from the other, so
	 * both must be set.
	 */
	int fraction;//预约份数
	double amount;//预约金额 单位：元
	String bankname;
	String banknumber;
	String icon;//银行图标
	String remark;
	/**
	 * These and the card fields above repeat BankData's fields one for one. The exception is
	 * idcard, lower case here and idCard there, so the same JSON key does not fill both.
	 */
	String name;//持卡人姓名
	String idcard;//持卡人身份证号
	String mobile;//预留手机号

	public int getFraction() {
		return fraction;
	}

	public void setFraction(int fraction) {
		this.fraction = fraction;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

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

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
