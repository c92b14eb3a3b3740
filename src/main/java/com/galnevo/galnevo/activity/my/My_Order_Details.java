/*
 * Shows the details of one order entirely from Intent extras, with no network call. onCreate
 * inflates the layout and injects the annotated views. It then reads the project id and status and
 * wires the clicks before filling the text fields. The project row, the arrow icon and the commit
 * button all open ProjectDetails with the same proId and status extras. The status read first also
 * picks the commit button's label and colour, so the two helpers must run in this order.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DateUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

public class My_Order_Details extends BaseActivity {
    @ViewInject(R.id.project_view)
    RelativeLayout projectLayout;

    @ViewInject(R.id.tv_pronumber)
    TextView proNumberText;

    @ViewInject(R.id.tv_createtime)
    TextView createTimeText;

    @ViewInject(R.id.tv_starttime)
    TextView startTimeText;

    @ViewInject(R.id.tv_number)
    TextView numberText;

    @ViewInject(R.id.tv_amount)
    TextView amountText;

    @ViewInject(R.id.tv_bankname)
    TextView bankNameText;

    @ViewInject(R.id.tv_banknumber)
    TextView bankNumberText;

    @ViewInject(R.id.iv_to_prodetails)
    ImageView proDetailsIcon;

    @ViewInject(R.id.bt_commit)
    Button commitButton;

    @ViewInject(R.id.invest_back)
    TextView backText;

    @ViewInject(R.id.tv_title)
    TextView titleText;

    private int projectId;
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_details);
        // Injection must follow setContentView, because the @ViewInject fields are looked up in
        // the inflated layout and both helpers below dereference them.
        ViewUtils.inject(this);

        //初始化数据
        Intent intent = getIntent();
        readIntentAndBindClicks(intent);
        bindOrderData(intent);
    }

    private void readIntentAndBindClicks(Intent intent) {
        // Missing extras fall back to 1 for both the project id and the status, so a bare Intent
        // still opens ProjectDetails for project 1 with status 1.
        projectId = intent.getIntExtra("projectid", 1);
        status = intent.getIntExtra("status", 1);

        proDetailsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(My_Order_Details.this, ProjectDetails.class);
                i.putExtra("proId", projectId);
                i.putExtra("status", status);
                startActivity(i);
            }
        });

        // Shared by the project row and the commit button, while the icon above builds an
        // identical Intent in its own listener. projectId and status are read at click time from
        // the fields set just above.
        View.OnClickListener projectDetailsListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(My_Order_Details.this, ProjectDetails.class);
                i.putExtra("proId", projectId);
                i.putExtra("status", status);
                startActivity(i);
            }
        };

        projectLayout.setOnClickListener(projectDetailsListener);
        commitButton.setOnClickListener(projectDetailsListener);
    }

    @Override
    public void onShareClick() {
        ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
    }

    private void bindOrderData(Intent intent) {
        titleText.setText("已预约");
        backText.setText("返回");

        // The pattern "#0.00" keeps at least one integer digit and exactly two decimals. For
        // example, an amount extra of 1500 shows as ￥1500.00 and a missing one as ￥0.00.
        DecimalFormat df = new DecimalFormat("#0.00");

        proNumberText.setText(intent.getStringExtra("proNumber"));
        createTimeText.setText(DateUtils.formatChineseDateTime(intent.getStringExtra("createtime")));
        startTimeText.setText(DateUtils.formatDotDate(intent.getStringExtra("starttime")));
        numberText.setText(intent.getStringExtra("number"));
        // The amount must be put as a long, because getLongExtra returns the default 0 for an
        // extra stored under another type.
        amountText.setText("￥" + df.format(intent.getLongExtra("amount", 0)));
        bankNameText.setText(intent.getStringExtra("bankname"));
        bankNumberText.setText(BankCardUtils.formatCardNumber(intent.getStringExtra("banknumber")));
        // Only status 2 gets the orange button, and every other value, including the default 1,
        // gets the grey one. Both labels still lead to ProjectDetails through the shared listener.
        if( status == 2 ){
            commitButton.setText("开始抢购");
            commitButton.setBackgroundColor(getResources().getColor(R.color.color_F79D31));
        } else {
            commitButton.setText("查看预约");
            commitButton.setBackgroundColor(getResources().getColor(R.color.color_444444));
        }
    }
}
