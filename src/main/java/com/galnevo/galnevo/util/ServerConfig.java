/*
 * Serves server settings read from a properties file in the app's assets, cached in a static
 * Properties after the first successful load. getValue is synchronized, so two threads never load
 * the file at the same time.
 */
package com.galnevo.galnevo.util;

import com.galnevo.galnevo.application.AApplication;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**********************************************************
 * ClassName: ServerConfig
 * Module: 服务器配置
 **********************************************************/
public class ServerConfig {

	private static Properties config;

	/**
	 * Reads a value of assets/server.properties (Http_Server_API, Http_Server_Test_API,
	 * Http_Server_Version); the file is loaded once, at the first call.
	 */
	public static synchronized String getValue(String key) {
		if (config == null) {
			Properties properties = new Properties();
			try {
				InputStream in = AApplication.getContext().getAssets().open("server.properties");
				try {
					properties.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				LogUtils.e("读取服务器配置失败", e);
				// A failed load leaves config null and returns null, so the next call tries to
				// read the file again.
				return null;
			}
			// config is assigned only after a complete load, so a partly read file is never
			// cached.
			config = properties;
		}
		// A key missing from the file gives null.
		return config.getProperty(key);
	}
}
