/*
 * Shows one investment record taken entirely from the launching intent's extras, with no network
 * or storage access. showDetails fills the project number, time, amount, bank card and a status
 * section chosen by the bankstatus extra. bindClickListeners then lets the arrow icon and the
 * project row open the project page, and the commit button open the intent's url in a web view.
 */
package com.galnevo.galnevo.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.BaseActivity;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DateUtils;
import com.galnevo.galnevo.util.ShareUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;

/**
 * 我的-我的投资-成功记录
 *
 */
public class My_Invest_Details extends BaseActivity{
	
	@ViewInject(R.id.tv_pronumber_success)
    TextView proNumberText;
	@ViewInject(R.id.tv_createtime_success)
    TextView createTimeText;
	@ViewInject(R.id.tv_number_success)
    TextView numberText;
	@ViewInject(R.id.tv_amount_success)
    TextView amountText;
	@ViewInject(R.id.tv_bankname_success)
    TextView bankNameText;
	@ViewInject(R.id.tv_banknumber_success)
    TextView bankNumberText;
	@ViewInject(R.id.iv_to_prodetails_success)
    ImageView toDetailsIcon;
	@ViewInject(R.id.project_view)
    View projectView;
	@ViewInject(R.id.bt_commit_success)
    Button commitButton;
	@ViewInject(R.id.rankings)
    TextView rankingText;
	@ViewInject(R.id.rankings_view)
    View rankingsView;
	@ViewInject(R.id.invest_back)
    TextView backButton;
	@ViewInject(R.id.tv_title)
    TextView titleText;
	@ViewInject(R.id.tv_bank_status)
	TextView bankStatusText;
	@ViewInject(R.id.error_reason)
	TextView errorReasonText;
	@ViewInject(R.id.ranks_text)
	TextView ranksTypeText;
	@ViewInject(R.id.iv_status_image)
	ImageView statusImage;
	
	/**
	 * Read from the projectid extra, defaulting to 1, and sent as proId by both project clicks.
	 */
	private int projectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invest_details);
        LogUtils.d("My_Invest_Success_Details=====>onCreate");
		ViewUtils.inject(this);
		Intent preIntent=getIntent();
		showDetails(preIntent);
		bindClickListeners(preIntent);
	}
	
	

	private void bindClickListeners(final Intent preIntent) {
		projectId=preIntent.getIntExtra("projectid", 1);
		toDetailsIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(My_Invest_Details.this, ProjectDetails.class);
				intent.putExtra("proId", projectId);
				// Both project clicks send the same extras, including status -2, so the icon and
				// the row behave alike.
				intent.putExtra("status", -2);
				startActivity(intent);
			}
		});
		projectView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(My_Invest_Details.this, ProjectDetails.class);
				intent.putExtra("proId", projectId);
				intent.putExtra("status", -2);
				startActivity(intent);
			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(My_Invest_Details.this, WebViewActivity.class);
				// The web page URL is this activity's own url extra, passed on unchanged.
				intent.putExtra("url",getIntent().getStringExtra("url") );
				startActivity(intent);
			}
		});
	}

	@Override
	public void onShareClick() {
		ShareUtils.shareAppPlatform(this);
        AnalyticsUtils.dismissPopup();
	}

	private void showDetails(Intent preIntent) {
		titleText.setText("投资详情");
		backButton.setText("返回");
		// Amounts show two decimals after a fixed prefix character; e.g. an amount extra of 1500
		// shows as 1500.00, and a missing one as 0.00.
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		
		proNumberText.setText(preIntent.getStringExtra("proNumber"));
		createTimeText.setText(DateUtils.formatChineseDateTime(preIntent.getStringExtra("createtime")));
		numberText.setText(preIntent.getStringExtra("number"));
		amountText.setText("\uffe5"+decimalFormat.format(preIntent.getLongExtra("amount",0)));
		bankNameText.setText(preIntent.getStringExtra("bankname"));
		bankNumberText.setText(BankCardUtils.formatCardNumber(preIntent.getStringExtra("banknumber")));
		String ranks=null;
		String bankStatus = preIntent.getStringExtra("bankstatus");
		// bankstatus "0000" gives the success text and shows the commit button, plus the rankings
		// row when a ranking extra exists; "0" gives the processing text; anything else, null
		// included, gives the failure text with the errorReason extra and the failed image.
		if("0000".equals(bankStatus)){
			try {
				ranks=preIntent.getStringExtra("ranking");
			} catch (Exception e) {
			}
			if(ranks!=null){
				rankingsView.setVisibility(View.VISIBLE);
				rankingText.setText(ranks+"");
				// A ranking with a dash gets the consecutive-numbers label, e.g. "12-15", while a
				// single value such as "12" gets the plain label.
				ranksTypeText.setText(ranks.contains("-") ? "投资号(连号)" : "投资号");
			}else{
				rankingsView.setVisibility(View.GONE);
			}
			bankStatusText.setText("投资成功");
			commitButton.setVisibility(View.VISIBLE);
		}else if("0".equals(bankStatus)){
			bankStatusText.setText("支付处理中");
		}else{
			bankStatusText.setText("支付失败");
			errorReasonText.setText(preIntent.getStringExtra("errorReason"));
			errorReasonText.setVisibility(View.VISIBLE);
			statusImage.setImageResource(R.drawable.book_failed);
		}
	}
}
