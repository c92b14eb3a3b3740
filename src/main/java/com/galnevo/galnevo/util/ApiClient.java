/*
 * Builds form-encoded POST requests to the server API; most public methods pack their arguments
 * into a JSON object and pass it to sendRequest. sendRequest puts the endpoint path in the
 * "method" query parameter, puts the JSON in the "para" body field (signed with a fresh nonce for
 * "user/myTarget"), adds interfaceVersion, and wraps the caller's callback in DecryptingCallBack.
 * doPost then sends the request to baseUrl + method. baseUrl and version are static caches that
 * getInstance fills from ServerConfig, so getInstance has to run before any request for the URL to
 * be set.
 */
package com.galnevo.galnevo.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galnevo.galnevo.application.AApplication;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

/**********************************************************
 * ClassName: ApiClient
 * Module: 请求参数设置
 **********************************************************/
public class ApiClient {

	private static ApiClient instance = null;
	/**
	 * An empty string means "not resolved yet"; resetBaseUrl sets it back to empty so the next
	 * getBaseUrl call chooses the server again.
	 */
	public static String baseUrl = "";
	private static String version = "";

	/**
	 * Resolves the URL and version on every call, not only the first, so a URL cleared by
	 * resetBaseUrl is reloaded here.
	 */
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		getBaseUrl();
		getVersion();
		return instance;
	}

	/**
	 * 获取基本url.
	 * 
	 * @return the base url
	 */
	public static String getBaseUrl() {
		// Only a debug build with isTestEnv true gets the test server key; a release build, or a
		// debug build outside the test env, uses the production key.
		if (TextUtils.isEmpty(baseUrl)) {
			if (!AApplication.getInstance().isDebugMode()) {
				baseUrl = ServerConfig.getValue("Http_Server_API");
			} else {
				if (AApplication.getInstance().isTestEnv()) {
					baseUrl = ServerConfig.getValue("Http_Server_Test_API");
				} else {
					baseUrl = ServerConfig.getValue("Http_Server_API");
				}
			}
		}
		return baseUrl;
	}

	/**
	 * 重置基本url.
	 */
	public static void resetBaseUrl() {
		baseUrl = "";
	}

	/**
	 * 获取版本.
	 * 
	 * @return the version
	 */
	public static String getVersion() {
		// Loaded once and cached; nothing here clears it, unlike baseUrl.
		if (TextUtils.isEmpty(version)) {
			version = ServerConfig.getValue("Http_Server_Version");
		}
		return version;
	}

	private <T> HttpHandler<T> sendRequest(Context context, String method,
			JSONObject params, RequestCallBack<T> callBack) {
		// Tagging the callback with the endpoint path lets a shared callback tell which request a
		// reply belongs to.
		callBack.setUserTag(method);
		RequestParams httpParams = new RequestParams();
		httpParams.setContentType("application/x-www-form-urlencoded; charset=utf-8");
		httpParams.addQueryStringParameter("method", method);
		if(method.equals("user/myTarget")){
			// One nonce is used both to sign the payload and as the identifyingCode field, so the
			// server receives the value the signature was made with.
			String idenCode = SignatureManager.getInstance(context).getNonce();
			httpParams.addBodyParameter("para", SignatureManager.getInstance(
						context).sign(idenCode,params.toString()));
			httpParams.addBodyParameter("identifyingCode", idenCode);
		}else{
			httpParams.addBodyParameter("para", params.toJSONString());
		}
		// Reads the static cache directly, so it is empty unless getVersion or getInstance ran
		// first.
		httpParams.addBodyParameter("interfaceVersion", version);
		// 请求参数含会话与银行卡信息，不写入日志
		LogUtils.e(baseUrl + method + "?interfaceVersion=" + version);

		// The wrapper checks the status field and decrypts the data field before the caller's
		// callback sees the response.
		return doPost(method, httpParams, new DecryptingCallBack<T>(context,
				callBack));
	}

	private <T> HttpHandler<T> doPost(String method, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpUtils client = new HttpUtils();
		// 30000 ms, that is 30 seconds; a new HttpUtils client is made for every request.
		client.configTimeout(30000);
		// The URL is plain concatenation with no separator added, so baseUrl must supply any slash
		// before paths such as "wallet/getWallet".
		return client.send(HttpRequest.HttpMethod.POST, baseUrl + method,
				params, callBack);
	}

	/**
	 * The context argument is not used; the call goes straight to the overload below.
	 */
	public void uploadIcon(Context context, long id, String session,
			File imgFile, RequestCallBack responseHandler) {
		uploadIcon(id, session, imgFile, responseHandler);
	}

	/**
	 * Multipart upload that skips sendRequest: there is no "para" JSON, no interfaceVersion, no
	 * method query parameter and no DecryptingCallBack, so the caller's callback gets the raw
	 * response. The id is sent as decimal text.
	 */
	public <T> HttpHandler<T> uploadIcon(long id, String session, File imgFile,
			RequestCallBack<T> callBack) {
		RequestParams params = new RequestParams();
		params.setLinkedFileParams();
		params.addBodyParameter("userid", id + "");
		params.addBodyParameter("session", session);
		params.addBodyParameter("imgData", imgFile);
		return doPost("user/updateIcon", params, callBack);
	}

	public <T> HttpHandler<T> getWallet(Context context, long id,
			String session, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		return sendRequest(context, "wallet/getWallet", params, callBack);
	}

	public <T> HttpHandler<T> withdrawPost(Context context, long id,
			String session, String bank, double amt, String bankCardNo,
			String username, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("bank", bank);
		params.put("amt", amt);
		params.put("bankCardNo", bankCardNo);
		params.put("username", username);
		return sendRequest(context, "wallet/withdrawPost", params, callBack);
	}

	public <T> HttpHandler<T> listRedByUser(Context context, long id,
			String session, int status, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("status", status);
		return sendRequest(context, "red/listRedByUser", params, callBack);
	}

	public <T> HttpHandler<T> getRedDetails(Context context, long id,
			String session, int redId, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("id", redId);
		return sendRequest(context, "red/getRedDetails", params, callBack);
	}

	public <T> HttpHandler<T> redEnvelope(Context context, long id,
			String session, String redGetNum, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("redGetNum", redGetNum);
		return sendRequest(context, "red/redEnvelope", params, callBack);
	}

	public <T> HttpHandler<T> getBankProjectList(Context context, long id,
			String session, int curPageIndex, int pageSize,
			RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		// The server field names differ from the arguments: curPageIndex is sent as "page" and
		// pageSize as "pagesize".
		params.put("page", curPageIndex);
		params.put("pagesize", pageSize);
		return sendRequest(context, "project/mybanklist", params, callBack);
	}

	public <T> HttpHandler<T> getActivityList(Context context, long id,
			String session, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		return sendRequest(context, "advert/getActivityList", params, callBack);
	}

	public <T> HttpHandler<T> getBankList(Context context, long id,
			String session, int type, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("type", type);
		return sendRequest(context, "wallet/getBankList", params, callBack);
	}

	public <T> HttpHandler<T> getMyAppioProjectOne(Context context, long id,
			String session, int projectId, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("projectId", projectId);
		return sendRequest(context, "project/getMyAppioProjectOne", params,
				callBack);
	}

	public <T> HttpHandler<T> getBillBankData(Context context, long id,
			String session, int projectId, String cardNo, String cardHolderId,
			RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("cardNo", cardNo);
		params.put("projectId", projectId);
		params.put("cardHolderId", cardHolderId);
		return sendRequest(context, "bill/getBillBankData", params, callBack);
	}

	public <T> HttpHandler<T> getBookingCode(Context context, long id,
			String session, String phoneNo, String cardHolderName,
			String cardHolderId, String cardNo, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("phoneNo", phoneNo);
		params.put("cardHolderName", cardHolderName);
		params.put("cardHolderId", cardHolderId);
		params.put("cardNo", cardNo);
		return sendRequest(context, "bill/getBookingCode", params, callBack);
	}

	public <T> HttpHandler<T> getBillDynCode(Context context, long id,
			String session, String phoneNo, String cardHolderName,
			String cardHolderId, String cardNo, int amount, int projectId,
			RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", id);
		params.put("session", session);
		params.put("phoneNo", phoneNo);
		params.put("cardHolderName", cardHolderName);
		params.put("cardHolderId", cardHolderId);
		params.put("cardNo", cardNo);
		params.put("amount", amount);
		params.put("projectId", projectId);
		return sendRequest(context, "bill/getBillDynCode", params, callBack);
	}

	/**
	 * This and the two pay methods below send a JSON object the caller built, so the caller must
	 * include userid, session and any other fields itself.
	 */
	public <T> HttpHandler<T> booking(Context context, JSONObject params,
			RequestCallBack<T> callBack) {
		return sendRequest(context, "bill/booking", params, callBack);
	}

	public <T> HttpHandler<T> bookingBillPay(Context context,
			JSONObject params, RequestCallBack<T> callBack) {
		return sendRequest(context, "bill/bookingBillPay", params, callBack);
	}

	public <T> HttpHandler<T> buyingBillPay(Context context,
			JSONObject params, RequestCallBack<T> callBack) {
		return sendRequest(context, "bill/buyingBillPay", params, callBack);
	}

	/**
	 * The version parameter hides the static field, so the body carries the caller's value while
	 * sendRequest still appends the cached interfaceVersion.
	 */
	public <T> HttpHandler<T> checkVersion(Context context, String version,
			RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("version", version);
		params.put("type", 0);
		return sendRequest(context, "app/checkVersion", params, callBack);
	}

	public <T> HttpHandler<T> getMyTarget(Context context, long userId,
			String session, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", userId);
		params.put("session", session);
		return sendRequest(context, "user/myTarget", params, callBack);
	}

	public <T> HttpHandler<T> getRedRule(Context context, long userId,
			String session, int activityId, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", userId);
		params.put("session", session);
		params.put("activityId", activityId);
		return sendRequest(context, "red/redRule", params, callBack);
	}

	public <T> HttpHandler<T> getUserInvestStatus(Context context, long userId,
			String session, String recommendMobile, RequestCallBack<T> callBack) {
		JSONObject params = new JSONObject();
		params.put("userid", userId);
		params.put("session", session);
		params.put("recommendMobile", recommendMobile);
		return sendRequest(context, "project/userInvestStatus", params, callBack);
	}
}
