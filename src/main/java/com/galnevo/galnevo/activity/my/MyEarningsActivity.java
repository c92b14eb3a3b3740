/*
 * Shows the signed-in user's return-money (earnings) records page by page, under a total passed in
 * by the screen that started this one. onCreate injects the views, builds the list and its
 * adapter, and calls loadEarnings only if the user is logged in. The reply handler parses each row
 * into a ReturnMoney, adds it to earningsList (which the adapter reads), and then tells the
 * adapter to redraw. Pull-to-refresh sets page to 1 and sets isRefreshing, so the next successful
 * reply replaces the rows; load-more raises page and adds the new rows after the old ones. Tapping
 * a row formats that record into extras and opens MyEarningDetailActivity.
 */
package com.galnevo.galnevo.activity.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.ReturnMoney;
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
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收益
 */
public class MyEarningsActivity extends BaseActivity {
	/**
	 * Login store named "loginsp"; its fields 1 and 2 are sent as userid and session with every
	 * request.
	 */
	private SharedPrefs loginPrefs;
	@ViewInject(R.id.invest_back) TextView backText;
	@ViewInject(R.id.tv_title) TextView titleText;
	@ViewInject(R.id.money) TextView moneyText;
	@ViewInject(R.id.nodata) TextView noDataText;
	private List<ReturnMoney> earningsList;
	static final int PAGE_SIZE = 10;
	/**
	 * Page number for the next request, starting at 1. onLoadMore raises it before loading, and a
	 * rejected or failed reply lowers it again.
	 */
	int page = 1;
	boolean isLastPage = false;
	/**
	 * True while a pull-to-refresh is running. The success handler clears earningsList before
	 * adding the new rows only when this is true.
	 */
	private boolean isRefreshing;
	private XListView listView;
	private View dialogView;
	private AlertDialog dialog;
	/**
	 * Total taken from the "allEarn" intent extra and shown as it is in moneyText.
	 */
	private String allEarn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_earnings_new);
		ViewUtils.inject(this);
		// Must be created before initListView attaches the adapter, because getCount reads this
		// list.
		earningsList = new ArrayList<ReturnMoney>();
		allEarn = getIntent().getStringExtra("allEarn");
		LogUtils.d(allEarn + "");
		loginPrefs = new SharedPrefs(this, "loginsp");
		initTitle();
		initListView();
		// Without a login no request is sent, so the list stays empty and the no-data label is not
		// changed.
		if (loginPrefs.isLoggedIn()) {
			loadEarnings();
		}
	}

	/**
	 * 获取回款记录列表
	 */
	private void loadEarnings() {
		JSONObject params = new JSONObject();
		try {
			params.put("userid", loginPrefs.getLoginField(1));
			params.put("session", loginPrefs.getLoginField(2));
			params.put("page", page);
			params.put("pagesize", PAGE_SIZE);
			// The loading dialog opens before the post, and both reply handlers dismiss it.
			LoadDialog.showLoading(this, "加载数据");
			RequestUtils.postWithParams(this, ApiUrls.getReturnMoneyListUrl(), params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							LoadDialog.dismissLoading();
							// Ends both the refresh and load-more animations, because the handler
							// does not record which gesture started the request.
							stopLoading();
							try {
								LogUtils.d(response.getInt("status") + "");
								if (response.getInt("status") == 1) {
									// Rows sit two levels down, in the "data" array inside the
									// "data" object.
									JSONArray data = response
											.getJSONObject("data").getJSONArray(
													"data");
									isLastPage = data.length() >= PAGE_SIZE ? false
											: true;
									// The list is cleared only after a successful reply, so a
									// failed refresh keeps the rows already on screen.
									if (isRefreshing) {
										earningsList.clear();
									}
									// Load-more is turned off first and turned back on only for a
									// full page. For example, 10 rows turn it on, 7 rows leave it
									// off, and more than 10 also leave it off.
									listView.setPullLoadEnable(false);
									int len = data.length();
									if (len < PAGE_SIZE) {
										listView.setPullLoadEnable(false);
									} else if (len == PAGE_SIZE) {
										listView.setPullLoadEnable(true);
									}
									Gson gson = new Gson();
									// Each element is cast to a JSONObject and rebuilt as a
									// ReturnMoney from its JSON text through Gson.
									for (int i = 0; i < len; i++) {
										JSONObject obj = (JSONObject) data
												.opt(i);
										ReturnMoney earn = gson.fromJson(
												obj.toString(), ReturnMoney.class);
										earningsList.add(earn);
									}
									// The no-data label shows only when no rows have been kept at
									// all, not just when this page was empty.
									noDataText.setVisibility(earningsList.isEmpty() ? View.VISIBLE : View.GONE);
									adapter.notifyDataSetChanged();
								} else {
									// If status is not 1, the page raised by onLoadMore is undone.
									// For example, a rejected page 3 sets page back to 2, so the
									// next load-more asks for page 3 again; page never drops below
									// 1.
									if (page > 1) {
										page--;
									}
									listView.setPullLoadEnable(false);
									ToastUtils.showToastText(
											MyEarningsActivity.this,
											response.getString("message"),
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
							// A network failure gets the same page rollback as a rejected reply.
							if (page > 1) {
								page--;
							}
							LoadDialog.dismissLoading();
							stopLoading();
							listView.setPullLoadEnable(false);
							ToastUtils.showToastText(
									MyEarningsActivity.this,
									getResources().getString(
											R.string.network_failure),
									Toast.LENGTH_SHORT);
							LogUtils.e(responseString);
						}

					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Attaches the adapter and the pull listeners, shows the total, and sets up row taps.
	 * earningsList must already exist at this point.
	 */
	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts at the first page and flags the next reply to replace
				// the rows.
				page = 1;
				isRefreshing = true;
				loadEarnings();
			}

			@Override
			public void onLoadMore() {
				// Load-more asks for the following page and adds its rows after the current ones.
				isRefreshing = false;
				page++;
				loadEarnings();
			}
		});
		LogUtils.d(allEarn + "");
		moneyText.setText(allEarn+"");
		dialog = new AlertDialog.Builder(this).create();
		dialogView = View.inflate(getApplicationContext(),
				R.layout.dialog_my_earnings_details, null);
		TextView dialog_invest_day = (TextView) dialogView
				.findViewById(R.id.tv_dialog_invest_day);
		TextView dialog_proname = (TextView) dialogView
				.findViewById(R.id.tv_dialog_proname);
		TextView dialog_amount = (TextView) dialogView
				.findViewById(R.id.tv_ea_dialog_amount);
		TextView dialog_interest = (TextView) dialogView
				.findViewById(R.id.tv_dialog_interest);
		TextView dialog_holding_period = (TextView) dialogView
				.findViewById(R.id.tv_dialog_holding_period);
		TextView dialog_apr = (TextView) dialogView
				.findViewById(R.id.tv_dialog_apr);
		TextView dialog_bank = (TextView) dialogView
				.findViewById(R.id.tv_dialog_bank);
		TextView dialog_close = (TextView) dialogView
				.findViewById(R.id.tv_dialog_close);
		dialog_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(dialogView, 0, 0, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			    
				// The click position is one higher than the index into earningsList, so 1 is
				// subtracted before the lookup.
				final ReturnMoney mReturnMoney = earningsList.get(position - 1);
				Intent intent = new Intent(MyEarningsActivity.this,
						MyEarningDetailActivity.class);
				// "#0.00" always prints two decimals: 5 becomes "5.00" and 0.5 becomes "0.50".
				DecimalFormat df = new DecimalFormat("#0.00");
				intent.putExtra("paytime",
						DateUtils.stripSeconds(mReturnMoney.getPaytime()));
				// The product name joins TYPE, nature, proNumber and name with no separator.
				intent.putExtra("proname", mReturnMoney.getTYPE()
						+ mReturnMoney.getNature()
						+ mReturnMoney.getProNumber() + mReturnMoney.getName());
				intent.putExtra("amount",
						df.format(mReturnMoney.getAmount()));
				intent.putExtra("interest",
						df.format(mReturnMoney.getInterest()));
				intent.putExtra("backAmount",
						df.format(mReturnMoney.getBackAmount()));
				intent.putExtra("yieldType", mReturnMoney.getYieldType());
				intent.putExtra("remark", mReturnMoney.getRemark());
				intent.putExtra("yield", (mReturnMoney.getYield())+"%");
				intent.putExtra("backMoneyDate", mReturnMoney.getBackMoneyDate());
				// The prin_in value depends on yieldType: 0 sends the amount, 2 sends investAmount
				// plus interest, and 1 sends "0.00". Any other value sends no prin_in extra.
				if (mReturnMoney.getYieldType()==0) {
					intent.putExtra("prin_in",
							df.format(mReturnMoney.getAmount()));
				}else if (mReturnMoney.getYieldType()==2) {
					intent.putExtra("prin_in",
							df.format(mReturnMoney.getInvestAmount()+mReturnMoney.getInterest()));
				}else if (mReturnMoney.getYieldType()==1) {
					intent.putExtra("prin_in",
							df.format(0));
				}
				
				// Builds the bank label from the formatted bank name plus the last four characters
				// of paybankid, so paybankid must be at least four characters long.
				intent.putExtra(
						"bank",
						BankCardUtils.formatBankName(mReturnMoney
								.getBankName())
								+ "(尾号"
								+ mReturnMoney.getPaybankid().substring(
										mReturnMoney.getPaybankid()
												.length() - 4,
										mReturnMoney.getPaybankid()
												.length()) + ")");
				startActivity(intent);
			}

		});
	}

	/**
	 * Opens the app share panel, then dismisses the popup through AnalyticsUtils.
	 */
	@Override
	public void onShareClick() {
		ShareUtils.shareAppPlatform(this);
		AnalyticsUtils.dismissPopup();
	}

	/**
	 * 标题栏
	 */
	private void initTitle() {
		titleText.setText("收益累计");
		backText.setText("返回");
	}

	/**
	 * 停止刷新
	 */
	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.refresh_just));
	}


	/**
	 * listView的adapter
	 */
	BaseAdapter adapter = new BaseAdapter() {
		// One holder field shared by all rows. Each getView call points it at the holder of the
		// row being drawn.
		EarningsViewHolder holder = null;

		@Override
		public int getCount() {
			return earningsList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReturnMoney mReturnMoney = earningsList.get(position);
			// A new row is inflated only when no recycled view is offered. A recycled view brings
			// its own holder back through its tag.
			if (convertView == null) {
				holder = new EarningsViewHolder();
				LogUtils.i("正在创建第" + (position + 1) + "个布局");
				convertView = View.inflate(MyEarningsActivity.this,
						R.layout.item_earnings_new, null);

				holder.interestText = (TextView) convertView
						.findViewById(R.id.tv_ea_interest);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.type_text);
				holder.yearText = (TextView) convertView
						.findViewById(R.id.year);
				holder.dateText = (TextView) convertView
						.findViewById(R.id.date);
				holder.typeImage = (ImageView) convertView
						.findViewById(R.id.type_img);
				holder.typeNameText
				= (TextView) convertView
						.findViewById(R.id.tv_typeName);
				holder.proNameText
				= (TextView) convertView
						.findViewById(R.id.tv_proName);

				convertView.setTag(holder);
			} else {
				holder = (EarningsViewHolder) convertView.getTag();
			}
			// yieldType 0 gets the earnings label and icon, and every other value gets the rent
			// label and icon.
			holder.typeText.setText(mReturnMoney.getYieldType()==0 ? "收益":"租金");
			holder.typeImage.setBackgroundResource(mReturnMoney.getYieldType()==0 ? R.drawable.earnings_icon:R.drawable.rent_icon);
			// Characters 0–3 of backMoneyDate fill the year field and characters 5–9 fill the date
			// field, so the string needs at least 10 characters.
			holder.yearText.setText(mReturnMoney.getBackMoneyDate().subSequence(
					0, 4));
			holder.dateText.setText(mReturnMoney.getBackMoneyDate()
					.subSequence(5, 10));
			// Interest is shown with a leading "+" in Java's default double text, not in the
			// two-decimal format used for the detail screen.
			holder.interestText.setText("+" + mReturnMoney.getInterest());
			// The row title joins TYPE, nature and proNumber, and the name goes in its own field.
			holder.typeNameText.setText(
					mReturnMoney.getTYPE() + mReturnMoney.getNature()
							+ mReturnMoney.getProNumber());
			holder.proNameText.setText(mReturnMoney.getName());
			return convertView;
		}

		// Caches a row's child views so a recycled row skips its findViewById lookups.
		class EarningsViewHolder {
		    TextView typeText;
            TextView yearText;
            TextView dateText;
            ImageView typeImage;
			TextView spareText;
			TextView interestText;
			TextView typeNameText;
			TextView proNameText;
		}
	};
}
