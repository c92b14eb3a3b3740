/*
 * Shows one red envelope and lets the user claim it. The envelope model comes from the
 * "LuckyMoney" extra, and the remaining-envelope count from "renCount". showLuckyMoney maps
 * redstatus and synstatus onto the status icon, the status text, the lock icon and either the
 * receive button or the received note. loadRule fetches HTML rules for the envelope's activity id.
 * The receive button either sends the claim, explains the unmet condition in a dialog or reports
 * expiry. A successful claim marks the model received, redraws the screen, lowers the cached count
 * and reloads the user session. Going back then reopens LuckyMoneyActivity with receiveSuccess.
 */
package com.galnevo.galnevo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.models.JsonResultRedRule;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.models.LuckyMoney;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyMoneyDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView headerTitle;
    TextView backText;
    ImageView icon;
    TextView titleText;
    TextView fromText;
    TextView statusText;
    ImageView lockIcon;
    LinearLayout receiveButtonLayout;
    TextView amountText;
    TextView getTimeText;
    Button receiveButton;
    LinearLayout receiveNoteLayout;
    TextView ruleText;
    /**
     * The model shown on screen. It is changed in place after a successful claim and then redrawn.
     */
    LuckyMoney luckyMoney;

    /**
     * renCount is the remaining count passed in by the caller; it never drops below 0 and is
     * written to the local cache after a claim. receiveSuccess is set only by a successful claim
     * and is read by onBackPressed.
     */
    int renCount = 0;
    boolean receiveSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lucky_money_detail);
        backText = (TextView) findViewById(R.id.invest_back);
        headerTitle = (TextView) findViewById(R.id.tv_title);
        icon = (ImageView) findViewById(R.id.icon);
        titleText = (TextView) findViewById(R.id.title);
        fromText = (TextView) findViewById(R.id.from);
        statusText = (TextView) findViewById(R.id.status);
        lockIcon = (ImageView) findViewById(R.id.im_luckmoney_lock);
        receiveButtonLayout = (LinearLayout) findViewById(R.id.llyt_receive_button);
        amountText = (TextView) findViewById(R.id.tv_redamount);
        getTimeText = (TextView) findViewById(R.id.tv_gettime);
        receiveButton = (Button) findViewById(R.id.btn_receive);
        receiveNoteLayout = (LinearLayout) findViewById(R.id.llyt_receive_note);
        ruleText = (TextView) findViewById(R.id.red_rule);

        backText.setOnClickListener(this);
        receiveButton.setOnClickListener(this);

        Intent intent = getIntent();
        luckyMoney = (LuckyMoney) intent.getSerializableExtra("LuckyMoney");
        renCount = intent.getIntExtra("renCount", 0);
        // The "LuckyMoney" extra must be present; showLuckyMoney dereferences it at once.
        showLuckyMoney();
        // loadRule shows the loading dialog at once, so the screen opens with it over the content.
        loadRule();
    }

    private void showLuckyMoney() {
        // Only the codes 0, -1 and 1 are handled. Any other value leaves the icon and status text
        // as the layout defines them.
        if (luckyMoney.getRedstatus() == 0) {
            icon.setImageResource(R.drawable.not_receiving);

            statusText.setText(getResources().getString(R.string.lucky_money_status_notreceive) + " ("
                    + getResources().getString(R.string.expire_time) + " " + luckyMoney.getRedtimeout() + ")");
        } else if (luckyMoney.getRedstatus() == -1) {
            icon.setImageResource(R.drawable.expired);

            statusText.setText(getResources().getString(R.string.lucky_money_status_expire) + " ("
                    + getResources().getString(R.string.expire_time) + " " + luckyMoney.getRedtimeout() + ")");
        } else if (luckyMoney.getRedstatus() == 1) {
            icon.setImageResource(R.drawable.received);

            statusText.setText(getResources().getString(R.string.lucky_money_status_received) + " ("
                    + getResources().getString(R.string.expire_time) + " " + luckyMoney.getRedtimeout() + ")");
        }

        // A synstatus of 1 means the claim condition is met and hides the lock; any other value
        // shows it.
        if (luckyMoney.getSynstatus() == 1) {// 满足条件
            lockIcon.setVisibility(View.GONE);
        } else {// 未满足条件
            lockIcon.setVisibility(View.VISIBLE);
        }

        titleText.setText(luckyMoney.getRedamount() + getResources().getString(R.string.luckymoney_amount));
        fromText.setText(luckyMoney.getActname());

        if (luckyMoney.getRedstatus() == 1) {
            receiveButtonLayout.setVisibility(View.GONE);
            receiveNoteLayout.setVisibility(View.VISIBLE);

            // Wrapping the amount in Double prints it in Double form; for example, an amount of 5
            // shows as "5.0".
            amountText.setText(new Double(luckyMoney.getRedamount()).toString());
            String gettime = "";
            // Only the first ten characters are kept. A null value, or one shorter than ten
            // characters, shows an empty field.
            if (!TextUtils.isEmpty(luckyMoney.getRedgettime()) && luckyMoney.getRedgettime().length() >= 10) {
                gettime = luckyMoney.getRedgettime().substring(0, 10);
            }
            getTimeText.setText(gettime);
        } else {
            receiveButtonLayout.setVisibility(View.VISIBLE);
            receiveNoteLayout.setVisibility(View.GONE);
        }
    }

    private void showReceiveDialog(String remark) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, so the custom layout takes
        // the place of the default dialog body.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_receive_lucky_money);
        //确认按钮关闭对话框
        TextView tip = (TextView) window.findViewById(R.id.tv_tips);
        tip.setText(remark);
        Button ok = (Button) window.findViewById(R.id.dialog_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invest_back:
                onBackPressed();
                break;
            case R.id.btn_receive:
                // Only not-received envelopes can be claimed; received ones fall through with no
                // action.
                if (luckyMoney.getRedstatus() == 0) {
                    if (luckyMoney.getSynstatus() == 1) {// 满足条件
                        receiveLuckyMoney();
                    } else {// 未满足条件
                        // Shows the server's remark explaining the unmet condition instead of
                        // sending a request.
                        showReceiveDialog(luckyMoney.getRemark());
                    }
                } else if (luckyMoney.getRedstatus() == -1) {// 过期
                    ToastUtils.showToastIcon(this, R.string.lucky_money_expire, Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The relaunch carries receiveSuccess, which LuckyMoneyActivity.onNewIntent reads to
        // reload its lists. The screen finishes in either case.
        if (receiveSuccess) {
            Intent intent = new Intent(this, LuckyMoneyActivity.class);
            intent.putExtra("receiveSuccess", receiveSuccess);
            startActivity(intent);
        }
        finish();
    }

    private void receiveLuckyMoney() {
        long userid = 0;
        String token = null;
        SharedPrefs sharedPrefs = new SharedPrefs(LuckyMoneyDetailActivity.this, "loginsp");
        // When not logged in, the request is sent with user id 0 and a null token. Otherwise login
        // field 1 is parsed as a long, and Long.parseLong throws if it is not numeric.
        if (sharedPrefs.isLoggedIn()) {
            userid = Long.parseLong(sharedPrefs.getLoginField(1));
            token = sharedPrefs.getLoginField(2);
        }
        // The local cache update takes an int, so the long id is narrowed here and captured for
        // the callback.
        final int touserid = (int) userid;
        String redgetnum = luckyMoney.getRedgetnum();

        LoadDialog.showLoading(this, R.string.requesting_network);
        ApiClient.getInstance().redEnvelope(this, userid, token, redgetnum, new RequestCallBack<String>() {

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
                ToastUtils.showToastIcon(LuckyMoneyDetailActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("redEnvelope : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus js = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (js.getStatus().equals("1")) {
                        ToastUtils.showToastIcon(LuckyMoneyDetailActivity.this, R.string.get_luckymoney_success, Toast.LENGTH_SHORT);
                        // Blocking further clicks keeps the claim from being sent twice before the
                        // redraw below swaps the button out.
                        receiveButton.setClickable(false);
                        receiveSuccess = true;

                        // The reply is parsed again to read data.redGetTime. If that throws, the
                        // model and screen are not updated, but the count and session steps below
                        // still run.
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            JSONObject data = json.getJSONObject("data");
                            String gettime = data.getString("redGetTime");
                            luckyMoney.setRedgettime(gettime);
                            luckyMoney.setRedstatus(1);// 被抢
                            showLuckyMoney();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Decremented only when positive, so a missing or zero count is stored as
                        // 0.
                        if (renCount > 0) {
                            renCount--;
                        }
                        // 保存缓存
                        LocalDbManager.getInstance(LuckyMoneyDetailActivity.this).updateRedCount(renCount, touserid);

                        UserSession.getInstance().loadUserInfo(LuckyMoneyDetailActivity.this, true);
                    } else {
                        ToastUtils.showToastText(LuckyMoneyDetailActivity.this, js.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void loadRule() {
        long userid = 0;
        String token = null;
        SharedPrefs sharedPrefs = new SharedPrefs(LuckyMoneyDetailActivity.this, "loginsp");
        if (sharedPrefs.isLoggedIn()) {
            userid = Long.parseLong(sharedPrefs.getLoginField(1));
            token = sharedPrefs.getLoginField(2);
        }
        // The activity id picks which rule text the server returns.
        int actid = luckyMoney.getActid();

        LoadDialog.showLoading(this, R.string.requesting_network);

        ApiClient.getInstance().getRedRule(this, userid, token, actid, new RequestCallBack<String>() {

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
                ToastUtils.showToastIcon(LuckyMoneyDetailActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("redRule : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    // The status is checked through JsonStatus first. Only then is the same text
                    // parsed into JsonResultRedRule for its HTML data.
                    JsonStatus js = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    if (js.getStatus().equals("1")) {
                        JsonResultRedRule json = JSON.parseObject(responseInfo.result, JsonResultRedRule.class);

                        // The scrolling movement method lets long rule text scroll inside its
                        // TextView, and Html.fromHtml renders the server's markup.
                        ruleText.setMovementMethod(ScrollingMovementMethod.getInstance());
                        ruleText.setText(Html.fromHtml(json.getData()));
                    } else {
                        ToastUtils.showToastText(LuckyMoneyDetailActivity.this, js.getMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }
}
