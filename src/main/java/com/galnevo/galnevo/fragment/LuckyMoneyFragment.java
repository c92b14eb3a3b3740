/*
 * Shows a list of LuckyMoney records fetched for the logged-in user in the given mode, optionally
 * topped by an advert header row. The first onResume fetches both the envelope list (behind a
 * loading dialog) and the adverts; after that, reload() refetches only the envelopes and shows no
 * dialog. Each callback replaces its shared field, moneyList or advList, and calls
 * notifyDataSetChanged on the single adapter, which works out its row count and position offset
 * from those fields. In mode 0 with at least one advert, row 0 shows the first advert and opens a
 * web page, and every envelope row shifts down by one.
 */
package com.galnevo.galnevo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.LuckyMoneyDetailActivity;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.models.JsonResulLuckyMoneyAdv;
import com.galnevo.galnevo.models.JsonResultLuckyMoney;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.models.LuckyMoney;
import com.galnevo.galnevo.models.LuckyMoneyAdv;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is silenced because the only constructor takes a Context and a mode rather than
 * no arguments.
 */
@SuppressLint("ValidFragment")
public class LuckyMoneyFragment extends NoBugFragment {

    private ListView listView;
    private TextView emptyView;
    /**
     * Filled in place by loadAdverts; only its first element is ever shown, as the header row in
     * mode 0.
     */
    List<LuckyMoneyAdv> advList = new ArrayList<LuckyMoneyAdv>();
    /**
     * Replaced, not refilled, by each successful envelope fetch; the adapter reads this field
     * again on every call, so it always sees the newest list.
     */
    List<LuckyMoney> moneyList = new ArrayList<LuckyMoney>();
    /**
     * Used for the login lookup, dialogs, toasts, row inflation and intents, so it must stay
     * usable for as long as requests can answer.
     */
    public Context context;
    /**
     * Sent to the server as the list selector; when it is 0 it also turns on the advert header row
     * and the renCount extra.
     */
    private int mode;
    /**
     * Stays true until the first onResume starts the initial fetch; while it is true, reload()
     * does nothing.
     */
    boolean needLoad = true;

    public LuckyMoneyFragment(Context context, int mode) {
        super();
        this.context = context;
        this.mode = mode;
        LogUtils.i("LuckyMoneyFragment-----" + mode);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = View.inflate(getActivity(), R.layout.lucky_money_fragment, null);
        listView = (ListView) convertView.findViewById(R.id.lv_luckymoney);
        emptyView = (TextView) convertView.findViewById(R.id.nothing);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on envelope rows land here; the header row handles its own clicks.
                Intent intent=new Intent(context, LuckyMoneyDetailActivity.class);
                Bundle bundle=new Bundle();
                // getItem maps the position through getMoney, so with an advert header, position 3
                // passes moneyList.get(2).
                bundle.putSerializable("LuckyMoney", (Serializable) adapter.getItem(position));
                // In mode 0 the detail screen also gets the number of loaded envelopes, not
                // counting the header.
                if(mode==0)
                    bundle.putInt("renCount",moneyList.size());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("LuckyMoneyFragment-----onResume" + mode);
        // The fetch runs only once per fragment instance, so later resumes keep the shown data
        // until reload() is called.
        if (needLoad) {
            loadLuckyMoney(true);
            loadAdverts();
            needLoad = false;
        }
    }

