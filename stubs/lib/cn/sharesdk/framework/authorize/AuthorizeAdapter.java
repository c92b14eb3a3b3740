/*
 * A plain stand-in for ShareSDK's AuthorizeAdapter (cn.sharesdk.framework.authorize), the hook of
 * its authorization page. The stand-in shows no such page, so these do nothing.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	/**
	 * Empty here; ShareSDK's own version hides its logo.
	 */
	public void hideShareSDKLogo() {
	}
}
