/*
 * Collects a cardholder's name, card number and ID number for a project booking or investment,
 * asks the server which bank issued the card, and then opens ConfirmCardActivity_99bill with
 * everything gathered. The project fields arrive in the launching intent's extras and are passed
 * on to the next screen as they came. Name and ID are filled in from the stored login JSON and
 * locked when present. The Next button runs validateCardInfo first, and only when it passes does
 * requestCardBank run; that request's success callback builds the next screen's intent.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class FillInCardInfoActivity_99bill extends BaseActivity implements View.OnClickListener{
    TextView titleView;
	/**
	 * 项目名称
	 */
	TextView tvProjectName;
	/**
	 * 项目名称下的说明
	 */
	TextView tvProjectTips;
	/**
	 * 银行名称
	 */
	TextView tvBankName;
	/**
	 * 持卡人姓名
	 */
	EditText etName;
	/**
	 * 卡号
	 */
	EditText etCardNumber;
	/**
	 * 身份证
	 */
	EditText etIdCardNumber;
	/**
	 * 快捷支付协议的点击
	 */
	TextView tvQuickPayment;
	/**
	 * 下一步
	 */
	Button btnNext;
	
	/**
	 * Project id; sent with the bank lookup and forwarded to the confirm screen.
	 */
	int proId;
	/**
	 * 项目状态(1-预约，2-投资)
	 */
	int proStatus;
	/**
	 * Bank name from the extras, shown in tvBankName only; the confirm screen instead gets the
	 * issuer that the server returns.
	 */
	String bankName;
	int currentCount;
	/**
	 * Shown as the payment total when proStatus is 2, and forwarded along with currentCount.
	 */
	double currentTotal;
	String rateOfReturn;//收益率
	String startTime;
	String proName;//项目名称
	String recommendPhone; //推荐人电话
	/**
	 * Falls back to 100 when the launching intent has no "portion" extra.
	 */
	double portion;
	
	boolean isOneYuan;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_in_card_info_99bill);
        titleView=(TextView)findViewById(R.id.tv_title);
        tvProjectName=(TextView)findViewById(R.id.tv_project_name);
        tvProjectTips=(TextView)findViewById(R.id.tv_tips);
		tvBankName = (TextView) this.findViewById(R.id.tv_bankname);
		etName = (EditText) this.findViewById(R.id.name);
		etCardNumber = (EditText) this.findViewById(R.id.cardNumber);
		etIdCardNumber = (EditText) this.findViewById(R.id.idCard);
		tvQuickPayment = (TextView) this.findViewById(R.id.tv_quick_payment);
		
		btnNext = (Button) this.findViewById(R.id.btn_toNext);
	
		tvQuickPayment.setOnClickListener(this);
		btnNext.setOnClickListener(this);
        
		
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras every field keeps its Java default, so proStatus is 0, neither title
		// branch below runs, and the layout's own title text stays.
		if (bundle != null) {
			bankName = bundle.getString("bankname");
			currentCount = bundle.getInt("currentCount");
			currentTotal = bundle.getDouble("currentTotal");
			proId = bundle.getInt("proId");
			proStatus = bundle.getInt("proStatus");
			rateOfReturn = bundle.getString("rateOfReturn");
			startTime=bundle.getString("starttime");
			proName = bundle.getString("proName");
			recommendPhone = bundle.getString("recommendPhone");
			// Read through the intent rather than the bundle so that the default of 100 applies
			// when the extra is absent.
			portion=intent.getDoubleExtra("portion", 100);
			
			isOneYuan = intent.getExtras().getBoolean("isOneYuan", false);
			
		}

		if (bankName != null) {
			tvBankName.setText(bankName);
		}

		// 1 is a booking, which shows a no-payment notice; 2 is an investment, which shows the
		// total to pay.
		if (proStatus == 1) {
			titleView.setText("预约");
			tvProjectName.setText(proName+"");
			tvProjectTips.setText("预约过程仅做意向登记，无需支付");
		} else if (proStatus == 2) {
			titleView.setText("投资");
			tvProjectName.setText(proName+"");
			tvProjectTips.setText("支付总额"+getResources().getString( R.string.rmb) + new DecimalFormat("").format(currentTotal));
        }
		
		
		// Uses the no-argument SharedPrefs, unlike requestCardBank, which opens the "loginsp"
		// file.
		SharedPrefs prefs=new SharedPrefs();
       String json= prefs.getLoginData(FillInCardInfoActivity_99bill.this);
       String name="";
       String idcard="";
   	try {
   		// getString throws JSONException when a key is missing, so a login record without "name"
   		// skips the idcard read as well, and both fields stay empty and editable.
   		JSONObject object=new JSONObject(json);
   		name=object.getString("name");
   		idcard=object.getString("idcard");
	// A known identity is locked so that the card is bound to the logged-in person.
	if(!TextUtils.isEmpty(name)){
		etName.setText(name);
		etName.setEnabled(false);
	}
	
	if(!TextUtils.isEmpty(idcard)){
		etIdCardNumber.setText(idcard);
		etIdCardNumber.setEnabled(false);
	}
	
	
	} catch (JSONException e) {
		e.printStackTrace();
	}
   
	etIdCardNumber.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String content=s.toString();
			// Only a lowercase x triggers a rewrite: "11010119900307123x" becomes "...123X".
			// setText fires this watcher again, but the new text has no lowercase x, so it stops
			// after one pass. The cursor is moved to the end because setText resets the selection.
			if(content.contains("x")){
				etIdCardNumber.setText(content.toUpperCase().trim());
	        	etIdCardNumber.setSelection(etIdCardNumber.length());
			}
		}
	});
}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_toNext:
			// Local checks come first, so no network call is made for incomplete input.
			if (validateCardInfo()) {
				requestCardBank();
			}
			
			
			break;
		case R.id.tv_quick_payment://查看快捷支付协议
			// Opens the payment agreement page in the in-app web view.
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", ApiUrls.KUIQIAN_URL);
			intent.putExtra("depict", "");
			intent.putExtra("title", "快捷支付协议");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 请求网络获取银行卡所属银行
	 */
	private void requestCardBank() {
		// When nobody is logged in, the request is sent with userId 0 and an empty token.
		long userId = 0;
		String token = "";
		SharedPrefs prefs = new SharedPrefs(this, "loginsp");
		if (prefs.isLoggedIn()) {
			// Field 1 holds the user id as decimal text and field 2 the session token.
			userId = Long.parseLong(prefs.getLoginField(1));
			token = prefs.getLoginField(2);
		}
    	
    	String cardnum=etCardNumber.getText().toString().trim();
    	String idcard=etIdCardNumber.getText().toString().trim();
    	// The loading dialog is shown before the request; both onFailure and onSuccess dismiss it.
    	LoadDialog.showLoading(this, R.string.requesting_bill_bank_data);
    	ApiClient.getInstance().getBillBankData(this,  userId
				, token, proId, cardnum, idcard, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onCancelled() {
						super.onCancelled();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.i("ExceptionCode : " + error.getExceptionCode()
								+ "; msg : " + msg);
						LoadDialog.dismissLoading();
						ToastUtils.showToastIcon(FillInCardInfoActivity_99bill.this, R.string.network_failure,
								Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("getBillBankData : " 
								+ responseInfo.result);
						LoadDialog.dismissLoading();
						// An empty body only closes the dialog, with no toast and no navigation.
						if(responseInfo!=null&& !TextUtils.isEmpty(responseInfo.result)){
							try {
								JsonStatus status=JSON.parseObject(responseInfo.result, JsonStatus.class);
								// Status "1" means the lookup succeeded; any other status shows
								// the server's message and the user stays on this screen.
								if(status.getStatus().equals("1")){
										
									// The body is parsed a second time with org.json to reach
									// data.issuer; getString returns the nested object as JSON
									// text, which is then parsed again.
									JSONObject dataJson=new JSONObject(responseInfo.result);
									String dataObject=dataJson.getString("data");
									JSONObject jsonObject=new JSONObject(dataObject);
									String	issuer=jsonObject.getString("issuer");
									
									String idCardNumber = etIdCardNumber.getText()
											.toString().trim().toUpperCase();
									String name = etName.getText().toString().trim();
									String cardNumber = etCardNumber.getText().toString()
											.trim();
									String bankMobile = "";// 银行预留手机号
									Intent intent = new Intent(FillInCardInfoActivity_99bill.this, ConfirmCardActivity_99bill.class);
									intent.putExtra("bankname", issuer);
									intent.putExtra("cardNumber", cardNumber);
									intent.putExtra("name", name);
									intent.putExtra("idCard", idCardNumber);
									intent.putExtra("mobile", bankMobile);

									intent.putExtra("currentCount", currentCount);
									intent.putExtra("currentTotal", currentTotal);
									intent.putExtra("proId", proId);
									intent.putExtra("proStatus", proStatus);
									intent.putExtra("isExistCard", false);
									intent.putExtra("rateOfReturn", rateOfReturn);
									intent.putExtra("starttime", startTime);
									intent.putExtra("proName", proName);
									intent.putExtra("portion", portion);
									intent.putExtra("recommendPhone", recommendPhone);
									
									intent.putExtra("isOneYuan", isOneYuan);
									
									startActivity(intent);
									
									
								}else{
								
									 ToastUtils.showToastText(FillInCardInfoActivity_99bill.this,status.getMessage(),Toast.LENGTH_SHORT);

								}
								
								
							} catch (Exception e) {
								// A body that can't be read, or whose data or issuer is missing,
								// shows the same toast as a failed request.
								ToastUtils.showToastIcon(FillInCardInfoActivity_99bill.this, R.string.network_failure,
										Toast.LENGTH_SHORT);
								 
								
							}
						}
					}
				});

	}

	/**
	 * Checks run in order (name, card number, empty ID, ID format), and only the first failure
	 * shows a toast. The card number is only checked for being non-empty.
	 */
	private boolean validateCardInfo() {
		String idCardNumber = etIdCardNumber.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String cardNumber = etCardNumber.getText().toString().trim();
		boolean committable = false;
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToastText(this, "请输入持卡人姓名", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(cardNumber)) {
			ToastUtils.showToastText(this, "请输入卡号", Toast.LENGTH_SHORT);
		} else if (TextUtils.isEmpty(idCardNumber)) {
			ToastUtils
					.showToastText(this, "请输入身份证号码", Toast.LENGTH_SHORT);
		} else if (!BankCardUtils.isIdCard(idCardNumber)) {
			ToastUtils.showToastText(this, "请输入正确的身份证号码",
					Toast.LENGTH_SHORT);
		} else {
			committable = true;
		}
		return committable;
	}
}
