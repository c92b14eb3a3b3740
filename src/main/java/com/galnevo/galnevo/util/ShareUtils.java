/*
 * Opens the ShareSDK one-key share dialog with preset content. Each static method calls initSDK,
 * builds a fresh OnekeyShare, turns off SSO on authorization, sets the title, text, image and
 * link, then calls show. The promotional methods also register a callback that rewrites the
 * parameters when the chosen platform is named "WechatMoments". That callback makes a web-page
 * share with empty text. The static methods keep no state between calls, so they can run in any
 * order.
 */
package com.galnevo.galnevo.util;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.galnevo.galnevo.api.ApiUrls;

public class ShareUtils {
	Context context;
	public ShareUtils(Context context){
		this.context = context;
	}


	/**
	 * 分享内容、标题和连接
	 * @param context
	 * @param content
	 * @param title
	 * @param url
	 */
	public static void shareLink(Context context, String content, String title, String url){
		// Passes null as linkUrl, so url is both appended to the text and used as the link, with
		// LOGO_URL as the image.
		shareCustomContent(context, content, title, url, null, ApiUrls.LOGO_URL);
	}
	public static void shareCustomContent(final Context context, final String content,final String title, final String urlToShare, final String linkUrl, final String imageUrl) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle(title);

		// 分享文本
		oks.setText(content+urlToShare);

		// 图片的网络路径
		 oks.setImageUrl(imageUrl);

		// 链接：优先使用单独传入的地址
		if(linkUrl!=null){
			// A non-null linkUrl is used as the link; otherwise the link falls back to urlToShare,
			// which is also in the text.
			oks.setUrl(linkUrl);
		}else
			oks.setUrl(urlToShare);

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * The text points to REG_PAGE_URL plus the code. The link, in both the default and the
	 * WechatMoments parameters, uses SHARE_RECOMMEND_URL plus the code. inviteCode is final so
	 * that the callback can read it.
	 */
	public static void shareInvite(Context context, final String inviteCode){
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("邀请好友");

		// 分享文本
		oks.setText("我在示例汇，门槛低、收益高的房地产投资平台，好产品一定要和朋友分享"+ ApiUrls.REG_PAGE_URL+inviteCode);

		// 图片的网络路径
		 oks.setImageUrl(ApiUrls.LOGO_URL);

		// 链接
		oks.setUrl(ApiUrls.SHARE_RECOMMEND_URL+inviteCode);

		// 朋友圈单独定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// The callback runs for the platform the user picks; any platform other than
				// WechatMoments keeps the parameters set above.
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle("我在示例汇，门槛低、收益高的房地产投资平台，好产品一定要和朋友分享");
					paramsToShare.setText("");

					paramsToShare.setImageUrl(ApiUrls.LOGO_URL);
					paramsToShare.setUrl(ApiUrls.SHARE_RECOMMEND_URL+inviteCode);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
			}
		});
		// 启动分享GUI
		oks.show(context);
	}


	/**
	 * Shares BASE_URL with LOGO_URL. For WechatMoments the pitch sentence becomes the title and
	 * the text is cleared.
	 */
	public static void shareAppPlatform(final Context context) {

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("示例汇，大众房地产投资平台");

		// 分享文本
		oks.setText("示例汇，大众房地产投资平台:年化15%＋的收益率，还有红包等你来拿"+ ApiUrls.BASE_URL);

		// 图片的网络路径
		 oks.setImageUrl(ApiUrls.LOGO_URL);

		// 链接
		oks.setUrl(ApiUrls.BASE_URL);

		// 朋友圈单独定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle("示例汇，大众房地产投资平台:年化15%＋的收益率，还有红包等你来拿");
					paramsToShare.setText("");

					paramsToShare.setImageUrl(ApiUrls.LOGO_URL);
					paramsToShare.setUrl(ApiUrls.BASE_URL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
			}
		});

		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * Only this method calls setDialogMode. For WechatMoments the project name, url and icon are
	 * replaced by the generic title, BASE_URL and LOGO_URL.
	 */
	public static void shareProject(final Context context, String projectName,
			String projectUrl, String icon) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("我发现了一个好的投资项目");

		// 分享文本
		oks.setText(projectName + " 高收益产品等你来投资" + projectUrl);

		// 图片的网络路径
		 oks.setImageUrl(icon);

		// 链接
		oks.setDialogMode();
		oks.setUrl(projectUrl);

		// 朋友圈单独定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle("示例汇，大众房地产投资平台:年化15%＋的收益率，还有红包等你来拿");
					paramsToShare.setText("");

					paramsToShare.setImageUrl(ApiUrls.LOGO_URL);
					paramsToShare.setUrl(ApiUrls.BASE_URL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
			}
		});
		// 启动分享GUI
		oks.show(context);
	}

	/**
	 * Same content as shareAppPlatform, except that the WechatMoments title also has BASE_URL
	 * appended.
	 */
	public static void shareFundPlatform(final Context context) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("示例汇，大众房地产投资平台");

		// 分享文本
		oks.setText("示例汇，大众房地产投资平台:年化15%＋的收益率，还有红包等你来拿"+ ApiUrls.BASE_URL);

		// 图片的网络路径
		 oks.setImageUrl(ApiUrls.LOGO_URL);

		// 链接
		oks.setUrl(ApiUrls.BASE_URL);

		// 朋友圈单独定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle("示例汇，大众房地产投资平台:年化15%＋的收益率，还有红包等你来拿"+ ApiUrls.BASE_URL);
					paramsToShare.setText("");

					paramsToShare.setImageUrl(ApiUrls.LOGO_URL);
					paramsToShare.setUrl(ApiUrls.BASE_URL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
			}
		});

		// 启动分享GUI
		oks.show(context);
	}
	/**
	 * Like shareFundPlatform, but the text and the WechatMoments title use the shorter sentence
	 * followed by BASE_URL.
	 */
	public static void shareRateAndBonus(final Context context) {

		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 标题
		oks.setTitle("示例汇，大众房地产投资平台");

		// 分享文本
		oks.setText("年化15%＋的收益率，还有红包等你来拿"+ ApiUrls.BASE_URL);

		// 图片的网络路径
		 oks.setImageUrl(ApiUrls.LOGO_URL);

		// 链接
		oks.setUrl(ApiUrls.BASE_URL);

		// 朋友圈单独定制分享内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				if ("WechatMoments".equals(platform.getName())) {
					paramsToShare.setTitle("年化15%＋的收益率，还有红包等你来拿"+ ApiUrls.BASE_URL);
					paramsToShare.setText("");

					paramsToShare.setImageUrl(ApiUrls.LOGO_URL);
					paramsToShare.setUrl(ApiUrls.BASE_URL);
					paramsToShare.setShareType(Platform.SHARE_WEBPAGE);

				}
			}
		});

		// 启动分享GUI
		oks.show(context);
	}
}
