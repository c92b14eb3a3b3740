/*
 * Installs a downloaded APK either silently through a root shell or by handing it to the system
 * package installer. installSilent returns INSTALL_FALLBACK on any failure, so the caller can then
 * pass the same path to installNormal. Shell is called with root requested, and both its exit code
 * and its output decide success.
 */
package com.galnevo.galnevo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Installs a downloaded apk: silently through "pm install" as root, or with the system installer.
 */
public class SilentInstaller {

	/** 静默安装成功 */
	public static final int INSTALL_SUCCEEDED = 1;
	/** 静默安装失败, 改用系统安装界面 */
	public static final int INSTALL_FALLBACK = -1000000;

	/**
	 * Runs "pm install -r" on the apk through su.
	 *
	 * @return INSTALL_SUCCEEDED, or INSTALL_FALLBACK when the install did not succeed (no root,
	 *         no such file, pm refused)
	 */
	public static int installSilent(Context context, String filePath) {
		File file = new File(filePath);
		if (!file.isFile()) {
			return INSTALL_FALLBACK;
		}
		Shell.CommandResult result = Shell.execCommand(
				"pm install -r '" + file.getAbsolutePath().replace("'", "'\\''") + "'", true);
		// Success needs both a zero exit code and the word Success in the output; an exit code of
		// 0 with other output still falls back.
		if (result.exitCode == 0 && result.output != null && result.output.contains("Success")) {
			return INSTALL_SUCCEEDED;
		}
		return INSTALL_FALLBACK;
	}

	/**
	 * Opens the system installer on the apk.
	 */
	public static void installNormal(Context context, String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context, such as the application context, start the
		// installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
