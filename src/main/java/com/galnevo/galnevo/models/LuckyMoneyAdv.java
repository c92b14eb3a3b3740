/*
 * Package-private fields, so code outside models reaches them only through the accessors. A JSON
 * parser fills them through the setters, with keys matching the field names, such as imgurl.
 */
package com.galnevo.galnevo.models;

/**
 * The advert shown above the lucky money list: its image and the page it opens.
 */
public class LuckyMoneyAdv {
	String title;
	String imgurl;//图片地址
	String url;//点击打开的页面
	String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
