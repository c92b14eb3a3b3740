/*
 * Carries every detail shown for one investment project as a Serializable bean whose private
 * fields are each read and written through a plain getter and setter, with no validation or side
 * effects. xUtils DbUtils maps the class to a table named ProjectDetail, using the _id field as
 * the row key, while id is a separate plain field. Status-like fields are small integer codes
 * whose meanings sit in their comments, and unset int fields stay at 0, which for several of them
 * already means a real state. The only accessor with logic is getWhether(int), which picks between
 * the button state and the reservation state.
 */
package com.galnevo.galnevo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;
import java.util.List;

/**
 * 项目详情
 */
@Table(name = "ProjectDetail")
public class ProjectDetail implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after compatible edits; changing it makes
     * earlier serialized forms fail with InvalidClassException when read back.
     */
    private static final long serialVersionUID = -806112760439904000L;
    private String time;
    private int id;
    /**
     * Held as a String, so compare it with equals, e.g. "NEWBIE".equals(getTYPE()), since ==
     * compares references.
     */
    private String TYPE;// 项目类型 NEWBIE(新手专享) NATURAL(自然月标) WORKDAY(自然工作日标)
    private String proNumber;
    private int minPortion;// 最小购买份数 单位：份
    private int maxPortion;// 最大购买份数 单位：份
    /**
     * Defaults to 0, which is not among the listed codes, so 0 means the value was never set
     * rather than a project state.
     */
    private int status; //-1初始化，1筹款中，2购买中，3持有中，4还款中，5成功完结,6流标
    /**
     * Its default of 0 coincides with the no-permission code, so an object whose buyStatus was
     * never set reads as having no permission.
     */
    private int buyStatus;//0无权限,1新用户,2会员,3vip,4高级vip,5推荐码,6内部购买
    /**
     * Returned by getWhether() and by getWhether(int) for any flag other than 1; the default 0 is
     * the not-clickable code.
     */
    private int whether; //是否可以点击 0不可点 1立即投资 2等待开标   3还款中 4 已结束（取值在status是2 3时刻显示）
    private String showList;
    private int sort; //1商品待审核 2初始化 3论证中 4论证失败 5融资中 6融资失败 7持有中 8还款中 9完结 10流标 11撤销（项目状态）
    /**
     * An int defaulting to 0, so a never-set value and zero days left look the same.
     */
    private int restday; // 剩余天数
    private int total; //剩余可购买份数
    private double portion;//每份金额
    /**
     * Only 1 marks the special project kind; the default 0 and any other value do not.
     */
    private int gather; // 1为聚宝项目
    private double amount; // 产品价格 单位：元
    /**
     * A String percentage, so it must be parsed before arithmetic, and parsing throws
     * NumberFormatException if it carries text such as a % sign.
     */
    private String rateOfReturn; // 年化率 百分比
    /**
     * Kept in fen as a whole number, unlike amount in yuan, so 12.34 yuan of earnings arrives as
     * 1234.
     */
    private long earnings; // 总体收益 单位：分
    private String nature;
    private String merchantid;//商户id
    private String name;
    private String revealurl;
    private String protocolurl;
    private String endtime;
    private String synopsis;
    private long maxamount;
    private String createtime;
    private int appio;//1预约，2购买
    private String outlink;
    private String description; // 项目简述
    private String msg;
    /**
     * Marks _id as the DbUtils primary key stored in column _id; it is independent of id, so the
     * two must not be confused when saving or looking up rows.
     */
    @Column(column="_id")
    @Id
    private int _id;
    /**
     * List is declared by interface, so serializing this object succeeds only if the assigned list
     * and its elements are themselves serializable, such as an ArrayList of serializable items;
     * otherwise NotSerializableException is thrown.
     */
    private List<GET_PROJECT_DETAILS_projectContent> projectContent;//内容列表
    private int buying; // 购买次数
    public int getIsnewbuyer() {
        return isnewbuyer;
    }

    public void setIsnewbuyer(int isnewbuyer) {
        this.isnewbuyer = isnewbuyer;
    }

    /**
     * Separate from isNewUser; setting either field leaves the other unchanged, so callers must
     * read the one the data source filled.
     */
    private int isnewbuyer;//是否新用户购买 1为新用户 0为非新用户
    /**
     * Though its codes are digits, it is a String, so test it with equals, e.g.
     * "2".equals(payChannel), not by numeric comparison.
     */
    private String payChannel;//1支付宝 2微信 3通联 4易宝 5工行 6连连 7网银
    private String timemsg;//页面显示的文字
    /**
     * Defaults to 0, the not-expired code, so a missing value never signals an expired session.
     */
    private int expireSession;//1过期,0未过期
    private String holdtime;
    public int getAppio() {
        return appio;
    }

    public void setAppio(int appio) {
        this.appio = appio;
    }
    private String image;
    private String backStartTime;
    private String interestStartTime;
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getRestday() {
        return restday;
    }

    public void setRestday(int restday) {
        this.restday = restday;
    }

    public List<GET_PROJECT_DETAILS_projectContent> getProjectContent() {
        return projectContent;
    }

    public void setProjectContent(List<GET_PROJECT_DETAILS_projectContent> projectContent) {
        this.projectContent = projectContent;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public long getMaxamount() {
        return maxamount;
    }

    public void setMaxamount(long maxamount) {
        this.maxamount = maxamount;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public int getGather() {
        return gather;
    }

    public void setGather(int gather) {
        this.gather = gather;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getShowList() {
        return showList;
    }

    public void setShowList(String showList) {
        this.showList = showList;
    }

    public long getEarnings() {
        return earnings;
    }

    public void setEarnings(long earnings) {
        this.earnings = earnings;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBuying() {
        return buying;
    }

    public void setBuying(int buying) {
        this.buying = buying;
    }

    public int getMaxPortion() {
        return maxPortion;
    }

    public void setMaxPortion(int maxPortion) {
        this.maxPortion = maxPortion;
    }

    public int getMinPortion() {
        return minPortion;
    }

    public void setMinPortion(int minPortion) {
        this.minPortion = minPortion;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }


    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public String getOutlink() {
        return outlink;
    }

    public void setOutlink(String outlink) {
        this.outlink = outlink;
    }

    public int getExpireSession() {
        return expireSession;
    }

    public void setExpireSession(int expireSession) {
        this.expireSession = expireSession;
    }

    public int getIsNewUser() {
        return isNewUser;
    }

    public void setIsNewUser(int isNewUser) {
        this.isNewUser = isNewUser;
    }

    private int isNewUser;

    public String getRealInterest() {
        return realInterest;
    }

    public void setRealInterest(String realInterest) {
        this.realInterest = realInterest;
    }

    private String realInterest;
    private String  reprogress;
    /**
     * Starts as an empty string, unlike reprogress and progress which start null, so getQprogress
     * returns non-null until a caller sets null.
     */
    private String qprogress="";

    public String getReprogress() {
        return reprogress;
    }

    public void setReprogress(String reprogress) {
        this.reprogress = reprogress;
    }

    public String getQprogress() {
        return qprogress;
    }

    public void setQprogress(String qprogress) {
        this.qprogress = qprogress;
    }

    public String getInterestStartTime() {
        return interestStartTime;
    }

    public void setInterestStartTime(String interestStartTime) {
        this.interestStartTime = interestStartTime;
    }

    public String getBackStartTime() {
        return backStartTime;
    }

    public void setBackStartTime(String backStartTime) {
        this.backStartTime = backStartTime;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    private String progress;
    public double getPortion() {
        return portion;
    }

    public void setPortion(double portion) {
        this.portion = portion;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getTimemsg() {
        return timemsg;
    }

    public void setTimemsg(String timemsg) {
        this.timemsg = timemsg;
    }
    public int getWhether() {
        return whether;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }
    private String starttime;

    public String getRevealurl() {
        return revealurl;
    }

    public void setRevealurl(String revealurl) {
        this.revealurl = revealurl;
    }

    public String getRateOfReturn() {
        return rateOfReturn;
    }

    public void setRateOfReturn(String rateOfReturn) {
        this.rateOfReturn = rateOfReturn;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns appointmentStatus only when flag is exactly 1 and whether for every other flag,
     * including 0 and negatives; for example, with appointmentStatus 1 and whether 2, flag 1
     * yields 1 and flag 2 yields 2.
     */
    public int getWhether(int flag) {
        if(flag == 1){
            return appointmentStatus;
        }else{
            return whether;
        }
    }

    public void setWhether(int whether) {
        this.whether = whether;
    }

    public int getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(int appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    /**
     * Default 0 means not reserved, so getWhether(1) on an unset object returns 0.
     */
    private int appointmentStatus;// 是否已经预约 0否1是
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHoldtime() {
        return holdtime;
    }

    public void setHoldtime(String holdtime) {
        this.holdtime = holdtime;
    }

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }

    public String getProNumber() {
        return proNumber;
    }

    public void setProNumber(String proNumber) {
        this.proNumber = proNumber;
    }

    public String getProtocolurl() {
        return protocolurl;
    }

    public void setProtocolurl(String protocolurl) {
        this.protocolurl = protocolurl;
    }

}
