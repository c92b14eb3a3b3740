/*
 * data is HTML kept as raw text, not parsed further; it is null if the reply omits it.
 */
package com.galnevo.galnevo.models;

/**
 * Reply wrapper whose data is the red packet rule as HTML text.
 */
public class JsonResultRedRule extends JsonStatus {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
