/*
 * Stateless helpers over PackageManager and ActivityManager. The version getters share
 * getPackageInfo, which turns a lookup failure into null, and each then maps that to 0 or "". The
 * apk helpers read a file's package info through getPackageArchiveInfo, so an unreadable or
 * partial file gives false or null instead of an exception.
 */
package com.galnevo.galnevo.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * The app's own name and version, the version check, and the facts of a downloaded apk.
 */
public class ApkUtils {

	public static String getAppName(Context context) {
		// The label shown to users, which may be localized, not the package name.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the installed versionCode, or 0 when it cannot be read
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * @return the installed versionName, or "" when it cannot be read
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * The version that app/checkVersion compares with the newest one: the installed versionCode.
	 */
	public static String getVersionCodeText(Context context) {
		// For versionCode 23 this returns "23"; an unreadable package gives "0".
		return String.valueOf(getVersionCode(context));
	}

	/**
	 * Whether the file at apkPath is an apk the package manager can read.
	 */
	public static boolean isValidApk(Context context, String apkPath) {
		// getPackageArchiveInfo returns null for a missing, partial or corrupt file, so a
		// half-written download fails this check.
		return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
	}

	/**
	 * @return the apk's "versionCode" (an Integer); null when apkPath is no readable apk
	 */
	public static HashMap<String, Object> getApkInfo(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		if (info == null) {
			return null;
		}
		HashMap<String, Object> apkInfo = new HashMap<String, Object>();
		// Autoboxed to Integer, so readers cast it back with (Integer) map.get("versionCode").
		apkInfo.put("versionCode", info.versionCode);
		return apkInfo;
	}

	/**
	 * Whether the app's process is in the foreground, so a dialog can be shown.
	 */
	public static boolean isAppActive(Context context) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// getMyMemoryState fills the passed object for this process only, so no list of running
		// processes is needed.
		ActivityManager.getMyMemoryState(info);
		// Any other importance, such as visible or background, gives false.
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
