/*
 * Builds and shows the app's styled dialogs: a titled message dialog from widget_dialog, a bottom
 * list menu from widget_dialog_radio, and full-width wrappers around a caller's view. The public
 * show* overloads only supply defaults (the tips title, empty button labels, cancelable true and a
 * dialog type) and pass them to the private builders. Each builder inflates or takes a view, wires
 * click listeners that dismiss the dialog before calling back, sizes the window from
 * DisplayMetrics and shows it. Screen sizing casts the Context to Activity, so callers must pass
 * an Activity. populateListDialog refills an existing dialog without showing it.
 */
package com.galnevo.galnevo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.galnevo.R;

/**
 * Dialog helper.
 */
public class DialogUtils {
    
    /**
     * CONFIRM leaves the layout's ok view as declared; any other type hides it and shows the
     * divider. Only the two message-only showConfirm overloads pass CONFIRM.
     */
    public static final int DIALOG_TYPE_ALERT = 1;
    public static final int DIALOG_TYPE_CONFIRM = 2;

    /**
     * Callback function for confirm dialog.
     */
    public interface DialogCallback {
        /**
         * Runs 200 ms after the confirm or ok view dismisses the dialog.
         */
        public void confirm();

        /**
         * Runs only from the cancel view; dismissing with the back key does not call it.
         */
        public void onCancel();
    }

    /**
     * Callback function for list dialog.
     */
    public interface ListDialogCallback {
        /**
         * Receives the tapped item's text and its index in items.
         */
        public void confirm(String str, int pos);

        /**
         * Called when the list dialog's ok view is tapped; dismissing by an outside touch does not
         * call it.
         */
        public void onCancel();
    }

    public static Dialog showViewDialog(Context context, View view, int gravity) {
        return buildViewDialog(context, view, gravity);
    }

    public static Dialog showListDialog(Context context, String title, String[] items, ListDialogCallback callback) {
        return buildListDialog(context, title, items, callback);
    }

    /**
     * Uses the tips title, is cancelable, and keeps the ok view through the CONFIRM type.
     */
    public static Dialog showConfirm(Context context, String message, final DialogCallback callback) {
        return showDialog(context, context.getResources().getString(R.string.dialog_tips), message, true, callback, DIALOG_TYPE_CONFIRM);
    }

    public static Dialog showConfirm(Context context, String message, boolean cancelable, final DialogCallback callback) {
        return showDialog(context, context.getResources().getString(R.string.dialog_tips), message, cancelable, callback, DIALOG_TYPE_CONFIRM);
    }

    /**
     * The ALERT type hides the ok view.
     */
    public static Dialog showAlert(Context context, String message, final DialogCallback callback) {
        return showDialog(context, context.getResources().getString(R.string.dialog_tips), message, true, callback, DIALOG_TYPE_ALERT);
    }

    public static Dialog showAlert(Context context, String message, boolean cancelable, final DialogCallback callback) {
        return showDialog(context, context.getResources().getString(R.string.dialog_tips), message, cancelable, callback, DIALOG_TYPE_ALERT);
    }

    /**
     * Custom labels replace the confirm and cancel texts, but the ALERT type still hides the ok
     * view.
     */
    public static Dialog showConfirm(Context context, String message, String button1, String button2, final DialogCallback callback) {
        return buildDialog(context, context.getResources().getString(R.string.dialog_tips), message, button1, button2, true, callback, DIALOG_TYPE_ALERT);
    }

    public static Dialog showConfirm(Context context, String message, String button1, String button2, boolean cancelable, final DialogCallback callback) {
        return buildDialog(context, context.getResources().getString(R.string.dialog_tips), message, button1, button2, cancelable, callback, DIALOG_TYPE_ALERT);
    }

    /**
     * Takes the caller's title instead of the tips resource, also with the ALERT type.
     */
    public static Dialog showConfirm(Context context, String title, String message, final DialogCallback callback) {
        return showDialog(context, title, message, true, callback, DIALOG_TYPE_ALERT);
    }

    public static Dialog showConfirm(Context context, String title, String message, boolean cancelable, final DialogCallback callback) {
        return showDialog(context, title, message, cancelable, callback, DIALOG_TYPE_ALERT);
    }

