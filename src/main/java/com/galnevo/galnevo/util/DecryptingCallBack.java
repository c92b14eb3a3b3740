package com.galnevo.galnevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galnevo.galnevo.activity.Login;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a caller's callback, passing start, cancel, progress and failure straight through and
 * rewriting successful responses before they are delivered. onSuccess first parses the body: a
 * status of "-99" clears the "loginsp" preferences, logs the user out and opens Login with reLogin
 * set, and the wrapped callback is never called. Otherwise, when the body has a non-empty data
 * field and an identifyingCode, data is run through SignatureManager.verify with that code and
 * written back as an object, an array or a string. Any other response is passed on unchanged.
 */
public class DecryptingCallBack<T> extends RequestCallBack<T> {

	/**
	 * Cast to Activity on the "-99" path, so it must be an Activity when that status can arrive.
	 */
	Context context;
	private RequestCallBack<T> callBack;

	public DecryptingCallBack(Context context, RequestCallBack<T> callBack) {
		this.context = context;
		this.callBack = callBack;
	}

	@Override
	public void onStart() {
		if (callBack != null) {
			callBack.onStart();
		}
	}

	@Override
	public void onCancelled() {
		if (callBack != null) {
			callBack.onCancelled();
		}
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		if (callBack != null) {
			callBack.onLoading(total, current, isUploading);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(ResponseInfo<T> responseInfo) {
		// A null or empty response reaches the wrapped callback as a failure.
		if (responseInfo != null
				&& !TextUtils.isEmpty(responseInfo.result.toString())) {

			/********* 登录过期，重新回到登录界面 **********/
			try {
				JSONObject json = new JSONObject(responseInfo.result.toString()); // 转JSON对象
				// getString throws when "status" is missing; the catch below logs it and
				// processing goes on to the data step.
				final String status = json.getString("status");

				if ("-99".equals(status)) {
					ToastUtils.makeSuccessToast(context, "身份验证过期，请重新登录", ToastUtils.MODE_SHORT).show();
					LogUtils.d("重新登录");
					new SharedPrefs(context, "loginsp").clear();
					UserSession.getInstance().logout(context);
					Intent intent = new Intent(context, Login.class);
					intent.putExtra("reLogin", true);
					((Activity) context).startActivity(intent);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			/******************************************/

			/********** 拆分 *************/
			if (callBack instanceof RequestCallBack<?>) {
				try {
					JSONObject json = new JSONObject(
							responseInfo.result.toString());

					String idenCode = json.optString("identifyingCode");
					String data = json.optString("data");

					// "{}" and "[]" count as empty, so such responses reach the caller unchanged,
					// with no decryption attempted.
					if (data == null || data.equals("") || data.equals("{}")
							|| data.equals("[]")) {

						// 直接回调
						callBack.onSuccess(responseInfo);

					} else {

						// The literal "null" covers a JSON null identifyingCode, which optString
						// returns as that text.
						if (idenCode == null || idenCode.equals("")
								|| idenCode.equals("null")) {

							// 直接回调
							callBack.onSuccess(responseInfo);

						} else {
							// 解密
							String decryptedData = SignatureManager.getInstance(
									context).verify(idenCode, data);

							// Example: decrypted text {"a":1} becomes a nested object, [1] becomes
							// an array, and any other text such as abc stays a string.
							if (decryptedData.startsWith("{")
									&& decryptedData.endsWith("}")) {

								json.put("data", new JSONObject(decryptedData));

							} else if (decryptedData.startsWith("[")
									&& decryptedData.endsWith("]")) {

								json.put("data", new JSONArray(decryptedData));

							} else {

								json.put("data", decryptedData);

							}

							// The rebuilt response has no underlying HTTP response; the unchecked
							// cast below assumes T is String.
							ResponseInfo<String> decryptedResponse = new ResponseInfo<String>(
									null, json.toString(), false);
							callBack.onSuccess((ResponseInfo<T>) decryptedResponse);
						}
					}

				} catch (Exception e) {
					// A parse or decrypt failure reaches the wrapped callback as a failure.
					e.printStackTrace();
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			}
		} else if (callBack != null) {
			// Error code 0 marks a null or blank body as a failure rather than a success.
			callBack.onFailure(new HttpException(0, "empty response"), "empty response");
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (callBack != null) {
			LogUtils.e("ExceptionCode : " + error.getExceptionCode()
					+ ";Exception : " + msg);
			callBack.onFailure(error, msg);
		}
	}
}
