/*
 * Customizes ShareSDK's authorization page by hiding its logo once it is created.
 */
package com.galnevo.galnevo.a;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 授权页面，隐藏ShareSDK的标志
 */
public class ShareAuthorizePage extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		hideShareSDKLogo();
	}

}
