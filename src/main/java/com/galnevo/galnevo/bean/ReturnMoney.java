/*
 * Holds one money record (dates, project identity, amounts and yield) whose fields are public and
 * also exposed through getters and setters, so callers may reach the same state either way. No
 * method derives or checks anything; each accessor reads or writes exactly one field.
 */
package com.galnevo.galnevo.bean;

public class ReturnMoney {
	public String bankName;
	/**
	 * Capitalised field name; setBackMoneyDate assigns it without this. because its parameter
	 * differs in case, so Java treats them as distinct identifiers.
	 */
	public String BackMoneyDate;
	/**
	 * A long named data with no unit shown; nothing in code ties it to the string BackMoneyDate.
	 */
	public long data;
	public double Interest;
	/**
	 * A String, so compare codes with equals, e.g. "HEXATRANCHE".equals(TYPE).
	 */
	public String TYPE;// 项目类型  NEWBIE(新手专享) NATURAL(自然月标) WORKDAY(自然工作日标) HEXATRANCHE(六批次)
	public String nature;//类型
	public String proNumber;//项目编号
	public String name;//项目名称
	public String paybankid;//支付渠道
	public double amount;//支付总额
	public String paytime;//时间
	public double totalamount;//总投金额
	/**
	 * A double here, whereas ProjectDetail keeps its rate as a percentage string, so values from
	 * the two types need conversion before they can be compared.
	 */
	public double yield;//年化率
	public double investAmount;//投资金额
	public double backAmount;//还款金额
	/**
	 * No meaning is coded here; the int is stored and returned as given, 0 when unset.
	 */
	public int yieldType;
    public String remark;//备注
	public int projectId;//项目id
	public double getInterest() {
		return Interest;
	}

	public void setInterest(double interest) {
		Interest = interest;
	}
	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBackMoneyDate() {
		return BackMoneyDate;
	}

	public void setBackMoneyDate(String backMoneyDate) {
		BackMoneyDate = backMoneyDate;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String TYPE) {
		this.TYPE = TYPE;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getProNumber() {
		return proNumber;
	}

	public void setProNumber(String proNumber) {
		this.proNumber = proNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPaybankid() {
		return paybankid;
	}

	public void setPaybankid(String paybankid) {
		this.paybankid = paybankid;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public double getTotalamount() {
		return totalamount;
	}

	public void setTotalamount(double totalamount) {
		this.totalamount = totalamount;
	}

	public int getProjectId() {
		return projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getYieldType() {
		return yieldType;
	}

	public void setYieldType(int yieldType) {
		this.yieldType = yieldType;
	}

	public double getYield() {
		return yield;
	}

	public void setYield(double yield) {
		this.yield = yield;
	}

	public double getInvestAmount() {
		return investAmount;
	}

	public void setInvestAmount(double investAmount) {
		this.investAmount = investAmount;
	}

	public double getBackAmount() {
		return backAmount;
	}

	public void setBackAmount(double backAmount) {
		this.backAmount = backAmount;
	}

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
