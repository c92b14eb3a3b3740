package com.galnevo.galnevo.util;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnevo.galnevo.R;

/**
 * One shared loading dialog. All state is static, so only one can exist at a time.
 */
public class LoadDialog extends Dialog {
	/**
	 * The progress dialog instance. it maybe null if there is no progress then
	 * you create it when showLoading.
	 */
	private static LoadDialog instance;

	private static Context dialogContext;

	private static boolean cancelable = true;

	/**
	 * The message textview
	 */
	private static TextView messageView;

	/**
	 * Each new dialog replaces the shared messageView, so the static setMessage writes to the
	 * newest one.
	 */
	public LoadDialog(Context context) {
		super(context, R.style.LoadingDialog);
		setContentView(R.layout.dialog_loading);
		messageView = (TextView) findViewById(android.R.id.message);
	}

	/**
	 * show the loading dialog
	 */
	public static LoadDialog showLoading(Context context, int resMessageId) {
		return showLoading(context,
				context.getResources().getString(resMessageId));
	}

	/**
	 * show the loading dialog; a new one is created for another context
	 */
	public static LoadDialog showLoading(Context context, String message) {
		// While cancelling is disallowed, the existing dialog is returned and the new message is
		// not applied.
		if (!cancelable && instance != null) {
			return instance;
		}
		try {
			// A different context rebuilds the dialog, because a dialog stays bound to the context
			// it was made with.
			if (null == instance || dialogContext != context) {
				dismissLoading();
				dialogContext = context;
				instance = new LoadDialog(context);
				instance.setCancelable(cancelable);
			}
			setMessage(message);
			instance.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return instance;
	}

	/**
	 * if there is showing loading dialog, you will dismiss it .
	 */
	public static void dismissLoading() {
		// When cancelable is false this does nothing. Call setCancelAllowed(true) first.
		if (cancelable) {
			if (null != instance && instance.isShowing()) {
				try {
					instance.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Cleared even when not showing, so the next showLoading builds a fresh dialog.
			instance = null;
			dialogContext = null;
			messageView = null;
		}
	}

	public static void setMessage(String message) {
		if (null != messageView) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	public void setMessage(int resMessage) {
		if (null != messageView) {
			messageView.setText(resMessage);
			messageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN skips Dialog's default touch handling for that event.
		if (MotionEvent.ACTION_DOWN == event.getAction()) {
			return false;
		} else
			return super.onTouchEvent(event);
	}

	public static void setCancelAllowed(boolean cancel) {
		// Also applied to a live dialog, so back-key cancelling changes at once.
		cancelable = cancel;
		if (instance != null)
			instance.setCancelable(cancelable);
	}
}
