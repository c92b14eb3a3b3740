/*
 * Turns fixed relative paths into full server addresses by putting ApiClient's base address in
 * front. The page and image constants are joined during class initialisation, so if the base
 * changes after ApiUrls is first touched, they keep pointing at the earlier server. Every
 * interface getter calls url() and so reads the base again. The module part of each path (user,
 * pay, project, advert, info, feedback) has to match the server's grouping exactly, since the
 * string is sent as written.
 */
package com.galnevo.galnevo.api;

import com.galnevo.galnevo.util.ApiClient;

/**********************************************************
 * ClassName: ApiUrls
 * Module: 接口与页面地址
 *
 * Every address sits on the server that ApiClient.getBaseUrl() chooses (it ends with "/").
 * Interfaces take the "module/action" form of ApiClient's methods, the action being the getter's
 * name without "get" and "Url"; they are posted by RequestUtils.postWithParams (form fields
 * "para" = the JSON, "interfaceVersion"). The getters build the address at each call, so an
 * environment switch (ApiClient.resetBaseUrl) takes effect; the page fields are set once, when
 * the class loads.
 *
 * Interfaces (POST):
 *   user/login, user/typeCode, user/verTypeCode, user/regUser, user/repass, user/regWxWeb,
 *   user/bindWxWeb, user/userInfo, user/updateUserInfo, user/myBankList, user/myPublicistList,
 *   user/myPublicistMsg;
 *   pay/payAmountSum, pay/returnAmount, pay/paySuccessRecord, pay/payStatusList,
 *   pay/returnMoneyList;
 *   project/myAppioProjectCount, project/buyProjectCount, project/buyProjectSuccessCount,
 *   project/myAppionProjectList, project/projectList, project/vipList,
 *   project/newPersonProjectList, project/projectDetail, project/vipProjectDetail,
 *   project/secProject, project/proNameSuccessList;
 *   advert/advertList, info/infoList, feedback/createFeedBack.
 * Pages (GET):
 *   page/index.html, page/about.html, page/privacy.html, page/duty.html, page/kuaiqian.html,
 *   page/newPoint.html, page/safe.html, page/register.html?inviteNum=<code>,
 *   page/recommend.html?inviteNum=<code>, and the image page/logo.png.
 **********************************************************/
public class ApiUrls {

	/** 网站首页 */
	public static final String BASE_URL = ApiClient.getBaseUrl() + "page/index.html";
	/** 关于我们 */
	public static final String ABOUT_URL = ApiClient.getBaseUrl() + "page/about.html";
	/** 隐私条款 */
	public static final String PRIVACY_URL = ApiClient.getBaseUrl() + "page/privacy.html";
	/** 免责声明 */
	public static final String DUTY_URL = ApiClient.getBaseUrl() + "page/duty.html";
	/** 快钱支付协议 */
	public static final String KUIQIAN_URL = ApiClient.getBaseUrl() + "page/kuaiqian.html";
	/** 新手必读 */
	public static final String NEW_POINT_URL = ApiClient.getBaseUrl() + "page/newPoint.html";
	/** 安全保障 */
	public static final String SAFE_URL = ApiClient.getBaseUrl() + "page/safe.html";
	/** 分享用的图标 */
	public static final String LOGO_URL = ApiClient.getBaseUrl() + "page/logo.png";
	/** 注册页，后接邀请码 */
	public static final String REG_PAGE_URL = ApiClient.getBaseUrl() + "page/register.html?inviteNum=";
	/** 邀请好友的分享链接，后接邀请码 */
	public static final String SHARE_RECOMMEND_URL = ApiClient.getBaseUrl() + "page/recommend.html?inviteNum=";

	/**
	 * Plain concatenation with no separator added: because the base ends with "/", a path given
	 * here must not start with one, or the address gets a double slash. With base B, "user/login"
	 * becomes B + "user/login".
	 */
	private static String url(String path) {
		return ApiClient.getBaseUrl() + path;
	}

	/** 登录 */
	public static String getLoginUrl() {
		return url("user/login");
	}

	/** 获取短信验证码 */
	public static String getTypeCodeUrl() {
		return url("user/typeCode");
	}

