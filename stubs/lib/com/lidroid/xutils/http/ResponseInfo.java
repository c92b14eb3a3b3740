// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.http;

/**
 * The answer handed to RequestCallBack.onSuccess: the body text, or the downloaded file.
 */
public class ResponseInfo<T> {

	public T result;

	/** response and resultFormCache are not kept; only result is read. */
	public ResponseInfo(Object response, T result, boolean resultFormCache) {
		this.result = result;
	}
}
