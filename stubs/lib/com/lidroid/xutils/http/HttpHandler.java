// Stands in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from the app's calls.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request, run by HttpUtils on a background thread through HttpURLConnection; its callbacks
 * are posted to the main thread. Handed back by HttpUtils.send and download to follow or cancel it.
 */
public class HttpHandler<T> implements Runnable {

	/** States of a request; value() is the number stored for it. */
	public enum State {
		WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int value() {
			return value;
		}

		public static State valueOf(int value) {
			for (State state : values()) {
				if (state.value == value) {
					return state;
				}
			}
			return null;
		}
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpRequest.HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final int timeout;
	/** The file to download to, or null for a request whose result is the body text. */
	private final String target;
	private final boolean autoResume;
	private final boolean autoRename;
	private final RequestCallBack<T> callBack;
	private State state = State.WAITING;

	public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
			String target, boolean autoResume, boolean autoRename, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.timeout = timeout;
		this.target = target;
		this.autoResume = autoResume;
		this.autoRename = autoRename;
		this.callBack = callBack;
	}

	public synchronized State getState() {
		return state;
	}

	public synchronized boolean isCancelled() {
		return state == State.CANCELLED;
	}

	/** Stops the request unless it has already ended; onCancelled follows on the main thread. */
	public void cancel() {
		// The connection is not closed here: a running request stops at its next read or its
		// timeout, while xUtils's cancel aborts the request at once.
		synchronized (this) {
			if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED) {
				return;
			}
			state = State.CANCELLED;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onCancelled();
			}
		});
	}

	/** Moves to the given state unless cancelled. */
	private synchronized boolean moveTo(State next) {
		if (state == State.CANCELLED) {
			return false;
		}
		state = next;
		return true;
	}

	/** Runs the callback on the main thread, unless the request is cancelled by then. */
	private void post(final Runnable event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					event.run();
				}
			}
		});
	}

	@Override
	public void run() {
		if (!moveTo(State.STARTED)) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			// A failed request is not retried in this stub, whereas xUtils's handler retries it.
			conn = (HttpURLConnection) new URL(params == null ? url : params.appendQuery(url)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			File file = target == null ? null : new File(target);
			long have = file != null && autoResume && file.exists() ? file.length() : 0;
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			moveTo(State.LOADING);
			if (params != null && method == HttpRequest.HttpMethod.POST) {
				byte[] body = params.getBody();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				copy(new ByteArrayInputStream(body), out, body.length, 0, true);
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			Object result;
			if (file == null) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(in, out, length, 0, false);
				result = new String(out.toByteArray(), StandardCharsets.UTF_8);
			} else {
				if (code != HttpURLConnection.HTTP_PARTIAL) {
					have = 0;
				}
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				OutputStream out = new FileOutputStream(file, have > 0);
				try {
					copy(in, out, length < 0 ? length : have + length, have, false);
				} finally {
					out.close();
				}
				result = autoRename ? rename(file, conn.getHeaderField("Content-Disposition")) : file;
			}
			in.close();
			if (moveTo(State.SUCCESS)) {
				@SuppressWarnings("unchecked")
				final ResponseInfo<T> info = new ResponseInfo<T>(null, (T) result, false);
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(info);
					}
				});
			}
		} catch (Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			if (moveTo(State.FAILURE)) {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, error.getMessage());
					}
				});
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Copies in to out, posting onLoading at most every 100 ms and once at the end. */
	private void copy(InputStream in, OutputStream out, final long total, long current,
			final boolean isUploading) throws IOException {
		byte[] buf = new byte[8192];
		long last = System.currentTimeMillis();
		int n;
		while ((n = in.read(buf)) != -1) {
			if (isCancelled()) {
				throw new IOException("cancelled");
			}
			out.write(buf, 0, n);
			current += n;
			if (System.currentTimeMillis() - last >= 100) {
				last = System.currentTimeMillis();
				loading(total, current, isUploading);
			}
		}
		loading(total, current, isUploading);
	}

	private void loading(final long total, final long current, final boolean isUploading) {
		post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, isUploading);
			}
		});
	}

	/** Renames the downloaded file to the file name the server gave, if it gave one. */
	private static File rename(File file, String disposition) {
		int i = disposition == null ? -1 : disposition.indexOf("filename=");
		if (i < 0) {
			return file;
		}
		String name = disposition.substring(i + 9).split(";")[0].replace("\"", "").trim();
		File renamed = new File(file.getParentFile(), new File(name).getName());
		return file.renameTo(renamed) ? renamed : file;
	}
}
