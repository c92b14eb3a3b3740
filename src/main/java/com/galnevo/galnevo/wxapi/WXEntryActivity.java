/*
 * Receives the result of a WeChat sign-in and turns it into a user profile for the bind screen.
 * onCreate and onNewIntent hand the intent to the SDK, which calls onResp; a successful response's
 * code is exchanged through two chained GETs, token then user info, each answered through Answer.
 * Every path ends in finish(): a failed authorisation, an API error, a network failure, or after
 * the bind screen is started.
 */
package com.galnevo.galnevo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.Register_WeiXin_Bind;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 微信回调: WeChat answers Login's SendAuth.Req here. The code is traded for an access token and
 * the token for the user's profile (WeChat's web API), which goes to Register_WeiXin_Bind as
 * extra "json".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	private IWXAPI wxApi;
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wx_activity);
		// The last argument has the SDK check the calling app's signature.
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one, so getIntent matches the one handled.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Any loading dialog still up is closed.
		LoadDialog.dismissLoading();
		// A cancel, a denial or any other code than ERR_OK ends the sign-in here.
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			ToastUtils.showToastText(this, "微信授权失败", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		// WeChat's web API, at the server address of the app's settings
		final String snsUrl = ApiClient.getBaseUrl() + "sns/";
		// The cast holds only for sign-in responses; their code goes in the query with the app's
		// id and credentials.
		client.get(snsUrl + "oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code="
				+ ((SendAuth.Resp) resp).code + "&grant_type=authorization_code", new Answer() {
			@Override
			void onAnswer(JSONObject token) {
				// The second call uses the access_token and openid fields of the first answer.
				client.get(snsUrl + "userinfo?access_token=" + token.optString("access_token") + "&openid="
						+ token.optString("openid"), new Answer() {
					@Override
					void onAnswer(JSONObject profile) {
						Intent intent = new Intent(WXEntryActivity.this, Register_WeiXin_Bind.class);
						// The whole profile goes on as JSON text, for the bind screen to read.
						intent.putExtra("json", profile.toString());
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}

	/** An answer of WeChat's web API; one with an errcode, or none, ends the sign-in. */
	abstract class Answer extends JsonHttpResponseHandler {
		abstract void onAnswer(JSONObject json);

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// An answer carrying errcode counts as an error even though the request itself
			// succeeded.
			if (response.has("errcode")) {
				ToastUtils.showToastText(WXEntryActivity.this, "授权异常", Toast.LENGTH_SHORT);
				finish();
			} else {
				onAnswer(response);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
			// A network error, or an error status with a JSON body, ends the sign-in.
			ToastUtils.showToastText(WXEntryActivity.this, getString(R.string.network_failure), Toast.LENGTH_SHORT);
			finish();
		}
	}
}
