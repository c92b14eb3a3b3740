/*
 * Lists the signed-in user's investment orders page by page: all orders, or only successful ones,
 * as chosen by the "type" intent extra. loadRecords posts userid, session, page, page size and an
 * empty status to the URL that type selects. The reply handler parses the rows into investList,
 * which the adapter renders. Refresh resets page to 1 and replaces the rows; load-more raises page
 * and adds rows after the old ones. Each row shows the order's payment status and has a details
 * button that opens My_Invest_Details. Successful orders also get a button that opens the project
 * URL in WebViewActivity.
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
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.InvestList;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DateUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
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

public class MyInvestRecordActivity extends BaseActivity {
	/**
	 * Values of the "type" extra. TYPE_SUCCESS selects the success-only list, and any other value
	 * gets the full list.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_SUCCESS = 1;
	private SharedPrefs loginPrefs;
	@ViewInject(R.id.invest_back) TextView backText;
	@ViewInject(R.id.tv_title) TextView titleText;
	@ViewInject(R.id.tv_spinner_title) TextView spinnerTitle;
	@ViewInject(R.id.nodata) TextView noDataText;
	private List<InvestList> investList;
	static final int PAGE_SIZE = 10;
	int page = 1;
	boolean isLastPage = false;
	private boolean isRefreshing;
	private XListView listView;
	/**
	 * Stays TYPE_ALL, the field's default of 0, when the starting intent carries no extras.
	 */
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invest_record_new);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			type = intent.getIntExtra("type", TYPE_ALL);
		}
		loginPrefs = new SharedPrefs(this, "loginsp");
		
		// The response handler touches listView and investList, which initListView assigns
		// below. The reply must not be handled before that call has run.
		if (loginPrefs.isLoggedIn()) {
			loadRecords();
		}
		initTitle();
		initListView();
	}


	/**
	 * 获取投资记录列表
	 */
	private void loadRecords() {

		JSONObject params = new JSONObject();
		try {
			params.put("userid", loginPrefs.getLoginField(1));
			params.put("session", loginPrefs.getLoginField(2));
			params.put("page", page);
			params.put("pagesize", PAGE_SIZE);
			// An empty status is always sent, whichever URL is used.
			params.put("status", "");
			String url = ApiUrls.getPayStatusListUrl();
			// TYPE_SUCCESS posts to the success-record URL, and every other type posts to the
			// status-list URL.
			switch (type) {
			case TYPE_SUCCESS: {
				url = ApiUrls.getPaySuccessRecordUrl();
				break;
			}
			default:
				url = ApiUrls.getPayStatusListUrl();
				break;
			}
			LoadDialog.showLoading(this, "加载数据");
			RequestUtils.postWithParams(this, url, params, new RequestUtils.JsonResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					LoadDialog.dismissLoading();
					stopLoading();
					try {
						LogUtils.d(response.getInt("status") + "");
						if (response.getInt("status") == 1) {
							// Unlike the earnings reply, the rows here are directly under "data".
							JSONArray data = response.getJSONArray("data");
							isLastPage = data.length() >= PAGE_SIZE ? false
									: true;
							// The list is cleared only once a refresh reply succeeds, so a failed
							// refresh keeps the old rows.
							if (isRefreshing) {
								investList.clear();
							}
							int len = data.length();
							// A full page of 10 rows enables load-more and a shorter page disables
							// it. A longer reply leaves the setting unchanged.
							if (len < PAGE_SIZE) {
								listView.setPullLoadEnable(false);
							} else if (len == PAGE_SIZE) {
								listView.setPullLoadEnable(true);
							}
							Gson gson = new Gson();
							for (int i = 0; i < len; i++) {
								// Each element is cast to a JSONObject and turned into an
								// InvestList through Gson.
								JSONObject obj = (JSONObject) data.opt(i);
								InvestList invest = gson.fromJson(
										obj.toString(), InvestList.class);
								LogUtils.d(invest.getProjectid() + "");
								investList.add(invest);
							}
							noDataText.setVisibility(investList.isEmpty() ? View.VISIBLE : View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							// Undoes the page raised by onLoadMore. For example, a rejected page 2
							// sets page back to 1, and page never drops below 1.
							if (page > 1) {
							    page--;
							}
							stopLoading();
							// After a rejected reply, load-more stays enabled, so pulling again
							// asks for the same page that was just rolled back.
							listView.setPullLoadEnable(true);
							ToastUtils.showToastText(MyInvestRecordActivity.this,
									response.getString("message"), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					LoadDialog.dismissLoading();
					if (page > 1) {
						page--;
					}
					stopLoading();
					// A network failure also rolls back page and leaves load-more enabled, so the
					// user can retry that page.
					listView.setPullLoadEnable(true);
					ToastUtils.showToastText(MyInvestRecordActivity.this, getResources().getString(R.string.network_failure),
							Toast.LENGTH_SHORT);
					LogUtils.e(responseString);
				}

			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Creates investList and attaches the adapter. The refresh listener starts again at page 1,
	 * and the load-more listener asks for the next page.
	 */
	private void initListView() {
		listView = (XListView) findViewById(R.id.lv_list);
		investList = new ArrayList<InvestList>();
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				isRefreshing = true;
				loadRecords();
			}

			@Override
			public void onLoadMore() {
				isRefreshing = false;
				page++;
				loadRecords();
			}
		});
	}

	@Override
	public void onShareClick() {
	    ShareUtils.shareAppPlatform(this);
	    AnalyticsUtils.dismissPopup();
	}
	/**
	 * The title depends on type. The back label's listener refreshes user info and then closes the
	 * screen.
	 */
	private void initTitle() {
		if (type == TYPE_SUCCESS) {
			titleText.setText("投资成功");
		} else  {
			titleText.setText("投资记录");
		}
		backText.setText("我+");
		// A listener is attached only when the view has none, so a listener set on this view
		// elsewhere is kept.
		if (!backText.hasOnClickListeners()) {
			backText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserSession.getInstance().loadUserInfo(MyInvestRecordActivity.this,
							false);
					finish();
				}
			});
		}

	}

	private void stopLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(getString(R.string.refresh_just));
	}

	/**
	 * Reads investList directly, so it depends on initListView having created that list.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		// One holder field shared by all rows and reassigned on every getView call. Each row keeps
		// its own holder in its tag.
		InvestRecordViewHolder holder = null;

		@Override
		public int getCount() {

			return investList.size();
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
			if (investList.size() == 0) {
				TextView tv = new TextView(MyInvestRecordActivity.this);
				tv.setText("暂时没有投资记录！");
				convertView = tv;
				return convertView;
			} else {
				final InvestList invest = investList.get(position);

				// A row is inflated and its views looked up only when no recycled view is offered.
				if (convertView == null) {
					holder = new InvestRecordViewHolder();
					LogUtils.i("正在创建第" + (position + 1) + "个布局");
					convertView = View.inflate(MyInvestRecordActivity.this,
							R.layout.item_my_invest_record, null);
					holder.natureText = (TextView) convertView
							.findViewById(R.id.tv_nature);
					holder.orderNoText = (TextView) convertView
							.findViewById(R.id.tv_orderno);
					holder.takeUpTimeText = (TextView) convertView
							.findViewById(R.id.tv_takeuptime);
					holder.bankStatusText = (TextView) convertView
							.findViewById(R.id.tv_bankstatus);
					holder.investAmountText = (TextView) convertView
							.findViewById(R.id.tv_invest_amount);
					holder.proNumberText = (TextView) convertView
							.findViewById(R.id.tv_pronumber_name);
					holder.rankingText = (TextView) convertView
							.findViewById(R.id.rankings);
					holder.payBankText = (TextView) convertView
							.findViewById(R.id.tv_paybank);
					holder.payBankIdText = (TextView) convertView
							.findViewById(R.id.tv_paybankid);
					holder.detailsButton = (Button) convertView
							.findViewById(R.id.bt_details);
					holder.investButton = (Button) convertView
							.findViewById(R.id.bt_invest);
					convertView.setTag(holder);
				} else {
					holder = (InvestRecordViewHolder) convertView.getTag();
				}

				// "#0.00" always prints two decimals: 1200 becomes "1200.00".
				DecimalFormat df = new DecimalFormat("#0.00");
				holder.natureText.setText("投资流水号");
				holder.orderNoText.setText(invest.getOrderNo());
				holder.takeUpTimeText.setText(DateUtils.formatChineseDateTime(invest
						.getTakeuptime()));
				// bankstatus "0000" means invest success and "0" means payment processing;
				// anything else, including null, shows payment expired. Calling equals on the
				// literal keeps a null status from throwing.
				holder.bankStatusText
						.setText("0000".equals(invest.getBankstatus()) ? "投资成功"
								: "0".equals(invest.getBankstatus()) ? "支付处理中"
										: "支付已失效");
				// Only successful orders show the ranking line and the project button. Other
				// orders hide both, so a recycled row carries no stale ranking.
				if ("0000".equals(invest.getBankstatus())) {
					holder.investButton.setVisibility(View.VISIBLE);
					holder.rankingText.setVisibility(View.VISIBLE);
					// A ranking that contains "-" is labelled as a consecutive range of numbers;
					// otherwise it is shown as a single number.
					holder.rankingText.setText(invest.getRanking().contains(
							"-") ? "投资号(连号" + invest.getRanking() + ")"
							: "投资号(" + invest.getRanking() + ")");
				} else {
					holder.investButton.setVisibility(View.GONE);
					holder.rankingText.setVisibility(View.GONE);
				}
				holder.investAmountText.setText("￥"
						+ df.format(invest.getAmount()));
				holder.proNumberText.setText(
						invest.getTYPE() + invest.getNature()
								+ invest.getProNumber() + invest.getName());
				holder.payBankText.setText(invest.getPaybank());
				holder.payBankIdText.setText(BankCardUtils.formatCardNumber(invest
						.getPaybankid()));
				holder.investButton.setText("项目公示");
				holder.investButton.setBackgroundColor(MyInvestRecordActivity.this
						.getResources().getColor(R.color.color_2A3A47));
				// Both click listeners are set again on every bind because rows are recycled. Each
				// listener must capture the invest object for the row now being shown.
				holder.investButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String projectUrl = invest.getUrl();
						// A null or empty project URL makes the tap do nothing.
						if(projectUrl==null || "".equals(projectUrl) || null==projectUrl){
							return;
						} else {
							Intent intent = new Intent(
									MyInvestRecordActivity.this,
									WebViewActivity.class);
							intent.putExtra("url", projectUrl);
							startActivity(intent);
						}
						
					}
					
				});
				holder.detailsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyInvestRecordActivity.this,
								My_Invest_Details.class);
						intent.putExtra("projectid", invest.getProjectid());
						intent.putExtra("proNumber", invest.getTYPE()
								+ invest.getNature() + invest.getProNumber()
								+ invest.getName());
						intent.putExtra("createtime", invest.getTakeuptime());
						intent.putExtra("number", invest.getOrderNo());
						intent.putExtra("amount", invest.getAmount());
						intent.putExtra("bankname", invest.getPaybank());
						intent.putExtra("banknumber", invest.getPaybankid());
						intent.putExtra("bankstatus", invest.getBankstatus());
						intent.putExtra("url", invest.getUrl());
						// Successful orders pass their ranking to the details screen, and all
						// other orders pass errorReason.
						if ("0000".equals(invest.getBankstatus())) {
							intent.putExtra("ranking", invest.getRanking());
						} else {
							intent.putExtra("errorReason",
									invest.getErrorReason());
						}
						startActivity(intent);
					}
				});
				return convertView;
			}
		}

		// Caches a row's child views so a recycled row skips its findViewById lookups.
		class InvestRecordViewHolder {
			TextView natureText;
			TextView orderNoText;
			TextView takeUpTimeText;
			TextView bankStatusText;
			TextView investAmountText;
			TextView proNumberText;
			TextView rankingText;
			TextView payBankText;
			TextView payBankIdText;
			Button investButton;
			Button detailsButton;
		}
	};
}
