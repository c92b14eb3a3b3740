/*
 * Shows one investment project, chosen by the "proId" and "vip_tag" extras, and routes the user to
 * booking or buying it. onCreate posts a detail request to one of two endpoints picked by vip_tag.
 * A successful response is parsed into projectDetail, copied into the views, and then the section
 * group for the project's status (1 to 4) is shown. projectDetail is shared state read by every
 * click handler, and each one checks it for null because the response may not have arrived yet. A
 * login broadcast reloads a status-1 project, and onNewIntent updates its booking or new-user flag
 * from a returned "payStatus" extra.
 */
package com.galnevo.galnevo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.ProjectDetail;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails extends BaseActivity {
    /**
     * Project id taken from the extras. It is sent as "projectId" when vipTag is 1 and as "id"
     * otherwise.
     */
    private int proId;
    private View pendingView;
    private int pendingCount;
    /**
     * 0 by default. 1 selects the VIP endpoint and the "projectId" key. 2 sends isNewProject=1 and
     * turns on the new-user check in order. The value is also passed to getWhether to read the
     * booking flag.
     */
    private int vipTag;
    /**
     * Snapshot of the project status taken on each order click, or 0 when no detail has loaded
     * yet.
     */
    private int proStatus;
    /**
     * Kept in a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver statusReceiver;
    /**
     * Null until the first successful response, and replaced by every later successful reload.
     */
    ProjectDetail projectDetail;
    /**
     * Preferences named "loginsp". Login fields 1 and 2 are sent as "userid" and "session" in
     * every detail request.
     */
    SharedPrefs loginPrefs;


    /*
     *projetStatus 1=预约 2=抢购 3=抽满 4=结束
     * */
    @ViewInject(R.id.rateOfReturn)
    TextView rateOfReturn;
    @ViewInject(R.id.image)
    ImageView image;
    @ViewInject(R.id.proName)
    TextView proName;
    @ViewInject(R.id.proTitle)
    TextView proTitle;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.tv_booked_count)
    TextView bookedCount;
    @ViewInject(R.id.amount)
    TextView amount;
    @ViewInject(R.id.minFen)
    TextView minFen;
    @ViewInject(R.id.total)
    TextView total;
    @ViewInject(R.id.tv_more)
    View tvMore;
    @ViewInject(R.id.tv_chouman)
    TextView tvChouman;
    @ViewInject(R.id.cb_xieyi_yuyue)
    CheckBox cbXieyiYuyue;
    @ViewInject(R.id.cb_xieyi_qianggou)
    CheckBox cbXieyiQianggou;
    @ViewInject(R.id.invest_back)
    TextView investBack;
    @ViewInject(R.id.chouman_progress_text)
    TextView choumanProgressText;
    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.jieshu_reprogress)
    TextView jieshuReprogress;
    @ViewInject(R.id.tv_jieshu)
    TextView jieshuText;
    @ViewInject(R.id.textview_1)
    TextView textview1;
    @ViewInject(R.id.fl_yuyue)
    FrameLayout flYuyue;
    @ViewInject(R.id.fl_qianggou)
    FrameLayout flQianggou;
    @ViewInject(R.id.fl_chouman)
    FrameLayout flChouman;
    @ViewInject(R.id.fl_jieshu)
    FrameLayout flJieshu;
    @ViewInject(R.id.fl_xiaxian)
    FrameLayout flXiaxian;
    /**
     * Per-status header views. showStatusViews makes the matching one visible.
     */
    @ViewInject(R.id.fl_yuyue_view)
    View yuyueView;
    @ViewInject(R.id.fl_qianggou_view)
    View qianggouView;
    @ViewInject(R.id.fl_chouman_view)
    View choumanView;
    @ViewInject(R.id.fl_jieshu_view)
    View jieshuFlView;
    @ViewInject(R.id.fl_xiaxian_view)
    View xiaxianFlView;

    /**
     * These ids are the same ones bound to the FrameLayout fields above, so both fields refer to
     * one view. showStatusViews toggles these View-typed copies.
     */
    @ViewInject(R.id.fl_yuyue)
    View yuyueFl;
    @ViewInject(R.id.fl_qianggou)
    View qianggouFl;
    @ViewInject(R.id.fl_chouman)
    View choumanFl;
    @ViewInject(R.id.fl_jieshu)
    View jieshuFl;
    @ViewInject(R.id.fl_xiaxian)
    View xiaxianFl;

    @ViewInject(R.id.yuyue_view)
    View yuyueContent;
    @ViewInject(R.id.qianggou_view)
    View qianggouContent;
    @ViewInject(R.id.chouman_view)
    View choumanContent;
    @ViewInject(R.id.jieshu_view)
    View jieshuContent;
    @ViewInject(R.id.xiaxian_view)
    View xiaxianContent;
    @ViewInject(R.id.buy_view)
    View buyView;
    @ViewInject(R.id.interest_start_time_view)
    View interestStartTimeView;
    @ViewInject(R.id.back_start_time_view)
    View backStartTimeView;

    @ViewInject(R.id.interest_start_time)
    TextView interestStartTime;
    @ViewInject(R.id.back_start_time)
    TextView backStartTime;

    @ViewInject(R.id.not_yuyue)
    View notYuyue;
    @ViewInject(R.id.has_yuyue)
    View hasYuyue;


    @ViewInject(R.id.start_time)
    TextView startTime;
    @ViewInject(R.id.is_yuyue_btn)
    TextView isYuyueBtn;
    @ViewInject(R.id.holdtime)
    TextView holdtime;
    @ViewInject(R.id.reprogress)
    TextView reprogress;
    @ViewInject(R.id.pro_name_success_view)
    View proNameSuccessView;
    @ViewInject(R.id.project_progress)
    ProgressBar projectProgress;

    private static boolean sNeedRefresh = false;


    /**
     * 监听登录广播，登录后重新加载预约中项目的详情
     */
    private void registerLoginReceiver() {
        // Both actions are registered, but onReceive only acts on the login action. An exit
        // broadcast is received and ignored.
        IntentFilter statusFilter = new IntentFilter();
        statusFilter.addAction("com.galnevo.galnevo.logined");
        statusFilter.addAction("com.galnevo.galnevo.exit");
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.galnevo.galnevo.logined".equals(intent.getAction())) {
                    // The reload runs only once a detail has loaded and the project is in status
                    // 1. That way the booking flag is fetched again for the user who just logged
                    // in. The endpoint choice mirrors onCreate.
                    if ((projectDetail != null) && (projectDetail.getStatus() == 1)) {
                        if (vipTag == 1) {
                            loadDetail(proId, ApiUrls.getVipProjectDetailUrl());
                        } else {
                            loadDetail(proId, ApiUrls.getProjectDetailUrl());
                        }
                    }
                }
            }
        };
        registerReceiver(statusReceiver, statusFilter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPrefs = new SharedPrefs(this, "loginsp");
        // setContentView must run before ViewUtils.inject, or the @ViewInject fields would not
        // resolve against this layout. loginPrefs is set first because loadDetail, which the
        // receiver can trigger, reads it.
        setContentView(R.layout.project_detail);
        registerLoginReceiver();
        ViewUtils.inject(this);
        Bundle bundle = getIntent().getExtras();

        // "proId" has no default, so a missing extra yields 0. "vip_tag" falls back to 0, which
        // selects the standard endpoint.
        proId = bundle.getInt("proId");
        vipTag = bundle.getInt("vip_tag", 0);

        LogUtils.e(proId + "");
        LogUtils.d(vipTag + "");

        if (vipTag == 1) {
            loadDetail(proId, ApiUrls.getVipProjectDetailUrl());
        } else {
            loadDetail(proId, ApiUrls.getProjectDetailUrl());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in registerLoginReceiver.
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

    /**
     * Shows a loading dialog, builds a JSON body from the login fields, the flags and the id, and
     * posts it. The dialog is dismissed in both onSuccess and onFailure, so every finished request
     * clears it.
     */
    private void loadDetail(int id, String url) {
        LoadDialog.showLoading(this, "获取数据");
        JSONObject jo = new JSONObject();
        try {
            jo.put("userid", loginPrefs.getLoginField(1));
            jo.put("session", loginPrefs.getLoginField(2));

            // The two flags derive from vipTag independently. For example, vipTag 2 gives
            // isNewProject 1 with key "id", vipTag 1 gives isNewProject 0 with key "projectId",
            // and vipTag 0 gives 0 with "id".
            if (vipTag == 2) {
                jo.put("isNewProject", 1);
            } else {
                jo.put("isNewProject", 0);
            }

            if (vipTag == 1) {
                jo.put("projectId", id);
            } else {
                jo.put("id", id);
            }

            RequestUtils.postWithParams(ProjectDetails.this, url, jo, new RequestUtils.JsonResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    JSONObject jb;
                    try {
                        // Dismissing first means a later JSON error still leaves no dialog on
                        // screen.
                        LoadDialog.dismissLoading();
                        int status = response.getInt("status");
                        // Only status 1 counts as success. Any other value shows the server's
                        // "message" field as a toast and leaves projectDetail as it was.
                        if (status == 1) {
                            jb = response.getJSONObject("data");
                            Gson gson = new Gson();
                            // Order matters here: showDetail must run before showStatusViews,
                            // because status 4 replaces the rateOfReturn text with the realized
                            // rate, and the reverse order would put the projected rate back.
                            projectDetail = gson.fromJson(jb.toString(), ProjectDetail.class);


                            //项目性质(TYPE)
                            LogUtils.d(projectDetail.getTYPE() + "");
                            //填充项目信息
                            showDetail();
                            //根据获取的状态码定义显示样式
                            showStatusViews();

                            LogUtils.d(jb.getString("status"));
                            //session过期时清除登录信息
                            if (1 == projectDetail.getExpireSession()) {
                                loginPrefs.clear();
                                UserSession.getInstance().logout(ProjectDetails.this);
                            }

                        } else {
                            ToastUtils.showToastText(ProjectDetails.this, response.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed. The screen keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    LoadDialog.dismissLoading();
                    LogUtils.e(responseString);
                    ToastUtils.showToastText(ProjectDetails.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies projectDetail fields into the text views and starts the image load. It does not
     * change visibility; showStatusViews handles that.
     */
    private void showDetail() {
        proTitle.setText(projectDetail.getName());
        rateOfReturn.setText(projectDetail.getRateOfReturn());
        // The default-locale number format adds grouping. For example, an amount of 1234567 in an
        // English locale becomes "￥1,234,567".
        DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
        String money = decimalFormat.format(projectDetail.getAmount());

        amount.setText("￥" + money);
        minFen.setText("￥" + projectDetail.getPortion() + "/份");
        interestStartTime.setText(projectDetail.getInterestStartTime());
        backStartTime.setText(projectDetail.getBackStartTime());
        content.setText(projectDetail.getDescription());
        startTime.setText(projectDetail.getStarttime() + "开抢");
        // TYPE, nature and proNumber are joined with no separator. order sends the same prefix,
        // followed by the name, as the "proName" extra.
        proName.setText(String.valueOf(projectDetail.getTYPE()) + projectDetail.getNature() + projectDetail.getProNumber());
        // Appending "" forces the CharSequence overload of setText, so a numeric value is shown as
        // text instead of being looked up as a string resource id.
        bookedCount.setText(projectDetail.getAppio() + "");
        holdtime.setText(projectDetail.getHoldtime());

        // Loads asynchronously using the application's no-photo display options.
        ImageLoader.getInstance().displayImage(projectDetail.getImage(), image, AApplication.getInstance().getNoPhotoOptions());
        // A whether value of 1 shows the booked label, and anything else shows the booking-open
        // label. onNewIntent sets this same label again.
        isYuyueBtn.setText(1 == projectDetail.getWhether(vipTag) ? "已预约" : "预约中");
    }

    /**
     * 投资委托协议
     */
    public void protocol(View view) {
        // A missing detail and an empty url are treated alike and produce a toast instead of
        // opening the web view.
        String url = projectDetail == null ? null : projectDetail.getProtocolurl();
        if (url == null || "".equals(url)) {
            ToastUtils.showToastText(this, "当前查看的协议url为空", Toast.LENGTH_SHORT);
        } else {
            Intent intentProtocol = new Intent(this, WebViewActivity.class);
            intentProtocol.putExtra("url", url);
            intentProtocol.putExtra("title", "投资委托协议");
            startActivity(intentProtocol);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // payStatus defaults to false. In status 2, true sets isNewUser to 0 and false sets it to
        // 1, which is the flag order checks for new-user projects.
        if (projectDetail != null && projectDetail.getStatus() == 2) {
            projectDetail.setIsNewUser(intent.getBooleanExtra("payStatus", false) ? 0 : 1);
        }
        // In status 1, whether becomes 1 when payStatus is true. Only the button label is
        // refreshed; the hasYuyue and notYuyue sections set by showStatusViews keep their state.
        if (projectDetail != null && projectDetail.getStatus() == 1) {
            projectDetail.setWhether(intent.getBooleanExtra("payStatus", false) ? 1 : 0);
            if (isYuyueBtn != null)
                isYuyueBtn.setText(1 == projectDetail.getWhether(vipTag) ? "已预约" : "预约中");
        }
    }

    /**
     * 预约
     */
    public void order(View view) {
        // The branches are checked in order: not loaded, then not logged in, then status 1, then
        // status 2. Statuses 3 and 4 fall through with no action.
        proStatus = projectDetail == null ? 0 : projectDetail.getStatus();
        LogUtils.d(proStatus + "");
        LogUtils.d(proId + "");

        if (projectDetail == null) {
            ToastUtils.showToastText(this, "稍等一下", Toast.LENGTH_SHORT);
        }
        //判断用户是否登录
        else if (!loginPrefs.isLoggedIn()) {
            ToastUtils.showToastText(this, "请先登录", Toast.LENGTH_SHORT);
            startActivity(new Intent(this, Login.class));
        } else if (proStatus == 1) {
            //预约页面流程
            if (!cbXieyiYuyue.isChecked()) {
                ToastUtils.showToastIcon(this, R.string.err_prot, Toast.LENGTH_SHORT);
                return;
            }
            if (projectDetail != null && projectDetail.getWhether(vipTag) == 1) {
                ToastUtils.showToastText(this, "您已经预约过该项目", Toast.LENGTH_SHORT);

            } else {
                LoadDialog.showLoading(this, "稍等一下");
                // The same extras are built in the status-2 branch below.
                // FillInAmountActivity_99bill receives the portion limits, rate, start time and
                // the composed project name.
                Intent intent = new Intent(this, FillInAmountActivity_99bill.class);
                intent.putExtra("proId", proId);
                intent.putExtra("proStatus", proStatus);
                intent.putExtra("whether", projectDetail.getWhether(vipTag));
                intent.putExtra("portion", projectDetail.getPortion());
                intent.putExtra("maxPortion", projectDetail.getMaxPortion());
                intent.putExtra("minPortion", projectDetail.getMinPortion());
                intent.putExtra("rateOfReturn", projectDetail.getRateOfReturn());
                intent.putExtra("starttime", projectDetail.getStarttime());
                intent.putExtra("proName", String.valueOf(projectDetail.getTYPE()) + projectDetail.getNature() + projectDetail.getProNumber() + projectDetail.getName());
                LoadDialog.dismissLoading();
                startActivity(intent);
            }
        } else if (proStatus == 2) {
            //抢购页面流程
            if (vipTag == 2 && projectDetail.getIsnewbuyer() == 1 && projectDetail.getIsNewUser() == 0) {
                ToastUtils.showToastText(this, "当前项目为新手项目,只有新手才能投资", Toast.LENGTH_SHORT);
            } else if (!cbXieyiQianggou.isChecked()) {
                ToastUtils.showToastIcon(this, R.string.err_prot, Toast.LENGTH_SHORT);
            } else {
                Intent intent = new Intent(this, FillInAmountActivity_99bill.class);
                intent.putExtra("proId", proId);
                intent.putExtra("proStatus", proStatus);
                intent.putExtra("whether", projectDetail.getWhether(vipTag));
                intent.putExtra("portion", projectDetail.getPortion());
                intent.putExtra("maxPortion", projectDetail.getMaxPortion());
                intent.putExtra("minPortion", projectDetail.getMinPortion());
                intent.putExtra("rateOfReturn", projectDetail.getRateOfReturn());
                intent.putExtra("starttime", projectDetail.getStarttime());
                intent.putExtra("proName", String.valueOf(projectDetail.getTYPE()) + projectDetail.getNature() + projectDetail.getProNumber() + projectDetail.getName());
                LoadDialog.dismissLoading();
                startActivity(intent);
            }
        }
    }

    /**
     * 更多项目详情
     */
    public void showMoreDetail(View view) {
        if (projectDetail == null) {
            ToastUtils.showToastText(this, "稍等一下", Toast.LENGTH_SHORT);
        } else {
            // outlink is passed to the web view as given, with no emptiness check like the one in
            // protocol.
            String url = projectDetail.getOutlink();
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "项目详情");
            startActivity(intent);
        }
    }

    /**
     * 查看项目成功列表
     */
    public void openProNameSuccess(View view) {
        if (projectDetail == null) {
            ToastUtils.showToastText(this, "项目不存在", Toast.LENGTH_SHORT);
        } else {
            Intent i = new Intent(this, ProNameSuccessListActivity.class);
            // The id is sent as a String under "projectId", even though the field holds a number.
            i.putExtra("projectId", String.valueOf(projectDetail.getId()));
            startActivity(i);
        }
    }

    /**
     * 根据不同的项目状态 定义不同的显示样式
     */
    private void showStatusViews() {
        tvTitle.setText("项目详情");

        // Each case only makes its own group visible (case 1 also hides one of its two booking
        // sections). The layout therefore decides which groups start hidden.
        switch (projectDetail.getStatus()) {

            //status = 1/预约中
            case 1:
                yuyueView.setVisibility(View.VISIBLE);
                if (projectDetail.getWhether(vipTag) == 1) {
                    hasYuyue.setVisibility(View.VISIBLE);
                    notYuyue.setVisibility(View.GONE);
                } else {
                    notYuyue.setVisibility(View.VISIBLE);
                    hasYuyue.setVisibility(View.GONE);
                }
                yuyueFl.setVisibility(View.VISIBLE);
                yuyueContent.setVisibility(View.VISIBLE);
                buyView.setVisibility(View.VISIBLE);
                proNameSuccessView.setVisibility(View.GONE);
                break;
            //status = 2/抢购中
            case 2:
                qianggouView.setVisibility(View.VISIBLE);
                qianggouFl.setVisibility(View.VISIBLE);
                qianggouContent.setVisibility(View.VISIBLE);
                buyView.setVisibility(View.VISIBLE);
                // qprogress is a string. Empty becomes 0; otherwise it is parsed and truncated, so
                // "45.6" sets the bar to 45 while the text reads "已筹45.6%".
                projectProgress.setProgress("".equals(projectDetail.getQprogress())? 0 :(int) Double.parseDouble(projectDetail.getQprogress()));
                choumanProgressText.setText("".equals(projectDetail.getQprogress()) ?  "已筹0%" : "已筹" + projectDetail.getQprogress() + "%" );
                break;
            //status = 3/筹满
            case 3:
                choumanView.setVisibility(View.VISIBLE);
                choumanFl.setVisibility(View.VISIBLE);
                choumanContent.setVisibility(View.VISIBLE);
                interestStartTimeView.setVisibility(View.VISIBLE);
                // An empty reprogress shows "0%". Otherwise the raw string gets a "%" suffix.
                reprogress.setText("".equals(projectDetail.getReprogress()) ?  "0%" : projectDetail.getReprogress() + "%");
                break;
            //status = 4/结束
            case 4:
                jieshuFl.setVisibility(View.VISIBLE);
                jieshuFlView.setVisibility(View.VISIBLE);
                jieshuContent.setVisibility(View.VISIBLE);
                backStartTimeView.setVisibility(View.VISIBLE);
                jieshuReprogress.setText("".equals(projectDetail.getReprogress()) ? "0%" : projectDetail.getReprogress() + "%");
                // Ended projects relabel the rate row and replace the projected rate set in
                // showDetail with the realized interest.
                textview1.setText("实际年化收益率");
                rateOfReturn.setText(projectDetail.getRealInterest());
                break;
            // Statuses outside 1 to 4 make no status group visible.
            default:
                break;
        }
    }

    @Override
    public void onShareClick() {
        // The share popup is dismissed on both paths. The shared link is the protocol url, not
        // outlink.
        String title, url, imageUrl;
        if (projectDetail == null) {
            ToastUtils.showToastText(this, "稍等一下", Toast.LENGTH_SHORT);
            AnalyticsUtils.dismissPopup();
            return;
        }
        title = projectDetail.getName();
        imageUrl = projectDetail.getImage();
        url = projectDetail.getProtocolurl();
        ShareUtils.shareProject(this, title, url, imageUrl);
        AnalyticsUtils.dismissPopup();
    }
}
