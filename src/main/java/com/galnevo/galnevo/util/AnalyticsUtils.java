/*
 * Keeps at most one popup open app-wide through a static field. showPopup always closes the
 * previous popup before making a new one, and dismissPopup clears the reference.
 */
package com.galnevo.galnevo.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The title bar's "more" popup (首页, 分享): one popup at a time.
 */
public class AnalyticsUtils {

	/**
	 * Static, so it outlives the activity. An open popup keeps its content views, and through them
	 * their activity, reachable until dismissed.
	 */
	private static PopupWindow popupWindow;

	/**
	 * Shows content in a popup below anchor, closing any popup still open. A touch outside or
	 * back closes it.
	 */
	public static void showPopup(View anchor, View content) {
		dismissPopup();
		popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// With a focusable popup, this lets a touch outside close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(anchor);
	}

	/**
	 * Closes the popup if one is open.
	 */
	public static void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			// Cleared so a second dismissPopup call does nothing.
			popupWindow = null;
		}
	}
}
