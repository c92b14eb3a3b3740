/*
 * Shows the signed-in user's investment records as a paged pull-to-refresh list, with the total
 * amount from the starting Intent shown above it. onCreate shows the total, creates investList,
 * sends the first request, and then sets up the XListView. The list's refresh and load-more
 * callbacks set pageIndex and isRefreshing and call loadInvestRecords again. The response handler
 * parses each JSON record with Gson, appends it to investList (clearing the list first on a
 * refresh) and tells the adapter to redraw. Pull-to-load is turned on only when a page returns
 * exactly PAGE_SIZE records, and a failed request moves a page above the first back by one.
 */
package com.galnevo.galnevo.activity.my;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.InvestList;
import com.galnevo.galnevo.util.AnalyticsUtils;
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

public class MyAllInvestActivity extends BaseActivity {
    @ViewInject(R.id.invest_back) TextView backText;
    @ViewInject(R.id.tv_title) TextView titleText;
    @ViewInject(R.id.money) TextView moneyText;
    String allInvestAmount;
    /**
     * Records requested per page, and also the length each response is compared against to decide
     * whether another page may exist.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Session store on the "loginsp" preferences; login fields 1 and 2 supply the user id and
     * session sent with every request.
     */
    private SharedPrefs loginSession;
    private XListView listView;
    /**
     * Set true by a pull-to-refresh and false by a load-more; the success handler reads it to
     * decide whether to clear the list before appending, so a refresh replaces the rows instead of
     * extending them.
     */
    private boolean isRefreshing;
    private List<InvestList> investList;
    /**
     * One-based page number sent as "page"; onLoadMore raises it before requesting and onRefresh
     * resets it to 1.
     */
    int pageIndex = 1;
    boolean isLastPage = false;
    /**
     * Reads investList on every call, so rows appended by the response handler appear once
     * notifyDataSetChanged runs.
     */
    BaseAdapter adapter = new BaseAdapter(){
        // Always two decimals with at least one integer digit: 1234.5 becomes "1234.50" and 0.5
        // becomes "0.50".
        DecimalFormat amountFormat = new DecimalFormat("#0.00");
        // One holder reference is kept for the adapter, and each getView call reassigns it either
        // to a new holder or to the recycled row's tag.
        InvestViewHolder holder = null;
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
        	InvestList data = investList.get(position);
            // A new row is inflated only when no recycled view is offered, and its four TextViews
            // are cached in the view's tag so reused rows skip findViewById.
            if(convertView == null){
            	holder = new InvestViewHolder();
            	convertView = View.inflate(MyAllInvestActivity.this, R.layout.item_all_invest, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_typeName);
                holder.projectNameText = (TextView) convertView.findViewById(R.id.tv_proName);
                convertView.setTag(holder);
            }else{
            	holder = (InvestViewHolder) convertView.getTag();
            }
            holder.timeText.setText(DateUtils.stripSeconds(data.getTakeuptime()));
            // An amount of 12.3 is shown as "+12.30".
            holder.moneyText.setText("+"+amountFormat.format(data.getAmount()));
            // The three values are joined with nothing between them.
            holder.typeText.setText(data.getTYPE()+""+data.getNature()+""+data.getProNumber());
            holder.projectNameText.setText(data.getName());
            return convertView;
        }
        
        class InvestViewHolder {
        	TextView timeText;
        	TextView moneyText;
        	TextView typeText;
        	TextView projectNameText;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_all_invest_new);
        ViewUtils.inject(this);
        allInvestAmount=getIntent().getStringExtra("allInvest");
        moneyText.setText(allInvestAmount+"");
        loginSession = new SharedPrefs(this, "loginsp");
         // This list must be created before loadInvestRecords sends the request, because the response
         // handler appends to it.
         investList = new ArrayList<InvestList>();
        // The request starts before initListView assigns listView, and the handlers use listView,
        // so this order depends on the response being delivered after onCreate has finished.
        loadInvestRecords();
        initTitles();
        initListView();
    }

    /**
     * Sends a request only when a login is stored; otherwise nothing is sent and the list stays
     * empty.
     */
    private void loadInvestRecords() {
        if (loginSession.isLoggedIn()) {
            JSONObject params = new JSONObject();
            try {
                params.put("userid", loginSession.getLoginField(1));
                params.put("session", loginSession.getLoginField(2));
                params.put("page", pageIndex);
                params.put("pagesize", PAGE_SIZE);
                params.put("status", "");
                // The loading dialog is dismissed at the start of both the success and the failure
                // handler.
                LoadDialog.showLoading(getApplicationContext(), "连接中");
                RequestUtils.postWithParams(this, ApiUrls.getPaySuccessRecordUrl(), params, new RequestUtils.JsonResponseHandler() {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.dismissLoading();
                        stopLoading();
                        try {
                            LogUtils.d(response.getInt("status")+"");
                            // A status of 1 means the data array is present; any other value comes
                            // with a "message" that is shown as a toast.
                            if (response.getInt("status") == 1) {
                                JSONArray investArray = response.getJSONArray("data");
                                Gson gson = new Gson();
                                if(isRefreshing) {
                                	investList.clear();
                                }
                                int length = investArray.length();
                                for(int i = 0; i < investArray.length(); i++) {
                                    InvestList invest = gson.fromJson(((JSONObject) investArray.opt(i)).toString(), InvestList.class);
                                    investList.add(invest);
                                }
                                // only a full page may have more entries to load
                                if (length < PAGE_SIZE) {
                                    listView.setPullLoadEnable(false);
                                } else if(length==PAGE_SIZE){
                                    listView.setPullLoadEnable(true);
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            } else {
                                // Undoes the increment made by onLoadMore, so the next load-more
                                // asks for the same page again; page 1 is never lowered.
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                                ToastUtils.showToastText(MyAllInvestActivity.this, response.getString("message"), Toast.LENGTH_SHORT);
                                listView.setPullLoadEnable(false);
                            }
                        } catch (Exception e) {
                            // Any error while reading the response, such as a missing "status" or
                            // "data" key, stops the indicators and disables load-more without
                            // notifying the adapter.
                            e.printStackTrace();
                            stopLoading();
                            listView.setPullLoadEnable(false);
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Same rollback as the error-status path, so a network failure during
                        // load-more does not skip a page.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        stopLoading();
                        LoadDialog.dismissLoading();
                        ToastUtils.showToastText(MyAllInvestActivity.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                        listView.setPullLoadEnable(false);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Collapses both the pull-down header and the load-more footer and stamps the refresh time;
     * both response handlers call it so the indicators close whatever the outcome.
     */
    private void stopLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getString(R.string.refresh_just));

    }
    
    /**
     * Binds the adapter and the pull listeners; the response handlers call listView, so this must
     * be done before any response is delivered.
     */
    private void initListView() {
        listView = (XListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            
            @Override
            public void onRefresh() {
                // A refresh always starts again from the first page.
                pageIndex = 1;
                isRefreshing = true;
                loadInvestRecords();
                
            }
            
            @Override
            public void onLoadMore() {
                isRefreshing = false;
                // Moves to the next page before the request; the handlers move it back if the
                // request fails.
                pageIndex++;
                loadInvestRecords();
            }
        });
    }
    
    @Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(MyAllInvestActivity.this);
        AnalyticsUtils.dismissPopup();
    }
    
    private void initTitles() {
        titleText.setText("投资累计");
        backText.setText("我+");
    }
}
