/*
 * Lets the user change their nickname. The screen opens with the old name filled in, and save
 * checks the new name and posts it to the user-info update endpoint with the userid and session
 * stored in the "loginsp" preferences. When the server replies with status 1, the new name is
 * written to the locally cached MyInfo and to the encrypted login JSON. The name then goes back to
 * the caller with result code 12 before the screen closes. Any other status shows the server's
 * message, and a failed request shows a network error; in both cases the screen stays open.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ChangeNickName extends BaseActivity {

    @ViewInject(R.id.tv_title)
    TextView titleView;

    private String oldNickName, userId, session;
    private EditText nickNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changenickname);
        ViewUtils.inject(this);

        oldNickName = getIntent().getStringExtra("oldNickName");
        if (oldNickName == null) {
            oldNickName = "";
        }
        LogUtils.d(oldNickName + "");

        userId = getIntent().getStringExtra("userid") + "";
        session = getIntent().getStringExtra("session");

        initViews();
    }

    private void initViews() {
        titleView.setText("修改昵称");

        nickNameEdit = (EditText) findViewById(R.id.newNickName);
        nickNameEdit.setText(oldNickName + "");
        // Puts the cursor after the pre-filled name so the user can keep typing or delete from the
        // end.
        nickNameEdit.setSelection(oldNickName.length());
    }

    @Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    public void save(View view) {
        String strNewName = nickNameEdit.getText().toString().trim();
        if (strNewName == null || "".equals(strNewName)) {
            ToastUtils.showToastText(this, "没有输入名字，请重新填写", Toast.LENGTH_SHORT);
        } else if (!BankCardUtils.isValidNickName(strNewName)) {
            ToastUtils.showToastText(this, "请输入中文，支持字母、数字、“-”、“_”", Toast.LENGTH_SHORT);
        } else {
            byte[] bytes;
            try {
                // The limit is counted in GBK bytes, not characters: a Chinese character takes two
                // bytes and a letter or digit one. So 10 Chinese characters plus 13 letters make
                // 33 bytes and are rejected, while 16 Chinese characters make exactly 32 and pass.
                bytes = strNewName.getBytes("GBK");
                if (bytes.length > 32) {
                    ToastUtils.showToastText(this, "不能输入超过32位字符", Toast.LENGTH_SHORT);
                    return;
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (Resources.NotFoundException e1) {
                e1.printStackTrace();
            }
            LoadDialog.showLoading(this, "提交中");
            final String nickName = nickNameEdit.getText().toString().trim();
            JSONObject json = new JSONObject();
            try {
                // The request uses login fields 1 and 2 from the "loginsp" preferences as userid
                // and session.
                final SharedPrefs prefs = new SharedPrefs(this, "loginsp");
                json.put("userid", prefs.getLoginField(1));
                json.put("session", prefs.getLoginField(2));
                json.put("nickname", nickName);
                RequestUtils.postWithParams(this, ApiUrls.getUpdateUserInfoUrl(), json, new RequestUtils.JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        LoadDialog.dismissLoading();
                        LogUtils.d("更新我的昵称");
                        try {
                            LogUtils.d(response.getInt("status") + "");
                            // Only status 1 counts as success; any other value shows the server's
                            // "message" text instead.
                            if (response.getInt("status") == 1) {
                                ToastUtils.showToastText(ChangeNickName.this, "更新昵称成功", Toast.LENGTH_SHORT);
                                // 更新数据库里的昵称
                                LocalDbManager dbManager = LocalDbManager.getInstance(ChangeNickName.this);
                                // The cached profile is looked up by the stored userid; if there
                                // is no cached row, only the login JSON is updated.
                                MyInfo info = dbManager.getMyInfo(Integer.parseInt(prefs.getLoginField(1)));
                                if (info != null) {
                                    info.setNickname(nickName);
                                    dbManager.saveMyInfo(info);
                                }
                                // 更改内部存储loginsp数据
                                JSONObject loginJson = new JSONObject(prefs.getLoginData(ChangeNickName.this));
                                loginJson.put("nickname", nickName);
                                prefs.putEncryptedString("jsonData", loginJson.toString());
                                // 返回新昵称
                                Intent intent = new Intent();
                                intent.putExtra("newNickName", nickName + "");
                                // The caller reads result code 12 and the "newNickName" extra to
                                // refresh its display.
                                setResult(12, intent);
                                ChangeNickName.this.finish();
                            } else {
                                ToastUtils.showToastText(ChangeNickName.this, response.getString("message"),
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The loading dialog is dismissed here as well, so it closes on both the
                        // success and the failure path.
                        super.onFailure(statusCode, headers, responseString, throwable);
                        LoadDialog.dismissLoading();
                        ToastUtils.showToastText(ChangeNickName.this,
                                getResources().getString(R.string.network_failure), Toast.LENGTH_SHORT);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
