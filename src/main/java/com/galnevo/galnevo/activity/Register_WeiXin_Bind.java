/*
 * Completes sign-up for a user arriving from WeChat authorisation, whose profile JSON comes in the
 * "json" extra. The register button checks the agreement box, phone and password, then asks the
 * server to verify the SMS code. After it passes, bindAccount posts the account together with the
 * WeChat profile. On success the returned data is stored in the "loginsp" preferences, the user
 * session is loaded and HomeTabActivity opens. The login button passes the same profile JSON to
 * Login_WeiXin_Band instead. getCode requests the SMS code and starts the shared 120-second
 * countdown on the code button.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册_微信_绑定
 */
public class Register_WeiXin_Bind extends BaseActivity {
    @ViewInject(R.id.bt_register_band)
    Button bindRegisterButton;
    @ViewInject(R.id.bt_login_band)
    Button bindLoginButton;
    @ViewInject(R.id.et_register_mobile)
    EditText phoneInput;
    @ViewInject(R.id.et_code)
    EditText codeInput;
    @ViewInject(R.id.et_password)
    EditText passwordInput;
    @ViewInject(R.id.register_wx_checkbox)
    CheckBox agreeCheckBox;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.bt_get_code)
    Button getCodeButton;
    /**
     * Trimmed number captured by getCode when a code is requested.
     */
    private String phoneText;
    private String lastText;
    private IWXAPI wxApi;
    /**
     * Raw WeChat profile text from the launching intent. It is kept as a string so it can be
     * forwarded unchanged to Login_WeiXin_Band.
     */
    private String jsonData = null;
    /**
     * Parsed form of jsonData; bindAccount copies the profile fields from it.
     */
    private JSONObject wxUserInfo = null;
    /**
     * 120 seconds with one-second ticks. getCode starts it after a confirmed send, and onDestroy
     * cancels it.
     */
    CodeCountDown codeTimer = new CodeCountDown(120000, 1000);
    /**
     * Maps message codes 1, 3, 4, 5 and 6 to toasts or logs; any other code is ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "验证码已发送，请耐心等待",Toast.LENGTH_SHORT);

                    break;
                case 3:
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "输入验证码错误，请重新输入!", Toast.LENGTH_SHORT);
                    break;
                case 4:
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "网络异常", Toast.LENGTH_SHORT);
                    break;
                case 5:
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "获取验证码失败", Toast.LENGTH_SHORT);
                    break;
                case 6:
                    LogUtils.d("授权异常");
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "授权异常",Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_weixin_bind);
        ViewUtils.inject(this);
        initTitle();
        initBackButton();
        // The profile JSON is expected under the "json" extra.
        jsonData = getIntent().getStringExtra("json");
        try {
            wxUserInfo = new JSONObject(jsonData);
        } catch (JSONException e) {
            // If the extra is not valid JSON, the exception is only printed and wxUserInfo stays
            // null.
            e.printStackTrace();
        }
        // Validates the form, then verifies the SMS code; bindAccount is called only after the
        // server confirms the code.
        bindRegisterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断用户协议
                if (!agreeCheckBox.isChecked()) {
                    // Checks run in order: agreement box, phone number, password rule. The first
                    // failure shows a toast and stops.
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "请勾选协议",Toast.LENGTH_SHORT);
                    return;
                } else if (!BankCardUtils.isPhoneNumber(phoneInput.getText().toString())) {
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "请输入正确的手机号码",Toast.LENGTH_SHORT);
                    return;
                } else if (!BankCardUtils.isValidPassword(passwordInput.getText().toString())) {
                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "密码应为8-16位字母或数字",Toast.LENGTH_SHORT);
                    return;
                }
                // This dialog is dismissed by either verify callback before bindAccount shows its
                // own.
                LoadDialog.showLoading(Register_WeiXin_Bind.this,"验证开始");
                //验证验证码是否正确
                try {
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("mobile", phoneInput.getText().toString());
                    jsonObj.put("type", "1");
                    // Only the code is trimmed; the mobile is sent as typed.
                    jsonObj.put("verificationCode", codeInput.getText().toString().trim());
                    LogUtils.e("验证开始");

                    RequestUtils.postWithParams(Register_WeiXin_Bind.this, ApiUrls
                            .getVerTypeCodeUrl(), jsonObj, new RequestUtils.JsonResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                            super.onSuccess(i, headers, jsonObject);
                            // Dismissed first because bindAccount opens a new loading dialog for
                            // the bind request.
                            LoadDialog.dismissLoading();
                            try {
                                // Prefixing "" makes a numeric 1 and a string "1" compare equal.
                                String status = "" + jsonObject.get("status");
                                if ("1".equals(status)) {
                                    LogUtils.e("验证码验证通过");
                                    ToastUtils.showToastText(Register_WeiXin_Bind.this, "验证码验证通过", Toast.LENGTH_SHORT);
                                    bindAccount();
                                } else {
                                    LogUtils.e("" + jsonObject.get("status"));
                                    LogUtils.e("验证码验证失败");
                                    // getString throws when "message" is absent; the exception is
                                    // caught and printed, and no toast appears.
                                    ToastUtils.showToastText(Register_WeiXin_Bind.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                            super.onFailure(i, headers, s, throwable);
                            LoadDialog.dismissLoading();
                            // A transport failure ends the flow; nothing is bound.
                            ToastUtils.showToastText(Register_WeiXin_Bind.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // Switches to binding an existing account, reusing the same WeChat profile.
        bindLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(),
                        Login_WeiXin_Band.class);
                // Forwards the raw JSON text rather than the parsed object, so the next screen
                // parses it itself.
                intent.putExtra("json", jsonData);
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks do not touch the button after the activity is
        // destroyed.
        codeTimer.cancel();
    }

    private void initBackButton() {

    }

    @Override
    public void onShareClick() {
        // Implements the BaseActivity share hook: it shares the app and closes the popup.
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    /**
     * 隐私协议
     */
    public void protocol(View v) {
        // WebViewActivity reads the address to show from the "url" extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.PRIVACY_URL);
        startActivity(intent);
    }

    /**
     * 服务条款
     */
    public void terms(View v) {
        // Same extra as protocol, pointing at the service terms page.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.DUTY_URL);
        startActivity(intent);
    }

    private void initTitle() {
        titleView.setText("微信注册绑定");
    }

    /**
     * Builds the bind request: the account fields at the top level and the WeChat profile nested
     * under "json". It posts this to the WeChat registration URL, and on status "1" stores the
     * login data and moves to the home screen.
     */
    private void bindAccount() {
        Gson gson = new Gson();
        JSONObject obj = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            // Uses "account" and "code" as key names here, where the verify request used "mobile"
            // and "verificationCode".
            obj.put("account", phoneInput.getText().toString());
            obj.put("pass", passwordInput.getText().toString().trim());
            // Always sends an empty invite number; this screen has no invite field.
            obj.put("inviteNum","");
            obj.put("code", codeInput.getText().toString().trim());

            // JSONObject.get throws when a key is missing. The remaining fields are then skipped,
            // and the request below is still sent with whatever was filled in.
            json.put("openid", wxUserInfo.get("openid"));
            json.put("nickname", wxUserInfo.get("nickname"));
            json.put("sex", wxUserInfo.get("sex"));
            json.put("language", wxUserInfo.get("language"));
            json.put("city", wxUserInfo.get("city"));
            json.put("province", wxUserInfo.get("province"));
            json.put("country", wxUserInfo.get("country"));
            json.put("headimgurl", wxUserInfo.get("headimgurl"));
            json.put("unionid", wxUserInfo.get("unionid"));
            // The nine profile fields go under the "json" key as a nested object.
            obj.put("json", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Dismissed in either callback of the bind request.
        LoadDialog.showLoading(this, "绑定注册");
        RequestUtils.postWithParams(this, ApiUrls.getRegWxWebUrl(), obj, new RequestUtils.JsonResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                LoadDialog.dismissLoading();
                LogUtils.d("ssss");
                try {
                    LogUtils.d("" + response.get("status"));

                    // Prefixing "" makes a numeric 1 and a string "1" compare equal.
                    String status = "" + response.get("status");
                    if ("1".equals(status)) {
                        LogUtils.d("开始登录");
                        JSONObject obj = new JSONObject();

                        obj.put("account", phoneInput.getText().toString());
                        obj.put("pass", passwordInput.getText().toString().trim());
                        // getJSONObject throws if "data" is missing; the exception is caught, so
                        // nothing is saved and no navigation happens.
                        JSONObject jsonObject = response.getJSONObject("data");
                        //保存jsondata
                        SharedPrefs shared = new SharedPrefs(Register_WeiXin_Bind.this, "loginsp");
                        shared.putBoolean("login", true);
                        // The user data is stored encrypted under "jsonData".
                        shared.putEncryptedString("jsonData", jsonObject.toString());
                        // Called after the preferences are written, so the session loads once the
                        // new data is in place.
                        UserSession.getInstance().loadUserInfo(Register_WeiXin_Bind.this);
                        Intent intent = new Intent(Register_WeiXin_Bind.this, HomeTabActivity.class);
                        startActivity(intent);
                        // finish removes this screen so Back from the home screen does not return
                        // here.
                        finish();
                        LogUtils.d("绑定成功");
                        ToastUtils.showToastText(Register_WeiXin_Bind.this, "绑定成功", Toast.LENGTH_SHORT);
                    } else {
                        LogUtils.d("绑定失败");
                        // getString throws when "message" is absent, leaving only a printed stack
                        // trace.
                        ToastUtils.showToastText(Register_WeiXin_Bind.this, response.getString("message"), Toast.LENGTH_SHORT);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                LoadDialog.dismissLoading();
                LogUtils.e("failed");
                // Unlike the other failure handlers here, a bind failure shows the
                // registration-failure resource with an icon.
                ToastUtils.showToastIcon(Register_WeiXin_Bind.this, R.string.registered_failure, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Requests an SMS code for the trimmed number. It shows no loading dialog and starts the
     * countdown only on status "1".
     */
    public void getCode(View view) {
        phoneText = phoneInput.getText().toString().trim();
        if (BankCardUtils.isPhoneNumber(phoneText)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mobile", phoneText);
                jsonObject.put("type", 1);
                String query = ApiUrls.getTypeCodeUrl() + "?para=" + URLEncoder.encode(jsonObject.toString());

                // Passes a plain JsonHttpResponseHandler rather than
                // RequestUtils.JsonResponseHandler.
                RequestUtils.postWithParams(this, ApiUrls.getTypeCodeUrl(), jsonObject, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                        super.onSuccess(i, headers, jsonObject);
                        try {
                            String status = jsonObject.getString("status");
                            if ("1".equals(status)) {
                                // Only a confirmed send locks the button; a rejected request can
                                // be retried at once.
                                codeTimer.start();
                                LogUtils.d("成功");
                                ToastUtils.showToastText(Register_WeiXin_Bind.this, "验证码已发送，请耐心等待",Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.showToastText(Register_WeiXin_Bind.this, jsonObject.getString("message"), Toast.LENGTH_SHORT);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        // Transport failures leave the button clickable and show the
                        // network-failure string.
                        ToastUtils.showToastText(Register_WeiXin_Bind.this, getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e("input number is not a phone number.");
            ToastUtils.showToastText(this, "您输入的数据不是手机号，请重新输入",Toast.LENGTH_SHORT);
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
            // Restores the button after 120 seconds so a new code can be requested.
            getCodeButton.setText("重新获取");
            getCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setClickable(false);
            // Integer division truncates: 119,999 ms remaining shows as 119 seconds.
            getCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }
    }
}
