package com.galnevo.galnevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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
	 * 登录成功: broadcasts "com.galnevo.galnevo.logined".
	 */
	public void loadUserInfo(Activity activity) {
		activity.sendBroadcast(new Intent("com.galnevo.galnevo.logined"));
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
