/*
 * Lets the user switch the app between two server environments from a list dialog. The choice is
 * stored through AApplication.setTestEnv, after which ApiClient.resetBaseUrl is called. The stored
 * login is then cleared and the user session is logged out. When the screen opens, the label shows
 * the environment read back from AApplication.isTestEnv.
 */
package com.galnevo.galnevo.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.DialogUtils;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.UserSession;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class My_SwitchingEnvironment extends BaseActivity {
    @ViewInject(R.id.iv_leave_message)
    RelativeLayout leaveMessageLayout;

    @ViewInject(R.id.invest_back)
    TextView backText;
    @ViewInject(R.id.tv_title)
    TextView titleText;

    @ViewInject(R.id.iv_version)
    RelativeLayout versionLayout;
    @ViewInject(R.id.current_environment)
    TextView currentEnvText;

    int selectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_switching_environment);
        ViewUtils.inject(this);
        initTitle();

        // current environment
        versionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Item order matters: position 0 stores the test flag as true and position 1 as
                // false. The text of the tapped item becomes the label.
                final String[] items = {"测试环境","生产环境"};
                DialogUtils.showListDialog(
                        My_SwitchingEnvironment.this,
                        getResources().getString(R.string.please_choose_card),
                        items,
                        new DialogUtils.ListDialogCallback() {
                            @Override
                            public void confirm(String content, int position) {

                                if( position == 0 ) {
                                    AApplication.getInstance().setTestEnv(true);
                                    currentEnvText.setText(content);
                                    // Runs only after the new flag has been committed by
                                    // setTestEnv.
                                    ApiClient.resetBaseUrl();
                                } else if( position == 1 ){
                                    AApplication.getInstance().setTestEnv(false);
                                    currentEnvText.setText(content);
                                    ApiClient.resetBaseUrl();
                                }

                                // The login is cleared and the session logged out for any
                                // confirmed position, including the environment that is already
                                // active.
                                SharedPrefs loginPrefs = new SharedPrefs(My_SwitchingEnvironment.this, "loginsp");
                                loginPrefs.clear();
                                UserSession.getInstance().logout(My_SwitchingEnvironment.this);
                            }
                            @Override
                            public void onCancel() {
                            }
                        }
                );
            }
        });

        // With no stored choice, isTestEnv defaults to true, so a fresh install shows the first
        // item's label.
        if( AApplication.getInstance().isTestEnv() ){
            currentEnvText.setText("测试环境");
        } else {
            currentEnvText.setText("生产环境");
        }

    }

    private void initTitle(){
        titleText.setText("环境切换");
        backText.setText("返回");
    }

}
