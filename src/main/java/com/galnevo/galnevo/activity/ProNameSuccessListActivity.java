/*
 * Shows the list of successful investors for one project. onCreate injects views, builds the
 * adapter over a shared list, reads the projectId extra and sets up the list before the first
 * load. loadSuccessList posts the login user id, session and project id. On status 1 it turns each
 * data element into a ProNameSuccess with Gson, adds it to the list and notifies the adapter.
 * Pull-to-refresh sets isRefreshing and reloads so the list is cleared before it is refilled, and
 * the response handlers turn off pull-to-load-more.
 */
package com.galnevo.galnevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.a.ProNameSuccessAdapter;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.ProNameSuccess;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成功名单列表
 */
public class ProNameSuccessListActivity extends BaseActivity {

	@ViewInject(R.id.invest_back)
	TextView backText;
	@ViewInject(R.id.tv_title)
	TextView titleText;
	@ViewInject(R.id.back)
	View backView;
	
	private ProNameSuccessAdapter adapter;
	/**
	 * listView is looked up in initListView rather than injected, so it stays null until that
	 * method runs.
	 */
	private XListView listView;
	/**
	 * Only onRefresh sets this, and nothing here resets it, so after the first refresh every later
	 * successful load clears the list first.
	 */
	private boolean isRefreshing;
	private String projectId;

	private List<ProNameSuccess> proNameSuccessList = new ArrayList<ProNameSuccess>();
	int startIndex = 0;// 分页
	int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d("onCreate");
		setContentView(R.layout.pro_name_success_list_new);
		// The adapter holds the same list object that the response handler fills, so adding rows
		// and then calling notifyDataSetChanged updates the view.
		adapter = new ProNameSuccessAdapter(this, proNameSuccessList);
		// This fills the @ViewInject fields, which initTitle needs to have run first.
		ViewUtils.inject(this);
		projectId = getIntent().getStringExtra("projectId");
		// initListView must run before loadSuccessList, since the response callbacks use
		// listView.
		initTitle();
		initListView();
		loadSuccessList(projectId);
	}

	private void initTitle() {
		backText.setText("返回");
		titleText.setText("投资风云榜");
	}
	
	private void loadSuccessList(String projectId) {
		LoadDialog.showLoading(this, "加载数据");
		JSONObject jsonObject = new JSONObject();
		// Login fields 1 and 2 are sent as userid and session. Appending "" turns the value into a
		// string, so a null becomes "null".
		SharedPrefs sp=new SharedPrefs(this, "loginsp");
		try {
			jsonObject.put("userid", sp.getLoginField(1)+"");
			jsonObject.put("session", sp.getLoginField(2)+"");
			jsonObject.put("projectId", projectId);
			RequestUtils.postWithParams(this, ApiUrls.getProNameSuccessListUrl(), jsonObject, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
					//{"status":1,"data":[]}
					LoadDialog.dismissLoading();
					stopLoading();
					try {
						if (jsonObject.getInt("status") == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							Gson gson = new Gson();
							ProNameSuccess proNameSuccess;
							
							if (isRefreshing) {
								proNameSuccessList.clear();
							}
							listView.setPullLoadEnable(false);
									
							// Each element is written back to text and parsed by Gson. An empty
							// data array adds nothing, leaving the old rows, or an empty list
							// after a refresh.
							for(int i=0; i< jsonArray.length(); i++){
								JSONObject jo=(JSONObject) jsonArray.opt(i);
								proNameSuccess=gson.fromJson(jo.toString(), ProNameSuccess.class);
								proNameSuccessList.add(proNameSuccess);
							}
							adapter.notifyDataSetChanged();
						} else {
							// For any status other than 1 the server's message is shown as a
							// toast. If "message" is missing, getString throws and the exception
							// is only printed.
							stopLoading();
							ToastUtils.showToastText(ProNameSuccessListActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT);
							listView.setPullLoadEnable(false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// A network failure shows a generic toast and keeps whatever rows are already
					// listed.
					LoadDialog.dismissLoading();
					stopLoading();
					ToastUtils.showToastIcon(ProNameSuccessListActivity.this,
							R.string.network_failure, Toast.LENGTH_SHORT);
					listView.setPullLoadEnable(false);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initListView() {
		LogUtils.d("initview");
		listView = (XListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onLoadMore() {
				
			}

			@Override
			public void onRefresh() {
				// Refresh resets currentPage to 1 and marks isRefreshing so the next successful
				// response replaces the rows instead of adding to them.
				currentPage = 1;
				isRefreshing = true;
				loadSuccessList(projectId);
			}
		});
		
	}

	private void stopLoading() {
		// Stops both the refresh and the load-more indicators and sets the refresh-time label to
		// the just-refreshed string.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.refresh_just));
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
