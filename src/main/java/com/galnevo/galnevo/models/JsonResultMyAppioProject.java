/*
 * Response wrapper that adds one MyAppioProject to the JsonStatus fields; it is null until set.
 */
package com.galnevo.galnevo.models;

public class JsonResultMyAppioProject extends JsonStatus {
	private MyAppioProject data;

	public MyAppioProject getData() {
		return data;
	}

	public void setData(MyAppioProject data) {
		this.data = data;
	}
}
