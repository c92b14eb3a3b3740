/*
 * fastjson fills it through the public setters, so each JSON key must match a setter's property
 * name. fragmentClass must be a fully qualified class name with a public int constructor, or the
 * tab cannot be created by reflection.
 */
package com.galnevo.galnevo.bean;

/**
 * One tab of the shipped "college_pager" list, parsed with fastjson. fragmentClass is built with
 * its int constructor, given collegeType.
 */
public class CollegePager {
	private String title;
	private String fragmentClass;
	private int collegeType;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFragmentClass() {
		return fragmentClass;
	}

	public void setFragmentClass(String fragmentClass) {
		this.fragmentClass = fragmentClass;
	}

	public int getCollegeType() {
		return collegeType;
	}

	public void setCollegeType(int collegeType) {
		this.collegeType = collegeType;
	}
}
