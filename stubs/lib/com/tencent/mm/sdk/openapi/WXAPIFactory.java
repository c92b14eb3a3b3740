/*
 * A plain stand-in for the old WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), a sign-in
 * service that no registry serves. In place of WeChat, sendReq answers a SendAuth.Req at once as
 * the WeChat user that a test or a run has set in {@link #user}: it starts the app's own
 * <package>.wxapi.WXEntryActivity with a fresh code (kept in {@link #codes} with that user's
 * profile, which WeChat's web API stand-in answers from) and the request's state, and
 * handleIntent there turns them into a SendAuth.Resp. With no user set the sign-in is denied.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WXAPIFactory {

	private static final String EXTRA_ERR_CODE = "wx_err_code";
	private static final String EXTRA_CODE = "wx_code";
	private static final String EXTRA_STATE = "wx_state";

	/** The profile (JSON of WeChat's sns/userinfo) of the user signed in to WeChat, or null. */
	public static String user;
	/** Each code handed out, with the profile of the user it was given for. */
	public static final Map<String, String> codes = new HashMap<>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// appId and checkSignature are ignored here, unlike WeChat's SDK, where appId names the
		// app to WeChat.
		return new Api(context);
	}

	private static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent();
			intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
			String code = user == null ? null : UUID.randomUUID().toString().replace("-", "");
			if (code != null) {
				codes.put(code, user);
			}
			intent.putExtra(EXTRA_ERR_CODE, code == null ? BaseResp.ErrCode.ERR_AUTH_DENIED : BaseResp.ErrCode.ERR_OK);
			intent.putExtra(EXTRA_CODE, code);
			intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			// The answer comes from outside the app, as WeChat's would.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			// Always true here; WeChat's sendReq gives false when the request cannot be sent, such
			// as when WeChat is not installed.
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (!intent.hasExtra(EXTRA_CODE)) {
				return false;
			}
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			handler.onResp(resp);
			return true;
		}
	}
}
