// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods that HttpUtils.send takes.
 */
public class HttpRequest {

	public enum HttpMethod {
		/**
		 * xUtils's HttpMethod also has PUT, DELETE and others.
		 */
		GET, POST
	}
}
