/*
 * A plain stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api), a push service that
 * no registry serves. Every call succeeds; tags and alias go nowhere but are kept for a test to read.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	// The actions and extras of the broadcasts that the manifest's receiver listens to.
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	/** The last alias and tags handed over. */
	public static String alias;
	public static Set<String> tags;

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here; the real JPush init starts its push service and registers the device.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Keeps the tags and answers success (0) with them. */
	public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.tags = tags;
		// The callback runs at once with 0 on the caller's thread; the real SDK answers later with
		// the server's result.
		callback.gotResult(0, null, tags);
	}

	/** Keeps the alias and answers success (0) with it. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		callback.gotResult(0, alias, null);
	}

	/** Keeps both. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
	}
}
