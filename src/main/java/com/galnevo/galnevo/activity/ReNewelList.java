/*
 * Lists renewal projects in a pull-to-refresh list, ten per page, fetched from the VIP list
 * endpoint with the stored login user id and session. projectList is given to
 * RenewalProjectAdapter in initView and is only cleared and added to, never replaced. The list
 * listener sets refreshing and pageNumber before each call, telling loadProjects whether to start
 * over and which page to request.
 */
package com.galnevo.galnevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.a.RenewalProjectAdapter;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.ProjectDetail;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReNewelList extends BaseActivity{
	@ViewInject(R.id.tv_title)
	TextView titleView;
	@ViewInject(R.id.invest_back)
	TextView backButton;
	@ViewInject(R.id.screen_project_list)
	RelativeLayout screenLayout;
	@ViewInject(R.id.ll_screen)
	View screenView;

	@ViewInject(R.id.tv_spinner_title)
	TextView spinnerTitle;
	@ViewInject(R.id.nothing)
	TextView emptyView;
	@ViewInject(R.id.back)
	View backView;
	
	private RenewalProjectAdapter adapter;// 项目列表的适配器
	private XListView listView;// 自定义的XListView
	
	private List<ProjectDetail> projectList = new ArrayList<ProjectDetail>();
	/**
	 * True when the next load replaces the list instead of appending; it starts true so the first
	 * load begins from empty.
	 */
	private boolean refreshing = true;// 是否刷新
	
	/**
	 * pageNumber is 1-based: refresh resets it to 1 and load more adds one.
	 */
	int tabIndex = 0, pageNumber = 1;
	private int vipTag;
	private int pageSize = 10;// 页大小

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		setContentView(R.layout.renewel_list);
		ViewUtils.inject(this);
		vipTag = getIntent().getIntExtra("viptag", 0);
		initBackButton();
		initView();
		// Must follow initView, because loadProjects uses adapter and listView.
		loadProjects();
	}

	@Override
	public void onBackPressed() {
		// Finishes directly when tabIndex is not 0 or the screen was opened with viptag 1 or 2;
		// otherwise it defers to BaseActivity's onBackPressed.
		if (tabIndex != 0 || (vipTag == 1 || vipTag == 2)) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private void initBackButton() {
		
	}

	private void loadProjects() {
		if (refreshing) {
			// Clearing here empties the list on screen while the request is running.
			projectList.clear();// 清空当前项目列表
			adapter.notifyDataSetChanged();
		}
		JSONObject jsonParams = new JSONObject();
		SharedPrefs prefs = new SharedPrefs(this, "loginsp");
		try {
			// Login fields 1 and 2 from the loginsp preferences are sent as the string values of
			// userid and session.
			jsonParams.put("userid",
					prefs.getLoginField(1) + "");
			jsonParams.put("session",
					prefs.getLoginField(2) + "");
			jsonParams.put("pagesize", pageSize);
			jsonParams.put("page", pageNumber);
			LoadDialog.showLoading(this, "加载数据");
			RequestUtils.postWithParams(this, ApiUrls.getVipListUrl(),
					jsonParams, new RequestUtils.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
							LoadDialog.dismissLoading();
							stopListRefresh();
							try {
								int status = response.getInt("status");
								if (status == 1) {
									JSONArray array = response.getJSONArray("data");
									// Cleared again before filling, so a refresh shows only this
									// response's rows.
									if (refreshing)
										projectList.clear();
									Gson gson = new Gson();
									int len = array.length();
									// A short page disables load more, so 7 of 10 rows stops
									// paging. Exactly 10 enables it, and a longer response leaves
									// the setting as it was.
									if (len < pageSize) {
										listView.setPullLoadEnable(false);
									} else if(len == pageSize){
										listView.setPullLoadEnable(true);
									}
									for (int i = 0; i < array.length(); i++) {
										JSONObject jo = (JSONObject) array.opt(i);
										ProjectDetail project = gson.fromJson(
												jo.toString(),
												ProjectDetail.class);
										LogUtils.d(project.getImage()+"");
										projectList.add(project);
									}
									adapter.notifyDataSetChanged();
								} else {
									// Steps pageNumber back after a failed load more, so the next
									// pull asks for the same page again; page 1 is never stepped
									// below.
									if (pageNumber > 1) {
										pageNumber--;
									}
									ToastUtils.showToastText(ReNewelList.this,
											response.getString("message"),
											Toast.LENGTH_SHORT);
									listView.setPullLoadEnable(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers, responseString, throwable);
							LoadDialog.dismissLoading();
							// A network failure rolls back the page the same way as a non-1 status
							// and disables load more; only a later full page enables it again.
							if (pageNumber > 1) {
								pageNumber--;
							}
							stopListRefresh();
							ToastUtils.showToastIcon(ReNewelList.this,
									R.string.network_failure, Toast.LENGTH_SHORT);
							listView.setPullLoadEnable(false);
						}
						});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	private void initView() {
		LogUtils.d("initview");
		listView = (XListView) findViewById(R.id.lv_list);
		adapter = new RenewalProjectAdapter(this, projectList, vipTag);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				pageNumber = 1;
				refreshing = true;
				loadProjects();
			}

			@Override
			public void onLoadMore() {
				refreshing = false;
				pageNumber++;
				loadProjects();
			}
		});

	}
	
	@Override
	public void onShareClick() {
		ShareUtils.shareAppPlatform(ReNewelList.this);
		AnalyticsUtils.dismissPopup();
	}
	
	/**
	 * 停止刷新
	 */
	private void stopListRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.refresh_just));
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
