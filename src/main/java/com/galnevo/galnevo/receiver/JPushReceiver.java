/*
 * Handles JPush broadcasts by their action. Registration ids and notification arrivals are only
 * logged. A custom message is parsed into a JPushContent and saved through LocalDbManager. Tapping
 * a notification opens the PushMsg screen. Any other action does nothing after the first log line.
 */
package com.galnevo.galnevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.galnevo.galnevo.activity.PushMsg;
import com.galnevo.galnevo.bean.JPushContent;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPUSH";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
		LogUtils.d("1[MyReceiver] onReceive - 收到的数据为"
                + bundle.getString(JPushInterface.EXTRA_ALERT));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtils.d("2[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtils.d("3[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            Gson gson = new Gson();
            try {
                JSONArray jsonarr;
                JSONObject jsonobj;
                // 消息可能是数组，只取第一条
                if (bundle.getString(JPushInterface.EXTRA_MESSAGE).startsWith("[") && bundle.getString(JPushInterface.EXTRA_MESSAGE).endsWith("]")) {
                    jsonarr = new JSONArray(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                    jsonobj = jsonarr.getJSONObject(0);
                } else {
                    jsonobj = new JSONObject(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                }
                // The chosen object is turned back into text so that Gson can map it onto the
                // JPushContent fields.
                JPushContent rs = gson.fromJson(jsonobj.toString(), JPushContent.class);
                // localread is forced to 0 before saving, whatever value the payload carried.
                rs.localread = 0;
                LogUtils.d(rs.title);
                LocalDbManager.getInstance(context).saveMessage(rs);

            } catch (Exception e) {
                // Any parse or save failure only prints the stack trace, and the message is
                // dropped.
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            LogUtils.d("4[MyReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtils.d("5[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtils.d("6[MyReceiver] 用户点击打开了通知");
            Intent mintent = new Intent(context, PushMsg.class);

            // A receiver's Context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
            // to start an activity from such a context.
            mintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mintent);

        }
    }
    
    // 把所有的 intent extra 數據拼成字符串
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
			// Bundle.getString returns null for a key that holds another type. So the int
			// notification id and the boolean connection flag are read with their own getters.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
