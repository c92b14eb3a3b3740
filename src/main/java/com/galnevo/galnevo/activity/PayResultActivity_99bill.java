/*
 * Shows the outcome of a card payment or a reservation and then sends the user on to the next
 * screen. onCreate binds the views and copies the launch extras into fields. showPayResult then
 * uses payStatus and proStatus to choose the icon, the reminder lines and which of the two buttons
 * is visible. The title and tips are set afterwards from proStatus alone. The click handler and
 * onBackPressed read the same fields to decide where to go next: the home tabs with the project
 * detail or web page, or the user's reservation or investment records.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.my.MyInvestRecordActivity;
import com.galnevo.galnevo.activity.my.MyOrderActivity;
import com.galnevo.galnevo.util.UserSession;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果页面(快钱)
 */
public class PayResultActivity_99bill extends BaseActivity implements View.OnClickListener {
	// 控件
	TextView investBackText;// 共用
	TextView titleText;// 共用
	TextView projectNameText;// 共用
	TextView tipsText;// 共用
	ImageView statusImage;// 共用
	TextView statusText;// 共用
	TextView remind1Text;// 共用
	TextView remind2Text;// 共用
	TextView remind3Text;// 共用
	TextView remind4Text;// 共用
	Button btnCheckAppoint;
	Button btnCheckOrderlist;
	LinearLayout remindLayout;

	// data
	int proId;// 项目id
	/**
	 * Only two values are handled: 1 means a reservation and 2 means a purchase. Any other value,
	 * including the default 0, leaves the status area, buttons and title as the layout defines
	 * them.
	 */
	int proStatus;// 项目状态
	String rateOfReturn;// 年化收益率
	String startTime;// 项目开始时间
	String projectName;// 项目名称
	int currentCount;// 购买份数
	double currentTotal;// 本次购买总额
	/**
	 * payStatus chooses both the result layout in showPayResult and the screen each button opens.
	 */
	boolean payStatus;// 支付结果
	double portion;// 份额
	/**
	 * When true, the orderlist button and back navigation return to WebViewActivity instead of the
	 * native project or record screens.
	 */
	boolean isOneYuan;// 是否1元标
	/**
	 * bankName, cardNumber and payNote are read here only to be packed into the JSON result sent
	 * to the web page for one-yuan items.
	 */
	String bankName;// 银行名
	String cardNumber;// 银行卡号
	String payNote;// 支付备注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result_99bill);
		// initUI
		investBackText = (TextView) findViewById(R.id.invest_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		projectNameText = (TextView) findViewById(R.id.tv_project_name);
		tipsText = (TextView) findViewById(R.id.tv_tips);
		statusImage = (ImageView) findViewById(R.id.iv_status_image);
		statusText = (TextView) findViewById(R.id.tv_status_text);
		remindLayout=(LinearLayout) findViewById(R.id.llyt_remind);
		remind1Text = (TextView) findViewById(R.id.tv_remind1);
		remind2Text = (TextView) findViewById(R.id.tv_remind2);
		remind3Text = (TextView) findViewById(R.id.tv_remind3);
		remind4Text = (TextView) findViewById(R.id.tv_remind4);
		btnCheckAppoint = (Button) findViewById(R.id.btn_check_appoint);
		btnCheckOrderlist = (Button) findViewById(R.id.btn_check_orderlist);
		// initClick
		investBackText.setOnClickListener(this);
		btnCheckAppoint.setOnClickListener(this);
		btnCheckOrderlist.setOnClickListener(this);

		// init
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras every field keeps its default (0, false or null), so neither the
		// proStatus branches below nor those in showPayResult match.
		if (bundle != null) {
			proId = bundle.getInt("proId");
			proStatus = bundle.getInt("proStatus");
			rateOfReturn = bundle.getString("rateOfReturn");
			startTime = bundle.getString("starttime");
			projectName = bundle.getString("proName");
			currentCount = bundle.getInt("currentCount");
			currentTotal = bundle.getDouble("currentTotal");
			payStatus = bundle.getBoolean("payStatus");
			portion = bundle.getDouble("portion");
			isOneYuan = getIntent().getExtras().getBoolean("isOneYuan", false);
			bankName = bundle.getString("bankname");
			cardNumber = bundle.getString("cardNumber");
			payNote = bundle.getString("payNote");
		}
		// This has to run after the extras are copied, because it reads payStatus, proStatus and
		// startTime.
		showPayResult();
		if (proStatus == 1) { // 预约
			titleText.setText("预约");
			projectNameText.setText(projectName + "");
			tipsText.setText("预约过程仅做意向登记，无需支付");
		} else if (proStatus == 2) { // 购买
			titleText.setText("投资");
			projectNameText.setText(projectName + "");
			tipsText.setText("支付总额" + getResources().getString(R.string.rmb) + new DecimalFormat("").format(currentTotal));
		}
	}

