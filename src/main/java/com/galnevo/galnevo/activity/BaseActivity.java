/*
 * Base activity for the app's screens: each instance registers itself with the shared
 * ActivityStack on creation and is removed from it on destroy. It reports resume and pause to the
 * MobclickAgent and JPushInterface libraries and plays push-left and push-right animations around
 * navigation. On every resume it wires the title bar's back and "more" views if the layout has
 * them. The main-tab list is read from the "home_pager" cache. That list decides how the back key
 * behaves and which activities survive a jump to the home tabs.
 */
package com.galnevo.galnevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.MainTab;
import com.galnevo.galnevo.util.ActivityStack;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.CacheUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {

    private ImageView moreButton;
    private TextView backButton;
    // time of the last back press; on a main tab activity a second press
    // within 2s finishes it
    private long lastBackPressTime = 0;

    /**
     * Static, so one switch turns the closing animations on or off for every activity at once.
     */
    public static boolean transitionEnabled = true;

    // set while a started activity is opening, so finish() skips its own transition
    boolean startingActivity = false;

	/**
	 * Message 0 arrives one second after startActivity and clears startingActivity, so the guard
	 * in finish() lasts only about that long.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				startingActivity = false;
				break;
			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().pushActivity(this);
    }
    
    /**
     * Reads the cached JSON text stored under fileName and parses it into a list of clz with
     * fastjson; the cast to ArrayList is unchecked.
     */
    public <T> ArrayList<T> readList(String fileName, Class<T> clz){
        String json = CacheUtils.readCache(BaseActivity.this, fileName);
        return (ArrayList<T>) JSON.parseArray(json, clz);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        LogUtils.d(this.getClass().getName());
        // Called on each resume, but each init method does its work only until it has found its
        // view.
        initBackButton();
        initMoreButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        LogUtils.d(this.getClass().getName());
    }
    
    public void overridePushLeft(Activity activity) {
    	activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public void overridePushRight(Activity activity) {
    	activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Set after super.startActivity, so a finish() in the same call chain sees true and skips
		// the push-right animation, leaving the push-left animation below in effect.
		startingActivity = true;

		handler.sendEmptyMessageDelayed(0, 1000l);
		
		overridePushLeft(this);
	}

	@Override
	public void finish() {
		super.finish();
		
		if (transitionEnabled) {
			// The stack-size check skips the closing animation when this is the only registered
			// activity.
			if (!startingActivity && (ActivityStack.getInstance().getSize() > 1)) {
				overridePushRight(this);
			}			
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Unlike startActivity, this does not set startingActivity, so a later finish() still
		// plays push-right.
		overridePushLeft(this);
	}
	
	@Override
	public void onBackPressed() {
        // On a main tab the first press only shows a toast and records the time. A second press
        // within 2000 ms exits: at t=0 a toast appears, a press at t=1500 finishes, and one at
        // t=2500 shows the toast again.
        if (!isMainTabActivity()) {
            finish();
        } else {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats the push-right animation here because destroy can happen without finish()
        // running first.
        if (transitionEnabled) {
            overridePushRight(this);
        }
        LogUtils.d(this.getClass().getName());
        // Removes this activity from the shared stack so that stack sizes and goHomeTabs no longer
        // count it.
        ActivityStack.getInstance().finishActivity(this);
    }

    private void initBackButton() {
        if (backButton == null) {
            backButton = (TextView) findViewById(R.id.invest_back);
            if (backButton != null) {
                // Leaves alone a back view whose listener a subclass has already set.
                if (!backButton.hasOnClickListeners()) {
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }
        }
    }
    private void initMoreButton() {
        if (moreButton == null) {
            moreButton = (ImageView) findViewById(R.id.invest_more);
            if (moreButton != null) {
                // The popup view is inflated once, when the button is first found, and reused for
                // every later tap.
                View popView = View.inflate(getApplicationContext(), R.layout.actionbar_popupwindow, null);
                TextView tvHome = (TextView) popView.findViewById(R.id.tv_shouye);
                TextView tvShare = (TextView) popView.findViewById(R.id.tv_share);
                tvHome.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goHomeTabs();
                    }
                });
                tvShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onShareClick();
                    }
                });

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.showPopup(moreButton, popView);
                    }
                });
            }
        }
    }
    /**
     * Shares through ShareUtils and then closes the popup opened from the more button.
     */
    public void onShareClick() {
        ShareUtils.shareAppPlatform(getBaseContext());
        AnalyticsUtils.dismissPopup();
    }
    /**
     * Compares this activity's class name with each cached main tab; the list is read from the
     * cache again on every call.
     */
    public boolean isMainTabActivity() {
        ArrayList<MainTab> mainTabs = readList("home_pager", MainTab.class);
        boolean res = false;
        for (int i = 0; i < mainTabs.size(); i++) {
            if (this.getClass().getName().equals(mainTabs.get(i).getClzName())) {
                res = true;
                break;
            }
        }
        return res;
    }
    /**
     * Finishes every stacked activity whose class is not a main tab, which leaves the user on the
     * home tabs.
     */
    public void goHomeTabs() {
        ArrayList<MainTab> mainTabs = readList("home_pager", MainTab.class);
        String[] clazz = new String[mainTabs.size()];
        for (int i = 0; i < mainTabs.size(); i++) {
            clazz[i] = mainTabs.get(i).getClzName();
        }
        ActivityStack.getInstance().finishActivitiesExcept(clazz);
    }
    public void goHomeTabsWith(String clzName) {
        ArrayList<MainTab> mainTabs = readList("home_pager", MainTab.class);
        String[] clazz = new String[mainTabs.size() + 1];
        for (int i = 0; i < mainTabs.size(); i++) {
            clazz[i] = mainTabs.get(i).getClzName();
        }
        // The extra class goes in the last slot, so that activity survives alongside the main
        // tabs.
        clazz[mainTabs.size()] = clzName;
        ActivityStack.getInstance().finishActivitiesExcept(clazz);
    }
    
}
