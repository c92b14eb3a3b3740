/*
 * The MyInfo inside lacks the five totals, so allInvest stays null and the counts stay 0 until
 * their own requests fill them.
 */
package com.galnevo.galnevo.models;

import com.galnevo.galnevo.bean.MyInfo;

/**
 * Reply wrapper whose data is a single user's MyInfo.
 */
public class JsonResultUserInfo extends JsonStatus {
	private MyInfo data;

	public MyInfo getData() {
		return data;
	}

	public void setData(MyInfo data) {
		this.data = data;
	}
}
