/*
 * Keeps one process-wide UserSession and announces login changes as broadcasts. The first
 * loadUserInfo reads the stored user id and session from SharedPrefs and asks the user-info API.
 * On status 1 it caches the profile through LocalDbManager. It broadcasts logined whether or not
 * the request worked, so receivers always hear of the login. The other loadUserInfo and logout
 * only send broadcasts.
 */
package com.galnevo.galnevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.google.gson.Gson;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**********************************************************
 * ClassName: UserSession
 * Module: 登录状态广播
 *
 * Tells the open screens (my.My, HomeActivity, ProjectDetails, WebViewActivity, which register
 * receivers for these actions) that the login changed. Callers store or clear the login in
 * SharedPrefs "loginsp" themselves before calling.
 **********************************************************/
public class UserSession {

	private static UserSession instance = null;

	public static synchronized UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}

	/**
	 * 登录成功: loads the profile (user/userInfo) of the stored login into the local database, as
	 * my.My does, then broadcasts "com.galnevo.galnevo.logined".
	 */
	public void loadUserInfo(Activity activity) {
		// The application context is kept so that the asynchronous callback never holds the
		// Activity, which may be gone when the answer arrives.
		final Context context = activity.getApplicationContext();
		SharedPrefs prefs = new SharedPrefs(context, "loginsp");
		JSONObject params = new JSONObject();
		try {
			// Fields 1 and 2 of the stored login are sent as userid and session. A JSONException
			// only leaves that field out, and the request is still sent.
			params.put("userid", prefs.getLoginField(1));
			params.put("session", prefs.getLoginField(2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestUtils.postWithParams(context, ApiUrls.getUserInfoUrl(), params, new RequestUtils.JsonResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
				// Only a status of 1 caches the profile; Gson maps the data object onto MyInfo by
				// field name.
				if (jsonObject.optInt("status") == 1) {
					MyInfo myInfo = new Gson().fromJson(jsonObject.optJSONObject("data").toString(), MyInfo.class);
					LocalDbManager.getInstance(context).saveMyInfo(myInfo);
				}
				context.sendBroadcast(new Intent("com.galnevo.galnevo.logined"));
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				// A failure still broadcasts logined, so listeners hear of the login even when the
				// profile could not be loaded.
				context.sendBroadcast(new Intent("com.galnevo.galnevo.logined"));
			}
		});
	}

	/**
	 * 刷新用户信息: broadcasts "com.galnevo.galnevo.updateinfo" with extra "islocal"; true reloads the
	 * cached profile, false also asks the server.
	 */
	public void loadUserInfo(Activity activity, boolean islocal) {
		Intent intent = new Intent("com.galnevo.galnevo.updateinfo");
		intent.putExtra("islocal", islocal);
		activity.sendBroadcast(intent);
	}

	/**
	 * 退出登录: broadcasts "com.galnevo.galnevo.exit".
	 */
	public void logout(Context context) {
		context.sendBroadcast(new Intent("com.galnevo.galnevo.exit"));
	}
}
