/*
 * Upgrade bean filled by a parser through its setters. It describes where to fetch the new apk and
 * the digest it should have.
 */
package com.galnevo.galnevo.models;

/**
 * The newest app version: its apk's address, name and md5, and how to update.
 */
public class UpgradeReturnData {
	/**
	 * Text, just as ApkUtils.getVersionCodeText sends the installed versionCode as text, so both
	 * sides of the version check are strings.
	 */
	String version;
	String name;//apk 文件名
	String url;//apk 下载地址
	String md5;
	int method;//2为强制更新

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

}
