/*
 * Shows the signed-in user's invite count and recommend code, and lets the user share that code or
 * open the list of invited users. onCreate opens the "loginsp" preferences. Only when a login is
 * stored does it show a loading dialog and post the user id and session to the publicist-info
 * endpoint. On a status 1 answer, the "data" object is parsed with Gson into publicMsg, and the
 * count and code are written into their TextViews. The share button later reads the code back from
 * that TextView, so sharing depends on a successful load.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.MY_PUBLIC_IST_MSG;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.RequestUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ShareUtils;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广管理 the manage of popularize
 */
public class My_Popularize extends BaseActivity {

    @ViewInject(R.id.llyt_inventLinearLayout)
    LinearLayout inventLayout;

    @ViewInject(R.id.invest_back)
    TextView backText;
    @ViewInject(R.id.tv_title)
    TextView titleText;

    @ViewInject(R.id.iv_adv_image)
    ImageView adImage;
    @ViewInject(R.id.tv_recommendCode)
    TextView recommendCodeText;
    @ViewInject(R.id.tv_invite)
    TextView inviteText;
    @ViewInject(R.id.btn_send_invent)
    View sendInventButton ;

    /**
     * Created once in onCreate and read again by the share listener, so the login state is checked
     * anew on each tap.
     */
    private SharedPrefs loginPrefs;
    /**
     * Assigned only on a status 1 answer and read only inside that same branch; it stays null
     * otherwise.
     */
    private MY_PUBLIC_IST_MSG publicMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_popularize);
        ViewUtils.inject(this);
        loginPrefs = new SharedPrefs(My_Popularize.this, "loginsp");

		/* load the user's data*/
        if (loginPrefs.isLoggedIn()) {
            LogUtils.d(loginPrefs.getLoginField(1));
            // The loading dialog is dismissed in the status-1 branch, the other-status branch, on a
            // malformed answer and in onFailure.
            LoadDialog.showLoading(this, "获取数据");
            loadInviteInfo();
        }
        // Listeners and title are set whether or not a login is stored. Without one, no request is
        // made, the code stays empty and the share button does nothing.
        initListeners();
        initTitle();
    }

    /**
     * Posts the user id and session to load the invite count and recommend code.
     */
    private void loadInviteInfo(){
        JSONObject params = new JSONObject();
        try {
            // Login field 1 is sent as the user id and field 2 as the session.
            params.put("userid", loginPrefs.getLoginField(1));
            params.put("session", loginPrefs.getLoginField(2));
            RequestUtils.postWithParams(My_Popularize.this,
                    ApiUrls.getMyPublicistMsgUrl(), params, new RequestUtils.JsonResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] headers, JSONObject response) {
                    try {
                        LogUtils.d(response.getInt("status")+"");
                        // Any status other than 1 is treated as an error, and the server's
                        // "message" is shown in a toast. A response lacking "status", "data" or
                        // "message" throws JSONException, which the catch below handles.
                        if (response.getInt("status") == 1) {
                            JSONObject data_object = response.getJSONObject("data");
                            Gson gson = new Gson();
                            publicMsg = gson.fromJson(data_object.toString(), MY_PUBLIC_IST_MSG.class);
                            LogUtils.d(data_object.toString());

                            LoadDialog.dismissLoading();

                            DecimalFormat df = new DecimalFormat("#0.00");
                            // Appending an empty string turns the int count into text. An int
                            // passed straight to setText would be taken as a string resource id.
                            inviteText.setText(publicMsg.getInvite()+"");

                            recommendCodeText.setText(publicMsg.getRecommendCode());
                        } else {
                            LoadDialog.dismissLoading();
                            ToastUtils.showToastText(My_Popularize.this,
                                    response.getString("message"), Toast.LENGTH_SHORT);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LoadDialog.dismissLoading();
                    }
                }
                @Override
                public void onFailure(int status, Header[] headers, String responseString, Throwable throwable) {
                    // Transport and HTTP errors land here and get the generic network failure
                    // string instead of a server message.
                    super.onFailure(status, headers, responseString, throwable);
                    LoadDialog.dismissLoading();
                    ToastUtils.showToastText(My_Popularize.this,getResources().getString(R.string.network_failure),Toast.LENGTH_SHORT);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void initTitle(){
        titleText.setText("邀请好友");
        backText.setText("我+");
    }

    private void initListeners(){

        sendInventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginPrefs.isLoggedIn()) {
                    // The code is trimmed before the empty check. A blank or whitespace-only code,
                    // for example before the load finishes or after it fails, shows a toast
                    // instead of sharing. The untrimmed text is what gets shared.
                    if( "".equals(recommendCodeText.getText().toString().trim()) ){
                        ToastUtils.showToastText(My_Popularize.this,"邀请码为空", Toast.LENGTH_SHORT);
                    } else {
                        ShareUtils.shareInvite(My_Popularize.this, recommendCodeText.getText().toString());
                    }
                }
            }
        });

        // Opening the invited-users list has no login check, unlike the share button.
        inventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(My_Popularize.this, MyPopularizeListActivity.class);
                startActivity(intent);
            }
        });

    }

}
