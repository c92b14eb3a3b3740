/*
 * Private fields with getters only, so the values come solely from Gson parsing the reply.
 */
package com.galnevo.galnevo.bean;

/**
 * 推广信息, parsed with Gson: how many friends were invited and the user's own invite code.
 */
public class MY_PUBLIC_IST_MSG {
	private int invite;//已邀请人数
	private String recommendCode;//邀请码

	public int getInvite() {
		return invite;
	}

	public String getRecommendCode() {
		return recommendCode;
	}
}
