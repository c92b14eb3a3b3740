/*
 * Shows the details of one investment earning entirely from Intent extras, with no network
 * request. onCreate injects the views and fills each one from the extras. The integer extra
 * "yieldType" picks the earning label, and when it is 1 it also hides the return-interest row.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MyEarningDetailActivity extends BaseActivity {
    @ViewInject(R.id.tv_interest) TextView interestText;
    @ViewInject(R.id.tv_ea_amount) TextView amountText;
    @ViewInject(R.id.tv_invest_day) TextView investDayText;
    @ViewInject(R.id.tv_apr) TextView yieldRateText;
    @ViewInject(R.id.tv_bank) TextView bankText;
    @ViewInject(R.id.tv_proname) TextView proNameText;
    @ViewInject(R.id.invest_back) TextView backText;
    @ViewInject(R.id.tv_title) TextView titleText;
    @ViewInject(R.id.back_money_date) TextView backDateText;
    @ViewInject(R.id.earning_text) TextView earningTypeText;
    @ViewInject(R.id.tv_prin_in) TextView principalText;
    @ViewInject(R.id.yield_text) TextView yieldText;
    @ViewInject(R.id.llyt_returnInterest) LinearLayout returnInterestLayout;
    @ViewInject(R.id.tv_remark) TextView remarkText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earning_detail);
        ViewUtils.inject(this);
	    // The same Intent is passed to both helpers, so every value shown comes from the extras of
	    // the launching Intent.
	    Intent earningIntent = getIntent();
	    fillViews(earningIntent);
	    parseIntent(earningIntent);
    }
    private void parseIntent(Intent earningIntent) {
	    
    }
    @Override
    public void onShareClick() {
	    ShareUtils.shareAppPlatform(MyEarningDetailActivity.this);
	    AnalyticsUtils.dismissPopup();
    }

    /**
     * Copies each string extra straight into its TextView and also sets the fixed title and back
     * labels; an interest extra of "12.50" appears as "+12.50".
     */
    private void fillViews(Intent earningIntent) {
    	titleText.setText("投资详情");
    	backText.setText("返回");
	    investDayText.setText(earningIntent.getStringExtra("paytime"));
	    proNameText.setText(earningIntent.getStringExtra("proname"));
	    amountText.setText(earningIntent.getStringExtra("backAmount"));
	    interestText.setText("+"+earningIntent.getStringExtra("interest"));
	    yieldRateText.setText(earningIntent.getStringExtra("yield"));
	    bankText.setText(earningIntent.getStringExtra("bank"));
	    principalText.setText(earningIntent.getStringExtra("prin_in"));
	    backDateText.setText(earningIntent.getStringExtra("backMoneyDate"));
	    remarkText.setText(earningIntent.getStringExtra("remark"));
	    // yieldType 1 means the earning is rent rather than interest
	    if (earningIntent.getIntExtra("yieldType", 0) == 1) {
	    	earningTypeText.setText("租金");
	    } else {
	    	earningTypeText.setText("收益");
	    }
	    // The yield label is the same whatever the yieldType.
	    yieldText.setText("年化收益率");
	    // Repeats the yieldType test: rent earnings hide the return-interest row, and otherwise
	    // the row keeps the visibility set by the layout.
	    if (earningIntent.getIntExtra("yieldType", 0) == 1) {
	    	returnInterestLayout.setVisibility(View.GONE);
	    }
    }
}
