/*
 * Wallet bean with package-private fields filled through setters. The balance and the two totals
 * are doubles in yuan, alongside the list of records.
 */
package com.galnevo.galnevo.models;

import java.util.List;

/**
 * The data of the wallet reply: balance, totals in and out, and the wallet's records.
 */
public class WalletData {
	double amount;//余额 单位：元
	double income;//总收入
	double withdrawals;//总提现
	/**
	 * The declared element type Wallet is what lets the parser build Wallet objects for the list
	 * instead of generic maps.
	 */
	List<Wallet> userRedGetList;//收支记录

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getIncome() {
		return income;
	}

	public void setIncome(double income) {
		this.income = income;
	}

	public double getWithdrawals() {
		return withdrawals;
	}

	public void setWithdrawals(double withdrawals) {
		this.withdrawals = withdrawals;
	}

	public List<Wallet> getUserRedGetList() {
		return userRedGetList;
	}

	public void setUserRedGetList(List<Wallet> userRedGetList) {
		this.userRedGetList = userRedGetList;
	}

}
