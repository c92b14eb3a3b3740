/*
 * A plain stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), a sharing service that no
 * registry serves. show() hands the title, text and link to Android's own share chooser.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

	/** The one platform of the stand-in: the system chooser. */
	private static final String PLATFORM_NAME = "SystemShare";

	private final Platform.ShareParams params = new Platform.ShareParams();
	private ShareContentCustomizeCallback customizeCallback;

	public void disableSSOWhenAuthorize() {
	}

	public void setDialogMode() {
	}

	public void setTitle(String title) {
		params.setTitle(title);
	}

	public void setText(String text) {
		params.setText(text);
	}

	public void setImageUrl(String imageUrl) {
		params.setImageUrl(imageUrl);
	}

	public void setUrl(String url) {
		params.setUrl(url);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/** Starts the chooser with ACTION_SEND: subject the title, text the text, a space and the link. */
	public void show(Context context) {
		// The callback runs once, before any choice is made, for one made-up platform; ShareSDK
		// calls it for the platform the user picks.
		if (customizeCallback != null) {
			customizeCallback.onShare(new Platform(PLATFORM_NAME), params);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, params.getText() + " " + params.getUrl());
		Intent chooser = Intent.createChooser(send, "分享");
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
