/*
 * A plain stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase): the answer
 * that IWXAPI.handleIntent hands to the app's IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	/**
	 * WeChat's ErrCode also has ERR_USER_CANCEL.
	 */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
