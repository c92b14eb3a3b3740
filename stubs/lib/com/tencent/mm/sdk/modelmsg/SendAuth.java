/*
 * A plain stand-in for the old WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg): the sign-in
 * request and its answer.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	/** code is what the app trades for the user's WeChat profile; state is the request's. */
	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
