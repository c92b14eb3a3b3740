/*
 * A plain stand-in for the old WeChat SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request that
 * IWXAPI.sendReq sends.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; WeChat's has transaction.
 */
public abstract class BaseReq {
}
