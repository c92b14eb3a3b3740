/*
 * Lazily creates one DownloadManager on the first call, synchronized so concurrent callers get the
 * same one. It is built from the application context, so no activity is handed to the long-lived
 * manager.
 */
package com.galnevo.galnevo.download;

import android.content.Context;

/**
 * Holds the app's one DownloadManager.
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(context.getApplicationContext());
		}
		return downloadManager;
	}
}
