/*
 * Lets the user choose how to pay for a project reservation or investment: a saved card fetched
 * from the server, a card carried by the passed project, or a supported bank for entering a new
 * card. The launching intent's extras are copied into fields and forwarded unchanged to the next
 * screen. The saved-card load and the supported-bank load share the flags bankListLoaded,
 * suppressPopup and useSupportedBank. Cards must be loaded before the chooser dialog opens, and
 * supported banks are fetched only when no saved card exists or a new card is asked for. The next
 * button goes to the confirm screen for a known card and to the fill-in screen for a supported
 * bank.
 */
package com.galnevo.galnevo.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.models.BankData;
import com.galnevo.galnevo.models.JsonResulBankDataList;
import com.galnevo.galnevo.models.JsonResulSupportedBankDataList;
import com.galnevo.galnevo.models.JsonStatus;
import com.galnevo.galnevo.models.MyAppioProject;
import com.galnevo.galnevo.models.SupportedBankData;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectBankActivity_99bill extends BaseActivity implements OnClickListener
{
	TextView titleView;
	TextView projectNameView;
	TextView tipsView;
	//支持的银行
	TextView supportedBankNameView;
	
	//我的银行卡
	RelativeLayout bankInfoLayout;
	/**
	 * Views of the selection row, shared by saved cards and supported banks; card type and number
	 * are hidden when a supported bank fills the row.
	 */
	ImageView bankIconView;
	TextView bankNameView;
	TextView cardTypeView;
	TextView cardNumberView;
	TextView descView;
	
	/**
	 * Placeholder row shown until a card or bank is picked; selectBankCard and the popup both hide
	 * it and show bankInfoLayout.
	 */
	LinearLayout selectBankLayout;
	Button nextButton;
	
	/**
	 * Card and holder data passed in by the caller; set to null once a saved card is picked, so
	 * that next then reads bankCards instead.
	 */
	MyAppioProject project;
	
	/**
	 * These values come from the intent and are only forwarded as extras to the next activity.
	 */
	int currentCount;
	double currentTotal;
	int projectId;
	int projectStatus;
	String rateOfReturn;
	String startTime;
	String projectName;
	String recommendPhone;
	double portion;
	boolean isOneYuan;
	
	/**
	 * Set true on any parseable card-list response, even one whose status is not "1"; after that,
	 * taps open a dialog instead of reloading.
	 */
	boolean bankListLoaded = false;
	/**
	 * Index into bankCards of the card shown in the selection row.
	 */
	int selectedCardIndex = 0;
	/**
	 * Index into supportedBanks of the bank picked in the popup, read by the next button.
	 */
	int selectedSupportedIndex = 0;
	
	List<BankData> bankCards; 
	List<SupportedBankData> supportedBanks;
	/**
	 * True after a popup row is picked, false after a saved card is picked; decides which screen
	 * next opens.
	 */
	boolean useSupportedBank;
	
	/**
	 * When true, the next automatic attempt to show the supported-bank popup is skipped and the
	 * flag is cleared, so it blocks one popup only; explicit taps reset it to false first.
	 */
	boolean suppressPopup = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_bank_99bill);
		
		titleView = (TextView) findViewById(R.id.tv_title);
		projectNameView = (TextView) findViewById(R.id.tv_project_name);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		
		bankInfoLayout = (RelativeLayout) findViewById(R.id.rlyt_bank_info);
		bankIconView = (ImageView) findViewById(R.id.iv_thiscar);
		bankNameView = (TextView) findViewById(R.id.tv_bankname);
		cardTypeView = (TextView) findViewById(R.id.card_type);
		cardNumberView = (TextView) findViewById(R.id.card_number);
		descView = (TextView) findViewById(R.id.desc);
		selectBankLayout = (LinearLayout) findViewById(R.id.llyt_selectBank);
		nextButton = (Button) findViewById(R.id.btn_toNext);
		//选择支付方式
		supportedBankNameView = (TextView) findViewById(R.id.tv_supported_bankname);
		
		selectBankLayout.setOnClickListener(this);
		bankInfoLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		
		// Missing extras fall back to 0 for counts and ids and to 100 for currentTotal and
		// portion.
		Intent intent = getIntent();
		project = (MyAppioProject) intent.getSerializableExtra("myAppioProject");
		currentCount = intent.getIntExtra("currentCount", 0);
		currentTotal = intent.getDoubleExtra("currentTotal", 100);
		projectId = intent.getIntExtra("proId", 0);
		projectStatus = intent.getIntExtra("proStatus", 0);
		rateOfReturn = intent.getExtras().getString("rateOfReturn");
		startTime = intent.getExtras().getString("starttime");
		projectName = intent.getExtras().getString("proName");
		recommendPhone = intent.getExtras().getString("recommendPhone");
		portion = intent.getDoubleExtra("portion", 100);
		isOneYuan = intent.getExtras().getBoolean("isOneYuan",false);
		 
		// A reservation loads the card list at once, with suppressPopup set so that no supported-bank
		// popup appears unasked.
		if (projectStatus == 1)
		{
			//预约
			suppressPopup = true;
			loadBankCards();
			titleView.setText("预约");
			projectNameView.setText(projectName + "");
			tipsView.setText("预约过程仅做意向登记，无需支付");
		}
		else if (projectStatus == 2)
		{
			//投资
			if (project != null) {
				// Wraps the project's own card in a one-item list so the row can show it;
				// bankListLoaded stays false, so tapping the row still fetches the server list.
				BankData bankCard = new BankData();
				bankCard.setBankname(project.getBankname());
				bankCard.setBanknumber(project.getBanknumber());
				bankCard.setRemark(project.getRemark());
				bankCard.setIcon(project.getIcon());
				if (bankCards == null) {
					bankCards = new ArrayList<BankData>();
				}
				bankCards.add(bankCard);
				if (bankCards != null && bankCards.size() > 0) {
					// The list was just given one card, so index 0 always exists here.
					selectBankCard(0);
				}
			} else {
				// Without a project the cards are loaded now. suppressPopup keeps the popup closed if
				// the user turns out to have no cards.
				suppressPopup = true;
				// The success path either shows the first saved card or, with no cards, turns to
				// supported banks with the popup held back.
				loadBankCards();
			}
			
			titleView.setText("投资");
			projectNameView.setText(projectName + "");
			tipsView.setText("支付总额" + getResources().getString(R.string.rmb)
					+ new DecimalFormat("").format(currentTotal));
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llyt_selectBank://选择支付方式按钮
				// An explicit tap must always be able to open the popup, so any pending
				// suppression is dropped.
				suppressPopup = false;
				// Once cards are loaded this button goes straight to supported banks, fetching
				// them only on the first use; before that it loads cards, whose callback decides
				// what to show.
				if (bankListLoaded) {
					if (supportedBanks == null || supportedBanks.size() <= 0) {
						loadSupportedBanks();
					} else {
						showSupportedBankPopup();
					}
				} else {
					//先加载数据
					loadBankCards();
				}
				break;
			case R.id.btn_toNext:
				String bankname = "";
				String cardnumber = "";
				String name = "";
				String idcard = "";
				String mobile = "";
				// When a project was passed and no saved card has been picked since, its own bank,
				// card and holder data are sent.
				if (project != null) {
					// useSupportedBank does not clear project, so a supported-bank pick still
					// lands here and opens the fill-in screen without card data.
					if (useSupportedBank) {
						bankname = supportedBanks.get(selectedSupportedIndex).getBankname();
						Intent intent4 = new Intent(SelectBankActivity_99bill.this, FillInCardInfoActivity_99bill.class);
						intent4.putExtra("bankname", bankname);
						intent4.putExtra("currentCount", currentCount);
						intent4.putExtra("currentTotal", currentTotal);
						intent4.putExtra("proId", projectId);
						intent4.putExtra("proStatus", projectStatus);
						intent4.putExtra("rateOfReturn", rateOfReturn);
						intent4.putExtra("starttime", startTime);
						intent4.putExtra("proName", projectName);
						intent4.putExtra("recommendPhone", recommendPhone);
						intent4.putExtra("portion", portion);
						intent4.putExtra("isOneYuan", isOneYuan);
						startActivity(intent4);
						return;
					} else {
						bankname = project.getBankname();
						cardnumber = project.getBanknumber();
						name = project.getName();
						idcard = project.getIdcard();
						mobile = project.getMobile();
						// Holder name, ID and mobile come from the project object; isExistCard
						// marks that the card is already known.
						Intent intent = new Intent(SelectBankActivity_99bill.this, ConfirmCardActivity_99bill.class);
						intent.putExtra("bankname", bankname);
						intent.putExtra("cardNumber", cardnumber);
						intent.putExtra("name", name);
						intent.putExtra("idCard", idcard);
						intent.putExtra("mobile", mobile);
						intent.putExtra("currentCount", currentCount);
						intent.putExtra("currentTotal", currentTotal);
						intent.putExtra("proId", projectId);
						intent.putExtra("proStatus", projectStatus);
						intent.putExtra("isExistCard", true);
						intent.putExtra("rateOfReturn", rateOfReturn);
						intent.putExtra("starttime", startTime);
						intent.putExtra("proName", projectName);
						intent.putExtra("recommendPhone", recommendPhone);
						intent.putExtra("portion", portion);
						intent.putExtra("isOneYuan", isOneYuan);
						startActivity(intent);
					}
					return;
				}
				// With no project, a supported-bank pick opens the fill-in screen and a saved card
				// opens the confirm screen.
				if (useSupportedBank) {
					bankname = supportedBanks.get(selectedSupportedIndex).getBankname();
					Intent intent3 = new Intent(SelectBankActivity_99bill.this, FillInCardInfoActivity_99bill.class);
					intent3.putExtra("bankname", bankname);
					intent3.putExtra("currentCount", currentCount);
					intent3.putExtra("currentTotal", currentTotal);
					intent3.putExtra("proId", projectId);
					intent3.putExtra("proStatus", projectStatus);
					intent3.putExtra("rateOfReturn", rateOfReturn);
					intent3.putExtra("starttime", startTime);
					intent3.putExtra("proName", projectName);
					intent3.putExtra("recommendPhone", recommendPhone);
					intent3.putExtra("portion", portion);
					intent3.putExtra("isOneYuan", isOneYuan);
					startActivity(intent3);
				} else {
					// Stops with a toast when no saved card is available to forward.
					if (bankCards == null || bankCards.isEmpty() || bankCards.get(selectedCardIndex) == null) {
						ToastUtils.showToastText(this, "请选择银行卡", Toast.LENGTH_SHORT);
					} else {
						BankData item = bankCards.get(selectedCardIndex);
						bankname = item.getBankname();
						cardnumber = item.getBanknumber();
						mobile = item.getMobile();
						// When the card lacks holder name or ID, both are read from the stored
						// login JSON fields "name" and "idcard"; on JSONException they stay as
						// empty strings and the screen still opens.
						if (TextUtils.isEmpty(item.getName()) || TextUtils.isEmpty(item.getIdCard())) {
							SharedPrefs loginsp = new SharedPrefs();
							String loginResult = loginsp.getLoginData(this);
							try {
								JSONObject jsonObject = new JSONObject(loginResult);
								name = jsonObject.getString("name");
								idcard = jsonObject.getString("idcard");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							name = item.getName();
							idcard = item.getIdCard();
						}
						Intent intent2 = new Intent(SelectBankActivity_99bill.this, ConfirmCardActivity_99bill.class);
						intent2.putExtra("bankname", bankname);
						intent2.putExtra("cardNumber", cardnumber);
						intent2.putExtra("name", name);
						intent2.putExtra("idCard", idcard);
						intent2.putExtra("mobile", mobile);
						intent2.putExtra("currentCount", currentCount);
						intent2.putExtra("currentTotal", currentTotal);
						intent2.putExtra("proId", projectId);
						intent2.putExtra("proStatus", projectStatus);
						intent2.putExtra("isExistCard", true);
						intent2.putExtra("rateOfReturn", rateOfReturn);
						intent2.putExtra("starttime", startTime);
						intent2.putExtra("proName", projectName);
						intent2.putExtra("portion", portion);
						intent2.putExtra("recommendPhone", recommendPhone);
						intent2.putExtra("isOneYuan", isOneYuan);
						startActivity(intent2);
					}
				}
				break;
			case R.id.rlyt_bank_info://选择支付方式
				suppressPopup = false;
				// Before the list is loaded a tap triggers the load; its callback then opens the
				// chooser or shows the first card.
				if (bankListLoaded) {
					showBankChooser();
				} else {
					//先加载数据
					loadBankCards();
				}
				break;
			default:
				break;
		}
	}
	
	private void loadBankCards() {
		//查询个人银行卡列表
		long uid = 0;
		String token = "";
		SharedPrefs loginsp = new SharedPrefs(SelectBankActivity_99bill.this, "loginsp");
		if (loginsp.isLoggedIn()) {
			uid = Long.parseLong(loginsp.getLoginField(1));
			token = loginsp.getLoginField(2);
		}
		LoadDialog.showLoading(this, R.string.requesting_banklist);
		ApiClient.getInstance().getBankProjectList(SelectBankActivity_99bill.this, uid, token, 1, 100, new RequestCallBack<String>() {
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
				// The loading dialog is dismissed on every failure, before the toast.
				LoadDialog.dismissLoading();
				ToastUtils.showToastIcon(SelectBankActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.i("mybanklist : " + info.result);
				LoadDialog.dismissLoading();
				// An empty body leaves bankListLoaded false, so the next tap requests the list
				// again.
				if (info == null || TextUtils.isEmpty(info.result))
					return;
				try {
					JsonStatus jsonStatus = JSON.parseObject(info.result, JsonStatus.class);
					// Marked loaded before the status check, so an error status still counts as
					// loaded.
					bankListLoaded = true;
					if (jsonStatus.getStatus().equals("1")) {
						// 成功
						JsonResulBankDataList jsonResults = JSON.parseObject(info.result, JsonResulBankDataList.class);
						bankCards = jsonResults.getData();
						// With a project or with no saved cards the chooser opens; for example,
						// project null and two cards show the first card with no dialog, while
						// zero cards go on to the supported-bank path.
						if (project != null || bankCards == null || bankCards.size() <= 0) {
							showBankChooser();
						} else {
							selectBankCard(0);
						}
					} else {
						ToastUtils.showToastText(SelectBankActivity_99bill.this, jsonStatus.getMessage(),
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					ToastUtils.showToastIcon(SelectBankActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	private void loadSupportedBanks() {
		//查询支持的银行列表
		long uid = 0;
		String token = "";
		// Uses the same credentials as loadBankCards: uid 0 and empty token when logged out.
		SharedPrefs loginsp = new SharedPrefs(this, "loginsp");
		if (loginsp.isLoggedIn()) {
			uid = Long.parseLong(loginsp.getLoginField(1));
			token = loginsp.getLoginField(2);
		}
		LoadDialog.showLoading(this, R.string.requesting_bank);
		ApiClient.getInstance().getBankList(this, uid, token, 1, new RequestCallBack<String>() {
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
				ToastUtils.showToastIcon(SelectBankActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.i("getActivityList : " + info.result);
				LoadDialog.dismissLoading();
				// An empty body leaves supportedBanks unchanged, so a later tap fetches again.
				if (info == null || TextUtils.isEmpty(info.result))
					return;
				try {
					JsonStatus jsonStatus = JSON.parseObject(info.result, JsonStatus.class);
					if (jsonStatus.getStatus().equals("1")) {
						// 成功
						JsonResulSupportedBankDataList jsonResults = JSON.parseObject(info.result, JsonResulSupportedBankDataList.class);
						supportedBanks = jsonResults.getData();
						// An empty list shows nothing and leaves supportedBanks empty, so the next
						// request repeats the fetch.
						if (supportedBanks != null && supportedBanks.size() > 0) {
							// Consumes the one-time suppression set by onCreate instead of opening
							// the popup.
							if (suppressPopup) {
								suppressPopup = false;
							} else {
								showSupportedBankPopup();
							}
						}
					} else {
						ToastUtils.showToastText(SelectBankActivity_99bill.this, jsonStatus.getMessage(),
								Toast.LENGTH_SHORT);
					}
				} catch (Exception e) {
					ToastUtils.showToastIcon(SelectBankActivity_99bill.this, R.string.network_failure, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Rows come straight from supportedBanks; the adapter is only attached in the popup, which
	 * opens after that list has loaded with at least one entry.
	 */
	BaseAdapter supportedBankAdapter = new BaseAdapter() {
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			final SupportedBankData item = supportedBanks
					.get(index);
			View view = View.inflate(SelectBankActivity_99bill.this,
					R.layout.item_cardinfo_99bill, null);
			final ImageView bankIcon = (ImageView) view
					.findViewById(R.id.iv_thiscar);
			TextView bankNameView = (TextView) view
					.findViewById(R.id.bankname);
			TextView descView = (TextView) view.findViewById(R.id.desc);

			// The icon loads asynchronously into this row's ImageView; on failure the row keeps
			// its default background.
			ImageLoader.getInstance().loadImage(item.getIcon(), AApplication.getInstance().getNoPhotoOptions(),
					new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							BitmapDrawable bd = new BitmapDrawable(loadedImage);
							bankIcon.setBackgroundDrawable(bd);
						}

						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
			bankNameView.setText(item.getBankname());
			descView.setText(item.getRemark());
			return view;
		}
		
		@Override
		public Object getItem(int pos) {
			return supportedBanks.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return supportedBanks.size();
		}
		
	};
	
	private void showBankChooser() {
		// With no saved cards the user can only pick a supported bank, fetched on demand;
		// suppressPopup is honoured and cleared here too.
		if (bankCards == null || bankCards.size() == 0) {
			if (supportedBanks == null || supportedBanks.size() == 0) {
				loadSupportedBanks();
			} else {
				if (!suppressPopup) {
					showSupportedBankPopup();
				} else {
					suppressPopup = false;
				}
			}
			return;
		}
		// One slot more than the card count: for two cards, positions 0 and 1 are cards and
		// position 2 is the new-card entry.
		String[] items = new String[bankCards.size() + 1];
		for (int i = 0; i < bankCards.size(); i++) {
			// Label is the bank name plus the last four digits; a 16-digit number gives
			// substring(12, 16).
			items[i] = bankCards.get(i).getBankname() + " " + "(尾号"
					+ bankCards.get(i).getBanknumber().substring(
							bankCards.get(i).getBanknumber().length() - 4,
							bankCards.get(i).getBanknumber().length()) + ")";
		}
		items[bankCards.size()] = "使用新银行卡";
		DialogUtils.showListDialog(this, getResources().getString(R.string.please_choose_card), items, new DialogUtils.ListDialogCallback() {
			@Override
			public void confirm(String item, int position) {
				// The extra last entry leads to the supported-bank popup, loading the list first
				// if needed.
				if (position == bankCards.size()) {
					if (supportedBanks == null || supportedBanks.size() == 0) {
						loadSupportedBanks();
					} else {
						showSupportedBankPopup();
					}
				} else {
					// Picking a saved card overrides an earlier supported-bank choice, and a
					// project's own card, for "next".
					useSupportedBank = false;
					project = null;
					selectedCardIndex = position;
					selectBankCard(selectedCardIndex);
				}
			}
			@Override
			public void onCancel() {
			}
		});
	}
	
	private void showSupportedBankPopup() {
		// The popup is a bottom-gravity dialog whose list uses the shared supportedBankAdapter.
		View rootView = View.inflate(this, R.layout.bankcard_popupwindow_99bill, null);
		final Dialog dialog = DialogUtils.showViewDialog(this, rootView, Gravity.BOTTOM);
		TextView cancel = (TextView) rootView.findViewById(R.id.tv_cancel);
		ListView bankListView = (ListView) rootView.findViewById(R.id.lv_bankcar_listview);
		bankListView.setAdapter(supportedBankAdapter);

		bankListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored for the next button, which reads the bank name at this index.
				selectedSupportedIndex = position;
				// The placeholder row hides and the selection row shows.
				selectBankLayout.setVisibility(View.GONE);
				bankInfoLayout.setVisibility(View.VISIBLE);
				supportedBankNameView.setText(supportedBanks.get(position).getBankname() + "");
				// 设置图标
				ImageLoader.getInstance().loadImage(supportedBanks.get(position).getIcon(),
						AApplication.getInstance().getNoPhotoOptions(),
						new SimpleImageLoadingListener() {
							public void onLoadingComplete(
									String imageUri,
									View view,
									Bitmap loadedImage) {
								BitmapDrawable bd = new BitmapDrawable(
										loadedImage);
								bankIconView
										.setBackgroundDrawable(bd);
							}

							public void onLoadingFailed(
									String imageUri,
									View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingStarted(
									String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
							}
						});
				bankNameView.setText(supportedBanks
						.get(position).getBankname()
						+ "");
				// A supported bank has no card yet, so card type and number are hidden;
				// selectBankCard shows them again.
				cardTypeView.setVisibility(View.GONE);
				cardNumberView.setVisibility(View.GONE);
				descView.setText(supportedBanks
						.get(position).getRemark());
				// Routes next to the fill-in screen; selectedCardIndex and project are left as
				// they were.
				useSupportedBank = true;
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Shows bankCards[index] in the selection row and records the index; callers pass 0 or a
	 * position taken from the chooser, which is always inside the list.
	 */
	private void selectBankCard(int index) {
		if (bankCards != null && bankCards.size() > 0) {
			selectedCardIndex = index;
			// Same placeholder-to-row swap as in the supported-bank popup.
			selectBankLayout.setVisibility(View.GONE);
			bankInfoLayout.setVisibility(View.VISIBLE);
			BankData item = bankCards.get(index);
			// 设置图标
			ImageLoader.getInstance().loadImage(item.getIcon(),
					AApplication.getInstance().getNoPhotoOptions(),
					new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							BitmapDrawable bd = new BitmapDrawable(
									loadedImage);
							bankIconView
									.setBackgroundDrawable(bd);
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
							super.onLoadingStarted(imageUri, view);
						}
					});
			cardTypeView.setVisibility(View.VISIBLE);
			cardNumberView.setVisibility(View.VISIBLE);
			bankNameView.setText(item.getBankname() + "");
			// The type label is always the debit string, whatever the card data holds.
			cardTypeView.setText(getResources().getString(R.string.debit));
			// BankCardUtils formats the raw number for display; the raw value stays in bankCards
			// for the next screen.
			cardNumberView.setText(BankCardUtils.formatCardNumber(item.getBanknumber()) + "");
			descView.setText(item.getRemark() + "");
		}
	}
}
