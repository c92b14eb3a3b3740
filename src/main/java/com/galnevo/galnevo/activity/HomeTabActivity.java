/*
 * Builds the main tab screen: it reads the cached "home_pager" list of MainTab entries and adds
 * one tab for each entry, hosting the activity named by that entry's class name through a
 * LocalActivityManager. The host's own lifecycle events are forwarded to that manager so the
 * embedded activities pause, resume, stop and are destroyed along with it. A "moreclick" broadcast
 * switches to the second tab. Selecting the tab whose title matches the third entry reloads user
 * info, and the app version is checked once on create.
 */
package com.galnevo.galnevo.activity;

import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.MainTab;
import com.galnevo.galnevo.util.AppUpdater;
import com.galnevo.galnevo.util.CacheUtils;
import com.galnevo.galnevo.util.UserSession;

import java.util.ArrayList;

public class HomeTabActivity extends BaseActivity{

	private TabHost tabHost;
	private LocalActivityManager localActivityManager;
	
	/**
	 * Kept in a field so onDestroy can unregister the receiver that onCreate registered.
	 */
	private BroadcastReceiver moreClickReceiver;
    private ArrayList<MainTab> tabs = new ArrayList<MainTab>();
    
    private void registerMoreClickReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnevo.galnevo.moreclick");
		moreClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if ("com.galnevo.galnevo.moreclick".equals(intent.getAction())) {
					if (tabHost != null) {
						// Index 1 is the second entry in the order read from "home_pager".
						tabHost.setCurrentTab(1);
					}
				}
			}
		};
		this.registerReceiver(moreClickReceiver, filter);		
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home_page);
		registerMoreClickReceiver();
		// dispatchCreate must run before initTabHost, because tabHost.setup needs this manager
		// to be ready.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		initTabHost();
		AppUpdater.getInstance().checkVersion(this, false);
	}
	
	private void initTabHost() {
		// Replaces the field's list; onTabChanged later reads this same list to find the third
		// entry's title.
		tabs = readList("home_pager", MainTab.class);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(localActivityManager);
		addTabs(tabs);		
	}

	public void addTabs(ArrayList<MainTab> tabs) {
		LinearLayout llCells;
		ImageView ivCells;
		TextView tvCells;
		MainTab tab;
		Intent intent;
		String tabName;
		Class tabClass = null;
		for (int i = 0, c = tabs.size(); i < c; i++) {
			tab = tabs.get(i);
			llCells = (LinearLayout) (LayoutInflater.from(this).inflate(R.layout.layout_main_cells, null));
			ivCells = (ImageView) llCells.findViewById(R.id.img_cells);
			tvCells = (TextView) llCells.findViewById(R.id.txt_cells);
			tabName = tab.getTitle();

			// Each entry's image name is mapped to a drawable resource id.
			ivCells.setImageResource(CacheUtils.getResId(tab.getImgName()));
			tvCells.setText(tab.getTitle());
			// Selected tabs use main_hometab_text_color; the negated attribute matches every
			// unselected tab, which uses gray.
			int[][] states =new int[][]{new int[]{android.R.attr.state_selected
			},new int[]{-android.R.attr.state_selected}};
			int[] colors = new int[] { this.getResources().getColor(R.color.main_hometab_text_color),this.getResources().getColor(R.color.gray)};  
	        ColorStateList colorList = new ColorStateList(states, colors);  
	        tvCells.setTextColor(colorList);
			try {
				tabClass = Class.forName(tab.getClzName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				// A class name that can't be loaded ends the loop, so that tab, every later tab
				// and the change listener are never added.
				return;
			}
			intent = new Intent(this,tabClass);
			tabHost.addTab(tabHost
					.newTabSpec(tabName)
					.setIndicator(llCells)
					.setContent(intent));
			// Called each time a tab is added, which keeps the first tab selected as the list
			// grows.
			tabHost.setCurrentTab(0);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids are the titles passed to newTabSpec, so the third entry's title
				// identifies its tab.
				if(tabId.equals(HomeTabActivity.this.tabs.get(2).getTitle()))
					UserSession.getInstance().loadUserInfo(HomeTabActivity.this,false);

			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	@Override
	protected void onPause() {
		// Embedded activities are paused before the host and resumed before the host's own
		// onResume.
		localActivityManager.dispatchPause(isFinishing());
		super.onPause();
	}
	@Override
	protected void onResume() {
		localActivityManager.dispatchResume();
		super.onResume();
		JPushInterface.onResume(this);
		
	}
	@Override
	protected void onDestroy() {
		localActivityManager.dispatchDestroy(isFinishing());
		unregisterReceiver(moreClickReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		localActivityManager.dispatchStop();
		super.onStop();
	}
}