    /**
     * Refreshes the envelopes without a dialog, and only after the initial load has started; a
     * thrown exception, such as a login id that does not parse, is printed and swallowed.
     */
    public void reload() {
        if (!needLoad)
            try {
                loadLuckyMoney(false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    private void loadLuckyMoney(final boolean isShowDialog) {
        long userId = 0;
        String accessToken = "";
        // When logged out, the request goes out with user id 0 and an empty token; when logged in,
        // login field 1 must parse as a long.
        SharedPrefs preferences = new SharedPrefs(context, "loginsp");
        if (preferences.isLoggedIn()) {
            userId = Long.parseLong(preferences.getLoginField(1));
            accessToken = preferences.getLoginField(2);
        }
        // Both onFailure and onSuccess dismiss the loading dialog, so it does not outlive the
        // request.
        if (isShowDialog)
            LoadDialog.showLoading(context, R.string.requesting_network);
        ApiClient.getInstance().listRedByUser(context, userId, accessToken, mode, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.i("ExceptionCode : " + exception.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissLoading();
                ToastUtils.showToastIcon(context, R.string.network_failure, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("listRedByUser : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JsonStatus statusjs = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        // Any status other than success shows the server's message and leaves the
                        // current list and views unchanged.
                        if (statusjs.getStatus().equals(JsonStatus.STATUS_SUCCESS)) {
                            JsonResultLuckyMoney result = JSON.parseObject(responseInfo.result, JsonResultLuckyMoney.class);
                            // The adapter reads the moneyList field on every call, so replacing it
                            // here is enough. The clear only empties the previous list instance. An
                            // answer without data is an empty list.
                            moneyList.clear();
                            moneyList = result.getData() != null ? result.getData() : new ArrayList<LuckyMoney>();
                            // An empty result shows the empty-state text but does not change the
                            // list's visibility.
                            if (moneyList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }
                        } else
                            ToastUtils.showToastText(context, statusjs.getMessage(), Toast.LENGTH_SHORT);
                    } catch (Exception ex) {
                        // An answer that cannot be read shows a generic server-error toast and
                        // leaves the current list unchanged.
                        ToastUtils.showToastText(context, "服务器异常", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Rows use two view types so the advert header is never handed over for recycling as an
     * envelope row, or the other way round.
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public Object getItem(int position) {
            return getMoney(position);
        }

        @Override
        public int getCount() {
            // Mode 0 with 5 envelopes and at least one advert gives 6 rows (header plus 5); with
            // no adverts, 5. Every other mode counts only the envelopes.
            return mode == 0 ? (advList.size() > 0 ? moneyList.size() + 1 : moneyList.size()) : moneyList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 in mode 0 is given type 1 whether or not an advert is loaded.
            if (position == 0 && mode == 0)
                return 1;
            else
                return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // Turns a row position into an envelope index: in mode 0 with adverts, position 1 maps to
        // index 0; otherwise the position is the index.
        public LuckyMoney getMoney(int position) {
            return mode == 0 ? (advList.size() > 0 ? moneyList.get(position - 1) : moneyList.get(position)) : moneyList
                    .get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // The header branch inflates a new view on each call and uses no holder; it shows only
            // the first advert.
            if (position == 0 && mode == 0 && advList.size() > 0) {
                final LuckyMoneyAdv adv = advList.get(0);
                convertView = View.inflate(context, R.layout.item_lucky_money_head, null);
                final ImageView headIcon = (ImageView) convertView.findViewById(R.id.icon);
                // The image loads asynchronously and becomes the icon's background once complete;
                // a failed load leaves the layout's default background.
                ImageLoader.getInstance().loadImage(adv.getImgurl(), AApplication.getInstance().getNoPhotoOptions(),
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                BitmapDrawable bd = new BitmapDrawable(loadedImage);
                                headIcon.setBackgroundDrawable(bd);
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            }

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                                super.onLoadingStarted(arg0, arg1);
                            }
                        });
                // Opens a web page with the first advert's url, description and title under the
                // extra keys the web screen reads.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("url", adv.getUrl());
                        intent.putExtra("depict", adv.getDescription());
                        intent.putExtra("title", adv.getTitle());
                        startActivity(intent);
                    }
                });
            } else {
                // Recycled row views keep their ViewHolder in the tag, so findViewById runs only
                // when a row view is first inflated.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.item_lucky_money, null);
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.llyt_itemLayout);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.from = (TextView) convertView.findViewById(R.id.from);
                    holder.status = (TextView) convertView.findViewById(R.id.status);
                    holder.lockIcon = (ImageView) convertView.findViewById(R.id.im_luckmoney_lock);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                LuckyMoney lucky = getMoney(position);
                // Each of the three known states sets its own icon and label and adds the expiry
                // time in parentheses; a status matching none of them keeps whatever icon and text
                // the recycled view last had.
                if (lucky.getRedstatus() == LuckyMoney.TYPE_NoReceive) {
                    holder.icon.setImageResource(R.drawable.not_receiving);
                    holder.status.setText(getResources().getString(R.string.lucky_money_status_notreceive) + " ("
                            + getResources().getString(R.string.expire_time) + " " + lucky.getRedtimeout() + ")");
                } else if (lucky.getRedstatus() == LuckyMoney.TYPE_Expire) {
                    holder.icon.setImageResource(R.drawable.expired);
                    holder.status.setText(getResources().getString(R.string.lucky_money_status_expire) + " ("
                            + getResources().getString(R.string.expire_time) + " " + lucky.getRedtimeout() + ")");
                } else if (lucky.getRedstatus() == LuckyMoney.TYPE_Received) {
                    holder.icon.setImageResource(R.drawable.received);
                    holder.status.setText(getResources().getString(R.string.lucky_money_status_received) + " ("
                            + getResources().getString(R.string.expire_time) + " " + lucky.getRedtimeout() + ")");
                }

                // A synstatus of 1 hides the lock and uses a grey background; any other value
                // shows the lock on white.
                if (lucky.getSynstatus() == 1) {
                    holder.lockIcon.setVisibility(View.GONE);
                    convertView.setBackgroundColor(getResources().getColor(R.color.color_EEEEEE));
                } else {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                // The title is the amount followed by the localized unit string, e.g. 5 becomes
                // "5" plus that suffix.
                holder.title.setText(
                        String.valueOf(lucky.getRedamount()) + getResources().getString(R.string.luckymoney_amount));
                holder.from.setText(lucky.getActname());
            }
            return convertView;

        }

        class ViewHolder {
            LinearLayout layout;
            ImageView icon;
            TextView title;
            TextView from;
            TextView status;
            ImageView lockIcon;
        }
    };

    /**
     * 加载广告
     */
    private void loadAdverts() {
        // Uses the same login lookup as loadLuckyMoney but shows no loading dialog.
        long userId = 0;
        String accessToken = "";
        SharedPrefs preferences = new SharedPrefs(context, "loginsp");
        if (preferences.isLoggedIn()) {
            userId = Long.parseLong(preferences.getLoginField(1));
            accessToken = preferences.getLoginField(2);
        }
        ApiClient.getInstance().getActivityList(context, userId, accessToken, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                ToastUtils.showToastIcon(context, R.string.network_failure, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("getActivityList : " + responseInfo.result);
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JsonStatus statusjs = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        if (statusjs.getStatus().equals(JsonStatus.STATUS_SUCCESS)) {
                            JsonResulLuckyMoneyAdv result = JSON.parseObject(responseInfo.result,
                                    JsonResulLuckyMoneyAdv.class);
                            // Unlike moneyList, this list keeps the same instance and only its
                            // contents are replaced.
                            advList.clear();
                            advList.addAll(result.getData());
                            // The adapter is notified only when adverts arrived; an empty answer
                            // clears advList without refreshing the views, so a header already
                            // shown stays until the next refresh.
                            if (advList.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } catch (Exception ex) {
                        // Only an unreadable answer shows a toast here; a non-success status is
                        // passed over without any message.
                        ToastUtils.showToastText(context, "服务器异常", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

}
