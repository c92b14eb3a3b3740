/*
 * A plain stand-in for the old WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi): what
 * the app's wxapi.WXEntryActivity implements to receive WeChat's answers.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
