/*
 * Gson fills the public fields. icon has no getter, so readers take it straight from the field.
 */
package com.galnevo.galnevo.bean;

/**
 * 我邀请的好友, parsed with Gson from the invited list.
 */
public class MY_PUBLIC_IST_LIST {
	public String icon;//头像地址
	public String mobile;//手机号
	public String createtime;//注册时间 yyyy-MM-dd HH:mm:ss

	public String getMobile() {
		return mobile;
	}

	public String getCreatetime() {
		return createtime;
	}
}
