/*
 * Feedback screen: commit takes a View as a click handler does, refuses an empty message, and
 * otherwise posts the text with the stored user id and session to the feedback endpoint. The
 * server's status then picks the toast, and the screen closes once a status has been read.
 */
package com.galnevo.galnevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Leave_Message extends BaseActivity {
	
	/**
	 * Filled by ViewUtils.inject; con is looked up by hand instead.
	 */
	@ViewInject(R.id.tv_title)TextView titleView;
	
	private EditText con;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leave_message);
		// Injection must follow setContentView, so that titleView exists before initTitle
		// sets its text.
		ViewUtils.inject(this);
		con=(EditText)findViewById(R.id.content);
		initMoreButton();
        initTitle();
	}

	
	private void initTitle() {
		
		titleView.setText("留言");
	
	}
	private void initMoreButton() {
	}
	
	public void commit(View view){
		String content=con.getText().toString().trim();
		
		// Content is trimmed first, so a message of only spaces counts as empty and no request is
		// sent.
		if(content==null||content.equals("")){
			ToastUtils.showToastText(getApplicationContext(), "请输入留言", Toast.LENGTH_SHORT);
		}else{
			// The loading dialog is dismissed in both callbacks.
			LoadDialog.showLoading(Leave_Message.this, "正在提交");
			JSONObject params=new JSONObject();
			SharedPrefs sp=new SharedPrefs(this,"loginsp");
			try {
				// Concatenating with "" sends the text null for a field that isn't stored.
				params.put("userid", sp.getLoginField(1)+"");
				params.put("session", sp.getLoginField(2)+"");
				params.put("content", content);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			RequestUtils.postWithParams(this, ApiUrls.getCreateFeedBackUrl(), params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					LoadDialog.dismissLoading();
					try {
						// getInt throws when status is missing; the catch then leaves the screen
						// open with no toast.
						int status=response.getInt("status");
						if(status==1){
							ToastUtils.showToastText(Leave_Message.this, "提交成功", Toast.LENGTH_SHORT);
						}else{
							String message=response.getString("message");
							ToastUtils.showToastText(Leave_Message.this, message, Toast.LENGTH_SHORT);
						}
						
						// Runs for both status outcomes, so a server rejection also closes the
						// screen after its message is shown.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					
					LogUtils.e("网络不通");
					// On failure the screen stays open with the typed message, so the user can
					// retry.
					LoadDialog.dismissLoading();
					
					ToastUtils.showToastText(Leave_Message.this, getResources().getString(
		    				R.string.network_failure), Toast.LENGTH_SHORT);
		
				}
			});
		}
	
	}
	

	

}