    public static Dialog showConfirm(Context context, String title, String message, String button1, String button2, boolean cancelable, final DialogCallback callback) {
        return buildDialog(context, title, message, button1, button2, cancelable, callback, DIALOG_TYPE_ALERT);
    }

    /**
     * Show builtin confirm dialog.
     * 
     * @param context
     *            Context
     * @param title
     *            Title
     * @param message
     *            Message
     * @param cancelable
     *            Whether the dialog can be cancelled.
     * @param callback
     *            Callback, called when confirmed or cancelled
     */
    private static Dialog showDialog(Context context, String title, String message, boolean cancelable, DialogCallback callback, int dialogType) {
        // Empty labels keep the layout's own button texts.
        return buildDialog(context, title, message, "", "", cancelable, callback, dialogType);
    }

    /**
     * Build confirm dialog; returns null when it cannot be shown.
     */
    private static Dialog buildDialog(Context context, String title, String message, String button1, String button2, boolean cancelable, final DialogCallback callback, int dialogType) {
        // Returns null instead of a dialog while the Activity is finishing or ApkUtils.isAppActive
        // is false, so callers must check for null. A Context that is not an Activity throws
        // ClassCastException.
        if (((Activity) context).isFinishing() || !ApkUtils.isAppActive(context)) {
            return null;
        }
        final Dialog alertDialog = new Dialog(context, R.style.DialogStyle);
        // Outside touches never cancel this dialog. The cancelable argument is applied only at the
        // end, and it controls just the back key.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);

        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_dialog, null);
        alertDialog.setContentView(contentView);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.title);
        tvTitle.setText(title);

        TextView tvMessage = (TextView) contentView.findViewById(R.id.message);
        tvMessage.setText(message);
        if (dialogType != DIALOG_TYPE_CONFIRM) {
            contentView.findViewById(R.id.ok).setVisibility(View.GONE);
            contentView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        TextView tvCancel = (TextView) contentView.findViewById(R.id.cancel);
        if (!TextUtils.isEmpty(button2)) {
            tvCancel.setText(button2);
        }
        // Dismisses first, then posts onCancel 200 ms later on a Handler for the current thread's
        // Looper, so the callback runs after the dialog has closed. A null callback is skipped.
        tvCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCancel();
                    }
                }, 200);
            }
        });

        TextView tvConfirm = (TextView) contentView.findViewById(R.id.confirm);
        if (!TextUtils.isEmpty(button1)) {
            tvConfirm.setText(button1);
        }
        tvConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null)
                            callback.confirm();
                    }
                }, 200);

            }
        });

        // The ok view also calls confirm, so a callback cannot tell it apart from the confirm
        // view.
        contentView.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null)
                            callback.confirm();
                    }
                }, 200);
            }
        });

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 80% of the screen height in landscape and of the screen width in portrait.
        // Integer division comes first, so 1,085 px gives 108 * 8 = 864.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = getScreenHeight(context) / 10 * 8;
        } else {
            params.width = getScreenWidth(context) / 10 * 8;
        }
        window.setAttributes(params);
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Build list dialog.
     */
    private static Dialog buildListDialog(Context context, String title, final String[] items, final ListDialogCallback callback) {
        // The back key or an outside touch cancels this dialog, and neither calls onCancel.
        final Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        View view = LayoutInflater.from(context).inflate(R.layout.widget_dialog_radio, null);
        dialog.setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        tvTitle.setText(title);

        LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.dialogLayout);
        // Removes whatever the layout placed in the container, then adds one TextView per item.
        linearlayout.removeAllViews();

        int length = items.length;
        for (int i = 0; i < items.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 1;
            final TextView menuItem = new TextView(context);
            menuItem.setLayoutParams(lp);
            menuItem.setTextSize(18);
            menuItem.setText(items[i]);
            menuItem.setTextColor(Color.parseColor("#04ABFF"));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding10);
            menuItem.setPadding(padding, padding, padding, padding);
            menuItem.setSingleLine(true);
            menuItem.setGravity(Gravity.CENTER);
            // Captured as final so each listener reports its own index.
            final int itemIndex = i;
            // Position picks the background: top for the first item, bottom for the last, center
            // for the rest. A single item gets the top background because index 0 is checked
            // first.
            if (i == 0) {
                menuItem.setBackgroundResource(R.drawable.dialog_menu_top_selector);
            } else if (i == length - 1) {
                menuItem.setBackgroundResource(R.drawable.dialog_menu_bottom2_selector);
            } else {
                menuItem.setBackgroundResource(R.drawable.dialog_menu_center_selector);
            }
            menuItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike buildDialog, this calls back right after dismissal, with no delay.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.confirm(menuItem.getText().toString(), itemIndex);
                    }
                }
            });
            linearlayout.addView(menuItem);
            // A 1-pixel gray divider goes between items, with none after the last.
            if (i != length - 1) {
                TextView divider = new TextView(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(lp2);
                divider.setBackgroundResource(R.color.Gray);
                linearlayout.addView(divider);
            }
        }
        // The ok view acts as the cancel action.
        view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Uses the full screen width, pinned to the bottom with the dialogAnim animation.
        params.width = getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnim);
        window.setAttributes(params);
        dialog.show();
        return dialog;

    }

    /**
     * Build dialog with custom view.
     */
    private static Dialog buildViewDialog(Context context, View view, int gravity) {
        // Wraps the caller's view at full width with the given gravity. A view that already has a
        // parent cannot be set as the content.
        Dialog dialog = new Dialog(context, R.style.DialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getScreenWidth(context);
        window.setGravity(gravity);
        window.setWindowAnimations(R.style.dialogAnim);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * Fill an existing list dialog with menu items.
     */
    public static void populateListDialog(Context context, final Dialog dialog, final String[] items, final ListDialogCallback callback) {
        // The dialog must already contain R.id.dialogLayout and R.id.ok views, for example from
        // widget_dialog_radio. The callback must not be null, because it is called without a
        // check. This method does not show the dialog.
        LinearLayout linearlayout = (LinearLayout) dialog.findViewById(R.id.dialogLayout);
        linearlayout.removeAllViews();

        int length = items.length;
        for (int i = 0; i < items.length; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = 1;
            final TextView menuItem = new TextView(context);
            menuItem.setLayoutParams(lp);
            menuItem.setTextSize(18);
            menuItem.setText(items[i]);
            menuItem.setTextColor(context.getResources().getColor(R.color.dialogTxtColor));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.padding10);
            menuItem.setPadding(padding, padding, padding, padding);
            menuItem.setSingleLine(true);
            menuItem.setGravity(Gravity.CENTER);
            final int itemIndex = i;
            // There is no top background here: every item but the last is center, and a single
            // item gets the bottom background.
            if (i != length - 1) {
                menuItem.setBackgroundResource(R.drawable.dialog_menu_center_selector);
            } else {
                menuItem.setBackgroundResource(R.drawable.dialog_menu_bottom2_selector);
            }
            menuItem.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.confirm(menuItem.getText().toString(), itemIndex);
                }
            });
            linearlayout.addView(menuItem);
            if (i != length - 1) {
                TextView divider = new TextView(context);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
                divider.setLayoutParams(lp2);
                divider.setBackgroundResource(android.R.color.darker_gray);
                linearlayout.addView(divider);
            }
        }
        dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getScreenWidth(context);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialogAnim);
        window.setAttributes(params);
    }

    /**
     * Show comment dialog.
     */
    public static Dialog showCommentDialog(Context context, View view, int gravity) {
        // Same as buildViewDialog, but with the CommentDialogStyle theme.
        Dialog dialog = new Dialog(context, R.style.CommentDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getScreenWidth(context);
        window.setGravity(gravity);
        window.setWindowAnimations(R.style.dialogAnim);
        window.setAttributes(params);
        dialog.show();
        return dialog;
    }

    /**
     * Get screen width.
     */
    public static int getScreenWidth(Context context) {
        // Returns the pixel size in the current orientation, read through the Activity's window
        // manager.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Get screen height.
     */
    public static int getScreenHeight(Context context) {
        // buildDialog uses this for the dialog width in landscape.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
}
