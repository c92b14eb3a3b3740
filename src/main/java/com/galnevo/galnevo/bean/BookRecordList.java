/*
 * Read-only booking record filled by Gson through its private fields. It has no setters, and
 * status is compared as text, not as a number.
 */
package com.galnevo.galnevo.bean;

/**
 * 预约记录, parsed with Gson from the booking list.
 */
public class BookRecordList {
	private int projectid;//项目id
	private String number;//预约流水号
	private String createtime;//预约时间
	private String starttime;//项目开始时间
	/**
	 * Whole yuan in a long, so this record carries no fractional amounts.
	 */
	private long amount;//预约金额 单位：元
	/**
	 * Kept as text; "2" means the project can be bought now.
	 */
	private String status;
	/**
	 * The field name is upper case, so Gson fills it only from a JSON key spelled exactly "TYPE".
	 */
	private String TYPE;// 项目类型
	private String nature;//类型
	private String proNumber;//项目编号
	private String name;//项目名称
	private String bankname;
	private String banknumber;

	public int getProjectid() {
		return projectid;
	}

	public String getNumber() {
		return number;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getStarttime() {
		return starttime;
	}

	public long getAmount() {
		return amount;
	}

	public String getStatus() {
		return status;
	}

	public String getTYPE() {
		return TYPE;
	}

	public String getNature() {
		return nature;
	}

	public String getProNumber() {
		return proNumber;
	}

	public String getName() {
		return name;
	}

	public String getBankname() {
		return bankname;
	}

	public String getBanknumber() {
		return banknumber;
	}
}
