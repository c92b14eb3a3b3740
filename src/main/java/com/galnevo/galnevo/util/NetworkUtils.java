/*
 * Reports whether the device currently has a connected network, judged by ConnectivityManager's
 * active network.
 */
package com.galnevo.galnevo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetworkUtils {

	/**
	 * Whether a network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable. A network that exists but is
		// still connecting also counts as unavailable.
		return info != null && info.isConnected();
	}
}
