/*
 * Handles sign-up by phone number. The user first asks for an SMS code, then enters a password,
 * its confirmation and an optional invite code, and submits. getVertifiCode posts the number and,
 * when the server answers status "1", starts the shared CodeCountDown, which locks the code button
 * for 120 seconds. commit checks the form locally, then asks the server to check the code. Only
 * after that check passes does it post the registration, open Login and close this screen. A
 * watcher keeps the invite field uppercase, and onDestroy cancels the timer that the callbacks may
 * have started.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.HintFocusHelper;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class Register extends BaseActivity {
    @ViewInject(R.id.invest_back)
    TextView backText;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.cb_reg)
    CheckBox protocolCheckBox;
    @ViewInject(R.id.getcode)
    Button getCodeButton;
    @ViewInject(R.id.mobile)
    private EditText mobileInput;
    @ViewInject(R.id.vertifiCode)
    private EditText verifyCodeInput;
    @ViewInject(R.id.setPassword)
    private EditText passwordInput;
    @ViewInject(R.id.setPassword2)
    private EditText confirmPasswordInput;
    @ViewInject(R.id.et_verification_code)
    private EditText inviteCodeInput;
    private String lastText;
    /**
     * 120000 ms in total with 1000 ms ticks gives a 120-second lock on the code button.
     * getVertifiCode starts it only after a confirmed send.
     */
    CodeCountDown codeTimer = new CodeCountDown(120000, 1000);
    /**
     * Holds the last value the uppercase watcher wrote back. It starts empty, so the first
     * non-blank character typed is always longer than it and gets uppercased.
     */
    String lastInviteCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        // Injection must run before initTitle and initFocusListeners, because the @ViewInject
        // fields stay null until it fills them.
        ViewUtils.inject(this);
        initTitle();
        initFocusListeners();
        //强制邀请码大写
        inviteCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Works on the trimmed text, so leading or trailing spaces are dropped when the
                // field is rewritten.
                String strNew = inviteCodeInput.getText().toString().trim();
                // Returning on an unchanged value ends the loop: setText below fires this watcher
                // again, and the second pass sees exactly the text it just wrote.
                if (strNew.equals(lastInviteCode))
                    return;
                // Pure deletions from the end are left alone and do not update lastInviteCode.
                // With last "ABC", deleting to "AB" matches the startsWith test and changes
                // nothing. Then typing "d" gives "ABd", which "ABC" does not start with, so it is
                // rewritten as "ABD".
                if (strNew.length() > lastInviteCode.length() || !lastInviteCode.startsWith(strNew)) {
                    lastInviteCode = strNew.toUpperCase();
                    inviteCodeInput.setText(lastInviteCode);
                    // Puts the caret after the last character, so typing continues at the end once
                    // the text has been replaced.
                    inviteCodeInput.setSelection(lastInviteCode.length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks, so onTick and onFinish do not touch the button after the activity
        // is gone.
        codeTimer.cancel();
    }

    private void initTitle() {
        titleView.setText("注册");

        backText.setText("返回");
    }

    private void initFocusListeners() {
        // 焦点监听
        mobileInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
        // The shared hint listener goes on the mobile, code and both password fields; the invite
        // code field does not get it.
        verifyCodeInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
        passwordInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
        confirmPasswordInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
    }

    @Override
    public void onShareClick() {
        // Implements the BaseActivity share hook: it shares the app, then closes the popup that
        // offered the action.
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    /**
     * 隐私协议
     */
    public void protocol(View v) {
        // WebViewActivity reads the page address from the "url" extra; terms below uses the same
        // extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.PRIVACY_URL);
        startActivity(intent);
    }

    /**
     * 服务条款
     */
    public void terms(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.DUTY_URL);
        startActivity(intent);
    }

    /**
     * 获取验证码
     */
    public void getVertifiCode(View v) {
        // 验证是否为有效手机号
        if (!BankCardUtils.isPhoneNumber(mobileInput.getText().toString().trim())) {
            // A number that isPhoneNumber rejects sends no request; the toast explains why and the
            // method returns.
            LogUtils.e("input number is not a phone number.");
            ToastUtils.showToastText(this, "获取验证码失败，请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        } else {
            // The dialog stays up until one of the two callbacks below dismisses it.
            LoadDialog.showLoading(Register.this, "正在获取验证码");
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("mobile", mobileInput.getText().toString().trim());
                // The code type is sent as the number 1 here, while commit sends it as the string
                // "1" when verifying.
                jsonObj.put("type", 1);
                RequestUtils.postWithParams(this, ApiUrls.getTypeCodeUrl(), jsonObj, new RequestUtils.JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        LoadDialog.dismissLoading();
                        try {
                            String status = jsonObject.getString("status");
                            // Any status other than "1" shows the server's own message and leaves
                            // the button clickable for an immediate retry.
                            if ("1".equals(status)) {
                                // Only a confirmed send starts the countdown that disables the
                                // code button.
                                codeTimer.start();
                                LogUtils.d("成功");
                                ToastUtils.showToastText(Register.this, "获取验证码成功，请查看手机短信", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.showToastText(Register.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

                        super.onFailure(i, headers, s, throwable);
                        LoadDialog.dismissLoading();
                        // Transport failures show the shared network-failure string instead of a
                        // server message.
                        ToastUtils.showToastText(Register.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the local checks in a fixed order: phone, password match, password rule, invite code,
     * then the protocol box. The first failure shows its toast and returns. Once every check
     * passes, it chains two requests: the code check, then registration inside that request's
     * success callback.
     */
    public void commit(View v) {
        if (BankCardUtils.isPhoneNumber(mobileInput.getText().toString().trim())) {
            // 两次密码是否一致
            if (!passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                // The fields are compared untrimmed, so they must match exactly, spaces included.
                ToastUtils.showToastIcon(this, R.string.err_2pwd, Toast.LENGTH_SHORT);
                return;
            }

            // 密码是否符合规范
            if (!BankCardUtils.isValidPassword(passwordInput.getText().toString())) {
                // The password rule itself lives in BankCardUtils.isValidPassword.
                ToastUtils.showToastIcon(this, R.string.err_password, Toast.LENGTH_SHORT);
                return;
            }

            // 邀请码是否符合规范
            if (!TextUtils.isEmpty(inviteCodeInput.getText().toString()) && (inviteCodeInput.getText().toString().length() != 6 && !BankCardUtils.isValidInviteCode(inviteCodeInput.getText().toString()))) {
                // An empty invite code is allowed. A non-empty one is rejected only when it is
                // both not six characters long and not accepted by isValidInviteCode, so any
                // six-character entry passes this step.
                ToastUtils.showToastIcon(this, R.string.err_letter, Toast.LENGTH_SHORT);
                return;
            }

            // 是否接受协议
            if (!protocolCheckBox.isChecked()) {
                // The protocol box must be ticked before any request is sent.
                ToastUtils.showToastIcon(this, R.string.err_prot, Toast.LENGTH_SHORT);
                return;
            }
            //验证验证码是否正确
            JSONObject jsonObj = new JSONObject();
            try {
                // The verify request carries the trimmed mobile, type "1" and the code exactly as
                // typed.
                jsonObj.put("mobile", mobileInput.getText().toString().trim());
                jsonObj.put("type", "1");
                jsonObj.put("verificationCode", verifyCodeInput.getText().toString().trim());
                // One dialog covers both chained requests. Whichever callback ends the chain
                // dismisses it.
                LoadDialog.showLoading(Register.this, "正在注册中");
                LogUtils.e("验证开始");

                RequestUtils.postWithParams(Register.this, ApiUrls
                        .getVerTypeCodeUrl(), jsonObj, new RequestUtils.JsonResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            // Prefixing "" turns whatever the status field holds into a string, so
                            // a numeric 1 and a string "1" both match.
                            String status = "" + jsonObject.get("status");
                            if ("1".equals(status)) {
                                LogUtils.e("验证码验证通过");
                                Gson gson = new Gson();
                                JSONObject registerParams = new JSONObject();
                                registerParams.put("mobile", mobileInput.getText().toString().trim());
                                registerParams.put("pass", passwordInput.getText().toString().trim());
                                registerParams.put("inviteNum", inviteCodeInput.getText().toString().trim());
                                // The code is uppercased only for registration: "ab12" is verified
                                // as "ab12" but registered as "AB12".
                                registerParams.put("verificationCode", verifyCodeInput.getText().toString().trim().toUpperCase());
                                LogUtils.e("正在注册中");
                                // Runs only after the code check succeeds, so a wrong code never
                                // reaches the registration endpoint.
                                RequestUtils.postWithParams(Register.this, ApiUrls.getRegUserUrl(), registerParams, new RequestUtils.JsonResponseHandler() {
                                    @Override
                                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                                        // Ends the chain on success, so the shared dialog is
                                        // dismissed before the status is examined.
                                        LoadDialog.dismissLoading();
                                        try {
                                            String status = "" + jsonObject.get("status");
                                            if ("1".equals(status)) {
                                                LogUtils.d("ssss");

                                                ToastUtils.showToastText(Register.this, "注册成功,赶紧去登录吧", Toast.LENGTH_SHORT);
                                                Intent intent = new Intent(getBaseContext(), Login.class);
                                                startActivity(intent);
                                                // finish removes Register from the back stack, so
                                                // Back from Login does not return to the filled
                                                // form.
                                                finish();
                                            } else {
                                                // optString with a default avoids a JSONException
                                                // when the server omits "message".
                                                ToastUtils.showToastText(Register.this, jsonObject.optString("message", ""), Toast.LENGTH_SHORT);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                                        super.onFailure(i, headers, s, throwable);
                                        LoadDialog.dismissLoading();
                                        LogUtils.e("网络异常");
                                        ToastUtils.showToastText(Register.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                                    }
                                });
                            } else {
                                // A failed code check ends the chain here, so this branch must
                                // dismiss the dialog itself.
                                LoadDialog.dismissLoading();
                                LogUtils.e("" + jsonObject.get("status"));
                                LogUtils.e("验证码验证失败");
                                ToastUtils.showToastText(Register.this, jsonObject.optString("message", ""), Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        // A transport failure on the first request dismisses the dialog; the
                        // second request is never sent.
                        LoadDialog.dismissLoading();
                        LogUtils.e("网络异常");
                        ToastUtils.showToastText(Register.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e("input number is not a phone number.");
            // An invalid number stops submission before any other field is checked.
            ToastUtils.showToastIcon(this, R.string.err_phone, Toast.LENGTH_SHORT);
            return;
        }
    }

    /**
     * Inner timer class that drives the code button: it disables the button and counts down while
     * running, then restores it on finish.
     */
    class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the button and offers a new request once the 120 seconds have passed.
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division truncates the remaining time: 119,999 ms shows as 119 seconds.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
