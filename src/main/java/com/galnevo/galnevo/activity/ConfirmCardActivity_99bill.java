/*
 * Confirms a bank card for a project booking or investment, asks for an SMS verification code, and
 * submits the booking or payment. onCreate reads the card, holder and project details from the
 * intent extras and adjusts the screen by proStatus. A successful code request stores
 * externalRefNumber and token and starts the button countdown. submitPayment later sends both back
 * with the typed code. Booking with a card already on file skips the code and goes straight to
 * submitBooking. Each submit path, whatever the status, opens PayResultActivity_99bill with the
 * same set of extras.
 */
package com.galnevo.galnevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.BankCardUtils;
import com.galnevo.galnevo.util.DialogUtils;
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

/**
 * Screen state lives in instance fields filled from the intent in onCreate. The two code-request
 * callbacks change externalRefNumber and token, and validatePhone changes mobile, so later
 * requests send whatever those fields hold at that moment.
 */
public class ConfirmCardActivity_99bill extends BaseActivity implements View.OnClickListener{
	
	TextView tvTitle;
	TextView tvProjectName;
	TextView tvTips;
	TextView tvOwnerName;
	TextView tvCardNumber;
	TextView tvBankName;
	TextView tvIdCard;
	EditText etPhone;
	EditText etVerifyCode;
	LinearLayout llytVerificationCode;
	Button btnGetVerifyCode;
	Button btnCommit;
	
	String bankName;// 银行名称
	String cardNumber; //卡号
	String name;  //姓名
	String idCard; //身份证
	String mobile;// 手机号
	String token; //请求验证码后获取的token
	/**
	 * Null until a code request succeeds; submitPayment sends it as orderNo.
	 */
	String externalRefNumber;
	/**
	 * Read only by submitPayment, which sends it as recommendMobile.
	 */
	String recommendPhone;

	/**
	 * Sent as "fraction" in both submit requests and forwarded to the result screen.
	 */
	int currentCount;
	/**
	 * Sent as "amount"; requestBillDynCode sends it truncated to an int.
	 */
	double currentTotal;
	
	/**
	 * Never used in requests here; it is only forwarded to the result screen.
	 */
	double portion;
	/**
	 * Defaults to false when the extra is absent. Together with proStatus it decides whether a
	 * verification code is needed.
	 */
	boolean isExistCard;
	
	int proStatus; //项目状态，预约或投资
	int proId;
	String startTime;
	String proName;
	String rateOfReturn; //收益率
	
