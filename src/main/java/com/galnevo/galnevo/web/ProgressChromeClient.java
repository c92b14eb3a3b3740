/*
 * Passes page-load progress from the WebView to a Handler and leaves JavaScript alert, confirm and
 * prompt dialogs and titles to WebChromeClient's defaults. Each progress change becomes a message
 * whose what is 200 and whose obj is the progress as an Integer from 0 to 100.
 */
package com.galnevo.galnevo.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页界面
 * 
 * 
 */
public class ProgressChromeClient extends WebChromeClient {
	private Context context;
	private Handler handler;
	public ProgressChromeClient(Context context, Handler handler) {
		this.context = context;
		this.handler=handler;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Message msg = new Message();
		msg.what = 200;
		// The int is boxed into an Integer, so a receiver checks what == 200 before casting obj.
		msg.obj = newProgress;
		handler.sendMessage(msg);

	}

}
