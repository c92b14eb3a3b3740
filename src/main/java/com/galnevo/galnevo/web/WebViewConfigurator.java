/*
 * Sets up a WebView for the JavaScript bridge and starts loading: zoom controls, a wide viewport
 * with overview mode and JavaScript, then ProgressChromeClient for progress and JsBridgeClient for
 * navigation. Nothing happens until configure is called.
 */
package com.galnevo.galnevo.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebViewConfigurator {

	private String url;
	private WebView webView;
	private Context context;
	Handler handler;
	ProgressBar progressBar;

	public WebViewConfigurator(Context context,WebView webView, String url,
			ProgressBar prog, Handler handler) {
		this.context=context;
		this.webView = webView;
		this.url = url;
		this.handler = handler;
		this.progressBar = prog;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void configure() {

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		// 启用javascript
		webView.getSettings().setJavaScriptEnabled(true);

		// Gives the WebView focus, so inputs on the page can take keyboard input.
		webView.requestFocusFromTouch();
		webView.setWebChromeClient(new ProgressChromeClient(context,handler));
		// loadUrl runs before JsBridgeClient is created, so the getUrl call in its constructor can
		// pick up this URL as the starting pageUrl that isOwnPage checks.
		webView.loadUrl(url);
		webView.setWebViewClient(new JsBridgeClient(webView,context,progressBar));
			
	}
}
