package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnevo.galnevo.R;
import com.lidroid.xutils.util.LogUtils;

public class WelcomeActivity extends BaseActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebChromeClient(new WebChromeClient(){});
        webView.loadUrl("file:///android_asset/m.html");
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadurl) {
                LogUtils.i("shouldOverrideUrlLoading=" + loadurl);
                if (loadurl.startsWith("start://")) {
                    Intent i = new Intent(WelcomeActivity.this, HomeTabActivity.class);
                    startActivity(i);
                    WelcomeActivity.this.finish();
                } else {
                    view.loadUrl(loadurl);
                }
                // Returning true tells the WebView the navigation was handled here, which is why
                // other URLs are loaded explicitly with view.loadUrl.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
}
