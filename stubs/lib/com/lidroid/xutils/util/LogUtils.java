// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Logs to android.util.Log with the calling class's name as tag; each level can be switched off.
 */
public class LogUtils {

	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;

	private LogUtils() {
	}

	/** Simple name of the class that called the LogUtils method. */
	private static String tag() {
		// The tag is just the class name here; xUtils's also adds the method and line number.
		String name = new Throwable().getStackTrace()[2].getClassName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void d(String content) {
		if (allowD) {
			Log.d(tag(), content);
		}
	}

	public static void i(String content) {
		if (allowI) {
			Log.i(tag(), content);
		}
	}

	public static void e(String content) {
		if (allowE) {
			Log.e(tag(), content);
		}
	}

	public static void e(String content, Throwable tr) {
		if (allowE) {
			Log.e(tag(), content, tr);
		}
	}
}
