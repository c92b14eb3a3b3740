/*
 * Unlike the other records, amount is a double, so fractional yuan survive parsing.
 */
package com.galnevo.galnevo.bean;

/**
 * One row of a project's investors ranking, parsed with Gson.
 */
public class ProNameSuccess {
	private String phoneNo;//投资人手机号
	private double amount;//投资金额 单位：元

	public String getPhoneNo() {
		return phoneNo;
	}

	public double getAmount() {
		return amount;
	}
}
