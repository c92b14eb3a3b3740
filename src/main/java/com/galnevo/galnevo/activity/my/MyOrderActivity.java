/*
 * Shows the logged-in user's booking records as a paged, pull-to-refresh list. onCreate checks the
 * "loginsp" login state before anything loads. loadOrders posts the user id, session, page and
 * page size to the booking-list endpoint, and its handler turns each "data" entry into a
 * BookRecordList with Gson, appends it to the shared orders list and has OrderAdapter redraw. The
 * XListView listener steers paging through the page and isRefreshing fields: refresh resets to
 * page 1 and drops the old rows when the reply arrives, load-more advances page, and a rejected or
 * failed load steps page back. Each row's buttons open ProjectDetails or My_Order_Details with
 * that record's fields as extras.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.BookRecordList;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DateUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {
	BaseAdapter adapter;
	private List<BookRecordList> orders;
	private SharedPrefs loginPrefs;
	/**
	 * One-based page number sent to the server; it is decremented after a rejected or failed load,
	 * so the next load-more asks for the same page again.
	 */
	int page = 1;
	boolean noMoreData = false;
	/**
	 * When true, the next successful reply replaces the list instead of appending to it; it starts
	 * false, so the first page is appended to the empty list.
	 */
	private boolean isRefreshing;
	private XListView listView;
	/**
	 * Sent as "pagesize" and compared with the number of returned rows to decide whether another
	 * page may exist.
	 */
	static final int PAGE_SIZE = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invest_record_new);
		ViewUtils.inject(this);

		adapter = new OrderAdapter();

		orders = new ArrayList<BookRecordList>();
		loginPrefs = new SharedPrefs(this, "loginsp");
		if (loginPrefs.isLoggedIn()) {// 如果用户登陆状态为已经登陆，则加载我的预约记录

			loadOrders();
			initTitleBar();
			initListView();
		} else {// 未登陆状态则弹出toast提示并finish。
			ToastUtils.showToastText(this, "还未登录...", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@ViewInject(R.id.invest_back)
	TextView backText;

	// 加载预约记录
	private void loadOrders() {
		// The dialog opened here is dismissed in both the success and failure handlers.
		LoadDialog.showLoading(this, "加载数据");
		JSONObject params = new JSONObject();
		try {
			// User id and session token are read from the login preferences at fields 1 and 2.
			params.put("userid", loginPrefs.getLoginField(1));
			params.put("session", loginPrefs.getLoginField(2));
			params.put("page", page);
			params.put("pagesize", PAGE_SIZE);
			params.put("status", "");

			// The handlers call listView, which initListView assigns right after this call. A
			// response must therefore be handled only after onCreate has finished.
			RequestUtils.postWithParams(MyOrderActivity.this,
					ApiUrls.getMyAppionProjectListUrl(), params, new RequestUtils.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject rs) {
							LoadDialog.dismissLoading();
							// Runs before the status check, so the refresh and load-more
							// animations stop whatever the server answers.
							onLoadComplete();
							try {
								// Old rows are cleared only once the reply arrives, so they stay
								// visible during the refresh; notifying right after the clear
								// keeps the adapter count in step with the list.
								if (isRefreshing) {
									orders.clear();
									adapter.notifyDataSetChanged();
								}
								LogUtils.d(rs.getInt("status") + "");
								if (rs.getInt("status") == 1) {
									JSONArray array = rs.getJSONArray("data");
									if (array.length() < PAGE_SIZE) {
										noMoreData = true;
									} else {
										noMoreData = false;
									}

									// Example with PAGE_SIZE 10: 7 rows disables pull-to-load,
									// exactly 10 enables it, and more than 10 leaves the current
									// setting unchanged.
									int orderSize = array.length();
									if (orderSize < PAGE_SIZE) {
										listView.setPullLoadEnable(false);
									} else if (orderSize == PAGE_SIZE) {
										listView.setPullLoadEnable(true);
									}

									Gson gson = new Gson();
									for (int i = 0; i < orderSize; i++) {
										// Each array element is cast to JSONObject, turned back
										// into text and mapped by Gson onto BookRecordList by
										// field name.
										BookRecordList order = gson.fromJson(
												((JSONObject) array.opt(i)).toString(),
												BookRecordList.class);
										LogUtils.d(order.getProjectid() + "");
										orders.add(order);
									}
									// The empty-data view shows only when no rows exist after this
									// page has been appended.
									noDataView.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
									adapter.notifyDataSetChanged();
								} else {
									// Rolls back the increment made by onLoadMore; page never
									// drops below 1.
									if (page > 1)
										page--;
									listView.setPullLoadEnable(false);
									ToastUtils.showToastText(
											MyOrderActivity.this,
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
							LoadDialog.dismissLoading();
							onLoadComplete();
							if (page > 1)
								page--;
							ToastUtils.showToastText(MyOrderActivity.this,
									getResources().getString(R.string.network_failure),
									Toast.LENGTH_SHORT);
							// Only load-more is turned off after a failure; the pull-to-refresh
							// listener stays in place.
							listView.setPullLoadEnable(false);
							LogUtils.e(responseString);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		// Both callbacks set page and isRefreshing before loadOrders, which reads them when
		// building the request and again in its handlers.
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				// 用户刷新
				page = 1;
				isRefreshing = true;
				// 重新加载
				loadOrders();
			}

			@Override
			public void onLoadMore() {
				// 加载更多
				isRefreshing = false;
				// Incremented before the request; the response handlers undo this if the page
				// cannot be loaded.
				page++;
				loadOrders();
			}

		});
	}

	@Override
	public void onShareClick() {
		ShareUtils.shareAppPlatform(MyOrderActivity.this);
		AnalyticsUtils.dismissPopup();
	}

	@ViewInject(R.id.tv_title)
	TextView titleView;

	@ViewInject(R.id.tv_spinner_title)
	TextView spinnerTitleView;

	@ViewInject(R.id.nodata)
	TextView noDataView;

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView.setText("预约记录");
		backText.setText("返回");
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
	class OrderAdapter extends BaseAdapter {

		/**
		 * Kept as an adapter field but reassigned on every getView call, so it only refers to the
		 * row being bound at that moment.
		 */
		OrderViewHolder holder = null;

		public int getCount() {
			return orders.size();
		}

		/**
		 * Returns no item; rows are read from orders by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (orders.size() == 0) {
				TextView tv=new TextView(MyOrderActivity.this);
				tv.setText("暂时没有预约记录！");
				convertView=tv;
			} else {
				final BookRecordList order = orders.get(position);
				// A new row view is inflated and its child views are looked up once; recycled
				// views get the same holder back from their tag.
				if (convertView == null) {
					holder = new OrderViewHolder();
					LogUtils.i("正在创建第" + (position + 1) + "个布局");
					convertView = View.inflate(MyOrderActivity.this,
							R.layout.item_my_invest_record, null);
					holder.natureView = (TextView) convertView
							.findViewById(R.id.tv_nature);
					holder.orderNoView = (TextView) convertView
							.findViewById(R.id.tv_orderno);
					holder.takeUpTimeView = (TextView) convertView
							.findViewById(R.id.tv_takeuptime);
					holder.bankStatusView = (TextView) convertView
							.findViewById(R.id.tv_bankstatus);
					holder.investAmountView = (TextView) convertView
							.findViewById(R.id.tv_invest_amount);
					holder.proNumberView = (TextView) convertView
							.findViewById(R.id.tv_pronumber_name);
					holder.payBankView = (TextView) convertView
							.findViewById(R.id.tv_paybank);
					holder.payBankIdView = (TextView) convertView
							.findViewById(R.id.tv_paybankid);
					holder.detailsButton = (Button) convertView
							.findViewById(R.id.bt_details);
					holder.investButton = (Button) convertView
							.findViewById(R.id.bt_invest);
					convertView.setTag(holder);
				} else {
					holder = (OrderViewHolder) convertView.getTag();
				}

				// The pattern always gives two decimals with at least one integer digit, e.g.
				// 1234.5 becomes "1234.50" and 0.5 becomes "0.50".
				DecimalFormat df = new DecimalFormat("#0.00");

				holder.natureView.setText("预约流水号");
				holder.orderNoView.setText(" " + order.getNumber());
				holder.takeUpTimeView.setText(DateUtils
						.formatChineseDateTime(order.getCreatetime()));
				holder.bankStatusView.setText("预约成功");
				holder.investAmountView.setText("￥"
						+ df.format(order.getAmount()));
				// Type, nature, project number and name are joined without separators; the details
				// button passes the same string as "proNumber".
				holder.proNumberView.setText(order.getTYPE()+ order.getNature()+order.getProNumber()+order.getName());
				holder.payBankView.setText(order.getBankname());
				holder.payBankIdView.setText(" "+BankCardUtils.formatCardNumber(order.getBanknumber()));

				// The invest button is shown only when the status text equals "2".
				if("2".equals(order.getStatus())){
					holder.investButton.setVisibility(View.VISIBLE);
				}else{
					holder.investButton.setVisibility(View.GONE);
				}
				// Listeners are set again on every bind because row views are recycled; each new
				// listener captures this row's order.
				holder.investButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyOrderActivity.this, ProjectDetails.class);
						intent.putExtra("proId",order.getProjectid());
						// Status has to be numeric text; Integer.parseInt throws
						// NumberFormatException otherwise.
						intent.putExtra("status",  Integer.parseInt(order.getStatus()));
						startActivity(intent);
					}
				});
				
				holder.detailsButton
						.setOnClickListener(new View.OnClickListener() {
							// The details screen receives the record's fields as separate extras
							// rather than the BookRecordList object.
							public void onClick(View v) {
								Intent intent = new Intent(MyOrderActivity.this,
								My_Order_Details.class);
								intent.putExtra("projectid",order.getProjectid());
								
								intent.putExtra("proNumber",order.getTYPE()
										+ order.getNature()+order.getProNumber()+order.getName());
								
								intent.putExtra("createtime",order.getCreatetime());
								intent.putExtra("starttime", order.getStarttime());
								
								intent.putExtra("number", order.getNumber());
								intent.putExtra("amount", order.getAmount());
								intent.putExtra("bankname", order.getBankname());
								
								intent.putExtra("banknumber",order.getBanknumber());
								intent.putExtra("status", Integer.parseInt(order.getStatus()));
								startActivity(intent);
							}
						});
			}
			return convertView;
		}

		class OrderViewHolder {
			TextView natureView;
			TextView orderNoView;
			TextView takeUpTimeView;
			TextView bankStatusView;
			TextView investAmountView;
			TextView proNumberView;
			TextView payBankView;
			TextView payBankIdView;
			Button detailsButton;
			Button investButton;
		}
	}
}
