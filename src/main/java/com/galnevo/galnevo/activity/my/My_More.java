/*
 * Builds the More page: version label, leave-a-message entry, about page, update check, image
 * cache clearing and a hidden environment switcher. Everything is wired in onCreate through click
 * listeners, and the only state kept is clickCount for the test button. Debug and test-environment
 * flags from AApplication decide which test views appear.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.Leave_Message;
import com.galnevo.galnevo.activity.Login;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ApkUtils;
import com.galnevo.galnevo.util.AppUpdater;
import com.galnevo.galnevo.util.DialogUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我的－更多页面
 * */
public class My_More extends BaseActivity{
	//标题
	@ViewInject(R.id.tv_title)
	TextView titleText;
	//当前版本
	@ViewInject(R.id.versionNo)
	TextView versionText;

	@ViewInject(R.id.iv_leave_message)
	RelativeLayout leaveMessageLayout;
	@ViewInject(R.id.iv_about)
	RelativeLayout aboutLayout;
	@ViewInject(R.id.iv_version)
	RelativeLayout versionLayout;
	@ViewInject(R.id.rl_delcache)
	RelativeLayout clearCacheLayout;
	@ViewInject(R.id.invest_back)
	TextView backButton;
	@ViewInject(R.id.btn_testButton)
	Button testButton;
	@ViewInject(R.id.tv_setver)
	TextView setVerText;
	
	
	int clickCount=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_more);
		ViewUtils.inject(this);
		showVersion();
		initTitle();
		// The test button appears only in debug mode, and the version marker text only when the
		// test environment is also on.
		if(AApplication.getInstance().isDebugMode()){
			testButton.setVisibility(View.VISIBLE);
			if(AApplication.getInstance().isTestEnv()){
				setVerText.setVisibility(View.VISIBLE);
			}
		}else{
			testButton.setVisibility(View.GONE);
		}
		
		leaveMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login is checked on every click from the "loginsp" preferences; logged-out users
				// get a toast and the login screen instead of the message page.
				SharedPrefs mSharedPrefs = new SharedPrefs(My_More.this,
						"loginsp");
				if (!mSharedPrefs.isLoggedIn()) {// 没有登录
					ToastUtils.showToastText(My_More.this, "还未登录，请先登录",
							Toast.LENGTH_SHORT);
					Intent intent = new Intent(My_More.this, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getBaseContext(),
							Leave_Message.class);
					startActivity(intent);
				}

			}
		});
		versionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Runs the shared AppUpdater version check with this activity, passing true.
				AppUpdater.getInstance().checkVersion(My_More.this, true);
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 跳转关于页面
				Intent intent = new Intent(My_More.this, WebViewActivity.class);
				// The about page is a web view given the about URL, an empty depict and a fixed
				// title.
				intent.putExtra("url", ApiUrls.ABOUT_URL);
				intent.putExtra("depict", "");
				intent.putExtra("title", "关于示例网");
				startActivity(intent);
			}
		});
		clearCacheLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 清除缓存提示
				DialogUtils.showAlert(My_More.this,
						getString(R.string.dialog_clearmemory_message),
						new DialogUtils.DialogCallback() {
							@Override
							public void confirm() {
								// After confirmation both the in-memory and on-disk ImageLoader
								// caches are cleared; cancelling does nothing.
								ImageLoader.getInstance().clearMemoryCache();
								ImageLoader.getInstance().clearDiskCache();
							}

							@Override
							public void onCancel() {
							}
						});
			}
		});
		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Every fifth tap opens the environment switcher and resets the count; taps 1 to 4
				// do nothing, tap 5 opens it and tap 10 opens it again.
				clickCount++;
				if(clickCount>=5){
					clickCount=0;
					Intent intent =new Intent(My_More.this, My_SwitchingEnvironment.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * init title and back text view
	 */
	private void initTitle() {
		// 返回
		this.titleText.setText("更多");
		this.backButton.setText("我+");
	}

	/**
	 * Shows the app version.
	 */
	private void showVersion() {
		this.versionText.setText(ApkUtils.getVersionName(this));
	}
	@Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }
}
