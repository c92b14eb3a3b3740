/*
 * Lets the user choose how many portions of a project to reserve or invest in and keeps the total
 * at count times the per-portion price. It can also check a recommender's phone number with the
 * server, then opens SelectBankActivity_99bill with the chosen values. onCreate reads the intent
 * extras, installs two text watchers and sets the count to minPortion, which fires the first total
 * calculation. validateCount is shared by the count watcher and all three buttons. The phone
 * watcher and the startup recommender lookup both call loadUserInfo, and the next button proceeds
 * only if the phone field is empty or verified.
 */
package com.galnevo.galnevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.models.JsonResultMyAppioProject;
import com.galnevo.galnevo.models.JsonResultUserInfo;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.models.MyAppioProject;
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

import java.net.URLDecoder;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写投资份数
 */
@SuppressWarnings("deprecation")
public class FillInAmountActivity_99bill extends BaseActivity  implements  OnClickListener{
	TextView title, portionText,titleName,tipsText;
	EditText countInput;
	TextView totalText;
	/**
	 * Read once from the intent in onCreate, with defaults of 50 for maxPortion, 1 for minPortion
	 * and 0 for the rest. projectStatus 1 means a reservation and 2 an investment, and historyFlag
	 * 1 makes an investment load the user's earlier entry for this project.
	 */
	int maxPortion, minPortion, historyFlag, projectId, projectStatus; 
	String rateOfReturn, startTime, projectName;
	Button plusButton, minusButton, toNext;
	MyAppioProject appioProject;
	/**
	 * Price of one portion, 100 when the intent carries none; the total shown is the count times
	 * this value.
	 */
	double portion;
	EditText etPhone;
	ImageView ivCheckUserPhone;
	TextView nameView;
	/**
	 * True only after a lookup for the number in etPhone succeeds. The phone watcher resets it for
	 * each new valid 11-character number and for any other length.
	 */
	boolean phoneVerified;
	String errorMessage;
	boolean oneYuan;
	LinearLayout recommendLayout;
	/**
	 * Set in onCreate when the cached profile has a recommender account. While it is true,
	 * loadUserInfo shows no loading dialog and writes the verified number into etPhone, and the
	 * phone watcher clears the flag for that one text change instead of starting a second lookup.
	 */
	boolean prefilledRecommender;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_in_amount_99bill);
		title = (TextView) findViewById(R.id.tv_title);
		titleName = (TextView) findViewById(R.id.tv_project_name);
		tipsText = (TextView)findViewById(R.id.tv_tips);
		portionText = (TextView) findViewById(R.id.tv_portion);
		countInput = (EditText) findViewById(R.id.count);
		totalText = (TextView) findViewById(R.id.total);
		plusButton = (Button) findViewById(R.id.btn_plus);
		minusButton = (Button) findViewById(R.id.btn_minus);
		etPhone = (EditText) findViewById(R.id.et_phone);
		recommendLayout =(LinearLayout) findViewById(R.id.llyt_recommend);
		ivCheckUserPhone = (ImageView) findViewById(R.id.iv_check_userphone);
		nameView = (TextView) findViewById(R.id.tv_name);
		toNext = (Button)findViewById(R.id.btn_toNext);
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		toNext.setOnClickListener(this);
		Intent intent1 = getIntent();
		projectId = intent1.getIntExtra("proId", 0);
		projectStatus = intent1.getIntExtra("proStatus", 0);
		historyFlag = intent1.getIntExtra("whether", 0);
		maxPortion = intent1.getIntExtra("maxPortion", 50);
		minPortion = intent1.getIntExtra("minPortion", 1);
		portion = intent1.getDoubleExtra("portion", 100);
		// A missing key leaves these strings null; they are only shown in the title or passed on
		// to the next screen.
		rateOfReturn = intent1.getExtras().getString("rateOfReturn");
		startTime = intent1.getExtras().getString("starttime");
		projectName = intent1.getExtras().getString("proName");
		oneYuan = intent1.getExtras().getBoolean("isOneYuan", false);
		// For one-yuan projects the name is URL-decoded before display, so "a%20b" becomes "a b".
		if (oneYuan) {
			projectName = URLDecoder.decode(projectName);
		}
		countInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// validateCount may clamp the text with setText, which runs this watcher again.
				// The pass that returns false leaves the total alone, and the nested pass with the
				// clamped value updates it.
				if (!TextUtils.isEmpty(countInput.getText().toString())) {
					if (validateCount()) {
						int count = Integer.parseInt(countInput.getText().toString());
						// The total is count times portion, e.g. 3 × 100.0. Grouping is switched
						// off so large totals carry no separators, which lets the next button
						// parse the label back with Double.parseDouble.
						DecimalFormat df = new DecimalFormat("");
						df.setGroupingUsed(false);
						totalText.setText(""+ df.format(count * portion));
					}
				}
			}
		});
		
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				String phone = etPhone.getText().toString();
				// A lookup starts only for exactly 11 characters that pass isPhoneNumber. Any
				// other length, or an empty field, hides the check mark and name and marks the
				// number unverified. An 11-character number that fails isPhoneNumber only gets a
				// toast.
				if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
					if (BankCardUtils.isPhoneNumber(phone)) {
						// This text change comes from loadUserInfo filling in the already verified
						// cached recommender, so the flag is used up and no second lookup runs.
						if (prefilledRecommender) {
							prefilledRecommender=false;
						} else {
							// A new number is unverified until its own lookup succeeds.
							phoneVerified = false;
							// The user's own mobile comes from the stored login JSON. If that
							// can't be parsed, mobile stays empty and never equals the
							// 11-character input, so the lookup runs.
							String data = new SharedPrefs().getLoginData(FillInAmountActivity_99bill.this);
				            JSONObject object;
				            String mobile = "";
				                try {
				                    object = new JSONObject(data);
				                    mobile = object.getString("mobile");
				                } catch (JSONException e) {
				                    e.printStackTrace();
				                }
				            // A user can't recommend their own number: it gets a toast and no
				            // lookup.
				            if (phone.equals(mobile)) {
			                    ToastUtils.showToastText(FillInAmountActivity_99bill.this, getResources().getString(R.string.fail_my_phone), Toast.LENGTH_SHORT);
			                } else {
			                    loadUserInfo(phone);
			                }
						}
					} else {
	                    ToastUtils.showToastText(FillInAmountActivity_99bill.this, getResources().getString(R.string.fail_phone), Toast.LENGTH_SHORT);
	                }
				} else {
					ivCheckUserPhone.setVisibility(View.GONE);
					nameView.setText("");
					phoneVerified = false;
				}
			}
		});

		// Setting the count to minPortion fires the count watcher, which fills in the first total,
		// e.g. 1 × 100.0 with the defaults.
		portionText.setText("" + maxPortion);
		countInput.setText("" + minPortion);
		countInput.setSelection(countInput.getText().toString().length());
		// A reservation needs no payment and hides the recommender row. An investment shows the
		// per-portion price and may load history or a cached recommender.
		if (projectStatus == 1) { // 项目预约
			title.setText("预约");
			titleName.setText("" + projectName);
			tipsText.setText("预约过程仅做意向登记，无需支付");
			recommendLayout.setVisibility(View.GONE);
		} else if (projectStatus == 2) { // 项目投资
			if (historyFlag == 1) {// 显示历史数据
				// The request answers asynchronously, and its success overwrites the count and
				// total set above.
				loadMyAppioProject();
			}
			title.setText("投资");
			titleName.setText("" + projectName);
			tipsText.setText(getResources().getString(R.string.rmb)+""+portion+"/份");
			if (oneYuan) {
				recommendLayout.setVisibility(View.GONE);
			} else {
				// Only a logged-in user whose cached MyInfo holds a recommender account gets an
				// automatic lookup; login field 1 is read as the numeric user id.
				SharedPrefs sp = new SharedPrefs(FillInAmountActivity_99bill.this, "loginsp");
				if (sp.isLoggedIn()) {
					int userId=Integer.parseInt(sp.getLoginField(1));
					// 读缓存
					LocalDbManager dbManager = LocalDbManager.getInstance(FillInAmountActivity_99bill.this);
					MyInfo myInfo = dbManager.getMyInfo(userId);
					if (myInfo != null && !TextUtils.isEmpty(myInfo.getRecommenderAccount())) {
						prefilledRecommender = true;
						loadUserInfo(myInfo.getRecommenderAccount());
					}
				}
				recommendLayout.setVisibility(View.GONE);	
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_minus:
			// validateCount first clamps an out-of-range count or rejects an unparsable one. The
			// step is then checked against the bound: with minPortion 1 and text "1", 0 is refused
			// with a toast and the text stays.
			if(validateCount()){
				int count = Integer.parseInt(countInput.getText().toString());
				count--;
				if (count < minPortion) {
					ToastUtils.showToastText(FillInAmountActivity_99bill.this, "份数不能小于"+minPortion, Toast.LENGTH_SHORT);
				} else {
					// setText reruns the count watcher, which recomputes the total; the cursor is
					// then moved to the end.
					countInput.setText(count + "");
					countInput.setSelection(countInput.getText().toString().length());
				}
			}
			break;
		case R.id.btn_plus:
			if(validateCount()){
				int count = Integer.parseInt(countInput.getText().toString());
				count++;
				if (count > maxPortion) {
					ToastUtils.showToastText(FillInAmountActivity_99bill.this, "份数不能大于"+maxPortion, Toast.LENGTH_SHORT);
				} else {
					countInput.setText(count + "");
					countInput.setSelection(countInput.getText().toString().length());
				}
			}
			break;
		case R.id.btn_toNext:
			// A typed but unverified number blocks navigation, whether its lookup failed, is still
			// pending, or it is the user's own number.
			if (validateCount() && validateRecommendPhone()) {
				if (!TextUtils.isEmpty(etPhone.getText().toString()) && !phoneVerified) {
					String data = new SharedPrefs().getLoginData(FillInAmountActivity_99bill.this);
		            JSONObject object;
		            String mobile = "";
		                try {
		                    object = new JSONObject(data);
		                    mobile = object.getString("mobile");
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }
		            if (etPhone.getText().toString().equals(mobile)) {
	                    ToastUtils.showToastText(FillInAmountActivity_99bill.this, getResources().getString(R.string.fail_my_phone), Toast.LENGTH_SHORT);
	                } else {
	                	// The dialog shows the last lookup's errorMessage or the default text and
	                	// only dismisses, so the user stays on this screen.
	                	showRecommendDialog();
	                }	
				} else {
					// validateCount has just passed, so the count parses and lies within
					// minPortion..maxPortion.
					final int currentCount = Integer.parseInt(countInput.getText().toString());
					// The total is read back from the label. It is either the watcher's count ×
					// portion or the amount set by loadMyAppioProject.
					final double currentTotal = Double.parseDouble(totalText.getText().toString());
					final String recommendPhone = etPhone.getText().toString();
					// Both branches pass the same keys. The history branch wraps them in a Bundle
					// and adds the serialized appioProject.
					if (historyFlag == 1 && appioProject != null) {// 有历史数据
						Intent intent1 = new Intent(FillInAmountActivity_99bill.this, SelectBankActivity_99bill.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("myAppioProject", appioProject);
						bundle.putInt("currentCount", currentCount);
						bundle.putDouble("currentTotal", currentTotal);
						bundle.putInt("proId", projectId);
						bundle.putInt("proStatus", projectStatus);
						bundle.putString("rateOfReturn", rateOfReturn);
						bundle.putString("starttime", startTime);
						bundle.putString("proName", projectName);
						bundle.putString("recommendPhone", recommendPhone);
						bundle.putDouble("portion", portion);
						intent1.putExtra("isOneYuan", oneYuan);
						intent1.putExtras(bundle);
						startActivity(intent1);
					} else {
						Intent intent1 = new Intent(FillInAmountActivity_99bill.this, SelectBankActivity_99bill.class);
						intent1.putExtra("currentCount", currentCount);
						intent1.putExtra("currentTotal", currentTotal);
						intent1.putExtra("proId", projectId);
						intent1.putExtra("proStatus", projectStatus);
						intent1.putExtra("rateOfReturn", rateOfReturn);
						intent1.putExtra("starttime", startTime);
						intent1.putExtra("proName", projectName);
						intent1.putExtra("recommendPhone", recommendPhone);
						intent1.putExtra("portion", portion);
						intent1.putExtra("isOneYuan", oneYuan);
						startActivity(intent1);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parses the count, sets the plus and minus clickability from it, then clamps, returning true
	 * only for an integer in minPortion..maxPortion. With maxPortion 50 and input "60", plus
	 * becomes unclickable and the text becomes "50", which reruns the count watcher and updates
	 * the total there. A toast follows and false is returned. Empty text, non-digits or a value
	 * beyond int range throw, and the catch shows a toast and returns false.
	 */
	private boolean validateCount() {
		int count = 0;
		try {
			count = Integer.parseInt(countInput.getText().toString());
			// A count at a bound disables the button that would leave the range, so 50 with
			// maxPortion 50 leaves only minus clickable. If minPortion equals maxPortion, this
			// first test wins and minus stays clickable.
			if (count >= maxPortion) {
				plusButton.setClickable(false);
				minusButton.setClickable(true);
			} else if (count <= minPortion) {
				plusButton.setClickable(true);
				minusButton.setClickable(false);
			} else {
				if (!plusButton.isClickable())
					plusButton.setClickable(true);
				if (!minusButton.isClickable())
					minusButton.setClickable(true);
			}
			if (count > maxPortion) {
				countInput.setText("" + maxPortion);
				countInput.setSelection(countInput.getText().toString().length());
				ToastUtils.showToastText(FillInAmountActivity_99bill.this, "份数不能大于"+maxPortion, Toast.LENGTH_SHORT);
				return false;
			}
			if (count < minPortion) {
				countInput.setText("" + minPortion);
				countInput.setSelection(countInput.getText().toString().length());
				ToastUtils.showToastText(FillInAmountActivity_99bill.this, "份数不能小于"+minPortion, Toast.LENGTH_SHORT);
				return false;
			}
			return true;
		} catch (Exception e) {
			ToastUtils.showToastText(FillInAmountActivity_99bill.this, "请输入正确的份数", Toast.LENGTH_SHORT);
			return false;
		}
		
	}
	
	/**
	 * The recommender is optional, so an empty field passes. Anything else must satisfy
	 * BankCardUtils.isPhoneNumber, and a failure shows a toast and returns false.
	 */
	private boolean validateRecommendPhone() {
		// An exception from isPhoneNumber is treated like an invalid number.
		try {
			String strPhone = etPhone.getText().toString();
			if (strPhone.length() == 0) {
				return true;
			} else {
				if (BankCardUtils.isPhoneNumber(strPhone)) {
					return true;
				}
			}
		} catch (Exception e) {
			ToastUtils.showToastText(FillInAmountActivity_99bill.this, getResources().getString(R.string.fail_phone), Toast.LENGTH_SHORT);
			return false;
		}

		ToastUtils.showToastText(FillInAmountActivity_99bill.this, getResources().getString(R.string.fail_phone), Toast.LENGTH_SHORT);
		return false;
	}
	
	private void showRecommendDialog() {
		View view = View.inflate(FillInAmountActivity_99bill.this, R.layout.new_card_tips, null);
		// The dialog is anchored at the bottom of the screen and built from the new_card_tips
		// layout.
		final Dialog dialog = DialogUtils.showViewDialog(FillInAmountActivity_99bill.this, view, Gravity.BOTTOM);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		Button btn_ok = (Button) view.findViewById(R.id.btn_confirm);
		Button btn_no = (Button) view.findViewById(R.id.btn_cancel);
		tv_title.setText("验证提示");
		// errorMessage holds the server message from the last failed lookup, or the network message
		// when its answer could not be read. When that is empty, the built-in text is shown.
		tv_content.setText(TextUtils.isEmpty(errorMessage) ? "该推荐号码机主尚未在示例网投资，请填写其它推荐人或留空" : errorMessage);
		btn_ok.setText("确定");
	    OnClickListener listener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}};
		// Both buttons share one listener that only closes the dialog, so neither of them
		// continues to the next screen.
		btn_ok.setOnClickListener(listener);
		btn_no.setOnClickListener(listener);
	}
	
	/**
	 * Fetches the user's earlier entry for projectId. Without a login the request still goes out,
	 * with user 0 and no token.
	 */
	private void loadMyAppioProject() {		
		long user = 0;
		String token="";
    	SharedPrefs sp = new SharedPrefs(FillInAmountActivity_99bill.this, "loginsp");
		if (sp.isLoggedIn()) {
			user=Long.parseLong(sp.getLoginField(1));
			token=sp.getLoginField(2);
    	}
		
		LoadDialog.showLoading(FillInAmountActivity_99bill.this, R.string.requesting_myAppioProject);
		ApiClient.getInstance().getMyAppioProjectOne(FillInAmountActivity_99bill.this, user, token, projectId,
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
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i("getMyAppioProjectOne : " + responseInfo.result);
                        LoadDialog.dismissLoading();
                        if (responseInfo != null ) {
                        	if (!TextUtils.isEmpty(responseInfo.result)) {
                        		try {
                        			JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        			// On status "1" the entry becomes appioProject, which switches
                        			// the next button to the history branch. Its fraction goes
                        			// into the count, whose watcher computes count × portion, and
                        			// the server amount then replaces that total.
                        			if (status.getStatus().equals("1")) {
                        				JsonResultMyAppioProject jrmp = JSON.parseObject(responseInfo.result, JsonResultMyAppioProject.class);
                        				appioProject = jrmp.getData();
                        				countInput.setText(""+appioProject.getFraction());
                        				countInput.setSelection(countInput.getText().toString().length());
                        				totalText.setText(""+appioProject.getAmount());	
                        			} else {
                        				// Any other status only shows the server message, and
                        				// appioProject keeps its previous value.
                        				ToastUtils.showToastText(FillInAmountActivity_99bill.this, status.getMessage(), Toast.LENGTH_SHORT);
                        			}
								} catch (Exception e) {
									// A body that can't be read or used ends here with a
									// network-failure toast.
									ToastUtils.showToastIcon(FillInAmountActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
								}
                        	}
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                        // A network failure dismisses the loading dialog and leaves the count,
                        // total and appioProject unchanged.
                        LoadDialog.dismissLoading();
                        ToastUtils.showToastIcon(FillInAmountActivity_99bill.this, R.string.requesting_network, Toast.LENGTH_SHORT);
                    }
                });
	}
	
	/**
	 * Sends phone to getUserInvestStatus and records the outcome in phoneVerified, errorMessage
	 * and the name row. The loading dialog is skipped for the startup lookup of the cached
	 * recommender.
	 */
	private void loadUserInfo(final String phone) {
        long user = 0;
        String token="";
        SharedPrefs sp = new SharedPrefs(FillInAmountActivity_99bill.this, "loginsp");
		if (sp.isLoggedIn()) {
			user=Long.parseLong(sp.getLoginField(1));
			token=sp.getLoginField(2);
    	}
		
		if (!prefilledRecommender) {
			LoadDialog.showLoading(FillInAmountActivity_99bill.this, R.string.requesting_userinfo);
		}
		ApiClient.getInstance().getUserInvestStatus(FillInAmountActivity_99bill.this, user, token, phone,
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
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("userInvestStatus : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null) {
                	if (!TextUtils.isEmpty(responseInfo.result)) {
                		try {
            				JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
            				// Status "1" marks the number verified and shows the name from
            				// BankCardUtils.formatName beside the check mark.
            				if (status.getStatus().equals("1")) {
            					JsonResultUserInfo jrui = JSON.parseObject(responseInfo.result, JsonResultUserInfo.class);
            					phoneVerified = true;
            					String name = jrui.getData().getName();
                				ivCheckUserPhone.setVisibility(View.VISIBLE);
                				nameView.setVisibility(View.VISIBLE);
                				nameView.setText(BankCardUtils.formatName(name));
                				// For the cached recommender the verified number is also written
                				// into etPhone. If it is 11 valid characters, the phone watcher
                				// clears prefilledRecommender instead of looking up again, so
                				// phoneVerified stays true.
                				if (prefilledRecommender) {
                					etPhone.setText(phone);
                					etPhone.setSelection(phone.length());
                				}
            				} else {
            					// Any other status stores the server message for the dialog, opens
            					// it at once and hides the name row.
            					phoneVerified = false;
            					errorMessage = status.getMessage();
            					showRecommendDialog();
            					ivCheckUserPhone.setVisibility(View.GONE);
                    			nameView.setVisibility(View.GONE);
            				}
    					} catch (Exception e) {
    						// A response that can't be read leaves the number unverified and shows
    						// the same failure dialog as a rejected status, with the network message.
    						phoneVerified = false;
    						errorMessage = getResources().getString(R.string.network_failure);
    						showRecommendDialog();
    						ivCheckUserPhone.setVisibility(View.GONE);
                			nameView.setVisibility(View.GONE);
    					}
                	}
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                // A network failure only shows a toast. phoneVerified keeps its value, which the
                // phone watcher has already set to false for a typed number.
                LoadDialog.dismissLoading();
                ToastUtils.showToastIcon(FillInAmountActivity_99bill.this, R.string.requesting_network, Toast.LENGTH_SHORT);
            }
        });
    }
}
