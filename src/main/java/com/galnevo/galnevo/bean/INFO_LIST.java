/*
 * Gson fills the public fields directly. headpic and outlink have no getters, so readers take them
 * from the fields.
 */
package com.galnevo.galnevo.bean;

/**
 * 房产学院文章, parsed with Gson from the info list.
 */
public class INFO_LIST {
	public String title;
	public String headpic;//配图，可为空
	public String outlink;//文章地址
	public String updatetime;
	public int read;//阅读数

	public String getTitle() {
		return title;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public int getRead() {
		return read;
	}
}
