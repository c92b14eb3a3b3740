/*
 * Lists the bank cards bound to the signed-in user, a page at a time, in a pull-to-refresh
 * XListView, and shows a notice when none are bound. onCreate creates the cards list and sends the
 * first request only when a login is stored, then sets the title and the list view. The list's
 * refresh and load-more callbacks set pageIndex and isRefreshing and call loadCards again. The
 * success handler clears cards on a refresh, appends cards parsed with Gson, shows or hides the
 * empty notice and redraws the adapter. Error paths move pageIndex back by one and turn load-more
 * off.
 */
package com.galnevo.galnevo.activity.my;

import android.os.Bundle;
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
import com.galnevo.galnevo.bean.BindedCardList;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {
    @ViewInject(R.id.invest_back) TextView backText;
    @ViewInject(R.id.tv_title) TextView titleText;
    @ViewInject(R.id.nodata) TextView emptyText;
    /**
     * Cards requested per page and the length that decides whether load-more stays enabled.
     */
    static final int PAGE_SIZE = 10;
    /**
     * Session store on the "loginsp" preferences; login fields 1 and 2 become the user id and
     * session parameters.
     */
    private SharedPrefs loginSession;
    private List<BindedCardList> cards;
    /**
     * True after a pull-to-refresh and false after a load-more; the success handler clears cards
     * only when it is true, so a refresh replaces the list.
     */
    private boolean isRefreshing;
    private XListView listView;
    /**
     * One-based page number; onLoadMore raises it before requesting, onRefresh resets it to 1, and
     * the error paths lower it again.
     */
    int pageIndex = 1;
    boolean isLastPage = false;
    BaseAdapter adapter = new BaseAdapter(){
        // A single holder reference that each getView call reassigns from a new inflate or from
        // the recycled row's tag.
        CardViewHolder holder = null;
        @Override
        public int getCount() {
            return cards.size();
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
        	BindedCardList data = cards.get(position);
            // A row is inflated only when no view is recycled, and its six child views are cached
            // in the tag for later reuse.
            if(convertView == null){
            	holder = new CardViewHolder();
            	convertView = View.inflate(MyBankCardActivity.this, R.layout.item_bank_card, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_bank_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_bankname);
                holder.typeText = (TextView) convertView.findViewById(R.id.tv_bank_type);
                holder.numberText = (TextView) convertView.findViewById(R.id.tv_banknumber);
                holder.remarkText = (TextView) convertView.findViewById(R.id.tv_bank_remark);
                holder.buyCountText = (TextView) convertView.findViewById(R.id.tv_buyCount);
                convertView.setTag(holder);
            }else{
            	holder = (CardViewHolder) convertView.getTag();
            }
            // The icon URL is loaded through the shared ImageLoader, using the display options
            // from the application's getNoPhotoOptions.
            ImageLoader.getInstance().displayImage(data.getIcon(), holder.iconView, AApplication.getInstance().getNoPhotoOptions());
            holder.nameText.setText(data.getBankname());
            // Every row shows the debit label whatever the card data says.
            holder.typeText.setText(getResources().getString(R.string.debit));
            holder.numberText.setText(BankCardUtils.formatCardNumber(data.getBanknumber()));
            holder.remarkText.setText(data.getRemark());
            // A buy count of 3 names three invested projects; a count of 0 or less shows the
            // unused-card text.
            if(data.getBuyCount() > 0)
            	holder.buyCountText.setText("此卡已投资" + data.getBuyCount() + "个项目");
            else
            	holder.buyCountText.setText("此卡未用于投资");
            return convertView;
        }
        
        class CardViewHolder {
        	ImageView iconView;
        	TextView nameText;
        	TextView typeText;
        	TextView numberText;
        	TextView remarkText;
        	TextView buyCountText;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_new);
        ViewUtils.inject(this);
        cards = new ArrayList<BindedCardList>();
        LogUtils.d("onCreate");
        loginSession = new SharedPrefs(this, "loginsp");
        // The first load needs a stored login; without one the list stays empty and the empty
        // notice is not shown.
        if(loginSession.isLoggedIn()) {
        	loadCards();
        }
        // The response handlers use listView, which initListView assigns after loadCards has
        // already been started. This relies on the response arriving after onCreate returns.
        initTitle();
        initListView();
    }
    
    private void initListView() {       
        listView = (XListView) findViewById(R.id.lv_list);
        listView.setAdapter(adapter);
        listView.setXListViewListener(new XListView.XListViewListener() {
            
            @Override
            public void onRefresh() {
                pageIndex = 1;
                isRefreshing = true;
                loadCards();
            }
            
            @Override
            public void onLoadMore() {
                isRefreshing = false;
                pageIndex++;
                loadCards();
            }
        });
    }
    
    
    @Override
    public void onShareClick() {
	   ShareUtils.shareAppPlatform(MyBankCardActivity.this);
	   AnalyticsUtils.dismissPopup();
	}
    private void initTitle() {
        titleText.setText("银行卡");
        backText.setText("我+");
    }
    /**
     * Posts one page request and handles the reply. The listener's refresh and load-more both
     * route here, so this is the only place cards is filled.
     */
    private void loadCards() {
        JSONObject params =  new JSONObject();
        try {
            // The dialog is dismissed in both handlers.
            LoadDialog.showLoading(this, "正在获取数据");
            params.put("userid", loginSession.getLoginField(1));
            params.put("session", loginSession.getLoginField(2));
            params.put("page", pageIndex);
            params.put("pagesize", PAGE_SIZE);
            params.put("type", 2);
            RequestUtils.postWithParams(MyBankCardActivity.this, ApiUrls.getMyBankListUrl(), params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode,
                        org.apache.http.Header[] headers,
                        JSONObject response) {
                    LoadDialog.dismissLoading();
                    stopRefresh();
                    try {
                        LogUtils.d(response.getInt("status") + "");
                        if (response.getInt("status") == 1) {
                            LoadDialog.dismissLoading();
                            JSONArray bindCard = response.getJSONArray("data");
                            // With PAGE_SIZE 10, a page of 4 cards sets isLastPage to true, and a
                            // page of 10 or more sets it to false.
                            isLastPage = bindCard.length() >= PAGE_SIZE ? false:true;
                            if(isRefreshing)
                            	cards.clear();
                            int length = bindCard.length();
                            // only a full page may have more entries to load
                            if (length < PAGE_SIZE) {
                                listView.setPullLoadEnable(false);
                            } else if(length==PAGE_SIZE){
                                
                                listView.setPullLoadEnable(true);
                            }
                            Gson gson = new Gson();
                            for(int p=0; p<length; p++){
                                BindedCardList card = gson.fromJson(((JSONObject) bindCard.opt(p)).toString(), BindedCardList.class);
                                cards.add(card);
                            }
                            LogUtils.d("mHandler=========1");
                            // Tests the whole accumulated list, not just this page, so an empty
                            // load-more page after earlier cards keeps the notice hidden, while an
                            // empty refresh shows it.
                            if(cards.size()==0 ){
                                emptyText.setText("暂时没有绑定的银行卡");
                                emptyText.setVisibility(View.VISIBLE);
                            }else{
                                emptyText.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // Undoes the increment from onLoadMore so the same page is requested
                            // next time; the first page is never lowered.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            listView.setPullLoadEnable(false);
                            ToastUtils.showToastText(
                                    MyBankCardActivity.this, 
                                    response.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed; the indicators were already stopped before
                        // parsing began.
                        e.printStackTrace();
                    }
                    
                }
                
                @Override
                public void onFailure(int statusCode,
                        org.apache.http.Header[] headers, String responseString,
                        Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // The same rollback as for an error status, applied when the request itself
                    // fails.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    LoadDialog.dismissLoading();
                    stopRefresh();
                    listView.setPullLoadEnable(false);
                    ToastUtils.showToastText(
                            MyBankCardActivity.this, 
                            getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    // Logs the raw response body that came with the failure.
                    LogUtils.e(responseString);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the pull-down header and the load-more footer and records the refresh time; both
     * handlers call it before doing anything else with the list.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getString(R.string.refresh_just));
    }
}
