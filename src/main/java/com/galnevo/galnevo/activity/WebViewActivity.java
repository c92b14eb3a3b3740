/*
 * Shows a web page inside the app and lets the page and the app talk to each other. onCreate reads
 * the URL, share text, title, tag and message id from the launching intent. It then hands the
 * WebView to WebViewConfigurator along with progressHandler, which moves the progress bar as pages
 * load. A broadcast receiver and onNewIntent push events into the page by calling its JavaScript
 * function galnevoCallback. The title-bar buttons step back through the page history, close,
 * reload, or delete the stored message and return to PushMsg.
 */
package com.galnevo.galnevo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.web.WebViewConfigurator;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.rl_del_share)
    RelativeLayout deleteShareLayout;

    @ViewInject(R.id.tv_title)
    TextView titleText;

    TextView backButton;
    TextView closeButton;
    @ViewInject(R.id.broswer_refresh)
    ImageView refreshButton;
    private TextView deleteButton;

    private WebView webView;

    private String msgId;
    private String url;
    public String depict;
    public String title;
    public String tag;

    @ViewInject(R.id.progressBar1)
    ProgressBar progressBar;

    private BroadcastReceiver loginReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_detail);
        ViewUtils.inject(this);

        url = getIntent().getStringExtra("url");
        // depict falls back to an empty string so that sharing never receives a null description.
        depict = getIntent().getStringExtra("depict") == null ? "" : getIntent().getStringExtra("depict");
        title = getIntent().getStringExtra("title");
        tag = getIntent().getStringExtra("tag");
        msgId = getIntent().getStringExtra("id");

        if (!url.toLowerCase().startsWith("http")) {
            url = "http://" + url;
        }

        // initViews assigns webView, which the login receiver and every later callback use.
        initViews();
        initTitle();
        registerLoginReceiver();
    }

    private void initTitle() {
        // A null or empty title both fall back to the generic "网页" label.
        titleText.setText(TextUtils.isEmpty(title) ? "网页" : title);
    }

    private void initViews() {
        backButton = (TextView) findViewById(R.id.invest_back);
        closeButton = (TextView) findViewById(R.id.tv_close);
        deleteButton = (TextView) findViewById(R.id.tv_del);
        webView = (WebView) findViewById(R.id.wv_msg);

        deleteButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        closeButton.setVisibility(View.VISIBLE);
        if ("1".equals(tag)) { // tag 为 1 时显示删除键
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        // progressHandler is declared lower down but is initialised when the activity object is
        // built, so it is already set when onCreate runs this.
        new WebViewConfigurator(this, webView, url, progressBar, progressHandler).configure();

        // Both session and persistent cookies are cleared after the WebView has been configured.
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
    }

    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnevo.galnevo.logined");

        loginReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.galnevo.galnevo.logined")) {
                    // The page must define galnevoCallback; this only signals that a login
                    // happened and passes no data.
                    webView.loadUrl("javascript:galnevoCallback('login','')");
                }
            }
        };

        // Registered once per onCreate and paired with the unregisterReceiver in onDestroy.
        registerReceiver(loginReceiver, filter);

    }

    @Override
    public void onShareClick() {
        ShareUtils.shareLink(WebViewActivity.this, depict, title, url);
        AnalyticsUtils.dismissPopup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isOneYuan = intent.getExtras().getBoolean("isOneYuan", false);
        String result = intent.getExtras().getString("result");
        if (isOneYuan && !TextUtils.isEmpty(result)) {
            // JSONObject.quote wraps the result in double quotes and escapes it, so a result like
            // a"b reaches the page as "a\"b" and cannot break the JavaScript string literal.
            webView.loadUrl("javascript:galnevoCallback('oneYuan'," + JSONObject.quote(result) + ")");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // The back button walks the page history first and only leaves the activity when there is
        // nothing to go back to.
        case R.id.invest_back: // 返回上一层
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                webView.stopLoading();
                this.finish();
            }
            break;
        case R.id.tv_close: // 关闭
            this.finish();
            break;
        case R.id.broswer_refresh: // 刷新页面
            LogUtils.d("点击刷新");
            webView.reload();
            break;
        // Deletion needs a numeric message id: Integer.parseInt throws NumberFormatException for a
        // non-numeric or null msgId, which is only logged, and the activity stays open.
        case R.id.tv_del:
            LogUtils.d("点击删除");
            LocalDbManager dbManager = LocalDbManager.getInstance(this);
            try {
                dbManager.deleteMessage(Integer.parseInt(msgId));
                ToastUtils.showToastText(this, "删除消息成功", Toast.LENGTH_SHORT);
                // PushMsg receives the id as the original string under "deleteId".
                Intent in = new Intent(this, PushMsg.class);
                in.putExtra("deleteId", msgId);
                startActivity(in);
                this.finish();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                LogUtils.e("不可转换为int" + msgId);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;

        // The hardware back key is consumed only when the WebView has history; otherwise the
        // default handling runs and usually closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(loginReceiver);
    }

    /**
     * Only message code 200 is handled, and its obj must be an Integer progress value, or the cast
     * throws; every other code is ignored.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 200: // 加载进度
                int progress = (Integer) msg.obj;
                progressBar.setProgress(progress);
                break;
            default:
                break;
            }
        }
    };

}
