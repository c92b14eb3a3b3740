/*
 * Builds Android toasts with a custom look: makeToast creates a system text toast and, when a
 * background resource is given, swaps its view for a centered horizontal layout holding an
 * optional icon and white text. The other methods only choose the icon, the toast_bg background
 * and the message (a string or a resource id), and some call show. The latest toast and text view
 * are kept in static fields that every call overwrites.
 */
package com.galnevo.galnevo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;

/**
 * Toast工具类
 */
@SuppressLint("ShowToast")
public class ToastUtils {
    public static final int MODE_SHORT = Toast.LENGTH_SHORT;
    public static final int MODE_LONG  = Toast.LENGTH_LONG;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_ICON = 1;
    /**
     * Overwritten on every makeToast call; the returned toast is this same object.
     */
    private static Toast currentToast;
    private static TextView messageText;
    @SuppressWarnings("deprecation")
	public static Toast makeToast(Context context,int iconResId,int backgroundResId,CharSequence message,int mode){
		currentToast = Toast.makeText(context, message, mode);
	    currentToast.setDuration(mode);
	    currentToast.setText(message);
	    if(backgroundResId>0){
	        LinearLayout layout = new LinearLayout(context);
	        layout.setPadding(20, 20, 20, 20);
	        layout.setOrientation(LinearLayout.HORIZONTAL);
	        layout.setBackgroundResource(backgroundResId);
	        layout.setGravity(Gravity.CENTER);
	        LayoutParams m_params =  new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        layout.setLayoutParams(m_params);
	        if(iconResId>0){
	        	ImageView imageView = new ImageView(context);
		        imageView.setImageResource(iconResId);
		        layout.addView(imageView, m_params);
	        }
	        messageText = new TextView(context);
	        messageText.setText(message);
	        LayoutParams m_textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        m_textParams.setMargins(20, 0, 20, 0);
	        // Size and color are set after the text appearance because applying the appearance
	        // later would override them.
	        messageText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
	        messageText.setTextSize(14);
	        messageText.setTextColor(Color.WHITE);
	        layout.addView(messageText, m_textParams);
	        currentToast.setView(layout);
	        DisplayMetrics dm = context.getResources().getDisplayMetrics();
	        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        wm.getDefaultDisplay().getMetrics(dm);
	        // Only the custom layout is centered; a plain toast keeps the system default position.
	        currentToast.setGravity(Gravity.CENTER, 0, 0);
	    }
	    return currentToast;
	}
	/**
	 * The makeX variants return the toast without showing it, so the caller must call show.
	 */
	public static Toast makeToastWithText(Context context,int iconResId,String message,int mode) throws NotFoundException{
		return	makeToast(context, iconResId, R.drawable.toast_bg, message, mode);
	}
	/**
	 * getString throws NotFoundException if messageResId is not a valid string resource.
	 */
	public static Toast makeToastWithTextRes(Context context,int iconResId,int messageResId,int mode) throws NotFoundException{
		return	makeToast(context, iconResId, R.drawable.toast_bg, context.getResources().getString(messageResId), mode);
	}
	/**
	 * The icon is always toast_icon_right whatever the caller passes; only the message comes from
	 * the resource.
	 */
	public static Toast makeToastWithIcon(Context context,int messageResId,int mode) throws NotFoundException{
		return	makeToast(context, R.drawable.toast_icon_right, R.drawable.toast_bg, context.getResources().getString(messageResId), mode);
	}
	public static Toast makeSuccessToast(Context context,String message,int mode) throws NotFoundException{
		return	makeToast(context, R.drawable.toast_icon_right, R.drawable.toast_bg, message, mode);
	}
	public static void showToast(Context context,int iconResId,String message,int mode) throws NotFoundException{
		makeToast(context, iconResId, R.drawable.toast_bg, message, mode).show();
	}
	public static void showToastTextRes(Context context,int iconResId,int messageResId,int mode) throws NotFoundException{
		makeToast(context, iconResId, R.drawable.toast_bg, context.getResources().getString(messageResId), mode).show();
	}
	/**
	 * Passes icon 0, so only the text is shown.
	 */
	public static void showToastIcon(Context context,int messageResId,int mode) throws NotFoundException{
		makeToast(context,0, R.drawable.toast_bg, context.getResources().getString(messageResId), mode).show();
	}
	/**
	 * AppUpdater uses this one for its status and error messages.
	 */
	public static void showToastText(Context context,String message,int mode) throws NotFoundException{
		makeToast(context,0, R.drawable.toast_bg, message, mode).show();
	}
	public static void showSuccessToast(Context context,int messageResId,int mode) throws NotFoundException{
		makeToast(context, R.drawable.toast_icon_right, R.drawable.toast_bg, context.getResources().getString(messageResId), mode).show();
	}
	public static void showSuccessToastText(Context context,String message,int mode) throws NotFoundException{
		makeToast(context, R.drawable.toast_icon_right, R.drawable.toast_bg, message, mode).show();
	}
	/**
	 * The fail variants use toast_icon_fail; the success variants use toast_icon_right.
	 */
	public static void showFailToastText(Context context,String message,int mode) throws NotFoundException{
		makeToast(context, R.drawable.toast_icon_fail, R.drawable.toast_bg, message, mode).show();
	}
	public static void showFailToast(Context context,int messageResId,int mode) throws NotFoundException{
		makeToast(context, R.drawable.toast_icon_fail, R.drawable.toast_bg, context.getResources().getString(messageResId), mode).show();
	}
}
