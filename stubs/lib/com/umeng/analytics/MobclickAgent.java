/*
 * A plain stand-in for Umeng's MobclickAgent (com.umeng.analytics), an analytics service that no
 * registry serves. Nothing is recorded.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Records nothing here, unlike Umeng's, which tracks app sessions.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
