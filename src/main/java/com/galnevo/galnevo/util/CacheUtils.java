/*
 * Two independent asset and resource lookups used while building the tab lists. readCache returns
 * a shipped JSON file as text for fastjson, and getResId turns a drawable name from those lists
 * into an id. Both print the error and return a sentinel (null or 0) rather than throw.
 */
package com.galnevo.galnevo.util;

import android.content.Context;

import com.galnevo.galnevo.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the lists shipped in assets ("home_pager", "college_pager") and finds drawables by name.
 */
public class CacheUtils {

	/**
	 * @param fileName 文件名, 如"home_pager"
	 * @return the file's text (UTF-8), or null when it cannot be read
	 */
	public static String readCache(Context context, String fileName) {
		// try-with-resources closes the asset stream even when reading fails.
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two 4096-byte reads stays intact.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @param name a drawable's name in R.drawable, e.g. "maintab_selector_1"
	 * @return its id, or 0 when R.drawable has no such name
	 */
	public static int getResId(String name) {
		try {
			// Reflection on the generated R.drawable class: getInt(null) reads the static field,
			// and an unknown name throws NoSuchFieldException, which is caught below.
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
