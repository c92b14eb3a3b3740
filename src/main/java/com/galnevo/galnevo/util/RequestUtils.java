/*
 * Sends the app's POST requests through one static android-async-http client and shapes their
 * bodies and failures. postWithParams wraps a JSONObject into the form fields ApiClient expects.
 * The client subclass gives each request its own HttpContext. JsonResponseHandler routes JSON
 * error bodies into the string onFailure overload, so callers override only that one method.
 */
package com.galnevo.galnevo.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

/**********************************************************
 * ClassName: RequestUtils
 * Module: 网络请求(android-async-http)
 **********************************************************/
public class RequestUtils {

	/**
	 * android-async-http hands all requests one shared HttpContext, so two requests at once can
	 * read each other's connection from it and fail ("Connection has been shut down"); each
	 * request gets its own here.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// The shared httpContext passed in is dropped and a fresh BasicHttpContext is used, so
			// no connection state passes between concurrent requests.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType,
					responseHandler, context);
		}
	};

	/**
	 * Posts the JSON as ApiClient sends its body: form field "para" with the JSON text, and
	 * "interfaceVersion". The answer reaches the handler on the thread that created it.
	 */
	public static void postWithParams(Context context, String url, JSONObject params,
			JsonHttpResponseHandler responseHandler) {
		RequestParams requestParams = new RequestParams();
		// The whole JSON object travels as one string field rather than as separate form fields. A
		// null params throws here, before any request is made.
		requestParams.put("para", params.toString());
		requestParams.put("interfaceVersion", ApiClient.getVersion());
		// post returns at once; the result arrives later through responseHandler.
		client.post(context, url, requestParams, responseHandler);
	}

	/**
	 * A handler whose failure with a JSON body reaches onFailure(int, Header[], String, Throwable)
	 * with the body as text, so the screen handles every failure in that one method.
	 */
	public static class JsonResponseHandler extends JsonHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			// A null errorResponse becomes the text "null" through String.valueOf, so the string
			// overload always gets non-null body text.
			onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
		}
	}
}
