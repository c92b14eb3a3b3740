/*
 * Wraps one named SharedPreferences file with typed setters that commit synchronously, plus
 * readers for login and first-run flags. putEncryptedString and the stored login JSON go through
 * StringCipher with a fixed key argument. getLoginField decrypts "jsonData" into a LOGIN bean with
 * Gson and falls back to the plain "userid" and "session" keys. The no-argument constructor leaves
 * context, name and preferences null.
 */
package com.galnevo.galnevo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.galnevo.galnevo.bean.LOGIN;

/**********************************************************
 * ClassName:   SharedPrefs.java
 * Module:    缓存信息管理
 **********************************************************/
public class SharedPrefs {
	public SharedPreferences sharedPreferences;
	/**
	 * One Gson instance, reused for every login parse done by this object.
	 */
	Gson gson = new Gson();
	private Context context;
	private String name;
	
	public SharedPrefs(Context context, String name) {
		this.context = context;
		this.name = name;
		sharedPreferences = context.getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	public SharedPrefs() {
		super();
	}

	/**
	 * The value is encrypted before storing, so reads must go through StringCipher.decrypt with
	 * the same key argument.
	 */
	public void putEncryptedString(String key, String value) {
		String encryptedStr = StringCipher.encrypt(value, "168");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, encryptedStr);
		editor.commit();
	}

	public void putBoolean(String key, Boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void putInt(String key, int i) {
		SharedPreferences.Editor Editor = sharedPreferences.edit();
		Editor.putInt(key, i);
		Editor.commit();
	}

	public void putLong(String key, long i) {
		SharedPreferences.Editor Editor = sharedPreferences.edit();
		Editor.putLong(key, i);
		Editor.commit();
	}

	public void putDouble(String key, double d) {
		SharedPreferences.Editor Editor = sharedPreferences.edit();
		// Stored as a float, so precision drops: 1234567.89 reads back as about 1234567.875.
		Editor.putFloat(key, (float) d);
		Editor.commit();
	}

	/**
	 * 1: 用户id, 3: 手机号, 其他: session
	 */
	public String getLoginField(int field) {
		String jsonData = sharedPreferences.getString("jsonData", null);
		String loginJson = StringCipher.decrypt(jsonData, "168");
		String userId;
		String session;
		String mobile = null;
		// With stored login JSON, all three values come from the LOGIN bean; otherwise userid
		// defaults to "0", session to "" and mobile stays null.
		if (jsonData != null) {
			LOGIN loginModel = gson.fromJson(loginJson, LOGIN.class);
			userId = loginModel.id + "";
			session = loginModel.getSession();
			mobile = loginModel.getMobile();
		} else {
			userId = sharedPreferences.getLong("userid", 0) + "";
			session = sharedPreferences.getString("session", "");
		}

		// Field 1 gives the user id, 3 the mobile number, and any other value, 2 included, gives
		// the session.
		if (field == 1) {
			return userId;
		} else if (field == 3) {
			return mobile;
		}
		return session;
	}

	public boolean isLoggedIn() {
		return sharedPreferences.getBoolean("login", false);
	}

	public boolean hasPassedProject() {
		return sharedPreferences.getBoolean("pass_project", false);
	}

	public long getPassTime() {
		return sharedPreferences.getLong("pass_time", 0);
	}

	public String getLoginData(Context context) {
		// Rebinds this object's preferences to "loginsp", so later calls on this object read that
		// file whatever name it was built with.
		sharedPreferences = context.getSharedPreferences("loginsp",
				Context.MODE_PRIVATE);
		String jsonData = sharedPreferences.getString("jsonData", "");
		return StringCipher.decrypt(jsonData, "168");
	}

	public void clear() {
		if (sharedPreferences != null) {
			// Removes every key in the file, not just the login entries.
			sharedPreferences.edit().clear().commit();
		}
	}
	
	public boolean isFirst() {
		if (sharedPreferences == null) {
			// Reopens from context and name, which only the two-argument constructor sets.
			sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		// Defaults to true, so a missing key counts as a first run until setNotFirst stores false.
		return sharedPreferences.getBoolean("isFirst", true);
	}
	
	public boolean isFirstUser() {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		return sharedPreferences.getBoolean("isFirstUser", true);
	}
	
	public void setNotFirst() {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().putBoolean("isFirst", false).commit();
	}
	
	public void setNotFirstUser() {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		}
		sharedPreferences.edit().putBoolean("isFirstUser", false).commit();
	}	
}
