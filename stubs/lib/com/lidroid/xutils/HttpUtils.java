// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests and downloads files on a shared pool of background threads; the callbacks come
 * on the main thread.
 */
public class HttpUtils {

	private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "HttpUtils");
					thread.setDaemon(true);
					return thread;
				}
			});

	static {
		EXECUTOR.allowCoreThreadTimeOut(true);
	}

	/** Connect and read timeout in ms. */
	private int timeout = 15000;

	/**
	 * Only the timeout and pool size can be set on this stub; xUtils's HttpUtils also configures a
	 * cookie store, user agent and retry count.
	 */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Sets how many requests of all HttpUtils run at the same time. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (EXECUTOR) {
			if (size > EXECUTOR.getMaximumPoolSize()) {
				EXECUTOR.setMaximumPoolSize(size);
				EXECUTOR.setCorePoolSize(size);
			} else {
				EXECUTOR.setCorePoolSize(size);
				EXECUTOR.setMaximumPoolSize(size);
			}
		}
		return this;
	}

	/** Sends the request; onSuccess gets the body text as result. */
	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, timeout, null, false, false, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}

	/**
	 * Downloads url into target; onSuccess gets the file as result. autoResume asks for the rest
	 * of a file already there; autoRename takes the file name the server gives.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null, timeout, target,
				autoResume, autoRename, callBack);
		EXECUTOR.execute(handler);
		return handler;
	}
}
