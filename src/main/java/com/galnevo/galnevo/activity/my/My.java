/*
 * Runs the account page: a profile header, five investment totals and rows that open other
 * screens. On create it reads login state from the "loginsp" prefs and paints the page from the
 * cached MyInfo or the login data. If the user is logged in it requests the profile, which comes
 * back to the handler as id 6. That case merges the cached totals into the profile, saves it,
 * repaints, and fires five stat requests whose replies return as ids 1–5, each updating one total
 * in the profile, the cache and the view. A broadcast receiver repaints or refetches on login,
 * exit, info-update and project-success actions, sharing loginPrefs, loginInfo, userId and myInfo
 * with the handler and refreshUi.
 */
package com.galnevo.galnevo.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.Login;
import com.galnevo.galnevo.activity.LuckyMoneyActivity;
import com.galnevo.galnevo.activity.ProjectList;
import com.galnevo.galnevo.activity.ReNewelList;
import com.galnevo.galnevo.activity.ScatteredMoneyWalletActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.bean.LOGIN;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class My extends BaseActivity implements View.OnClickListener {
    /**
     * Made visible by refreshUi only when the profile's vip value is 1; its click opens the
     * project list with a viptag extra.
     */
    @ViewInject(R.id.rl_vip) RelativeLayout vipLayout;//vip显示
    /**
     * Shown only when the profile's red count parses as a number above zero; hidden on zero, on a
     * parse error and for guests.
     */
    @ViewInject(R.id.tv_new_lucky_money) TextView newLuckyMoneyText;//有新红包就显示
    @ViewInject(R.id.rl_more) RelativeLayout moreLayout;
    @ViewInject(R.id.back) View backView;
    /**
     * Latest profile. It is null for guests or before anything is loaded, is replaced by each id 6
     * reply, and each total update is written to LocalDbManager only when it is non-null.
     */
    private MyInfo myInfo;
    /**
     * Registered in initReceiver and unregistered in onDestroy, so its lifetime matches the
     * activity.
     */
    private BroadcastReceiver receiver;
    /**
     * Wraps the "loginsp" prefs. The exit broadcast sets it to null, which is why most reads check
     * for null before calling isLoggedIn.
     */
    private SharedPrefs loginPrefs;
    @ViewInject(R.id.iv_myinfo) ImageView myInfoIcon;
    @ViewInject(R.id.ll_earnings) LinearLayout earningsLayout;//收益记录
    @ViewInject(R.id.ll_invest_record) LinearLayout investRecordLayout;//投资记录
    @ViewInject(R.id.ll_allInvest) LinearLayout allInvestLayout;//累计投资
    @ViewInject(R.id.ll_invest_order) LinearLayout investOrderLayout;//投资预约
    @ViewInject(R.id.ll_invest_succeed) LinearLayout investSucceedLayout;//投资成功
    @ViewInject(R.id.nickname) TextView nicknameText;
    @ViewInject(R.id.tv_name_phone) TextView namePhoneText;
    @ViewInject(R.id.allInvest) TextView allInvestText;
    @ViewInject(R.id.incomeRecord) TextView incomeRecordText;
    @ViewInject(R.id.investRecord) TextView investRecordText;
    @ViewInject(R.id.booked) TextView bookedText;
    @ViewInject(R.id.investSuccess) TextView investSuccessText;
    @ViewInject(R.id.iv_head) ImageView headImage;

    @ViewInject(R.id.invest_back) TextView investBackText;
    @ViewInject(R.id.tv_title) TextView titleText;
    @ViewInject(R.id.invest_more) ImageView investMoreImage;
    @ViewInject(R.id.rl_popularize) RelativeLayout popularizeLayout;//推广
    @ViewInject(R.id.rl_bank) RelativeLayout bankLayout;//我的银行卡
    @ViewInject(R.id.rl_luckymoney) RelativeLayout luckyMoneyLayout;//我的红包
    @ViewInject(R.id.rl_renewel) RelativeLayout renewelLayout;//我的续期开关
    @ViewInject(R.id.rl_scatteredMoneyWallet) RelativeLayout scatteredWalletLayout;//我的散金宝

    /**
     * Parsed from the stored login data on several paths. It supplies the id and session sent with
     * every request, and the header values when no profile is available.
     */
    private LOGIN loginInfo = null;
    /**
     * Stays -1 until login data is parsed; it is cast to int and used as the key for the cached
     * MyInfo.
     */
    long userId = -1;
    /**
     * <P>
     * 投资明细刷新<br>
     * 1=累计投资;2=收益记录；3=投资预约;4=投资记录;5=投资成功;6=用户信息<br>
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ids 1 and 2 carry a numeric string, 3–5 a long and 6 the profile JSON. loadStat's
            // error ids, such as 11 or 111, fall outside this check and change nothing.
            int id = msg.getData().getInt("id");
            if (id == 1|| id == 2|| id == 3|| id == 4|| id == 5|| id == 6) {
                // "#0.00" always gives two decimals and a leading digit; for example "1234.5"
                // becomes "1234.50" and ".5" becomes "0.50".
                DecimalFormat df = new DecimalFormat("#0.00");
                LocalDbManager dbManager = LocalDbManager.getInstance(My.this);
                switch (id) {
                    case 1:
                        LoadDialog.dismissLoading();
                        // The server string is parsed as a double before formatting. The text view
                        // always shows the result, while the cache is only updated when a profile
                        // is loaded.
                        String allInvestString = df.format(Double.parseDouble(msg.getData().getString("jsonData")));
                        LogUtils.d(allInvestString + "");
                        if (myInfo != null) {
                            myInfo.setAllInvest(allInvestString);
                            dbManager.saveMyInfo(myInfo);
                        }
                        allInvestText.setText(allInvestString);
                        break;
                    case 2:
                        LoadDialog.dismissLoading();
                        String incomeRecord = df.format(Double.parseDouble(msg.getData().getString("jsonData")));
                        LogUtils.d(incomeRecord + "");
                        if (myInfo != null) {
                            myInfo.setIncomeRecord(incomeRecord);
                            dbManager.saveMyInfo(myInfo);
                        }
                        incomeRecordText.setText(incomeRecord);
                        break;
                    case 3:
                        LoadDialog.dismissLoading();
                        // Counts arrive as longs in the bundle and are narrowed to int for MyInfo
                        // and the text.
                        int booked = (int) msg.getData().getLong("jsonData");
                        LogUtils.d(booked + "");
                        if (myInfo != null) {
                            myInfo.setBooked(booked);
                            dbManager.saveMyInfo(myInfo);
                        }
                        bookedText.setText(booked + "");
                        break;
                    case 4:
                        LoadDialog.dismissLoading();
                        int investRecord = (int) msg.getData().getLong("jsonData");
                        LogUtils.d(investRecord + "");
                        if (myInfo != null) {
                            myInfo.setInvestRecord(investRecord);
                            dbManager.saveMyInfo(myInfo);
                        }
                        investRecordText.setText(investRecord + "");
                        break;
                    case 5:
                        LoadDialog.dismissLoading();
                        int investSuccess = (int) msg.getData().getLong("jsonData");
                        LogUtils.d(investSuccess + "");
                        if (myInfo != null) {
                            myInfo.setInvestSuccess(investSuccess);
                            dbManager.saveMyInfo(myInfo);
                        }
                        investSuccessText.setText(investSuccess + "");
                        break;
                    case 6:
                        LoadDialog.dismissLoading();
                        // A profile that comes after a logout is dropped: the page stays a guest's.
                        if (loginPrefs == null || !loginPrefs.isLoggedIn()) {
                            break;
                        }
                        Gson g = new Gson();
                        // The reply replaces the whole profile object, so totals set on the old
                        // object are lost unless restored from the cache below.
                        myInfo = g.fromJson(msg.getData().getString("jsonData"), MyInfo.class);
                        try {
                            // Copies mobile, idcard and name from the fresh profile into the
                            // stored login JSON and writes it back encrypted under "jsonData". A
                            // JSON error leaves the stored login data unchanged.
                            JSONObject tempObject = new JSONObject(loginPrefs.getLoginData(My.this));
                            tempObject.put("mobile", myInfo.getMobile());
                            tempObject.put("idcard", myInfo.getIdcard());
                            tempObject.put("name", myInfo.getName());
                            loginPrefs.putEncryptedString("jsonData", tempObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Restores the five totals from the cached copy for this user, so the
                        // repaint shows the last known numbers until the stat replies arrive.
                        MyInfo dbMyInfo = dbManager.getMyInfo(myInfo.getUserid());
                        if (dbMyInfo != null) {
                            myInfo.setBooked(dbMyInfo.getBooked());
                            myInfo.setInvestSuccess(dbMyInfo.getInvestSuccess());
                            myInfo.setInvestRecord(dbMyInfo.getInvestRecord());
                            myInfo.setIncomeRecord(dbMyInfo.getIncomeRecord());
                            myInfo.setAllInvest(dbMyInfo.getAllInvest());
                        }
                        if (myInfo != null) {
                            dbManager.saveMyInfo(myInfo);
                        }
                        // Repaints before the stat requests, because their replies only overwrite
                        // single fields afterwards.
                        refreshUi();
                        // The two amount requests ask for string data, which cases 1 and 2 format
                        // to two decimals; the three counts ask for longs. Replies can arrive in
                        // any order, since each updates only its own field.
                        loadStat(ApiUrls.getPayAmountSumUrl(), (int) loginInfo.id, loginInfo.session, 1, true);
                        loadStat(ApiUrls.getReturnAmountUrl(), (int) loginInfo.id, loginInfo.session, 2, true);
                        loadStat(ApiUrls.getMyAppioProjectCountUrl(), (int) loginInfo.id, loginInfo.session, 3, false);
                        loadStat(ApiUrls.getBuyProjectCountUrl(), (int) loginInfo.id, loginInfo.session, 4, false);
                        loadStat(ApiUrls.getBuyProjectSuccessCountUrl(), (int) loginInfo.id, loginInfo.session, 5, false);
                        break;

                }
            }
        }
    };

    /**
     * Registers for four app broadcasts. All handling runs in onReceive, which reads and resets
     * the same fields the handler uses.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnevo.galnevo.logined");//登陆
        filter.addAction("com.galnevo.galnevo.exit");//退出
        filter.addAction("com.galnevo.galnevo.updateinfo");//刷新ui
        filter.addAction("com.galnevo.galnevo.update_projectsuccess");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On login the prefs are reopened, the login data is parsed and userId is set. A
                // loading dialog is then shown, which the id 6 case or loadUserInfo's failure
                // paths close.
                if ("com.galnevo.galnevo.logined".equals(intent.getAction())) {
                    LogUtils.d("callback");
                    loginPrefs = new SharedPrefs(My.this, "loginsp");
                    if (loginPrefs.isLoggedIn()) {
                        Gson g = new Gson();
                        loginInfo = g.fromJson(loginPrefs.getLoginData(getApplicationContext()), LOGIN.class);
                        userId = loginInfo.getId();
                        LoadDialog.showLoading(My.this, "获取数据");
                        loadUserInfo();
                    }
                } else if ("com.galnevo.galnevo.exit".equals(intent.getAction())) {
                    // Clears the stored login and drops the reference. With loginPrefs and myInfo
                    // both null, refreshUi falls into its guest branch.
                    if (loginPrefs != null && loginPrefs.isLoggedIn()) {
                        loginPrefs.clear();
                        loginPrefs = null;
                    }
                    myInfo = null;
                    refreshUi();
                } else if (intent.getAction().equals("com.galnevo.galnevo.updateinfo")) {
                    // islocal defaults to true, which repaints from the cache only. False does the
                    // same repaint and then refetches the profile, which in turn reloads all five
                    // totals.
                    if (intent.getBooleanExtra("islocal", true)) {
                        if (loginPrefs != null && loginPrefs.isLoggedIn()) {
                            LocalDbManager dbManager = LocalDbManager.getInstance(getApplicationContext());
                            myInfo = dbManager.getMyInfo((int) userId);
                        }
                        refreshUi();
                    } else {
                        if (loginPrefs != null && loginPrefs.isLoggedIn()) {
                            LocalDbManager dbManager = LocalDbManager.getInstance(getApplicationContext());
                            myInfo = dbManager.getMyInfo((int) userId);
                        }
                        refreshUi();
                        if (loginPrefs != null && loginPrefs.isLoggedIn()) {
                            Gson g = new Gson();
                            loginInfo = g.fromJson(loginPrefs.getLoginData(My.this), LOGIN.class);
                            loadUserInfo();//更新数据
                        }
                    }

                }else if (intent.getAction().equals("com.galnevo.galnevo.update_projectsuccess")){
                    // Adds one to the shown success count without contacting the server, for
                    // example "3" becomes "4". An empty text is left untouched.
                    if (investSuccessText!=null&&!investSuccessText.getText().toString().equals("")){
                        int success = Integer.parseInt(investSuccessText.getText().toString()) + 1;
                        investSuccessText.setText(success + "");
                    }
                }
            }
        };
        // Registered before views are injected. Callbacks run only after onCreate returns, so the
        // injected fields exist by then.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, which binds the @ViewInject fields by id
        // from it.
        setContentView(R.layout.my_);
        initReceiver();
        ViewUtils.inject(this);
        // Every row goes to the single onClick below, which does the login check and the routing.
        bankLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        popularizeLayout.setOnClickListener(this);
        earningsLayout.setOnClickListener(this);//收益记录
        allInvestLayout.setOnClickListener(this);//累计投资
        investRecordLayout.setOnClickListener(this);//投资记录
        investOrderLayout.setOnClickListener(this);//投资预约
        investSucceedLayout.setOnClickListener(this);//投资成功
        luckyMoneyLayout.setOnClickListener(this);//我的红包
        scatteredWalletLayout.setOnClickListener(this);//散金宝钱包--我的散金宝
        renewelLayout.setOnClickListener(this);//续期宝开关--我的续期宝
        vipLayout.setOnClickListener(this);//VIP

        Gson g = new Gson();
        // Opens the prefs before refreshUi, which needs them to choose between the guest and
        // logged-in branches.
        loginPrefs = new SharedPrefs(this, "loginsp");
        if (loginPrefs.isLoggedIn()) {
            // userId must be set before refreshUi, which looks up the cached profile by it.
            loginInfo = g.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
            userId = loginInfo.getId();
        }
        initMoreButton();
        // Paints cached or login data first, so the page is filled before the network profile
        // returns.
        refreshUi();
        if (loginPrefs.isLoggedIn()) {
            // Guests make no request; their page stays in the guest state until a login broadcast
            // arrives.
            loadUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check keeps unregisterReceiver from being called with no receiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initMoreButton() {
    }

    @Override
    public void onShareClick() {
        // Opens the app share panel, then dismisses the popup through AnalyticsUtils.
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent with WXTAG 1 triggers a reload. It reparses login data and refetches the
        // profile when logged in, and repaints in either case.
        if (intent.getIntExtra("WXTAG", 0) == 1) {
            Gson g = new Gson();
            if (loginPrefs != null && loginPrefs.isLoggedIn()) {
                loginInfo = g.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
                loadUserInfo();
            }
            refreshUi();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // The request body holds userid and session. A status of 1 forwards the "data" object to
        // the handler as id 6; any other status or a failure only closes the loading dialog.
        JSONObject tempObject = new JSONObject();
        try {
            tempObject.put("userid", loginInfo.getId());
            tempObject.put("session", loginInfo.getSession());
            RequestUtils.postWithParams(this, ApiUrls.getUserInfoUrl(), tempObject, new RequestUtils.JsonResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {

                    try {
                        LogUtils.d(jsonObject.getInt("status") + "");
                        if (jsonObject.getInt("status") == 1) {
                            JSONObject contentObject = jsonObject.getJSONObject("data");
                            // Routing the profile through the handler keeps all view and cache
                            // updates inside handleMessage.
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("id", 6);
                            b.putString("jsonData", contentObject.toString());
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else {
                            LoadDialog.dismissLoading();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    super.onFailure(i, headers, s, throwable);
                    LoadDialog.dismissLoading();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This logs right after the request is queued, before any reply has arrived.
        LogUtils.d("getdata");
    }


    /**
     * 获取用户投资项目中的数据
     *
     * @param url
     * @param type 结果在handler中的id
     */
    private void loadStat(final String url, int userid, String session, final int type,final boolean isStringData) {
        // isStringData chooses whether "data" is read as a string (amounts) or a long (counts);
        // the bundle key is "jsonData" in both cases.
        LogUtils.d(url);
        JSONObject tempObject = new JSONObject();
        try {
            tempObject.put("userid", userid);
            tempObject.put("session", session);
            RequestUtils.postWithParams(this, url, tempObject, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {

                    try {
                        LogUtils.d(type + "" + "    status=" + jsonObject.getInt("status"));
                        // Only status 1 is treated as success. A non-numeric "data" throws
                        // JSONException, which is printed and sends no message.
                        if (jsonObject.getInt("status") == 1) {
                            String data = null;
                            long counts = 0;
                            if (isStringData) {
                                data = jsonObject.getString("data");
                                LogUtils.d(data+type);
                            } else {
                                counts = jsonObject.getLong("data");
                                LogUtils.d((type + counts) + "");
                            }
                            LogUtils.d(url + "===" + jsonObject.toString());
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("id", type);
                            if (isStringData){
                                b.putString("jsonData", data);
                            }else{
                                b.putLong("jsonData", counts);
                            }
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else {//请求有数据，但是判断失败
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            // A non-success status sends id type*11 with the server message in
                            // obj; for type 3 that is 33. A network failure below sends type*111,
                            // for example 333.
                            b.putInt("id", type * 10 + type);
                            msg.setData(b);
                            msg.obj = jsonObject.getString("message");
                            handler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, final Throwable throwable) {
                    super.onFailure(i, headers, s, throwable);
                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putInt("id", type * 100 + type * 10 + type);//请求失败
                    msg.setData(b);
                    handler.sendMessage(msg);
                    LogUtils.e(s);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 刷新ui界面
     */
    private void refreshUi() {
        // Three outcomes: a logged-in user with a profile, a logged-in user without one (header
        // from login data, zero totals), or a guest.
        titleText.setText("我+");
        backView.setVisibility(View.INVISIBLE);
        if (loginPrefs != null && loginPrefs.isLoggedIn()) {
            // Fills a missing profile from the cache by userId cast to int. For a new user the
            // cache may still be empty, which leads to the login-data branch.
            if (myInfo == null) {
                LocalDbManager dbManager = LocalDbManager.getInstance(this);
                myInfo = dbManager.getMyInfo((int) userId);
            }
            Gson g = new Gson();
            // The login data is reparsed on every repaint, so loginInfo reflects any fields
            // written back by the id 6 case.
            loginInfo = g.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
            if (myInfo != null) {
                nicknameText.setText(myInfo.getNickname());
                namePhoneText.setText(BankCardUtils.formatName(myInfo.getName()) + " " + BankCardUtils.formatMobile(myInfo.getMobile()));
                // Totals are shown as stored; amounts keep the two-decimal strings saved by cases
                // 1 and 2.
                allInvestText.setText(myInfo.getAllInvest());
                incomeRecordText.setText(myInfo.getIncomeRecord());
                bookedText.setText(myInfo.getBooked() + "");
                investRecordText.setText(myInfo.getInvestRecord() + "");
                investSuccessText.setText(myInfo.getInvestSuccess() + "");
                ImageLoader.getInstance().displayImage(myInfo.getIcon(), headImage, AApplication.getInstance().getImageOptions(R.drawable.mine_profile));
                // Only a vip value of 1 shows the row; any other value hides it.
                if (myInfo.getVip() == 1) {
                    vipLayout.setVisibility(View.VISIBLE);
                } else {
                    vipLayout.setVisibility(View.GONE);
                }
                //新红包文字的显示
                try {
                    // For example "2" shows the badge and "0" hides it; a null or non-numeric
                    // value throws, is caught below and hides it too.
                    int redCounts = Integer.parseInt(myInfo.getRedCount());
                    if (redCounts > 0) {
                        newLuckyMoneyText.setVisibility(View.VISIBLE);
                    } else {
                        newLuckyMoneyText.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    newLuckyMoneyText.setVisibility(View.GONE);
                }
            } else {
                // Without a profile, the header comes from login data and all totals show zero in
                // the same formats as the guest page.
                ImageLoader.getInstance().displayImage(loginInfo.icon, headImage, AApplication.getInstance().getImageOptions(R.drawable.mine_profile));
                namePhoneText.setText(BankCardUtils.formatName(loginInfo.name) + " " + BankCardUtils.formatMobile(loginInfo.mobile));
                nicknameText.setText(loginInfo.nickname);
                allInvestText.setText("0.00");
                incomeRecordText.setText("0.00");
                bookedText.setText(0 + "");
                investRecordText.setText(0 + "");
                investSuccessText.setText(0 + "");
            }
        } else {
            // Guest page: default avatar, a login prompt, zero totals, and the VIP row and
            // red-count badge hidden.
            headImage.setImageResource(R.drawable.mine_profile);
            namePhoneText.setText("赶紧登录，别错过投资");
            nicknameText.setText("游客");
            allInvestText.setText("0.00");
            incomeRecordText.setText("0.00");
            bookedText.setText(0 + "");
            investRecordText.setText(0 + "");
            investSuccessText.setText(0 + "");
            vipLayout.setVisibility(View.GONE);
            newLuckyMoneyText.setVisibility(View.GONE);
        }
    }

    /**
     * 打开个人信息界面，未登录时跳转登录
     * @param v
     */
    public void iv_myinfo(View v) {

        String mobile = null;
        String idcard = null;
        String name = null;
        String nickname = null;
        String icon=null;
        LogUtils.d("+++++++++++");
        // Guests get a toast and the login screen instead of the info screen.
        if (loginPrefs != null && loginPrefs.isLoggedIn()) {
            // With no profile loaded, the fields come from login data and a profile fetch starts,
            // but the info screen opens at once without waiting for it.
            if (myInfo == null) {
                Gson g = new Gson();
                if (loginPrefs.isLoggedIn()) {
                    loginInfo = g.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
                    LogUtils.d(loginInfo.getMobile());
                    loadUserInfo();
                    nickname = loginInfo.getNickname();
                    name = loginInfo.getName();
                    idcard = loginInfo.getIdcard();
                    mobile = loginInfo.getMobile();
                    icon=loginInfo.getIcon();
                }
            } else {
                // With a profile, its fields are used, including the values the id 6 case also
                // copies into the login data.
                nickname = myInfo.getNickname();
                name = myInfo.getName();
                idcard = myInfo.getIdcard();
                mobile = myInfo.getMobile();
                icon=myInfo.getIcon();
            }
            // Extra keys are "nickName", "name", "idCard", "mobile" and "icon", and any of them
            // may be null.
            Intent intent = new Intent(this, My_Info.class);
            intent.putExtra("nickName", nickname);
            intent.putExtra("name", name);
            intent.putExtra("idCard", idcard);
            intent.putExtra("mobile", mobile);
            intent.putExtra("icon",icon);
            startActivity(intent);
        } else {
            ToastUtils.showToastText(this, "还未登录，请先登录", Toast.LENGTH_SHORT);
            startActivity(new Intent(this, Login.class));
        }
    }

    /**
     * 对象点击事件的方法
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // "More" opens without a login check; every other row goes through the check below.
            case R.id.rl_more:
                startActivity(new Intent(this, My_More.class));
                break;
            default://我的界面所有点击都要判断是否登录
                // A fresh prefs object, local to this method, is read, so the check uses the
                // current stored login state rather than the field.
                SharedPrefs loginPrefs = new SharedPrefs(this, "loginsp");
                if (!loginPrefs.isLoggedIn()) {
                    ToastUtils.showToastText(this, "还未登录，请先登录", Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, Login.class));
                    break;
                } else {
                    // Rows that need no extras set clazz and fall through to the shared
                    // startActivity; rows that pass extras start their own intent and return.
                    Class clazz=null;
                    switch (v.getId()) {
                        case R.id.rl_vip:
                            // The VIP row opens the project list with viptag 1 and returns, so the
                            // shared start below is skipped.
                            if (this.loginPrefs.isLoggedIn()) {
                                Intent vipIntent=new Intent(this,ProjectList.class);
                                vipIntent.putExtra("viptag", 1);//代表点击vip 直接跳转到项目列表界面
                                startActivity(vipIntent);
                            } else {
                                ToastUtils.showToastIcon(this, R.string.please_login, Toast.LENGTH_SHORT);
                                startActivity(new Intent(this, Login.class));
                            }
                            return;
                        case R.id.rl_bank:
                            clazz= MyBankCardActivity.class;
                            LogUtils.d("====rl_bank====点击银行卡");
                            break;
                        case R.id.rl_popularize:
                            clazz= My_Popularize.class;
                            break;
                        case R.id.rl_luckymoney:
                            clazz= LuckyMoneyActivity.class;
                            break;
                        case R.id.rl_scatteredMoneyWallet:
                            clazz= ScatteredMoneyWalletActivity.class;
                            break;
                        case R.id.ll_earnings:
                            Intent earningsIntent=new Intent(this,MyEarningsActivity.class);
                            // Passes the shown earnings text, for example "1234.50", so the next
                            // screen can display the total without another request.
                            earningsIntent.putExtra("allEarn", incomeRecordText.getText().toString());
                            startActivity(earningsIntent);
                            return;
                        case R.id.ll_allInvest:
                            Intent allInvest = new Intent(this, MyAllInvestActivity.class);
                            // Passes the trimmed accumulated-investment text as shown on this
                            // page.
                            allInvest.putExtra("allInvest", allInvestText.getText().toString().trim() + "");
                            startActivity(allInvest);
                            return;
                        case R.id.ll_invest_record:
                            Intent intent = new Intent(this, MyInvestRecordActivity.class);
                            // The invest-record and success rows open the same screen, told apart
                            // only by the type extra.
                            intent.putExtra("type", MyInvestRecordActivity.TYPE_ALL);
                            startActivity(intent);
                            return;
                        case R.id.ll_invest_order:
                            clazz= MyOrderActivity.class;
                            break;
                        case R.id.ll_invest_succeed:
                            Intent succeedIntent = new Intent(this, MyInvestRecordActivity.class);
                            succeedIntent.putExtra("type", MyInvestRecordActivity.TYPE_SUCCESS);
                            startActivity(succeedIntent);
                            return;
                        case R.id.rl_renewel://续期宝开关--我的续期宝
                            clazz= ReNewelList.class;
                            break;
                    }
                    // Reached only after a row has set clazz.
                    startActivity(new Intent(this, clazz));
                }

                break;
        }
    }

}