	/**
	 * Only passed through to the result screen.
	 */
	boolean isOneYuan;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_card_99bill);
		
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvProjectName = (TextView) findViewById(R.id.tv_project_name);
		tvTips = (TextView) findViewById(R.id.tv_tips);
		tvOwnerName = (TextView) findViewById(R.id.tv_ownerName);
		tvCardNumber = (TextView) findViewById(R.id.tv_cardNumber);
		tvBankName = (TextView) findViewById(R.id.tv_bankName);
		tvIdCard = (TextView) findViewById(R.id.tv_idCard);
		llytVerificationCode = (LinearLayout) findViewById(R.id.llyt_verification_code);
		etPhone = (EditText) findViewById(R.id.tv_phone);
		etVerifyCode = (EditText) findViewById(R.id.vertificode);
		btnGetVerifyCode = (Button) findViewById(R.id.btn_getVertifiCode);
		btnCommit = (Button) findViewById(R.id.btn_commit);
		
		btnGetVerifyCode.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras every field keeps its default, so proStatus is 0 and the investment
		// branches apply.
		if (bundle != null) {
			bankName = bundle.getString("bankname");
			cardNumber = bundle.getString("cardNumber");
			name = bundle.getString("name");
			idCard = bundle.getString("idCard");
			mobile = bundle.getString("mobile");
			currentCount = bundle.getInt("currentCount");
			currentTotal = bundle.getDouble("currentTotal");
			isExistCard = bundle.getBoolean("isExistCard", false);
			proId = bundle.getInt("proId");
			proStatus = bundle.getInt("proStatus");
			rateOfReturn = bundle.getString("rateOfReturn");
			startTime = bundle.getString("starttime");
			proName = bundle.getString("proName");
			portion = bundle.getDouble("portion");
			recommendPhone = intent.getExtras().getString("recommendPhone");
			isOneYuan = intent.getExtras().getBoolean("isOneYuan", false);
		}

		showCardInfo();

		// Only 1 (booking) and 2 (investment) change the texts. Any other value, such as the
		// default 0, leaves the title and tips as the layout set them, yet onClick still treats it
		// as investment.
		if (proStatus == 1) {
			tvTitle.setText("预约");
			tvProjectName.setText(proName+"");
			tvTips.setText("预约过程仅做意向登记，无需支付");
			// This matches onClick, where booking with an existing card submits without a code, so
			// the code row is not needed.
			if (isExistCard) {
				llytVerificationCode.setVisibility(View.GONE);
			}
		} else if (proStatus == 2) {
			tvTitle.setText("投资");
			tvProjectName.setText(proName+"");
			// Shows the total from the currentTotal extra, prefixed with the currency string
			// resource.
			tvTips.setText("支付总额"+getResources().getString(R.string.rmb)+new DecimalFormat("").format(currentTotal));
		}
	}

	/**
	 * Fills the card fields through the BankCardUtils formatters. A booking with a new card also
	 * gets the bottom tip dialog.
	 */
	private void showCardInfo() {
		tvOwnerName.setText(BankCardUtils.formatName(name));
		tvCardNumber.setText(BankCardUtils.formatCardNumber(cardNumber));
		tvBankName.setText(bankName);
		tvIdCard.setText(BankCardUtils.formatIdCard(idCard));

		if (!isExistCard && proStatus == 1) {
			showNewCardTips();
		}
	}

	/**
	 * Code requests go to the booking endpoint only when proStatus is 1, and to the investment
	 * endpoint otherwise. Commit needs a valid code unless this is a booking with an existing
	 * card.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getVertifiCode:
			if (validatePhone()) {
				if (proStatus == 1) {
					// 预约获取短信验证码
					requestBookingSmsCode();
				} else {
					// 购买获取短信验证码
					requestBillDynCode();
				}
			}
			break;
		case R.id.btn_commit:
			// This is the only path that skips validateVerifyCode. The other cases rely on
			// externalRefNumber and token, which stay null if no code request has succeeded.
			if (proStatus == 1 && isExistCard) {
				submitBooking();
			} else {
				if (validateVerifyCode()) {
					submitPayment();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Besides validating, it overwrites mobile with the trimmed input. The code request and later
	 * submits then use the typed number instead of the one from the intent.
	 */
	private boolean validatePhone() {
		boolean result = false;
		String phoneString = etPhone.getText().toString().trim();
		if (!BankCardUtils.isPhoneNumber(phoneString)) {
			ToastUtils.showToastText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT);
		} else {
			mobile = phoneString;
			result = true;
		}
		return result;
	}
	
	/**
	 * Checks only the trimmed length: "123456" passes, while "12345" or "1234567" shows the toast
	 * and returns false. The characters themselves are not checked.
	 */
	private boolean validateVerifyCode() {
		boolean result = false;
		String verifyCode = etVerifyCode.getText().toString().trim();
		if (verifyCode.length() != 6) {
			ToastUtils.showToastText(this, "请输入正确的验证码", Toast.LENGTH_SHORT);
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * 提示要绑定新卡
	 */
	private void showNewCardTips() {
		// Both buttons only dismiss the dialog, so it is informational and changes no state.
		View view = View.inflate(this, R.layout.new_card_tips, null);
		final Dialog dialog = DialogUtils.showViewDialog(this, view, Gravity.BOTTOM);
		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);
	}
	
	/**
	 * 请求短信验证码-预约
	 */
	private void requestBookingSmsCode() {		
		// When not logged in, the request still goes out with user id 0 and an empty session.
		long userId = 0;
		String session = "";
		SharedPrefs sharedPrefs = new SharedPrefs(this, "loginsp");
		if (sharedPrefs.isLoggedIn()) {
			// Login field 1 holds the user id as a decimal string and field 2 the session, the
			// same as in the other request methods.
			userId = Long.parseLong(sharedPrefs.getLoginField(1));
			session = sharedPrefs.getLoginField(2);
		}

		// Shown before the request; onFailure and onSuccess each dismiss it before handling the
		// result.
		LoadDialog.showLoading(this, R.string.requesting_sms_code);
		ApiClient.getInstance().getBookingCode(this,
				userId, session, mobile,
				name, idCard, cardNumber,
				new RequestCallBack<String>() {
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
						LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

						LoadDialog.dismissLoading();
						ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtils.i("getBookingCode : " + response.result);
						LoadDialog.dismissLoading();
						if (response != null
								&& !TextUtils.isEmpty(response.result)) {
							try {
								JsonStatus jsonStatus = JSON.parseObject(
										response.result, JsonStatus.class);
								// Only status "1" counts as success. Any other status shows the
								// server message, and the stored token stays as it was.
								if (jsonStatus.getStatus().equals("1")) {
									JSONObject json = new JSONObject(response.result);
									// "data" is read as a string and parsed again, so a missing
									// key or malformed value lands in the catch and shows the
									// network-failure toast.
									JSONObject data = new JSONObject(json.getString("data"));

									externalRefNumber = data.getString("externalRefNumber");
									token = data.getString("token");

									ToastUtils.showToastText(
											ConfirmCardActivity_99bill.this,
											"获取验证码成功，请查看手机短信",
											Toast.LENGTH_SHORT);
									// A message with a null obj starts the countdown from
									// countdownSeconds.
									countdownHandler.sendEmptyMessage(0);
								} else {
									ToastUtils.showToastText(
											ConfirmCardActivity_99bill.this,
											jsonStatus.getMessage(),
											Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}
	
	/**
	 * 预约支付
	 */
	private void submitBooking() {
		// Same login lookup as the code request. This path sends no vcode, token or orderNo,
		// because booking with an existing card needs no SMS step.
		long userId = 0;
		String session = "";
		SharedPrefs sharedPrefs = new SharedPrefs(this, "loginsp");
		if (sharedPrefs.isLoggedIn()) {
			userId = Long.parseLong(sharedPrefs.getLoginField(1));
			session = sharedPrefs.getLoginField(2);
		}
		
		com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
		params.put("bankname", bankName);
		params.put("fraction", currentCount);
		params.put("userid", userId);
		params.put("session", session);
		params.put("cardNo", cardNumber);
		params.put("phoneNo", mobile);
		params.put("cardHolderName", name);
		params.put("cardHolderId", idCard);
		// amount and fraction go out exactly as received from the intent, with no recalculation
		// here.
		params.put("amount", currentTotal);
		params.put("projectId", proId);
		
		RequestCallBack<String> callback = new RequestCallBack<String>() {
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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);

				LoadDialog.dismissLoading();
				ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.i("booking : " + response.result);
				LoadDialog.dismissLoading();
				if (response != null
						&& !TextUtils.isEmpty(response.result)) {
					try {
						JsonStatus jsonStatus = JSON.parseObject(
								response.result, JsonStatus.class);
						boolean payStatus = false;
						// payStatus only marks the outcome; the result screen opens either way.
						if (jsonStatus.getStatus().equals("1")) {
							payStatus = true;
						} else {
							ToastUtils.showToastText(
									ConfirmCardActivity_99bill.this,
									jsonStatus.getMessage(),
									Toast.LENGTH_SHORT);
						}
						Intent intent = new Intent(ConfirmCardActivity_99bill.this, PayResultActivity_99bill.class);
						intent.putExtra("proStatus", proStatus);
						intent.putExtra("rateOfReturn", rateOfReturn);
						intent.putExtra("starttime", startTime);
						intent.putExtra("proName", proName);
						intent.putExtra("currentCount", currentCount);
						intent.putExtra("currentTotal", currentTotal);
						intent.putExtra("proId", proId);
						intent.putExtra("payStatus", payStatus);
						intent.putExtra("portion", portion);
						intent.putExtra("isOneYuan", isOneYuan);
						intent.putExtra("bankname", bankName);
						intent.putExtra("cardNumber", cardNumber);
						startActivity(intent);
					} catch (Exception e) {
						ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
					}
				}
			}
		};
		// The loading dialog is shown after the callback is built and just before the request, and
		// each callback path dismisses it.
		LoadDialog.showLoading(this, R.string.bookingBillPay);
		ApiClient.getInstance().booking(this, params, callback);
	}

	/**
	 * 预约/投资支付
	 */
	private void submitPayment() {
		long userId = 0;
		String session = "";
		SharedPrefs sharedPrefs = new SharedPrefs(this, "loginsp");
		if (sharedPrefs.isLoggedIn()) {
			userId = Long.parseLong(sharedPrefs.getLoginField(1));
			session = sharedPrefs.getLoginField(2);
		}
		
		// Read again here rather than passed in; onClick has already checked it is six characters.
		String verifyCode = etVerifyCode.getText().toString().trim();
		
		com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
		params.put("vcode", verifyCode);
		// These come from the last successful code request. A second request overwrites them, so
		// the most recent SMS code must be used.
		params.put("orderNo", externalRefNumber);
		params.put("token", token);
		params.put("bankname", bankName);
		params.put("fraction", currentCount);
		params.put("userid", userId);
		params.put("session", session);
		params.put("cardNo", cardNumber);
		params.put("phoneNo", mobile);
		params.put("cardHolderName", name);
		params.put("cardHolderId", idCard);
		params.put("amount", currentTotal);
		params.put("projectId", proId);
		// Present only in this request; submitBooking does not send a referrer.
		params.put("recommendMobile", recommendPhone);
		
		RequestCallBack<String> callback = new RequestCallBack<String>() {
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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissLoading();
				ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The log tag only shows which endpoint was called; handling below is the same for
				// both.
				if (proStatus == 1) {
					LogUtils.i("bookingBillPay : " + response.result);
				} else {
					LogUtils.i("buyingBillPay : " + response.result);
				}
				LoadDialog.dismissLoading();
				if (response != null
						&& !TextUtils.isEmpty(response.result)) {
					try {
						JsonStatus jsonStatus = JSON.parseObject(
								response.result, JsonStatus.class);
						// Starts true and becomes false on any status other than "1". The toast
						// then shows the server message, and the same message goes to the result
						// screen as payNote.
						boolean payStatus = true;

						if (!jsonStatus.getStatus().equals("1")) {
							ToastUtils.showToastText(
									ConfirmCardActivity_99bill.this,
									jsonStatus.getMessage(),
									Toast.LENGTH_SHORT);
							payStatus = false;
						}

						Intent intent = new Intent(ConfirmCardActivity_99bill.this, PayResultActivity_99bill.class);
						intent.putExtra("proStatus", proStatus);
						intent.putExtra("rateOfReturn", rateOfReturn);
						intent.putExtra("starttime", startTime);
						intent.putExtra("proName", proName);
						intent.putExtra("currentCount", currentCount);
						intent.putExtra("currentTotal", currentTotal);
						intent.putExtra("proId", proId);
						intent.putExtra("payStatus", payStatus);
						intent.putExtra("portion", portion);
						intent.putExtra("isOneYuan", isOneYuan);
						intent.putExtra("bankname", bankName);
						intent.putExtra("cardNumber", cardNumber);
						// Runs whether or not the payment succeeded. It sits inside the try, so an
						// exception it does not catch itself skips startActivity and shows the
						// network-failure toast.
						saveUserInfo();
						// Empty on success; on failure it carries the server message for the
						// result screen.
						if (jsonStatus.getStatus().equals("1")) {
							intent.putExtra("payNote", "");
						} else {
							intent.putExtra("payNote", jsonStatus.getMessage());
						}
						startActivity(intent);
					} catch (Exception e) {
						ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
					}
				}
			}
		};
		
		// proStatus 1 (booking with a new card) uses the booking pay endpoint; every other value
		// uses the buying endpoint. Only the loading text and endpoint differ.
		if (proStatus == 1) {
			LoadDialog.showLoading(this, R.string.bookingBillPay);
			ApiClient.getInstance().bookingBillPay(this, params, callback);
		} else {
			LoadDialog.showLoading(this, R.string.buyingBillPay);
			ApiClient.getInstance().buyingBillPay(this, params, callback);
		}
	}

	/**
	 * 请求投资短信码
	 */
	private void requestBillDynCode() {
		long userId = 0;
		String session = "";
		SharedPrefs sharedPrefs = new SharedPrefs(this, "loginsp");
		if (sharedPrefs.isLoggedIn()) {
			userId = Long.parseLong(sharedPrefs.getLoginField(1));
			session = sharedPrefs.getLoginField(2);
		}
		
		LoadDialog.showLoading(this, R.string.requesting_sms_code);
		// The cast drops any fraction of the total, so 1000.75 is sent as 1000.
		ApiClient.getInstance().getBillDynCode(this, userId, session, mobile, name, idCard, cardNumber, (int) currentTotal, proId, new RequestCallBack<String>() {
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
				LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
				LoadDialog.dismissLoading();
				ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				LogUtils.i("getBillDynCode : " + response.result);
				LoadDialog.dismissLoading();
				if (response != null && !TextUtils.isEmpty(response.result)) {
					try {
						JsonStatus jsonStatus = JSON.parseObject(response.result, JsonStatus.class);
						if (jsonStatus.getStatus().equals("1")) {
							JSONObject json = new JSONObject(response.result);
							JSONObject data = new JSONObject(json.getString("data"));
							
							externalRefNumber = data.getString("externalRefNumber");
							token = data.getString("token");

							ToastUtils.showToastText(ConfirmCardActivity_99bill.this, "获取验证码成功，请查看手机短信", Toast.LENGTH_SHORT);
							countdownHandler.sendEmptyMessage(0);
						} else {
							ToastUtils.showToastText(ConfirmCardActivity_99bill.this, jsonStatus.getMessage(), Toast.LENGTH_SHORT);
						}
					} catch (Exception e) {
						ToastUtils.showToastIcon(ConfirmCardActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
					}
				}
			}
		});
	}
	
	// 验证码按钮倒计时，msg.obj 为剩余秒数
	Handler countdownHandler = new Handler() {
		// Runs on the thread that created the Handler, the main thread during activity
		// construction, so it can touch the button. Each tick reschedules itself one second later
		// until the count reaches 0.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The first tick, sent with no obj: it greys out the button, shows "120秒",
				// disables clicks, and schedules 119.
				if (msg.obj == null) {
					btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_gray);
					btnGetVerifyCode.setTextColor(getResources().getColor(R.color.text_dark_gray));
					btnGetVerifyCode.setText(countdownSeconds+"秒");
					btnGetVerifyCode.setClickable(false);
					
					android.os.Message message = countdownHandler.obtainMessage();
					message.what = 0;
					message.obj = countdownSeconds - 1;
					countdownHandler.sendMessageDelayed(message, 1000);
				} else {
					int count = Integer.parseInt(msg.obj.toString());
					// Reaching 0 restores the orange button and re-enables clicks. For example,
					// 120 → 119 → … → 1 → 0 gives about 120 seconds of disabled state.
					if (count == 0) {
						btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_orange);
						btnGetVerifyCode.setTextColor(getResources().getColor(R.color.white));
						btnGetVerifyCode.setText("获取验证码");
						btnGetVerifyCode.setClickable(true);
					} else {
						btnGetVerifyCode.setBackgroundResource(R.drawable.bg_button_gray);
						btnGetVerifyCode.setTextColor(getResources().getColor(R.color.text_dark_gray));
						btnGetVerifyCode.setText(count + "秒");

						android.os.Message message = countdownHandler.obtainMessage();
						message.what = 0;
						message.obj = count - 1;
						countdownHandler.sendMessageDelayed(message, 1000);
					}
				}
			}
		};
	};
	/**
	 * The handler reads this only inside handleMessage, after construction, so declaring it after
	 * the handler does not matter.
	 */
	private final int countdownSeconds = 120;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown's pending ticks would otherwise keep updating this closed screen.
		countdownHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Fills any blank name, idcard or mobile in the stored login JSON and the local MyInfo record
	 * with values from this screen. Non-empty stored values are never replaced.
	 */
	private void saveUserInfo() {
		SharedPrefs prefs = new SharedPrefs();
		String loginData = prefs.getLoginData(this);
		try {
			// getString throws JSONException if a key is missing. The catch then ends the method
			// before anything is written to prefs or the database.
			JSONObject json = new JSONObject(loginData);
			String jsName = json.getString("name");
			String jsIdcard = json.getString("idcard");
			String jsMobile = json.getString("mobile");
			if (TextUtils.isEmpty(jsName)) {
				json.put("name", name);
			}
			if (TextUtils.isEmpty(jsIdcard)) {
				json.put("idcard", idCard);
			}
			if (TextUtils.isEmpty(jsMobile)) {
				json.put("mobile", mobile);
			}
			// Writes the merged JSON back under "jsonData" through the encrypted setter of the
			// "loginsp" prefs.
			SharedPrefs sharedPrefs = new SharedPrefs(this, "loginsp");
			sharedPrefs.putEncryptedString("jsonData", json.toString());
			String userId = sharedPrefs.getLoginField(1);
			LocalDbManager db = LocalDbManager.getInstance(ConfirmCardActivity_99bill.this);
			// The user id from the login prefs is parsed as an int here, though the request
			// methods parse it as a long.
			MyInfo myInfo = db.getMyInfo(Integer.parseInt(userId));
			// With no local record, a new one is created from this screen's values. Otherwise only
			// its empty fields are filled.
			if (myInfo == null) {
				myInfo = new MyInfo();
				myInfo.setUserid(Integer.parseInt(userId));
				myInfo.setMobile(mobile);
				myInfo.setIdcard(idCard);
				myInfo.setName(name);
			} else {
				if (TextUtils.isEmpty(myInfo.getName())) {
					myInfo.setName(name);
				}
				if (TextUtils.isEmpty(myInfo.getIdcard())) {
					myInfo.setIdcard(idCard);
				}
				if (TextUtils.isEmpty(myInfo.getMobile())) {
					myInfo.setMobile(mobile);
				}
			}
			// Saves the record whether it was new or merged.
			db.saveMyInfo(myInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
