/*
 * Sets up the renewal detail screen. It inflates renewal_detail, binds the annotated title, back
 * and renewal button fields through ViewUtils.inject, and logs its lifecycle steps. Back always
 * finishes this activity, and the share action from BaseActivity is overridden.
 */
package com.galnevo.galnevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ReNewelDetail extends BaseActivity {
	
	@ViewInject(R.id.tv_title)
	TextView titleView;
	@ViewInject(R.id.invest_back)
	TextView backButton;
	@ViewInject(R.id.renewel_btn)
	Button renewelButton;
	@ViewInject(R.id.unrenewel_btn)
	Button unrenewelButton;
	@ViewInject(R.id.back)
	View backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		setContentView(R.layout.renewal_detail);
		// Must follow setContentView, because injection looks up the annotated ids in the inflated
		// layout.
		ViewUtils.inject(this);
		initBackButton();
		initView();
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly, without going through BaseActivity's onBackPressed.
		finish();
	}

	private void initBackButton() {
	}

	private void initMoreButton() {
		
	}


	private void initView() {
		LogUtils.d("initview");

	}

	public void unRenewel(View view) {
	}
	public void renewel(View view) {
		
	}

	@Override
	public void onShareClick() {
		// Share action from BaseActivity. It shows sharing for this screen and then closes the
		// "more" popup.
		ShareUtils.shareAppPlatform(ReNewelDetail.this);
		AnalyticsUtils.dismissPopup();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.d("onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d("onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.d("onDestroy");
	}

}
