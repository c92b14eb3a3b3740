/*
 * Mutable profile bean: a parser fills the profile fields from the user info reply, and the
 * setters let code fill the totals and counts later before the object is stored. Until then those
 * stay at their defaults, null for the text totals and 0 for the counts. The same object goes
 * encrypted into the myinfo table, so every field here is part of what is saved.
 */
package com.galnevo.galnevo.bean;

/**
 * The user's profile, parsed from the user info reply and kept encrypted in the myinfo table by
 * LocalDbManager; the five totals come from their own requests.
 */
public class MyInfo {
	/**
	 * An int here, while LOGIN.id is a long for the same user.
	 */
	private int userid;//用户id
	private String nickname;//昵称
	private String name;//真实姓名
	private String mobile;//手机号
	private String idcard;//身份证号
	private String icon;//头像地址
	/**
	 * amount and gain are doubles, while the totals below are text, so the two kinds are formatted
	 * differently for display.
	 */
	private double amount;
	private double gain;
	private int vip;//1为vip
	/**
	 * A count held as text, so callers parse it before any arithmetic; it is null when the reply
	 * omits it.
	 */
	private String redCount;//红包个数
	private String recommenderAccount;//推荐人账号
	/**
	 * Kept as the server's two-decimal text rather than a double, so "1234.50" is shown as sent
	 * instead of becoming 1234.5.
	 */
	private String allInvest;//投资总额，两位小数
	private String incomeRecord;//收益总额，两位小数
	/**
	 * This count and the two below match, by their labels, the interfaces 预约项目数
	 * (myAppioProjectCount), 投资记录数 (buyProjectCount) and 投资成功数 (buyProjectSuccessCount). They stay
	 * 0 until those replies are set here.
	 */
	private int booked;//预约数
	private int investRecord;//投资记录数
	private int investSuccess;//投资成功数

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getGain() {
		return gain;
	}

	public void setGain(double gain) {
		this.gain = gain;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getRedCount() {
		return redCount;
	}

	public void setRedCount(String redCount) {
		this.redCount = redCount;
	}

	public String getRecommenderAccount() {
		return recommenderAccount;
	}

	public void setRecommenderAccount(String recommenderAccount) {
		this.recommenderAccount = recommenderAccount;
	}

	public String getAllInvest() {
		return allInvest;
	}

	public void setAllInvest(String allInvest) {
		this.allInvest = allInvest;
	}

	public String getIncomeRecord() {
		return incomeRecord;
	}

	public void setIncomeRecord(String incomeRecord) {
		this.incomeRecord = incomeRecord;
	}

	public int getBooked() {
		return booked;
	}

	public void setBooked(int booked) {
		this.booked = booked;
	}

	public int getInvestRecord() {
		return investRecord;
	}

	public void setInvestRecord(int investRecord) {
		this.investRecord = investRecord;
	}

	public int getInvestSuccess() {
		return investSuccess;
	}

	public void setInvestSuccess(int investSuccess) {
		this.investSuccess = investSuccess;
	}
}
