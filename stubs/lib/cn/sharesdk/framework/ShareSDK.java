/*
 * A plain stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework), a sharing service that no
 * registry serves. OnekeyShare hands a share to Android's own share chooser, so there is nothing
 * to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here; ShareSDK's own initSDK sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
