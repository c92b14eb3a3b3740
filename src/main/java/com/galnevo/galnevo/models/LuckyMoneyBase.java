/*
 * Plain data record for one lucky-money entry: ids, amount, status codes, time strings, user and
 * activity references and a remark. Each getter and setter stores or returns the value unchanged.
 * LuckyMoney and Wallet extend it with their own table key.
 */
package com.galnevo.galnevo.models;

import java.io.Serializable;

public class LuckyMoneyBase implements Serializable {
	/**
	 * Three state codes, -1, 0 and 1; no code in this class compares a field against them.
	 */
	public static final int TYPE_Expire = -1;
	public static final int TYPE_NoReceive = 0;
	public static final int TYPE_Received = 1;

	/**
	 * Fields are package-private and carry no JSON or column annotations, so any mapping uses
	 * their plain names.
	 */
	int id;
	int redbasicid;
	String redgetnum;
	/**
	 * A double, so arithmetic on amounts carries binary rounding: 0.1 plus 0.2 gives
	 * 0.30000000000000004, not 0.3.
	 */
	double redamount;
	int redstatus;
	int synstatus;
	/**
	 * Time values stay as strings; no format is parsed or checked here.
	 */
	String redtimeout;
	String redcreatetime;
	String redgettime;
	int userid;
	int actid;
	String actname;
	int datatype;
	String remark;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRedbasicid() {
		return redbasicid;
	}

	public void setRedbasicid(int redbasicid) {
		this.redbasicid = redbasicid;
	}

	public String getRedgetnum() {
		return redgetnum;
	}

	public void setRedgetnum(String redgetnum) {
		this.redgetnum = redgetnum;
	}

	public double getRedamount() {
		return redamount;
	}

	public void setRedamount(double redamount) {
		this.redamount = redamount;
	}

	public int getRedstatus() {
		return redstatus;
	}

	public void setRedstatus(int redstatus) {
		this.redstatus = redstatus;
	}

	public int getSynstatus() {
		return synstatus;
	}

	public void setSynstatus(int synstatus) {
		this.synstatus = synstatus;
	}

	public String getRedtimeout() {
		return redtimeout;
	}

	public void setRedtimeout(String redtimeout) {
		this.redtimeout = redtimeout;
	}

	public String getRedcreatetime() {
		return redcreatetime;
	}

	public void setRedcreatetime(String redcreatetime) {
		this.redcreatetime = redcreatetime;
	}

	public String getRedgettime() {
		return redgettime;
	}

	public void setRedgettime(String redgettime) {
		this.redgettime = redgettime;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getActid() {
		return actid;
	}

	public void setActid(int actid) {
		this.actid = actid;
	}

	public String getActname() {
		return actname;
	}

	public void setActname(String actname) {
		this.actname = actname;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
