/*
 * Builds absolute paths under the APP_DIR folder at the root of external storage and checks files
 * by MD5. Every folder getter goes through makeDir, which tries to create the whole folder chain
 * on each call and returns the path whether or not that worked, so isExternalStorageMounted is the
 * check to make first. getDownloadDir and getFileName together give a local path for a download
 * that checkMd5 can verify.
 */
package com.galnevo.galnevo.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders on external storage (downloads, user images, the camera photo) and file
 * checks.
 */
public class FileUtils {

	private static final String APP_DIR = "galnevo";

	/**
	 * Whether the file at path exists and its MD5 equals md5 (hex, any case).
	 */
	public static boolean checkMd5(String path, String md5) {
		File file = new File(path);
		// A null md5, a missing path or a directory returns false without opening anything.
		if (md5 == null || !file.isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The file is hashed in 8 KB chunks, so a large file is never held in memory whole.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each byte is masked to 0..255 and written as two lowercase hex digits, giving 32
				// characters for the 16-byte digest.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(md5);
		} catch (Exception e) {
			// A read or digest failure counts as a mismatch, so a caller cannot tell an unreadable
			// file from one with a different hash.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * @return the download folder, created if missing
	 */
	public static String getDownloadDir() {
		return makeDir(APP_DIR + "/download");
	}

	/**
	 * The last path segment of url, without query: ".../apk/HouseChips.apk?v=2" gives
	 * "HouseChips.apk".
	 */
	public static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// With no slash, lastIndexOf gives -1 and the whole path is returned. A url ending in a
		// slash gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * @return the user's image folder, created if missing
	 */
	public static String getUserImageDir(long userId) {
		return makeDir(APP_DIR + "/image/" + userId);
	}

	/**
	 * A new photo file name from the current time, e.g. "IMG_20240101_120000_123.jpg".
	 */
	public static String createPhotoFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date())
				+ ".jpg";
	}

	/**
	 * The file the camera writes its photo to.
	 */
	public static String getPhotoPath() {
		// Every capture uses the same camera.jpg, so each new photo overwrites the previous one.
		return makeDir(APP_DIR + "/image") + "/camera.jpg";
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static String makeDir(String relativePath) {
		File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
		// The result of mkdirs is ignored: it is false both when the folder already exists and
		// when creation fails, and the path is returned either way.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