	private void showPayResult() {
		if (payStatus) {//成功
			// Only a successful result reloads the user info through the UserSession singleton.
			UserSession.getInstance().loadUserInfo(this, false);
			// A successful reservation puts startTime between two fixed fragments in remind1 to
			// remind3, hides remind4 and shows only the appoint button.
			if (proStatus == 1) {
				statusImage.setBackgroundResource(R.drawable.pay_result_success);
				statusText.setText("预约成功");
				remind1Text.setVisibility(View.VISIBLE);
				remind2Text.setVisibility(View.VISIBLE);
				remind3Text.setVisibility(View.VISIBLE);
				remind4Text.setVisibility(View.GONE);
				remind1Text.setText("记得");
				remind2Text.setText(startTime);
				remind3Text.setText("开抢哦");
				btnCheckAppoint.setVisibility(View.VISIBLE);
				btnCheckOrderlist.setVisibility(View.GONE);
				btnCheckAppoint.setText("查看我的预约");
			} else if (proStatus == 2) {
				statusImage.setBackgroundResource(R.drawable.pay_result_wait);
				statusText.setText("排队支付中");
				remind1Text.setVisibility(View.GONE);
				remind2Text.setVisibility(View.VISIBLE);
				remind3Text.setVisibility(View.VISIBLE);
				remind4Text.setVisibility(View.VISIBLE);
				remind2Text.setText("3分钟内");
				remind3Text.setText("将通知您支付结果");
				remind4Text.setText("请到我＋\"投资记录\"中查看，或者等待短信通知");
				btnCheckAppoint.setVisibility(View.GONE);
				btnCheckOrderlist.setVisibility(View.VISIBLE);
				btnCheckOrderlist.setText("查看我的记录");
			}
		} else {//失败
			if (proStatus == 1) {
				statusImage.setBackgroundResource(R.drawable.pay_result_fail);
				statusText.setText("预约不成功");
				remindLayout.setVisibility(View.GONE);
				remind1Text.setVisibility(View.GONE);
				remind2Text.setVisibility(View.GONE);
				remind3Text.setVisibility(View.GONE);
				remind4Text.setVisibility(View.VISIBLE);
				remind4Text.setText("请检查您填写的信息，重新预约");
				btnCheckAppoint.setVisibility(View.VISIBLE);
				btnCheckOrderlist.setVisibility(View.GONE);
				btnCheckAppoint.setText("重新预约");
			} else if (proStatus == 2) {
				statusImage.setBackgroundResource(R.drawable.pay_result_fail);
				statusText.setText("抱歉，本次投资支付失败");
				remindLayout.setVisibility(View.GONE);
				remind1Text.setVisibility(View.GONE);
				remind2Text.setVisibility(View.GONE);
				remind3Text.setVisibility(View.GONE);
				remind4Text.setVisibility(View.VISIBLE);
				remind4Text.setText("请确认你的支付信息和验证码填写正确");
				btnCheckAppoint.setVisibility(View.GONE);
				btnCheckOrderlist.setVisibility(View.VISIBLE);
				btnCheckOrderlist.setText("重新购买");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invest_back:
			onBackPressed();
			break;
		// showPayResult makes this button visible only for reservations. On success it opens the
		// reservation list; on failure it returns to the project detail tab to reserve again.
		case R.id.btn_check_appoint:
			if (payStatus) {//预约成功跳转
				goHomeTabs();
				startActivity(new Intent(PayResultActivity_99bill.this, MyOrderActivity.class));
			} else {//失败跳转至项目详情
				goHomeTabsWith(ProjectDetails.class.getName());
			}
			break;
		case R.id.btn_check_orderlist:
			// For a one-yuan item the result goes to WebViewActivity as a JSON string in the
			// "result" extra, together with the isOneYuan flag, whether or not the payment
			// succeeded.
			if (isOneYuan) {// 如果是一元标跳回到h5页面
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("proId", proId);
					jsonObject.put("payStatus", payStatus);
					jsonObject.put("payNote", payNote);
					jsonObject.put("currentTotal", currentTotal);
					jsonObject.put("bankname", bankName);
					jsonObject.put("cardNumber", cardNumber);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				goHomeTabsWith(WebViewActivity.class.getName());
				Intent mIntent = new Intent(this, WebViewActivity.class);
				mIntent.putExtra("isOneYuan", isOneYuan);
				mIntent.putExtra("result", jsonObject.toString());
				startActivity(mIntent);
			} else {
				if (payStatus) {//购买成功跳转
					goHomeTabs();
					Intent intent = new Intent(PayResultActivity_99bill.this, MyInvestRecordActivity.class);
					intent.putExtra("type", 0);
					startActivity(intent);
				} else {//失败跳转至项目详情
					goHomeTabsWith(ProjectDetails.class.getName());
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isOneYuan) {// 如果是一元标跳回到h5页面
			goHomeTabsWith(WebViewActivity.class.getName());
		} else {
			goHomeTabsWith(ProjectDetails.class.getName());
			Intent intent = new Intent(this, ProjectDetails.class);
			intent.putExtra("payStatus", payStatus);
			intent.putExtra("proId", proId);
			startActivity(intent);
		}
	}

}
