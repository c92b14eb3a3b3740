/*
 * Gson fills the public fields from the pushed payload. Because they double as msglist columns,
 * renaming a field changes both the JSON key and the column it maps to.
 */
package com.galnevo.galnevo.bean;

/**
 * A pushed custom message, parsed with Gson and kept in the msglist table; the fields are that
 * table's columns. bean.change.JpushBean is an older, smaller shape of it.
 */
public class JPushContent {
	public int id;//消息id
	public String title;
	public String description;//内容
	public String outlink;//点击打开的页面
	public String headpic;//配图，为空时只显示文字
	public String updatetime;
	public String channels;
	public int hot;
	public int like;//0:取消赞 1赞
	public int read;
	/**
	 * 0 unread, 1 read on this device; set locally, whatever the payload says.
	 */
	public int localread;
}