	/** 校验短信验证码 */
	public static String getVerTypeCodeUrl() {
		return url("user/verTypeCode");
	}

	/** 注册 */
	public static String getRegUserUrl() {
		return url("user/regUser");
	}

	/** 重置密码 */
	public static String getRepassUrl() {
		return url("user/repass");
	}

	/** 微信注册并绑定 */
	public static String getRegWxWebUrl() {
		return url("user/regWxWeb");
	}

	/** 微信绑定已有帐号 */
	public static String getBindWxWebUrl() {
		return url("user/bindWxWeb");
	}

	/** 用户信息 */
	public static String getUserInfoUrl() {
		return url("user/userInfo");
	}

	/** 修改用户信息 */
	public static String getUpdateUserInfoUrl() {
		return url("user/updateUserInfo");
	}

	/** 投资总额 */
	public static String getPayAmountSumUrl() {
		// Amount totals sit under the pay module, while the matching counts (getBuyProjectCountUrl
		// and the others) sit under project, so each getter keeps its own module prefix.
		return url("pay/payAmountSum");
	}

	/** 回款总额 */
	public static String getReturnAmountUrl() {
		return url("pay/returnAmount");
	}

	/** 预约项目数 */
	public static String getMyAppioProjectCountUrl() {
		// The action text is sent verbatim. This one and getMyAppionProjectListUrl differ by one
		// letter, and each must stay exactly as the server names it.
		return url("project/myAppioProjectCount");
	}

	/** 投资记录数 */
	public static String getBuyProjectCountUrl() {
		return url("project/buyProjectCount");
	}

	/** 投资成功数 */
	public static String getBuyProjectSuccessCountUrl() {
		return url("project/buyProjectSuccessCount");
	}

	/** 投资成功记录 */
	public static String getPaySuccessRecordUrl() {
		return url("pay/paySuccessRecord");
	}

	/** 投资记录 */
	public static String getPayStatusListUrl() {
		return url("pay/payStatusList");
	}

	/** 已绑定的银行卡 */
	public static String getMyBankListUrl() {
		// Bank cards are under the user module, not pay.
		return url("user/myBankList");
	}

	/** 回款记录 */
	public static String getReturnMoneyListUrl() {
		return url("pay/returnMoneyList");
	}

	/** 预约记录 */
	public static String getMyAppionProjectListUrl() {
		return url("project/myAppionProjectList");
	}

	/** 邀请的好友 */
	public static String getMyPublicistListUrl() {
		// Rows of this list parse into MY_PUBLIC_IST_LIST. The invite count and the user's own
		// code come from getMyPublicistMsgUrl as MY_PUBLIC_IST_MSG.
		return url("user/myPublicistList");
	}

	/** 邀请人数与邀请码 */
	public static String getMyPublicistMsgUrl() {
		return url("user/myPublicistMsg");
	}

	/** 留言 */
	public static String getCreateFeedBackUrl() {
		return url("feedback/createFeedBack");
	}

	/** 项目列表 */
	public static String getProjectListUrl() {
		return url("project/projectList");
	}

	/** VIP项目列表 */
	public static String getVipListUrl() {
		return url("project/vipList");
	}

	/** 新手项目列表 */
	public static String getNewPersonProjectListUrl() {
		return url("project/newPersonProjectList");
	}

	/** 项目详情 */
	public static String getProjectDetailUrl() {
		// Ordinary and VIP projects have separate detail actions, so a caller picks the getter by
		// the project's kind rather than passing a parameter.
		return url("project/projectDetail");
	}

	/** VIP项目详情 */
	public static String getVipProjectDetailUrl() {
		return url("project/vipProjectDetail");
	}

	/** 秒杀项目 */
	public static String getSecProjectUrl() {
		return url("project/secProject");
	}

	/** 广告 */
	public static String getAdvertListUrl() {
		// Its items parse into GET_NOTICE_PIC, the home page banner rows.
		return url("advert/advertList");
	}

	/** 文章列表 */
	public static String getInfoListUrl() {
		// Its items parse into INFO_LIST.
		return url("info/infoList");
	}

	/** 项目投资人排行 */
	public static String getProNameSuccessListUrl() {
		// Each row of this ranking parses into ProNameSuccess.
		return url("project/proNameSuccessList");
	}
}
