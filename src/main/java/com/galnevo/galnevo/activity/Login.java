/*
 * Login screen: the phone number and password are checked locally and then posted to the login
 * URL. The response callback turns each outcome into a Message with code 7, 77 or 777 for
 * messageHandler, which closes the loading dialog and shows the result. On success the login flag
 * and the encrypted user data go into the "loginsp" prefs, user info is reloaded and the screen
 * closes. Other buttons open registration, password reset, a WeChat auth request or close the
 * screen, and a reLogin extra shows a session-expired toast first.
 */
package com.galnevo.galnevo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.LOGIN;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.HintFocusHelper;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {


	   String lastAccount;
	    @ViewInject(R.id.bt_login)Button loginButton;
		@ViewInject(R.id.bt_register)Button registerButton;
		@ViewInject(R.id.tv_weixin_login)TextView weixinLoginView;
		@ViewInject(R.id.et_username)EditText usernameInput;
		@ViewInject(R.id.et_password)EditText passwordInput;
		@ViewInject(R.id.forget_password)TextView forgetPasswordView;
		@ViewInject(R.id.invest_back)TextView backView;
		@ViewInject(R.id.tv_title)TextView titleView;
		@ViewInject(R.id.rel_weixin)RelativeLayout weixinLayout;
		@ViewInject(R.id.tv_weixinlogin) TextView weixinLoginText;
		
		
		
	    /**
	     * Created in onCreate before bindListeners, so the WeChat click handler can use it.
	     */
	    private IWXAPI wxApi;
	    private boolean wxRegistered;
	    private String stateText;
	    private Context context;
	    private String sessionText;
	    private String wechatState;

		private static LOGIN loginData;

	   
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ViewUtils.inject(this);
		
		Intent intent = getIntent();
		boolean reLogin = intent.getBooleanExtra("reLogin", false);
		
		if (reLogin) { // 判断该添加是否需要重新登录标识位
			LogUtils.d("重新登录");
			ToastUtils.showToastText(this, "登录状态已过期，请重新登录", Toast.LENGTH_SHORT);
		}
		initWxApi();
		bindListeners();
		
		initTitle();
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	
    }

	 private void initWxApi() {
	        // 通过WXAPIFactory工厂，获取IWXAPI的实例
	        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	    }

	private void initTitle() {
		titleView.setText("登录");
		backView.setText("返回");

	}
	
	

    private void bindListeners() {
    	usernameInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
        passwordInput.setOnFocusChangeListener(HintFocusHelper.hintFocusListener);
        context=this;
        registerButton.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View v){
        			Intent registerIntent = new Intent(getBaseContext(), Register.class);
        			startActivity(registerIntent);
        			// Login is closed so it isn't left under the registration screen.
        			finish();
            }
        });
        
        loginButton.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View v){
            		// The phone check runs before the password check, and only the first failure
            		// is reported.
            		if(!BankCardUtils.isPhoneNumber(usernameInput.getText().toString())){
            			ToastUtils.showToastText(Login.this, "请输入正确的手机号", Toast.LENGTH_SHORT);	
            		}else if(!BankCardUtils.isValidPassword(passwordInput.getText().toString())){
            			ToastUtils.showToastText(Login.this, "密码应为8-16位字母或数字", Toast.LENGTH_SHORT);	
            		}else{
	                // Shown here and dismissed by messageHandler once the request reports back.
	                LoadDialog.showLoading(Login.this, "正在登录");
			    	doLogin();
            }
            }
        });
        
        weixinLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                LoadDialog.showLoading(Login.this, "正在跳转");
			    SendAuth.Req req = new SendAuth.Req();
		        req.scope = "snsapi_userinfo";
		        req.state = "wechat_sdk_demo_test";
		        // Only the auth request is sent from here; the dialog is closed and the screen
		        // finishes at once, so no reply is handled in this activity.
		        wxApi.sendReq(req);
		        LoadDialog.dismissLoading();
		        finish();
            }
            
		});
         
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Login.this, Revamp_Password.class);
				startActivity(intent);
			}
		});
        
        backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Login.this.finish();
			}
		});
    }

	@Override
	public void onShareClick(){
		ShareUtils.shareAppPlatform(this);
		AnalyticsUtils.dismissPopup();
	};
	
	

	JSONObject loginResult = null;
	String loginToken = null;
	
	private int retryCount = 0;

	/**
	 * Code 7 is success, 77 is a server rejection whose text is carried in obj (defaulting to
	 * "密码错误"), and 777 is a network failure.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
					LoadDialog.dismissLoading();
				UserSession.getInstance().loadUserInfo(Login.this);
					LogUtils.d("返回");
				finish();
				break;
			case 77:
				LoadDialog.dismissLoading();
				String error = "密码错误";
				if (null != msg.obj) {
					error = msg.obj.toString();
				}
				ToastUtils.showToastText(Login.this, error, Toast.LENGTH_SHORT);
				break;
			case 777:
				LoadDialog.dismissLoading();
				ToastUtils.showToastText(Login.this, getResources().getString(
	    				R.string.network_failure), Toast.LENGTH_SHORT);
				break;
			}
		};
	};


	private void doLogin() {
		LogUtils.d("开始登录");
		JSONObject jsonParam = new JSONObject();
		// The password is trimmed but the account is not; the account has already passed isPhoneNumber.
		final String passwordString =  passwordInput.getText().toString().trim();
		final String usernameString=usernameInput.getText().toString();
		if (passwordString == null
				|| passwordString.trim().equals("") || usernameString==null
								|| usernameString.equals("")) {
			ToastUtils.showToastIcon(this, R.string.wrong_password, Toast.LENGTH_SHORT);
		} else {
			try {
				jsonParam.put("pass", passwordString);
				jsonParam.put("account", usernameString);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			RequestUtils.postWithParams(this, ApiUrls.getLoginUrl(), jsonParam,
					new RequestUtils.JsonResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								// Status is compared as text, so a numeric 1 and the string "1"
								// both count as success.
								if ("1".equals(response.get("status") + "")) {
									LogUtils.d("登录成功");
									JSONObject resData = response
											.getJSONObject("data");
									SharedPrefs sp = new SharedPrefs(Login.this, "loginsp");
									// Stored in "loginsp", the same file other screens read for
									// the user id and session.
									sp.putBoolean("login", true);
									sp.putEncryptedString("jsonData", resData.toString());

									Message msg = new Message();
									msg.what = 7;
									messageHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 77;
									msg.obj = response.optString("message",
											"密码错误");
									messageHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Every failure is reported as a network error, whatever the status
							// code.
							Message msg = new Message();
							msg.what = 777;
							messageHandler.sendMessage(msg);
						}

					});
		}

	}
	

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
}
