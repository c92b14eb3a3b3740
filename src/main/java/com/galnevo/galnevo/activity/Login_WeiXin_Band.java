/*
 * Binds a third-party login profile to a phone-number account. The profile arrives as a JSON
 * string in the intent extra "json". Tapping the bind button checks, in order, the agreement
 * checkbox, the phone number and the password, and shows a toast for the first check that fails.
 * If all pass, bindAccount posts the account, the password and selected profile fields. On status
 * "1" it stores the returned "data" in the "loginsp" preferences, reloads the user session and
 * opens HomeTabActivity. Otherwise it shows the server's message, or the network-failure text when
 * the request fails.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登陆绑定帐号页面
 */
public class Login_WeiXin_Band extends BaseActivity {
    /**
     * Raw profile JSON from the launching intent. onCreate parses it once into wxUserInfo, and
     * bindAccount reads its fields from there.
     */
    private String bindJson;//绑定账号时调用的json
    private JSONObject wxUserInfo;

    /**
     * These view fields stay null until ViewUtils.inject runs in onCreate.
     */
    @ViewInject(R.id.et_login_wx_mobile)
    EditText mobileInput;
    @ViewInject(R.id.et_login_wx_password)
    EditText passwordInput;
    @ViewInject(R.id.bt_login_band_)
    Button loginButton;

    @ViewInject(R.id.login_wx_checkbox)
    CheckBox agreeCheckBox;
    @ViewInject(R.id.tv_title)
    TextView titleText;

    @Override
    public void onShareClick() {
        // Opens the app share flow, then dismisses the popup through AnalyticsUtils.
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_weixin_bind);
        // Injection must come after setContentView, so the annotated ids resolve, and before
        // loginButton is dereferenced below.
        ViewUtils.inject(this);
        bindJson = this.getIntent().getStringExtra("json");
        try {
            // If parsing throws, the exception is only printed and wxUserInfo keeps its previous
            // value.
            wxUserInfo = new JSONObject(bindJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initTitle();
        initBackButton();
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first failing condition shows a toast, and
                // bindAccount runs only when all three pass.
                if (!agreeCheckBox.isChecked()) {
                    //未勾选协议
                    ToastUtils.showToastText(Login_WeiXin_Band.this, "请勾选协议", Toast.LENGTH_SHORT);
                } else if (!BankCardUtils.isPhoneNumber(mobileInput.getText().toString())) {
                    //手机号错误
                    ToastUtils.showToastText(Login_WeiXin_Band.this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
                } else if (!BankCardUtils.isValidPassword(passwordInput.getText().toString())) {
                    //密码错误
                    ToastUtils.showToastText(Login_WeiXin_Band.this, "密码应为8-16位字母或数字", Toast.LENGTH_SHORT);
                } else {
                    bindAccount();
                }
            }
        });

    }

    private void initBackButton() {
    }

    /**
     * 注册打开协议
     *
     * @param view
     */
    public void protocol(View view) {
        // protocol and terms differ only in the URL they pass to WebViewActivity through the "url"
        // extra.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.PRIVACY_URL);
        startActivity(intent);
    }

    /**
     * 服务条款跳转
     *
     * @param view
     */
    public void terms(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", ApiUrls.DUTY_URL);
        startActivity(intent);
    }

    private void initTitle() {
        titleText.setText("微信登录绑定");
    }

    /**
     * @function 绑定账号
     */
    private void bindAccount() {
        Gson gson = new Gson();
        JSONObject object = new JSONObject();
        JSONObject userJson = new JSONObject();

        // JSONObject.get throws when a key is absent. The catch then skips every later put,
        // including attaching "json", and the request below is still sent with whatever was filled
        // in.
        try {
            object.put("account", mobileInput.getText().toString());
            // Only the password is trimmed; the account is sent exactly as typed.
            object.put("pass", passwordInput.getText().toString().trim());
            userJson.put("openid", wxUserInfo.get("openid"));
            userJson.put("nickname", wxUserInfo.get("nickname"));
            userJson.put("sex", wxUserInfo.get("sex"));
            userJson.put("language", wxUserInfo.get("language"));
            userJson.put("city", wxUserInfo.get("city"));
            userJson.put("province", wxUserInfo.get("province"));
            userJson.put("country", wxUserInfo.get("country"));
            userJson.put("headimgurl", wxUserInfo.get("headimgurl"));
            userJson.put("unionid", wxUserInfo.get("unionid"));

            object.put("json", userJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every callback path below calls dismissLoading, so the dialog never outlives the
        // request.
        LoadDialog.showLoading(Login_WeiXin_Band.this, "正在绑定账号");
        RequestUtils.postWithParams(Login_WeiXin_Band.this, ApiUrls.getBindWxWebUrl(), object, new RequestUtils.JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.dismissLoading();
                        try {
                            LogUtils.d("status=" + response.get("status"));
                            // Prefixing "" turns the status into a string, so both the number 1
                            // and the string "1" count as success.
                            if ("1".equals("" + response.get("status"))) {
                                LogUtils.d("开始登录");
                                JSONObject loginObject = new JSONObject();

                                loginObject.put("account", mobileInput.getText().toString());
                                loginObject.put("pass", passwordInput.getText().toString().trim());

                                SharedPrefs sp = new SharedPrefs(Login_WeiXin_Band.this, "loginsp");
                                response = response.getJSONObject("data");
                                // The login flag and the encrypted "data" JSON are written before
                                // UserSession.loadUserInfo, which runs on the next lines after
                                // them.
                                sp.putBoolean("login", true);
                                sp.putEncryptedString("jsonData", response.toString());
                                LogUtils.d("登录成功");
                                ToastUtils.showToastText(Login_WeiXin_Band.this, "登录成功", Toast.LENGTH_SHORT);
                                UserSession.getInstance().loadUserInfo(Login_WeiXin_Band.this);

                                Intent intent = new Intent(Login_WeiXin_Band.this, HomeTabActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen, so going back from the home tabs
                                // does not return to binding.
                                Login_WeiXin_Band.this.finish();
                            } else {
                                // optString falls back to "", so a reply without "message" shows
                                // an empty toast.
                                String message = response.optString("message", "");
                                ToastUtils.showToastText(Login_WeiXin_Band.this, message, Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LoadDialog.dismissLoading();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        // The superclass handler runs first, then the dialog is closed and the
                        // failure text is shown.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LogUtils.e("failed");
                        LoadDialog.dismissLoading();
                        ToastUtils.showToastText(Login_WeiXin_Band.this, Login_WeiXin_Band.this.getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                }

        );
    }


}
