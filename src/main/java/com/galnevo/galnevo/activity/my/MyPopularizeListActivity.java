/*
 * Shows the friends the user has invited as a paged, pull-to-refresh list. onCreate fetches the
 * first page only when "loginsp" reports a login, but always sets up the title and list.
 * loadInvitees posts the user id, session, page and page size to the invitee-list endpoint, and
 * its handler maps each "data" entry with Gson into MY_PUBLIC_IST_LIST and appends it to items.
 * The refresh and load-more callbacks share page and isRefreshing with loadInvitees: refresh
 * resets page to 1 and replaces the rows on reply, load-more advances page, and a rejected or
 * failed load steps it back. InviteAdapter shows each item with a masked mobile number, a
 * shortened creation time and an avatar.
 */
package com.galnevo.galnevo.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.MY_PUBLIC_IST_LIST;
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
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPopularizeListActivity extends BaseActivity {
	BaseAdapter adapter;
	private List<MY_PUBLIC_IST_LIST> items;
	private SharedPrefs loginPrefs;
	/**
	 * One-based page number sent with each request; decremented after a rejected or failed load so
	 * load-more retries that page.
	 */
	int page = 1;
	boolean noMoreData = false;
	/**
	 * Set true by onRefresh and false by onLoadMore; a true value makes a successful reply replace
	 * items instead of appending.
	 */
	private boolean isRefreshing;
	private XListView listView;
	static final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_popularize_list_new);
		ViewUtils.inject(this);

		adapter = new InviteAdapter();
		items = new ArrayList<MY_PUBLIC_IST_LIST>();

		LogUtils.d("onCreate");
		loginPrefs = new SharedPrefs(this, "loginsp");
		//已登录加载邀请列表
		if (loginPrefs.isLoggedIn())
			loadInvitees();
		initTitle();
		initListView();
	}

	@ViewInject(R.id.invest_back)
	TextView backText;

	// 初始化窗口标题
	private void initTitle() {
		titleView.setText("已邀请好友");
		backText.setText("我+");
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				// 用户刷新
				page = 1;
				isRefreshing = true;
				// 重新加载
				loadInvitees();
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				isRefreshing = false;
				page++;
				loadInvitees();
			}

		});
	}

	@Override
	public void onShareClick() {
		ShareUtils.shareAppPlatform(MyPopularizeListActivity.this);
		AnalyticsUtils.dismissPopup();
	}

	@ViewInject(R.id.tv_title)
	TextView titleView;

	// 加载邀请列表
	private void loadInvitees() {
		JSONObject params = new JSONObject();
		try {
			params.put("userid",
					loginPrefs.getLoginField(1));
			params.put("session",
					loginPrefs.getLoginField(2));
			params.put("page", page);
			params.put("pagesize", PAGE_SIZE);
			// The dialog is opened only once the parameters are built and is dismissed in both
			// response handlers.
			LoadDialog.showLoading(this, "加载数据");
			RequestUtils.postWithParams(MyPopularizeListActivity.this,
					ApiUrls.getMyPublicistListUrl(), params, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject rs) {
							LoadDialog.dismissLoading();
							onLoadComplete();
							try {
								LogUtils.d(rs.getInt("status") + "");
								if (rs.getInt("status") == 1) {
									LoadDialog.dismissLoading();
									JSONArray array = rs.getJSONArray("data");
									if (array.length() < PAGE_SIZE) {
										noMoreData = true;
									} else {
										noMoreData = false;
									}
									// Unlike the booking list, items is cleared without an
									// immediate redraw; the adapter is notified once the new page
									// has been appended.
									if (isRefreshing) {
										items.clear();
									}
									// With PAGE_SIZE 10, 4 rows disables pull-to-load, exactly 10
									// enables it, and more leaves it unchanged.
									int size = array.length();
									if (size < PAGE_SIZE) {
										listView.setPullLoadEnable(false);
									} else if (size == PAGE_SIZE) {
										listView.setPullLoadEnable(true);
									}
									Gson gson = new Gson();
									for (int i = 0; i < size; i++) {
										MY_PUBLIC_IST_LIST item = gson
												.fromJson(((JSONObject) array.opt(i))
														.toString(),
														MY_PUBLIC_IST_LIST.class);
										LogUtils.d(item.getMobile() + "");
										items.add(item);
									}
									//当邀请好友列表为空时，显示无数据提示
									if(items.size()==0){
										noDataView.setVisibility(View.VISIBLE);
									}else{
										noDataView.setVisibility(View.GONE);
									}
									adapter.notifyDataSetChanged();
								} else {
									// Undoes the increment made by onLoadMore; page 1 is kept as
									// it is.
									if (page > 1) {
										page--;
									}
									listView.setPullLoadEnable(false);
									ToastUtils.showToastText(
											MyPopularizeListActivity.this,
											rs.getString("message"),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// Same rollback as for a rejected status, done before the loading
							// indicators are stopped.
							if (page > 1) {
								page--;
							}
							LoadDialog.dismissLoading();
							onLoadComplete();
							listView.setPullLoadEnable(false);
							ToastUtils.showToastText(
									MyPopularizeListActivity.this,
									getResources().getString(R.string.network_failure),
									Toast.LENGTH_SHORT);
							LogUtils.e(responseString);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * 更新日期显示
	 */
	private void onLoadComplete() {
		// 停止动画
		listView.stopRefresh();
		listView.stopLoadMore();
		// 日期
		listView.setRefreshTime(getString(R.string.refresh_just));
	}
	/**
	 * 数据Adapter
	 *
	 */
	class InviteAdapter extends BaseAdapter {
		InviteViewHolder holder = null;

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Position stays below getCount, which is items.size().
			MY_PUBLIC_IST_LIST item = items.get(position);

			// A row view is inflated only when none can be recycled; its holder is stored in the
			// tag so later binds skip the view lookups.
			if(null == convertView){
				holder = new InviteViewHolder();
				convertView = View.inflate(MyPopularizeListActivity.this, R.layout.item_popularize, null);
				// Setup Views
				holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
				holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_createtime);
				// Store references
				convertView.setTag(holder);
			}else{
				holder = (InviteViewHolder) convertView.getTag();
			}

			// 11位手机号只显示前3位和后2位
			String mobile = "";
			// Only 11-character numbers are masked, keeping the first 3 and last 2 characters,
			// e.g. "12345678901" becomes "123******01"; empty or other lengths show nothing.
			if (!TextUtils.isEmpty(item.getMobile()) && item.getMobile().length() == 11) {
				mobile = item.getMobile().substring(0, 3) + "******" + item.getMobile().substring(9, 11);
			}
			// 19位时间只显示到分钟
			String createTime = !TextUtils.isEmpty(item.getCreatetime()) && item.getCreatetime().length() == 19
					? item.getCreatetime().substring(0, 16) : "";
			holder.mobileView.setText(mobile);
			holder.createTimeView.setText(createTime);

			// ImageLoader loads item.icon into the avatar view using options the application
			// builds around the default user drawable.
			ImageLoader.getInstance().displayImage(item.icon,holder.avatarView,AApplication.getInstance().getImageOptions(R.drawable.ic_user_default));

			return convertView;
		}

		class InviteViewHolder {
			ImageView avatarView;
			TextView mobileView;
			TextView createTimeView;
		}
	}
	@ViewInject(R.id.nodata)
	TextView noDataView;
}
