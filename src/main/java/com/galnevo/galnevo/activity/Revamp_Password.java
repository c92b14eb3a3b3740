/*
 * Lets a user set a new password in two network steps guarded by an SMS code. The phone number
 * comes from the saved login when the user is logged in, and otherwise from the mobile field,
 * which onCreate shows only to logged-out users. bt_get_code asks the server to send a code and,
 * on a status of "1", starts ResendTimer, which keeps the get-code button unclickable with a
 * seconds countdown for two minutes. bt_commit validates the inputs locally and posts the code for
 * checking. Only after that check returns status "1" does it post the number, new password and
 * code to the reset endpoint, closing the screen when the reset succeeds.
 */
package com.galnevo.galnevo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.LOGIN;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Revamp_Password extends BaseActivity {

    @ViewInject(R.id.bt_get_code)
    Button btnGetCode;

    @ViewInject(R.id.et_code)
    TextView etCode;

    @ViewInject(R.id.et_password1)
    EditText etPassword1;

    @ViewInject(R.id.et_password2)
    EditText etPassword2;

    @ViewInject(R.id.bt_commit)
    Button btnCommit;

    @ViewInject(R.id.et_mobile)
    EditText etMobile;

    @ViewInject(R.id.tv_title)
    TextView tvTitle;



    private SharedPreferences prefs;
    private SharedPrefs loginHelper;               //登录信息
    private String mobile;


    /**
     * Runs for 120000 ms with one tick every 1000 ms; it is started only by a successful code
     * request and cancelled in onDestroy.
     */
    ResendTimer countDownTimer = new ResendTimer(1000 * 120, 1000);
	private LOGIN loginInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.revamp_password);
        ViewUtils.inject(this);
        Gson gson = new Gson();
        loginHelper = new SharedPrefs(this, "loginsp");
        // Logged-in users already have a stored number, so the field is hidden; both click
        // handlers repeat the same isLoggedIn check to choose where the number comes from.
        if (loginHelper.isLoggedIn()) {
            etMobile.setVisibility(View.GONE);
        } else {
            etMobile.setVisibility(View.VISIBLE);
        }
        initMoreButton();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so onTick and onFinish no longer update the get-code button after
        // the screen is gone.
        countDownTimer.cancel();
    }

    private void initTitle() {
        tvTitle.setText("修改密码");
    }

    private void initMoreButton() {
    }

    @Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }
    /**
     * Requests an SMS code with type 2.
     */
    public void bt_get_code(final View view) {

        // 有没有登录 并且获取验证码
        if (loginHelper.isLoggedIn()) {
            // Login field 3 is used as the phone number here and in bt_commit; a stored number
            // skips the isPhoneNumber check that a typed one must pass.
            mobile = loginHelper.getLoginField(3);
        } else {
            // Typed input is trimmed and rejected with a toast before any loading dialog or
            // request, so an invalid number costs no network call.
            mobile = etMobile.getText().toString().trim();
            if (!BankCardUtils.isPhoneNumber(mobile)) {
                ToastUtils.showToastText(this, "手机号码输入有误", Toast.LENGTH_SHORT);
                return;
            }
        }
        // The dialog is dismissed by whichever of onSuccess or onFailure runs for this request.
        LoadDialog.showLoading(Revamp_Password.this, "正在获取验证码");

        JSONObject params = new JSONObject();
        try {
            params.put("mobile", mobile);
            params.put("type", 2);

            RequestUtils.postWithParams(this,
                    ApiUrls.getTypeCodeUrl(), params, new
                            RequestUtils.JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LoadDialog.dismissLoading();
                            try {

                                // getString throws JSONException when status is absent, which is
                                // caught below and shows no toast. Only "1" starts the countdown;
                                // any other status shows the server's message, or an empty toast
                                // when message is missing.
                                if ("1".equals(response.getString("status"))) {
                                    countDownTimer.start();
                                    LogUtils.d("成功");
                                    ToastUtils.showToastText(Revamp_Password.this, "获取验证码成功，请查看手机短信", Toast.LENGTH_SHORT);

                                } else {
                                    ToastUtils.showToastText(Revamp_Password.this, response.optString("message", ""), Toast.LENGTH_SHORT);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {
                            super.onFailure(statusCode, headers, str, throwable);

                            LoadDialog.dismissLoading();
                            ToastUtils.showToastText(Revamp_Password.this, getResources().getString(R.string
                                    .network_failure), Toast.LENGTH_SHORT);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交验证码
     *
     * @param view
     */
    public void bt_commit(View view) {


        // 用户是否登录
        if (!loginHelper.isLoggedIn() && !BankCardUtils.isPhoneNumber(etMobile.getText().toString().trim())) { // 验证手机号码
            // Checks run in order and stop at the first failure: the phone number (only when
            // logged out), then the two password entries matching, then isValidPassword on the
            // first entry; requests are sent only when all three pass.
            LogUtils.e("input number is not a phone number.");
            ToastUtils.showToastText(Revamp_Password.this, "您输入的数据不是手机号，请重新输入", Toast.LENGTH_SHORT);
        } else if (!(etPassword1.getText().toString().equals(etPassword2.getText().toString()))) {
            ToastUtils.showToastText(this, "两次输入密码不一致", Toast.LENGTH_SHORT);
        } else if (!BankCardUtils.isValidPassword(etPassword1.getText().toString())) {
            ToastUtils.showToastText(this, "密码应为8-16位字母或数字", Toast.LENGTH_SHORT);
        } else {
            try {
                JSONObject params = new JSONObject();

                // Picks the number by the same rule as bt_get_code, so the verify and reset calls
                // use the number the code was sent to, as long as the mobile field was not edited
                // in between.
                if (loginHelper.isLoggedIn()) {
                    params.put("mobile", loginHelper.getLoginField(3));
                } else {
                    params.put("mobile", etMobile.getText().toString().trim());
                }
                params.put("type", "2");
                params.put("verificationCode", etCode.getText().toString().trim());
                LogUtils.e("验证开始");
                LoadDialog.showLoading(this, "验证开始");

                // The reset request is sent only from this handler's success branch, so a new
                // password is never posted for a code the server rejected.
                RequestUtils.postWithParams(this, ApiUrls.getVerTypeCodeUrl(), params, new RequestUtils.JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(statusCode, headers, jsonObject);
                        LoadDialog.dismissLoading();
                        try {
                            // Concatenating with "" turns the status into text, so both a numeric
                            // 1 and the string "1" match; get throws when status is absent, and
                            // that is caught below.
                            if ("1".equals("" + jsonObject.get("status"))) {
                                LogUtils.e("验证码验证通过");
                                Gson gson = new Gson();
                                JSONObject jsonP = new JSONObject();

                                // The number that the verify request above sent.
                                jsonP.put("mobile", params.getString("mobile"));
                                jsonP.put("pass", etPassword1.getText().toString().trim());
                                jsonP.put("verificationCode", etCode.getText().toString().trim());
                                // A second dialog is shown for the reset call, because the first
                                // one was dismissed at the top of this handler.
                                LoadDialog.showLoading(getApplicationContext(), "正在重置密码");
                                RequestUtils.postWithParams(Revamp_Password.this, ApiUrls.getRepassUrl(), jsonP, new RequestUtils.JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                                        LoadDialog.dismissLoading();
                                        LogUtils.d("ssss");
                                        try {
                                            if ("1".equals("" + jsonObject.get("status"))) {

                                                ToastUtils.showToastText(Revamp_Password.this, "重置密码成功", Toast.LENGTH_SHORT);
                                                // The screen closes only after the reset reports
                                                // status "1"; any other status keeps it open and
                                                // shows the server's message.
                                                finish();
                                            } else {
                                                ToastUtils.showToastText(Revamp_Password.this, jsonObject
                                                        .optString
                                                                ("message", ""), Toast.LENGTH_SHORT);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String str, Throwable throwable) {
                                        super.onFailure(i, headers, str, throwable);
                                        LoadDialog.dismissLoading();
                                        LogUtils.e("failed");
                                        ToastUtils.showToastText(Revamp_Password.this, getResources().getString(R
                                                .string.network_failure), Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                LoadDialog.dismissLoading();
                                LogUtils.e("" + jsonObject.get("status"));
                                LogUtils.e("验证码验证失败");
                                ToastUtils.showToastText(Revamp_Password.this, jsonObject.optString("message", ""), Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {
                        super.onFailure(statusCode, headers, str, throwable);
                        LoadDialog.dismissLoading();
                        LogUtils.e("网络异常");
                        ToastUtils.showToastText(Revamp_Password.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Drives the resend lockout on the get-code button; the single instance held in countDownTimer
     * is restarted by each successful code request.
     */
    class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button becomes clickable again and its text invites a
            // new request.
            btnGetCode.setText("重新获取");
            btnGetCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetCode.setClickable(false);
            // Integer division truncates the remaining time, so 45300 ms left shows as 45.
            btnGetCode.setText(millisUntilFinished / 1000 + "秒后重新获取");

        }

    }
}
