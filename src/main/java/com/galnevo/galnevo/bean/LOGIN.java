/*
 * Gson fills the public fields; the same object is written out and read back from the encrypted
 * "jsonData" entry, so field names are the stored keys.
 */
package com.galnevo.galnevo.bean;

/**
 * The "data" object of the login reply, stored encrypted under "jsonData" and read back with Gson.
 */
public class LOGIN {
	/**
	 * A long here, while MyInfo.userid is an int, so the same user id has a different type in the
	 * two beans.
	 */
	public long id;//用户id
	public String session;
	public String mobile;//手机号
	public String name;//真实姓名
	public String nickname;//昵称
	public String idcard;//身份证号
	public String icon;//头像地址

	public long getId() {
		return id;
	}

	public String getSession() {
		return session;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIdcard() {
		return idcard;
	}

	public String getIcon() {
		return icon;
	}
}
