/*
 * A plain stand-in for the old WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), a sign-in service
 * that no registry serves. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * WeChat's also has registerApp and isWXAppInstalled.
 */
public interface IWXAPI {

	boolean sendReq(BaseReq req);

	/** Hands the answer that the intent carries to the handler; false when it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
