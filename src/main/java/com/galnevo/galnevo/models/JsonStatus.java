/*
 * Common envelope of a server reply: a command name, a status code, a message and a time stamp,
 * which the response wrappers extend with their data field. fastjson maps each field to its JSON
 * key, and xUtils stores the same object as a row of the "JsonStatus" table.
 */
package com.galnevo.galnevo.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "JsonStatus")
public class JsonStatus {
	/**
	 * Status codes are strings, so they must be compared with equals against getStatus, not as
	 * numbers.
	 */
	public static final String STATUS_FAILED = "0";
	public static final String STATUS_SUCCESS = "1";
	public static final String STATUS_UNMATCH = "2";
	public static final String STATUS_EXCEPTION = "3";
	public static final String STATUS_FAILED_SESSION = "403";

	/**
	 * Local primary key only; the JSONField flags keep it out of both parsing and serialization.
	 */
	@Id
	@Column(column = "_id")
	@JSONField(deserialize = false, serialize = false, name = "_id")
	private long _id;

	/**
	 * cmd and status start as empty strings and stay non-null unless set to null; message starts
	 * null.
	 */
	@Column(column = "cmd")
	@JSONField(name = "cmd")
	private String cmd = "";

	@Column(column = "status")
	@JSONField(name = "status")
	private String status = "";

	@Column(column = "message")
	@JSONField(name = "message")
	private String message;

	@Column(column = "timeStamp")
	@JSONField(name = "timeStamp")
	private long timeStamp;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

}
