package com.galnevo.galnevo.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**********************************************************
 * ClassName: RequestUtils
 * Module: 网络请求(android-async-http)
 **********************************************************/
public class RequestUtils {

	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts the JSON as ApiClient sends its body: form field "para" with the JSON text, and
	 * "interfaceVersion". The answer reaches the handler on the thread that created it.
	 */
	public static void postWithParams(Context context, String url, JSONObject params,
			JsonHttpResponseHandler responseHandler) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("para", params.toString());
		requestParams.put("interfaceVersion", ApiClient.getVersion());
		client.post(context, url, requestParams, responseHandler);
	}
}
