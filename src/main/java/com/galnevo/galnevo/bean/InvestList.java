/*
 * Read-only payment record filled by Gson through private fields, shared by the success and status
 * lists. bankstatus is compared as text, so "0000" and "0" are different states even though both
 * read as zero.
 */
package com.galnevo.galnevo.bean;

/**
 * 投资记录, parsed with Gson from the pay record lists.
 */
public class InvestList {
	private int projectid;//项目id
	private String orderNo;//投资流水号
	private String takeuptime;//投资时间
	/**
	 * "0000" 投资成功, "0" 支付处理中, anything else 支付已失效.
	 */
	private String bankstatus;
	private String ranking;//投资号，连号如 "12-15"
	/**
	 * Whole yuan in a long; unlike ProNameSuccess.amount, it holds no fraction.
	 */
	private long amount;//投资金额 单位：元
	/**
	 * The upper-case name means Gson fills it only from a JSON key spelled exactly "TYPE".
	 */
	private String TYPE;// 项目类型
	private String nature;//类型
	private String proNumber;//项目编号
	private String name;//项目名称
	private String paybank;//支付银行
	private String paybankid;//支付卡号
	private String url;//项目公示页面
	private String errorReason;//失败原因

	public int getProjectid() {
		return projectid;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getTakeuptime() {
		return takeuptime;
	}

	public String getBankstatus() {
		return bankstatus;
	}

	public String getRanking() {
		return ranking;
	}

	public long getAmount() {
		return amount;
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

	public String getPaybank() {
		return paybank;
	}

	public String getPaybankid() {
		return paybankid;
	}

	public String getUrl() {
		return url;
	}

	public String getErrorReason() {
		return errorReason;
	}
}
