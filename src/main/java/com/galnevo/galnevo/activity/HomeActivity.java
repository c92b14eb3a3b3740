/*
 * Runs the app's home screen: a project list headed by a rotating notice banner, a login area, and
 * a pop-up dialog for a timed seckill project. After the views are wired, three server requests
 * fill the screen: projects, notices and seckill detail. The project and notice loads first show
 * rows cached in the local database, then replace them with the reply. Login state is read from
 * the loginsp preferences at start, and a receiver for the logined and exit broadcasts keeps it
 * current, also setting or clearing the application alias and tags. The seckill countdown uses a
 * CountdownView for long waits and a one-second Handler ticker for the last five minutes, and
 * seckillEnded records whether the sale has begun.
 */
package com.galnevo.galnevo.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.a.ProjectDetailAdapter;
import com.galnevo.galnevo.a.NoticePicAdapter;
import com.galnevo.galnevo.activity.my.My;
import com.galnevo.galnevo.activity.my.My_Info;
import com.galnevo.galnevo.activity.my.My_Popularize;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.GET_NOTICE_PIC;
import com.galnevo.galnevo.bean.LOGIN;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.bean.ProjectDetail;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.DateUtils;
import com.galnevo.galnevo.util.DialogUtils;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.view.CircleImageView;
import com.galnevo.galnevo.view.CountdownView;
import com.galnevo.galnevo.view.bannerview.CircleFlowIndicator;
import com.galnevo.galnevo.view.bannerview.ViewFlow;
import com.galnevo.galnevo.widget.XListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Built once in initSeckillDialog and shown only from loadSeckillDetail callbacks; the skip
     * text is the dismiss path handled here.
     */
    private AlertDialog seckillDialog;// 秒杀dialog
    private View seckillView;// 秒杀布局
    private TextView skipText;// 跳过
    private TextView statusText;// 是否结束秒杀提示
    private ImageView statusImage;// 预约 抢购 图片背景
    private TextView projectNameText;// 项目名称
    private TextView goalText;// 项目目标
    private FrameLayout buyLayout;// 购买布局
    private CheckBox agreeCheckBox;// 同意协议
    private TextView returnText;// 回报率
    private TextView startTimeText;
    private CountdownView countdownView;

    private TextView portionText;// 每份
    private TextView detailText;
    private TextView protocolText;
    /**
     * One hour in milliseconds (60 × 60 × 1000). loadSeckillDetail only asks for the seckill
     * project again if the last skip is older than this.
     */
    private final int refreshIntervalMs = 3600000;
    private ImageView homepageImage;
    private ImageView newMessageMark;// 新消息提示
    private XListView listView;
    private View headerView;
    private View inviteFriendView;// 邀请好友
    private LayoutInflater inflater;
    private ProjectDetailAdapter projectAdapter;
    private NoticePicAdapter bannerAdapter = null;
    private List<ImageView> bannerViews = new ArrayList<ImageView>();
    private ViewFlow bannerFlow;
    private CircleFlowIndicator bannerIndicator;
    private SharedPrefs loginPrefs;
    /**
     * Page sent by loadProjects. onRefresh resets it to 1, and failed replies roll it back by one
     * only when it is above 1. Replies for page 1 also overwrite the local project cache.
     */
    private int pageIndex = 1;
    /**
     * Used both as the server pagesize and as the row limit when reading cached projects, so a
     * refresh first shows at most three cached rows.
     */
    private int pageSize = 3;// 每页项目的个数
    /**
     * Set to the number of notices in the last successful banner reply.
     */
    private int noticeCount;// 每次轮播帧的个数
    /**
     * True once the seckill start is judged to have passed, by server time, by the ticker reaching
     * zero or by the CountdownView end listener. reserveProject reads it to decide between
     * reserving and refusing.
     */
    private boolean seckillEnded = false;
    /**
     * Starts true so the first loads replace the shared lists. onLoadMore sets it false and only
     * onRefresh sets it back, so while it is false the project and notice replies are appended
     * instead of replacing.
     */
    private boolean isRefreshing = true;// 是否刷新
    int pendingCount = 0;

    /**
     * Holds the last project parsed from a list reply; reset to null before each parse loop.
     */
    private ProjectDetail currentProject;
    /**
     * Seckill project from the last successful reply. The dialog's buy, detail and protocol
     * listeners read this field at click time, so a later reload changes what they act on.
     */
    private ProjectDetail seckillProject;
    private BroadcastReceiver loginReceiver;
    private final boolean debugMode = false;
    private List<ProjectDetail> dbProjects;
    private List<ProjectDetail> projectList = new ArrayList<ProjectDetail>();
    private List<GET_NOTICE_PIC> noticeList = new ArrayList<GET_NOTICE_PIC>();
    private List<GET_NOTICE_PIC> noticePics;
    private LOGIN loginInfo;
    private TextView phoneNumText;
    private MyInfo myInfo;
    private CircleImageView headImage;

    /**
     * Server clock string from the latest project-list or seckill reply; countdown maths compare
     * the start time against it rather than the device clock.
     */
    private String serverTime;// 返回的服务器时间
    /**
     * Seconds left until the seckill start, counted down once per second by countdownTicker.
     */
    private int countdownSeconds;
    /**
     * Main-thread handler that schedules countdownTicker. Its callbacks are removed at the start
     * of each seckill reply and in onDestroy, so a reload or a closed screen does not leave an
     * older ticker running.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Runs once a second on the main thread and counts countdownSeconds down toward the seckill
     * start. It stops itself when the count reaches zero; onDestroy removes it.
     */
    private Runnable countdownTicker = new Runnable() {
        @Override
        public void run() {
            // Decrements before displaying, so a count of 300 first shows 299, one second after
            // the first post.
            countdownSeconds--;
            startTimeText.setText(DateUtils.formatSecondsLeft(countdownSeconds));
            // At exactly zero the dialog switches to its buy look and the method returns before
            // rescheduling, which is what stops the ticking.
            if (countdownSeconds == 0) {
                seckillEnded = true;
                startTimeText.setText("已经开始秒杀");
                countdownHandler.removeCallbacks(countdownTicker);
                statusImage.setImageResource(R.drawable.dialog_button);
                statusText.setText("抢购");
                statusText.setTextColor(getResources().getColor(R.color.white));
                return;
            }
            // The runnable re-posts itself one second later; this self-posting is the only thing
            // that makes it repeat.
            countdownHandler.postDelayed(this, 1000);
        }
    };
    private View loggedInView;
    private View loginTextView;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // loginReceiver stays null when onCreate takes the first-launch branch, because
        // registerLoginReceiver is not called there; the check avoids unregistering a receiver
        // that was never registered.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        // Stops a pending tick so it cannot update the dialog views after the activity is
        // destroyed.
        countdownHandler.removeCallbacks(countdownTicker);
    }

    /**
     * Registers one receiver for the logined and exit actions, unregistered in onDestroy. On
     * logined it re-checks the preferences before touching the header, so a broadcast sent while
     * logged out changes nothing. On exit it shows the login prompt again and clears the alias and
     * tags.
     */
    private void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galnevo.galnevo.logined");
        filter.addAction("com.galnevo.galnevo.exit");
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.galnevo.galnevo.logined".equals(intent.getAction())) {

                    // 该用户是否已登录
                    if (loginPrefs.isLoggedIn()) {

                        Gson gson = new Gson();
                        LocalDbManager localDb = LocalDbManager.getInstance(HomeActivity.this.getApplicationContext());

                        // Login field 1 is the user id (it is sent as userid in the requests
                        // below) and is parsed as an int here. A cached MyInfo row for that id
                        // takes priority over the login JSON.
                        myInfo = localDb.getMyInfo(Integer.parseInt(loginPrefs.getLoginField(1)));
                        if (myInfo == null) {
                            // Fallback when no profile row exists: the login reply kept in
                            // preferences, parsed with Gson.
                            loginInfo = gson.fromJson(loginPrefs.getLoginData(HomeActivity.this.getApplicationContext()),
                                    LOGIN.class);
                            if (loginInfo.getIcon() != null && !"".equals(loginInfo.getIcon())) {
                                ImageLoader.getInstance().displayImage(loginInfo.getIcon(), headImage,
                                        AApplication.getInstance().getImageOptions(R.drawable.ic_user_default));

                            }
                            // Display priority: nickname first, then the formatted real name, then
                            // the formatted mobile; null and empty strings both count as missing.
                            if (loginInfo.getNickname() != null && !"".equals(loginInfo.getNickname())) {
                                phoneNumText.setText(loginInfo.getNickname());
                            } else {
                                if (loginInfo.getName() != null && !"".equals(loginInfo.getName())) {
                                    phoneNumText.setText(BankCardUtils.formatName(loginInfo.getName()));
                                } else {
                                    phoneNumText.setText(BankCardUtils.formatMobile(loginInfo.getMobile()));
                                }
                            }
                        } else {
                            if (myInfo.getIcon() != null && !"".equals(myInfo.getIcon())) {
                                ImageLoader.getInstance().displayImage(myInfo.getIcon(), headImage,
                                        AApplication.getInstance().getImageOptions(R.drawable.ic_user_default));
                            }
                            if (myInfo.getNickname() != null && !"".equals(myInfo.getNickname())) {
                                phoneNumText.setText(myInfo.getNickname());
                            } else {
                                if (myInfo.getName() != null && !"".equals(myInfo.getName())) {
                                    phoneNumText.setText(BankCardUtils.formatName(myInfo.getName()));
                                } else {
                                    phoneNumText.setText(BankCardUtils.formatMobile(myInfo.getMobile()));
                                }
                            }
                        }
                        // Swaps the login prompt for the user area only after the header text and
                        // image are set.
                        loggedInView.setVisibility(View.VISIBLE);
                        loginTextView.setVisibility(View.GONE);
                        // The alias is set from the same user id before tags are fetched for it.
                        AApplication.getInstance().setAlias(loginPrefs.getLoginField(1));
                        loadTags();
                    }

                } else if ("com.galnevo.galnevo.exit".equals(intent.getAction())) {
                    // Only the views are switched back here; the head image and name text keep
                    // their old content until the next login fills them.
                    loggedInView.setVisibility(View.GONE);
                    loginTextView.setVisibility(View.VISIBLE);
                    AApplication.getInstance().clearAliasAndTags();
                }
            }
        };
        this.registerReceiver(loginReceiver, filter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        SharedPrefs pref = new SharedPrefs(HomeActivity.this, "appConfig");
        // First launch: WelcomeActivity is shown and this activity finishes without inflating any
        // layout, so none of the view fields below are set in that case.
        if (pref.isFirst()) {
            pref.setNotFirst();
            // transitionEnabled, inherited from BaseActivity, is turned off for this finish and
            // turned back on one second later by the posted runnable.
            transitionEnabled = false;
            Intent intent = new Intent(HomeActivity.this, WelcomeActivity.class);
            startActivity(intent);
            finish();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    transitionEnabled = true;
                }
            }, 1000);
        } else {
            // The new-user tips are shown once, on the first launch that reaches the home layout.
            if (pref.isFirstUser()) {
                pref.setNotFirstUser();
                showNewUserTips();
            }
            setContentView(R.layout.activity_home2);
            // Runs xUtils view injection on this activity once the layout exists.
            ViewUtils.inject(this);
            registerLoginReceiver();
            // Must be assigned before initListView and loadSeckillDetail, which both read
            // loginPrefs.
            loginPrefs = new SharedPrefs(getApplicationContext(), "loginsp");
            // Already logged in at start: alias and tags are set here, without waiting for a
            // logined broadcast.
            if (loginPrefs.isLoggedIn()) {
                AApplication.getInstance().setAlias(loginPrefs.getLoginField(1));
                loadTags();
            }
            // Order matters: the seckill dialog views must exist before loadSeckillDetail fills
            // them, and headerView must exist before initListView adds it to the list.
            initSeckillDialog();
            initHeaderView();
            initListView();
            loadProjects();
            loadNotices();
            loadSeckillDetail();
        }

    }

    /**
     * Shows a dialog that cannot be cancelled, so only its two texts close it: one opens the
     * new-user guide in WebViewActivity and then dismisses, the other just dismisses.
     */
    private void showNewUserTips() {
        View view = View.inflate(this, R.layout.new_user_tips, null);
        final Dialog dialog = DialogUtils.showViewDialog(this, view, Gravity.CENTER);
        dialog.setCancelable(false);
        TextView newUserView = (TextView) view.findViewById(R.id.new_user_view);
        TextView closeView = (TextView) view.findViewById(R.id.close_view);
        newUserView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                intent.putExtra("title", "新手必读");
                intent.putExtra("url", ApiUrls.NEW_POINT_URL);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * Inflates the seckill layout and keeps references to its views. Text, status look and the
     * buy, detail and protocol listeners are filled later, per reply, in loadSeckillDetail.
     */
    private void initSeckillDialog() {
        seckillView = getLayoutInflater().inflate(R.layout.dialog_seckill_home, null);
        statusImage = (ImageView) seckillView.findViewById(R.id.status_img);

        statusText = (TextView) seckillView.findViewById(R.id.status_text);

        skipText = (TextView) seckillView.findViewById(R.id.skip_dialog_home);
        projectNameText = (TextView) seckillView.findViewById(R.id.tv_projectName);
        goalText = (TextView) seckillView.findViewById(R.id.tv_goal);
        buyLayout = (FrameLayout) seckillView.findViewById(R.id.gobuy);
        agreeCheckBox = (CheckBox) seckillView.findViewById(R.id.cb_);
        returnText = (TextView) seckillView.findViewById(R.id.tv_return);
        startTimeText = (TextView) seckillView.findViewById(R.id.tv_starttime);
        portionText = (TextView) seckillView.findViewById(R.id.tv_portion);
        detailText = (TextView) seckillView.findViewById(R.id.tv_detail);
        protocolText = (TextView) seckillView.findViewById(R.id.tv_prot);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        skipText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the skip moment under pass_time in the loginsp preferences;
                // loadSeckillDetail reads a pass time from the same preferences before asking for
                // the seckill project again.
                loginPrefs.putLong("pass_time", System.currentTimeMillis());
                seckillDialog.dismiss();
            }
        });

        seckillDialog = builder.create();
        // Sets the dialog content with zero spacing on all four sides.
        seckillDialog.setView(seckillView, 0, 0, 0, 0);
    }

    /**
     * Rebuilds the banner from noticeList whenever it is called, both after the cache read and
     * after each reply. stopFlow comes first so the previous auto-scroll is not left running while
     * the adapter is swapped.
     */
    private void initBanner() {
        bannerFlow.stopFlow();
        // The side buffer equals the notice count, e.g. 4 notices give a buffer of 4.
        bannerFlow.setSideBuffer(noticeList.size());
        bannerAdapter = new NoticePicAdapter(HomeActivity.this, noticeList).setInfiniteScroll(true);
        bannerFlow.setAdapter(bannerAdapter);
        bannerFlow.setFlowIndicator(bannerIndicator);
        // Auto-scroll advances one frame every 4500 ms.
        bannerFlow.setTimeSpan(4500);
        // A multiple of the list size, e.g. 4 notices give position 4000, which starts the
        // infinite scroll far from either end.
        bannerFlow.setSelection(noticeList.size() * 1000); // 设置初始位置
        bannerFlow.startFlow();
    }

    /**
     * 在列表头添加banner，添加一次即可
     */
    private void initHeaderView() {
        // The header is inflated once per activity; the banner, the countdown view and the invite
        // entry all live in it.
        inflater = LayoutInflater.from(this);
        headerView = inflater.inflate(R.layout.header_listview_home, null);
        bannerFlow = (ViewFlow) headerView.findViewById(R.id.viewflow);
        bannerIndicator = (CircleFlowIndicator) headerView.findViewById(R.id.viewflowindic);
        // 设置父ListView
        bannerFlow.setViewGroup((XListView) findViewById(R.id.lv_list));
        countdownView = (CountdownView) headerView.findViewById(R.id.tv_time);
        inviteFriendView = headerView.findViewById(R.id.invite_friend);
        inviteFriendView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads fresh preferences at click time, so a login made after the screen opened
                // is seen.
                SharedPrefs loginPrefs = new SharedPrefs(HomeActivity.this, "loginsp");
                if (loginPrefs.isLoggedIn()) {
                    Intent intent = new Intent(HomeActivity.this, My_Popularize.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToastText(HomeActivity.this, "还未登录，请先登录", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(HomeActivity.this, Login.class);
                    startActivity(intent);
                }
            }
        });
        // These two views come from the activity layout, not the header.
        homepageImage = (ImageView) findViewById(R.id.me_homepage);
        newMessageMark = (ImageView) findViewById(R.id.iv_new_message_mark);
        homepageImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, PushMsg.class);
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the new-message mark disappears once the messages have been
        // read on another screen.
        if (LocalDbManager.getInstance(this).hasUnreadMessages()) {
            this.newMessageMark.setVisibility(View.VISIBLE);
        } else {
            this.newMessageMark.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Public with a single View parameter, the form an XML onClick attribute needs. When logged
     * in, it passes five fields from the stored login JSON to My_Info; this is the login reply,
     * not the local profile row the header prefers.
     */
    public void iv_myinfo(View view) {
        LogUtils.d("+++++++++++" );
        SharedPrefs loginPrefs = new SharedPrefs(HomeActivity.this, "loginsp");
            if (loginPrefs.isLoggedIn()) {
            String data = loginPrefs.getLoginData(this);
            
            Gson gson =new Gson();
            loginInfo = gson.fromJson(data, LOGIN.class);
            String nickname = loginInfo.getNickname();
            String name = loginInfo.getName();
            String idCard = loginInfo.getIdcard();
            String mobile = loginInfo.getMobile();
            String icon = loginInfo.getIcon();
            Intent intent = new Intent(HomeActivity.this, My_Info.class);
            intent.putExtra("nickName", nickname);
            intent.putExtra("name", name);
            intent.putExtra("idCard", idCard);
            intent.putExtra("mobile", mobile);
            intent.putExtra("icon", icon);
            startActivity(intent);
        } else {
            ToastUtils.showToastText(this, "还未登录，请先登录", Toast.LENGTH_SHORT);
            Intent intent = new Intent(HomeActivity.this, Login.class);
            startActivity(intent);
        }
    }

    /**
     * Like the three methods below, it takes only the clicked view and just opens a screen.
     */
    public void login1(View view) {
        Intent intent = new Intent(HomeActivity.this, Login.class);
        startActivity(intent);
    }

    public void clickMe(View view) {
        Intent intent = new Intent(HomeActivity.this, My.class);
        startActivity(intent);
    }

    /**
     * Opens the same new-user guide page as the tips dialog.
     */
    public void newUser(View view) {
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        intent.putExtra("title", "新手必读");
        intent.putExtra("url", ApiUrls.NEW_POINT_URL);
        startActivity(intent);
    }

    /**
     * Opens the safety page URL in WebViewActivity with its own title.
     */
    public void savePage(View view) {
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        intent.putExtra("title", "安全保障");
        intent.putExtra("url", ApiUrls.SAFE_URL);
        startActivity(intent);

    }

    /**
     * 连接服务器，请求数据，显示界面 更多点击跳转到项目列表
     */
    private void initListView() {
        // The adapter wraps projectList directly, so changes to that list appear after
        // notifyDataSetChanged.
        projectAdapter = new ProjectDetailAdapter(HomeActivity.this, projectList, 0);
        listView = (XListView) findViewById(R.id.lv_list);
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        phoneNumText = (TextView) findViewById(R.id.phone_num);
        loggedInView = findViewById(R.id.phone_num_view);
        loginTextView = findViewById(R.id.login_text_view);
        Gson gson = new Gson();
        // The header follows the same login and display priority as the logined broadcast handler.
        if (loginPrefs.isLoggedIn()) {
            loggedInView.setVisibility(View.VISIBLE);
            loginTextView.setVisibility(View.GONE);
            // Looks up the local profile row by the user id from login field 1.
            myInfo = LocalDbManager.getInstance(this).getMyInfo(Integer.parseInt(loginPrefs.getLoginField(1)));
            if (myInfo == null) {
                loginInfo = gson.fromJson(loginPrefs.getLoginData(this), LOGIN.class);
                if (loginInfo.getIcon() != null && !"".equals(loginInfo.getIcon())) {
                    ImageLoader.getInstance().displayImage(loginInfo.getIcon(), headImage,
                            AApplication.getInstance().getImageOptions(R.drawable.ic_user_default));
                }
                if (loginInfo.getNickname() != null && !"".equals(loginInfo.getNickname())) {
                    phoneNumText.setText(loginInfo.getNickname());
                } else {
                    if (loginInfo.getName() != null && !"".equals(loginInfo.getName())) {
                        phoneNumText.setText(BankCardUtils.formatName(loginInfo.getName()));
                    } else {
                        phoneNumText.setText(BankCardUtils.formatMobile(loginInfo.getMobile()));
                    }
                }
            } else {
                if (myInfo.getIcon() != null && !"".equals(myInfo.getIcon())) {
                    ImageLoader.getInstance().displayImage(myInfo.getIcon(), headImage,
                            AApplication.getInstance().getImageOptions(R.drawable.ic_user_default));
                }
                if (myInfo.getNickname() != null && !"".equals(myInfo.getNickname())) {
                    phoneNumText.setText(myInfo.getNickname());
                } else {
                    if (myInfo.getName() != null && !"".equals(myInfo.getName())) {
                        phoneNumText.setText(BankCardUtils.formatName(myInfo.getName()));
                    } else {
                        phoneNumText.setText(BankCardUtils.formatMobile(myInfo.getMobile()));
                    }
                }
            }
        } else {
            loggedInView.setVisibility(View.GONE);
            loginTextView.setVisibility(View.VISIBLE);
        }
        // The login prompt always opens Login; after a login, the logined broadcast is what
        // updates this header.
        loginTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, Login.class);
                startActivity(intent);
            }
        });
        listView.setAdapter(projectAdapter);
        // A pull-down refresh goes back to page 1 and repeats all four loads, including tags,
        // which only run when logged in.
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // 刷新请求，重置页号为第一页
                pageIndex = 1;
                isRefreshing = true;
                loadProjects();
                loadNotices();
                loadSeckillDetail();
                loadTags();
            }

            @Override
            public void onLoadMore() {
                // Load-more does not fetch a next page here. It turns off replace mode and sends
                // the moreclick broadcast.
                isRefreshing = false;
                Intent intent = new Intent();
                intent.setAction("com.galnevo.galnevo.moreclick");
                getApplicationContext().sendBroadcast(intent);
            }
        });
        // The header holding the banner, countdown and invite entry sits above the project rows.
        listView.addHeaderView(headerView);
    }

    /**
     * 加载项目列表；从本地和网上同时加载，本地作为刷新时最快显示手段
     */
    private void loadProjects() {
        // During a refresh the cached first page is shown at once. A DbException is only logged,
        // leaving the list empty until the reply arrives.
        if (isRefreshing) {
            projectList.clear();
            try {
                dbProjects = AApplication.getInstance().getDbUtils()
                        .findAll(Selector.from(ProjectDetail.class).limit(pageSize));
                if (dbProjects != null) {
                    projectList.addAll(dbProjects);
                }
            } catch (DbException e) {
                LogUtils.e(e.toString());
                e.printStackTrace();
            }
            projectAdapter.notifyDataSetChanged();
        }

        // The login fields go to the server as userid and session; the same request runs whether
        // or not the user is logged in.
        JSONObject params = new JSONObject();
        SharedPrefs pref = new SharedPrefs(this, "loginsp");
        try {
            params.put("userid", pref.getLoginField(1) + "");
            params.put("session", pref.getLoginField(2) + "");
            params.put("pagesize", pageSize);
            params.put("page", pageIndex);
            params.put("status", 0);

            RequestUtils.postWithParams(HomeActivity.this, ApiUrls.getProjectListUrl(), params, new RequestUtils.JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                    // Stops the pull indicators before the status is examined, so they stop on any
                    // reply.
                    stopRefresh();
                    try {
                        if (response.getInt("status") == 1) {
                            JSONObject dataObj = response.getJSONObject("data");
                            // Keeps the server time carried by the list reply in serverTime.
                            serverTime = dataObj.getString("time");
                            JSONArray array = dataObj.getJSONArray("data");
                            // Clears a second time so the cached rows shown earlier are replaced,
                            // not duplicated, by the fresh rows.
                            if (isRefreshing) {
                                projectList.clear();
                            }
                            Gson gson = new Gson();
                            listView.resetFooter();
                            currentProject = null;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject temp = (JSONObject) array.opt(i);
                                currentProject = gson.fromJson(temp.toString(), ProjectDetail.class);
                                LogUtils.d(currentProject.getImage() + "");
                                projectList.add(currentProject);
                            }

                            // Only a page-1 reply rewrites the cache, so the next refresh starts
                            // from the last loaded first page.
                            if (pageIndex == 1) {
                                LocalDbManager.clearProjectDetails();
                                LocalDbManager.saveProjectDetails(projectList);
                            }
                            projectAdapter.notifyDataSetChanged();
                        } else {
                            // A non-1 status rolls back the page number (only above 1) and shows
                            // the server's message.
                            if (pageIndex > 1)
                                pageIndex--;
                            ToastUtils.showToastText(HomeActivity.this, response.getString("message"), Toast.LENGTH_SHORT);
                            listView.resetFooter();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Network failure: same page rollback as a bad status, with the generic
                    // network-failure toast.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    stopRefresh();
                    if (pageIndex > 1)
                        pageIndex--;
                    LogUtils.e(responseString);
                    ToastUtils.showToastText(HomeActivity.this,
                            getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    listView.resetFooter();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 
     * 跳转到预约页面
     * 
     * @param proId
     *            项目Id
     * @return 总是返回false
     */
    private boolean reserveProject(int proId) {
        // The loading dialog opened here is dismissed in both the success and failure callbacks.
        LoadDialog.showLoading(HomeActivity.this, "获取数据");
        SharedPrefs loginPrefs = new SharedPrefs(HomeActivity.this, "loginsp");
        JSONObject params = new JSONObject();
        try {
            params.put("userid", loginPrefs.getLoginField(1));
            params.put("session", loginPrefs.getLoginField(2));
            params.put("id", proId);
            params.put("isNewProject", 0);
            RequestUtils.postWithParams(HomeActivity.this, ApiUrls.getProjectDetailUrl(), params, new RequestUtils.JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {

                    try {
                        LoadDialog.dismissLoading();
                        if (response.getInt("status") == 1) {
                            JSONObject dataObj = response.getJSONObject("data");
                            Gson gson = new Gson();
                            // Re-fetches the project's detail, so the decision uses the current
                            // server status, not the one shown in the dialog.
                            ProjectDetail pd = gson.fromJson(dataObj.toString(), ProjectDetail.class);
                            boolean canReserve = true;
                            // Seckill ended, or a status other than 1: status 2 opens the amount
                            // page, any other status shows a not-started toast. Example: status 2
                            // opens the page; status 1 with seckillEnded true shows the toast.
                            if (seckillEnded || (pd.getStatus() != 1)) {
                                canReserve = false;
                                if (pd.getStatus() == 2) {
                                    Intent intent = new Intent(HomeActivity.this, FillInAmountActivity_99bill.class);
                                    intent.putExtra("proId", pd.getId());
                                    intent.putExtra("proStatus", pd.getStatus());
                                    intent.putExtra("whether", pd.getWhether());
                                    intent.putExtra("portion", pd.getPortion());
                                    intent.putExtra("maxPortion", pd.getMaxPortion());
                                    intent.putExtra("minPortion", pd.getMinPortion());
                                    intent.putExtra("rateOfReturn", pd.getRateOfReturn());
                                    intent.putExtra("starttime", pd.getStarttime());
                                    // The project name is the concatenation of type, nature,
                                    // project number and name with no separator, the same form as
                                    // the dialog title.
                                    intent.putExtra("proName", pd.getTYPE() + "" + pd.getNature() + ""
                                            + pd.getProNumber() + "" + pd.getName());
                                    startActivity(intent);
                                } else {
                                    ToastUtils.showToastText(HomeActivity.this, "项目还没开抢，请稍候重试", Toast.LENGTH_SHORT);
                                }
                            }

                            // Reached only while the seckill is not ended and the status is 1.
                            if (canReserve) {
                                // whether equal to 1 stops here with an already-reserved toast;
                                // otherwise the amount page opens with the same extras as the
                                // status-2 path.
                                if (pd.getWhether() == 1) {
                                    ToastUtils.showToastText(HomeActivity.this, "您已经预约过该项目", Toast.LENGTH_SHORT);
                                    return;
                                }

                                Intent intent = new Intent(HomeActivity.this, FillInAmountActivity_99bill.class);
                                intent.putExtra("proId", pd.getId());
                                intent.putExtra("proStatus", pd.getStatus());
                                intent.putExtra("whether", pd.getWhether());
                                intent.putExtra("portion", pd.getPortion());
                                intent.putExtra("maxPortion", pd.getMaxPortion());
                                intent.putExtra("minPortion", pd.getMinPortion());
                                intent.putExtra("rateOfReturn", pd.getRateOfReturn());
                                intent.putExtra("starttime", pd.getStarttime());
                                intent.putExtra("proName", pd.getTYPE() + "" + pd.getNature() + "" + pd.getProNumber()
                                        + "" + pd.getName());
                                startActivity(intent);
                            }

                        } else {
                            ToastUtils.showToastText(HomeActivity.this, response.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadDialog.dismissLoading();
                    LogUtils.e(responseString);
                    ToastUtils.showToastText(HomeActivity.this,
                            getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns as soon as the request is queued; the outcome only shows through the callbacks
        // above.
        return false;
    }

    /**
     * 加载秒杀项目
     */
    private void loadSeckillDetail() {
        // Example: a skip saved at time T and a call at T + 30 minutes gives now − 3,600,000 < T,
        // so nothing is requested; at T + 61 minutes the project loads again.
        if (System.currentTimeMillis() - refreshIntervalMs > loginPrefs.getPassTime()) {
            JSONObject params = new JSONObject();
            SharedPrefs pref = new SharedPrefs(this, "loginsp");
            try {
                params.put("userid", pref.getLoginField(1) + "");
                params.put("session", pref.getLoginField(2) + "");
                RequestUtils.postWithParams(HomeActivity.this, ApiUrls.getSecProjectUrl(), params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                                // Clears any running ticker before a new countdown is chosen, so a
                                // refresh does not leave two ticking.
                                countdownHandler.removeCallbacks(countdownTicker);
                                try {
                                    if (response.getInt("status") == 1) {
                                        JSONObject dataObj = response.getJSONObject("data");
                                        Gson gson = new Gson();
                                        seckillProject = gson.fromJson(dataObj.toString(), ProjectDetail.class);
                                        serverTime = seckillProject.getTime();
                                        // Both the seconds left and the day difference are
                                        // measured from the server time in the reply.
                                        countdownSeconds = DateUtils.diffSeconds(seckillProject.getStarttime(),
                                                serverTime);
                                        int days = DateUtils.daysBetween(seckillProject.getStarttime(), serverTime);
                                        // The start falls on a later day: not ended, and neither a
                                        // countdown nor the dialog is started.
                                        if (days > 0) {
                                            seckillEnded = false;
                                        } else if ((days == 0
                                                && DateUtils.isBefore(seckillProject.getStarttime(), serverTime))
                                                || days < 0) {
                                            // Start already passed, today or on an earlier day:
                                            // marked ended and the dialog is shown at once.
                                            seckillEnded = true;
                                            startTimeText.setText("已经开始秒杀");
                                            // The isFinishing check and the empty catch keep a
                                            // reply that arrives while the screen is closing from
                                            // failing on dialog.show.
                                            if (!HomeActivity.this.isFinishing()) {
                                                try {
                                                    seckillDialog.show();
                                                } catch (Exception e) {
                                                }
                                            }
                                        } else if (days == 0
                                                && DateUtils.isBefore(serverTime, seckillProject.getStarttime())) {
                                            seckillEnded = false;
                                            // Same day and under five minutes left, e.g. 200
                                            // seconds: the ticker starts from 200 and the dialog
                                            // opens now.
                                            if (countdownSeconds < 5 * 60) {
                                                countdownHandler.postDelayed(countdownTicker, 1000);
                                                startTimeText.setText(DateUtils.formatSecondsLeft(countdownSeconds));
                                                if (!HomeActivity.this.isFinishing()) {
                                                    try {
                                                        seckillDialog.show();
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            } else {
                                                // Five minutes or more, e.g. 3600 seconds: the
                                                // header CountdownView runs for 3,600,000 ms and the
                                                // dialog waits.
                                                countdownView.startCountdown(countdownSeconds * 1000);
                                                countdownView.setOnCountdownEndListener5min(new CountdownView.OnCountdownFiveMinListener() {
                                                    @Override
                                                    public void onCountdownFiveMin() {
                                                        // At the five-minute mark the header countdown hands
                                                        // over: the ticker restarts from 300 and the dialog
                                                        // opens.
                                                        startTimeText.setText(countdownView.getSecond());
                                                        countdownSeconds = 5 * 60;
                                                        countdownHandler.postDelayed(countdownTicker, 1000);
                                                        if (!HomeActivity.this.isFinishing()) {
                                                            try {
                                                                seckillDialog.show();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        seckillEnded = false;
                                                    }
                                                });
                                                // When the header countdown ends, the seckill is
                                                // marked as ended.
                                                countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

                                                    @Override
                                                    public void onCountdownEnd() {
                                                        seckillEnded = true;
                                                    }
                                                });
                                            }

                                        }

                                        // The dialog text is filled for every status-1 reply,
                                        // whichever countdown branch ran above.
                                        projectNameText.setText(seckillProject.getTYPE() + ""
                                                + seckillProject.getNature() + "" + seckillProject.getProNumber() + ""
                                                + seckillProject.getName());
                                        // Default-locale formatter with grouping, e.g. 1234567
                                        // prints as 1,234,567 in an English locale.
                                        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
                                        goalText.setText("￥" + decimalFormat.format(seckillProject.getAmount()));
                                        returnText.setText(seckillProject.getRateOfReturn());
                                        portionText.setText("每份" + seckillProject.getPortion() + "元，每人最多"
                                                + seckillProject.getMaxPortion() + "份");

                                        // Status 1 gets the reserve look and status 2 the buy
                                        // look; any other status keeps the look from before.
                                        if (seckillProject.getStatus() == 1) {
                                            statusImage.setImageResource(R.drawable.invest_circle_b);
                                            statusText.setText("预约");
                                            statusText.setTextColor(getResources().getColor(R.color.white));
                                        } else if (seckillProject.getStatus() == 2) {
                                            statusImage.setImageResource(R.drawable.dialog_button);
                                            statusText.setText("抢购");
                                            statusText.setTextColor(getResources().getColor(R.color.white));
                                        }
                                        buyLayout.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The agreement box is checked before login, so an
                                                // unticked box only shows the error icon toast.
                                                if (!agreeCheckBox.isChecked()) {
                                                    ToastUtils.showToastIcon(HomeActivity.this, R.string.err_prot,
                                                            Toast.LENGTH_SHORT);
                                                    return;
                                                }
                                                SharedPrefs loginPrefs = new SharedPrefs(HomeActivity.this,
                                                        "loginsp");
                                                // Login is read fresh at click time; logged-in users
                                                // go through reserveProject with the current seckill
                                                // project id.
                                                if (loginPrefs.isLoggedIn()) {
                                                    reserveProject(seckillProject.getId());
                                                } else {
                                                    ToastUtils.showToastText(HomeActivity.this, "请先登录",
                                                            Toast.LENGTH_SHORT);
                                                    Intent intent = new Intent(HomeActivity.this, Login.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                        detailText.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // Passes the seckill project's id and status to the
                                                // detail screen.
                                                Intent intent = new Intent(HomeActivity.this, ProjectDetails.class);
                                                intent.putExtra("proId", seckillProject.getId());
                                                intent.putExtra("status",
                                                        seckillProject.getStatus());
                                                startActivity(intent);
                                            }
                                        });
                                        protocolText.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                // An empty or missing protocol URL shows a toast
                                                // instead of opening the web view.
                                                String url = seckillProject.getProtocolurl();
                                                if (url == null || "".equals(url)) {
                                                    ToastUtils.showToastText(HomeActivity.this, "当前查看的协议url为空",
                                                            Toast.LENGTH_SHORT);
                                                } else {
                                                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                                                    intent.putExtra("url", url);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }

                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                // Failure stops the list indicators and rolls back pageIndex like
                                // a project failure, but shows no toast.
                                super.onFailure(statusCode, headers, responseString, throwable);
                                stopRefresh();
                                if (pageIndex > 1)
                                    pageIndex--;
                                LogUtils.e(responseString);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 加载滚动图 先读数据库，如果有，显示。然后更新
     */
    private void loadNotices() {
        // Cached notices, if present, fill the banner before the network reply arrives.
        if (LocalDbManager.getNoticePics() != null) {
            noticeList.clear();
            noticeList.addAll(LocalDbManager.getNoticePics());
            initBanner();
        }
        JSONObject params = new JSONObject();
        try {
            // The page and page size are sent as strings: page 0, ten notices.
            params.put("pagesize", "10");
            params.put("page", "0");
            RequestUtils.postWithParams(HomeActivity.this, ApiUrls.getAdvertListUrl(), params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {

                    try {
                        LogUtils.e(response.getInt("status") + "");
                        if (response.getInt("status") == 1) {
                            JSONArray array = response.getJSONArray("data");
                            LogUtils.e(array.toString());
                            // In replace mode the cached notices are dropped, so the banner holds
                            // only the fresh list.
                            if (isRefreshing) {
                                noticeList.clear();
                            }
                            Gson gson = new Gson();
                            noticeCount = array.length();
                            for (int i = 0; i < noticeCount; i++) {
                                JSONObject temp = (JSONObject) array.opt(i);
                                GET_NOTICE_PIC notice = gson.fromJson(temp.toString(), GET_NOTICE_PIC.class);
                                LogUtils.d(notice.getImgurl() + "");
                                noticeList.add(notice);

                            }
                            // The cache is replaced with the whole current list, which in append
                            // mode includes the earlier notices.
                            LocalDbManager.clearNoticePics();
                            LocalDbManager.saveNoticePics(noticeList);
                            // The banner is rebuilt after every successful reply.
                            initBanner();
                        } else {
                            ToastUtils.showToastText(HomeActivity.this, response.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LogUtils.e(responseString);
                    ToastUtils.showToastText(HomeActivity.this,
                            getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends both the refresh and load-more indicators and stamps the refresh-time label; used by
     * project callbacks and the seckill failure path.
     */
    private void stopRefresh() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(getString(R.string.refresh_just));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 登录之后得到该用户的tag列表
     */
    private void loadTags() {
        // Reads fresh preferences and does nothing when logged out; here the user id is parsed as
        // a long.
        SharedPrefs sp = new SharedPrefs(this, "loginsp");
        if (sp.isLoggedIn()) {
            long userId = Long.parseLong(sp.getLoginField(1));
            String session = sp.getLoginField(2);
            ApiClient.getInstance().getMyTarget(HomeActivity.this, userId, session, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    LogUtils.i("ExceptionCode : " + e.getExceptionCode() + "; msg : " + msg);
                    ToastUtils.showToastIcon(HomeActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    LogUtils.i("myTarget : " + responseInfo.result);
                    // A null reply or an empty body is ignored without a toast.
                    if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                        JsonStatus status = null;
                        try {
                            // The status is read with fastjson first; only the string "1" counts
                            // as success, and other statuses show the server's message.
                            status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                            if ("1".equals(status.getStatus())) {
                                JSONObject json = new JSONObject(responseInfo.result);
                                // data.tags is a comma-separated string, e.g. "a,b" becomes ["a",
                                // "b"], handed to the application as its tag set.
                                String target = json.getJSONObject("data").getString("tags");
                                String[] tagsArr = target.split(",");
                                AApplication.getInstance().setTags(tagsArr);
                            } else {
                                ToastUtils.showToastText(HomeActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            // On any parse failure, the reply's message is shown, or the network
                            // failure text when the reply itself could not be read.
                            ToastUtils.showToastText(HomeActivity.this, status != null ? status.getMessage()
                                    : getString(R.string.network_failure), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pages through Integer.MAX_VALUE positions over a small list of ImageViews, mapping each
     * position to a view by position modulo the view count.
     */
    PagerAdapter bannerPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view through the same modulo mapping that added it.
            container.removeView(bannerViews.get(position % bannerViews.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = bannerViews.get(position % bannerViews.size()); // 添加页卡
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View clicked) {
                    Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
                    LogUtils.d(position + "");
                    GET_NOTICE_PIC item;
                    // Example: 6 views and 3 pictures at position 10 give 10 % 6 = 4, which is at
                    // least 3, so picture 4 − 3 = 1 is opened.
                    if (position % bannerViews.size() >= noticePics.size()) {
                        item = noticePics.get(position % bannerViews.size() - noticePics.size());
                    } else {
                        item = noticePics.get(position % bannerViews.size());
                    }

                    intent.putExtra("url", item.getLink());
                    intent.putExtra("depict", item.getDepict());
                    intent.putExtra("title", "房筹网");
                    startActivity(intent);
                }
            });

            // A view can have only one parent, so a reused ImageView is detached from its old
            // container before it is added again; adding it while still attached would throw
            // IllegalStateException.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // A near-endless count lets the pager scroll in one direction for as long as the user
            // keeps swiping.
            return Integer.MAX_VALUE;
        }

    };

}
