/*
 * fastjson fills it through the setters. imgName is a drawable name of the kind
 * CacheUtils.getResId turns into an id, giving 0 when unknown. clzName must be a fully qualified
 * class name.
 */
package com.galnevo.galnevo.bean;

/**
 * One tab of the shipped "home_pager" list, parsed with fastjson: its title, the drawable name
 * of its icon and the activity class it opens.
 */
public class MainTab {
	private String title;
	private String imgName;
	private String clzName;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getClzName() {
		return clzName;
	}

	public void setClzName(String clzName) {
		this.clzName = clzName;
	}
}
