/*
 * Serves both as a Gson target and as a DbUtils table row under the same table name. Only _id is
 * local; the public fields come from the reply.
 */
package com.galnevo.galnevo.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 首页广告图: parsed with Gson from the advert list and cached with DbUtils.
 */
@Table(name = "GET_NOTICE_PIC")
public class GET_NOTICE_PIC {
	/**
	 * Local row key for DbUtils; the server does not send it.
	 */
	@Column(column = "_id")
	@Id
	private int _id;
	/**
	 * Unlike _id, this and the next two fields come from the JSON.
	 */
	public String imgurl;//图片地址
	public String link;//点击打开的页面
	public String depict;//描述

	public String getImgurl() {
		return imgurl;
	}

	public String getLink() {
		return link;
	}

	public String getDepict() {
		return depict;
	}
}
