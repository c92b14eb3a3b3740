/*
 * Lets the user withdraw part of a balance to one of their bank cards. The balance arrives in the
 * launching Intent. onCreate requests the card list, whose response fills bankList and shows card
 * 0. Tapping the card area opens a chooser that changes selectedIndex. The withdraw button
 * requires a non-empty list and a valid amount, then submitWithdraw posts the login fields with
 * the chosen card. A "1" status opens the result page with the returned serial number, card number
 * and amount. bankList and selectedIndex are shared by the list response, the chooser and both
 * submit callbacks.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.models.BankData;
import com.galnevo.galnevo.models.JsonResulBankDataList;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 零散金额提现页
 */
public class ScatteredMoneyWalletWithdrawActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView,backView;
    EditText withdrawInput;
    TextView amountView;
    LinearLayout bankListLayout;
    ImageView bankIconView;
    TextView bankNameView,cardTypeView,cardNumberView,remarkView;
    Button  withdrawButton;
    /**
     * Upper limit for validateAmount, read once from the "amount" extra.
     */
    double balance;
    /**
     * Stays null until the list request succeeds with status "1"; onClick treats null and empty
     * the same way.
     */
    List<BankData> bankList;
    /**
     * Index into bankList of the card shown and sent; 0 matches the showBankInfo(0) call after
     * loading, and only the chooser changes it.
     */
    int selectedIndex = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scattered_money_mallet_withdraw);

        // With no extra the balance is 0, so every entered amount fails the upper-bound check in
        // validateAmount.
        balance=this.getIntent().getDoubleExtra("amount",0);

        // The bank list is requested before the views are bound. Its response handler writes to
        // those views, so it must not run before initViews has finished.
        loadBankList();

        initViews();


    }

    private void initViews() {

        titleView=(TextView) findViewById(R.id.tv_title);
        backView=(TextView) findViewById(R.id.invest_back);


        withdrawInput=(EditText)findViewById(R.id.et_withdraw_money);

        amountView=(TextView)findViewById(R.id.tv_amount);
        bankListLayout =(LinearLayout) findViewById(R.id.llyt_bank_list);
        bankIconView=(ImageView)findViewById(R.id.iv_bank_icon);
        bankNameView=(TextView)findViewById(R.id.tv_bank_name);

        cardTypeView=(TextView) findViewById(R.id.tv_card_type);
        cardNumberView=(TextView)findViewById(R.id.tv_card_number);

        remarkView=(TextView)findViewById(R.id.tv_remark);

        withdrawButton=(Button)findViewById(R.id.btn_withdraw);

        titleView.setText(R.string.scattered_money_wallet);
        backView.setText(R.string.mine);
        // Concatenating the double gives its Java text form, for example 150.0 for a balance of
        // 150.
        amountView.setText(""+balance);

        // The card area stays hidden until showBankInfo has a card. An INVISIBLE view gets no
        // touches, so the chooser, which indexes bankList, can't open before the list arrives.
        bankListLayout.setVisibility(View.INVISIBLE);

        bankListLayout.setOnClickListener(this);


        withdrawButton.setOnClickListener(this);





    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){

            //点击所选银行项显示
            case (R.id.llyt_bank_list):
                showBankChooser();
                break;

            //点击确认提现
            case (R.id.btn_withdraw):
                // With no card loaded, the user gets a dialog instead of a request, and the amount
                // is not checked.
                if (bankList != null && bankList.size() > 0) {
                    if (validateAmount()) {
                        submitWithdraw();
                    }
                }

                else {
                    DialogUtils.showConfirm(this,getString(R.string.can_not_withdraw),null);
                }
                break;

        }

    }



    //校验金额
    private  boolean validateAmount(){
        // An empty or non-numeric field makes parseDouble throw, and the catch below turns that
        // into the "correct amount" message.
        String amount=withdrawInput.getText().toString();
        String errorMsg="";


        try{
            double inputAmount=Double.parseDouble(amount);
            // The balance check runs before the minimum check. With balance 8 and input 9 the user
            // sees the over-balance message, with balance 100 "5" gives the under-ten message, and
            // "50" passes.
            if(inputAmount>balance)
                errorMsg=getResources().getString(R.string.the_sum_of_cash_is_more_than_the_balance);

            else if(inputAmount<10)
                errorMsg=getResources().getString(R.string.the_sum_of_cash_is_less_than_ten);


            else
                return true;

        }

        catch (Exception e){
            errorMsg=getResources().getString(R.string.please_input_correct_amount);
        }

        // Reached only on failure; every success returns true inside the try.
        ToastUtils.showToastText(this, errorMsg, Toast.LENGTH_SHORT);
        return false;
    }

    //选择提现的银行卡
    private void showBankChooser(){

        // Each label is the bank name and the last four characters of the card number. For example
        // "6222001234567890" gives "(尾号7890)". The items keep bankList's order, so a list position
        // maps straight to a card.
        String[] items=new String[bankList.size()];

        for (int i=0;i<bankList.size();i++){

            items[i]=bankList.get(i).getBankname()+	" "
                    +"(尾号"
                    +bankList.get(i).getBanknumber().substring(bankList.get(i).getBanknumber().length()-4,bankList.get(i).getBanknumber().length())+")";
        }

        DialogUtils.showListDialog(this, getResources().getString(R.string.please_choose_card), items, new DialogUtils.ListDialogCallback() {
            @Override
            public void confirm(String item, int which) {
                // which is the chosen row, and it indexes bankList because the items were built in
                // the same order.
                selectedIndex = which;
                showBankInfo(selectedIndex);

            }

            @Override
            public void onCancel() {

            }
        });

    }


    //显示所选银行卡信息
    private void showBankInfo(int index){
        // This guard lets showBankInfo be called before the list has loaded without effect.
        if (bankList != null && bankList.size() > 0) {
            bankListLayout.setVisibility(View.VISIBLE);
            final BankData  bank = bankList.get(index);
            //设置银行卡图标
            ImageLoader.getInstance().loadImage(bank.getIcon(), AApplication.getInstance().getNoPhotoOptions(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap){
                    BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    bankIconView.setBackgroundDrawable(drawable);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    super.onLoadingStarted(s, view);
                }

            });

            //银行名称
            bankNameView.setText(""+bank.getBankname());
            //卡类型-----------------预写为借记卡---------------
            cardTypeView.setText(getResources().getString(R.string.debit));
            //显示卡号
            cardNumberView.setText(""+BankCardUtils.formatCardNumber(bank.getBanknumber()));
            remarkView.setText(""+bank.getRemark());
        }
    }


    //加载银行卡列表
    private void loadBankList() {

        // If not logged in, the request still goes out with userId 0 and an empty sessionId. Login
        // field 1 holds the numeric user id and field 2 the session id.
        long userId =0;
        String sessionId= "";
        SharedPrefs loginsp=new SharedPrefs(this,"loginsp");
        if(loginsp.isLoggedIn()){
            userId = Long.parseLong(loginsp.getLoginField(1));
            sessionId = loginsp.getLoginField(2);
        }
        // The dialog opened here is dismissed in both onFailure and onSuccess.
        LoadDialog.showLoading(this, R.string.requesting_banklist);
        ApiClient.getInstance().getBankProjectList(this,userId, sessionId, 1, 10,new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onFailure( HttpException error, String msg ) {
                LogUtils.i("ExceptionCode : " + error.getExceptionCode() + "; msg : " + msg);
                LoadDialog.dismissLoading();
                ToastUtils.showToastIcon( ScatteredMoneyWalletWithdrawActivity.this, R.string.requesting_network, Toast.LENGTH_SHORT );

            }

            @Override
            public void onSuccess( ResponseInfo<String> responseInfo ) {
                LogUtils.i("getWallet : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    try {
                        JsonStatus status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                        // Only status "1" counts as success; the body is then parsed a second time
                        // as the list type to get the cards.
                        if (status.getStatus().equals("1")) {

                            JsonResulBankDataList bankResult = JSON.parseObject( responseInfo.result, JsonResulBankDataList.class );
                            bankList =  bankResult.getData();
                            if (bankList != null && bankList.size() > 0) {
                                    // Showing card 0 keeps the display in step with
                                    // selectedIndex's starting value.
                                    showBankInfo(0);
                            }
                            else{
                                DialogUtils.showConfirm(ScatteredMoneyWalletWithdrawActivity.this,getString(R.string.can_not_withdraw),null);
                            }

                        }
                        else {
                            ToastUtils.showToastText(ScatteredMoneyWalletWithdrawActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    catch ( Exception e) {
                        // A body that can't be read shows the same toast as a failed request.
                        ToastUtils.showToastIcon(ScatteredMoneyWalletWithdrawActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }


    //提交提现申请
    private void submitWithdraw(){

        // These defaults are sent unchanged if the user is not logged in or has no cards.
        long userId = 0;
        String sessionId = null;
        String bankNumber=null;
        String bankName=null;
        double  money=0;
        String name=null;

        SharedPrefs loginsp=new SharedPrefs(this,"loginsp");
        if(loginsp.isLoggedIn()){
            userId = Long.parseLong(loginsp.getLoginField(1));
            sessionId = loginsp.getLoginField(2);

            if (bankList != null && bankList.size() > 0) {
                BankData bank=bankList.get(selectedIndex);
                // validateAmount has already checked this input, so it parses here.
                money=Double.parseDouble(withdrawInput.getText().toString());
                bankName=bank.getBankname();
                bankNumber=bank.getBanknumber();
                // The account holder name comes from the "name" field of the stored login JSON. If
                // that JSON can't be read, name stays null and the request is still sent.
                final SharedPrefs mSP=new SharedPrefs();
                String jsonStr=mSP.getLoginData(ScatteredMoneyWalletWithdrawActivity.this);
                try{
                 name  = new JSONObject(jsonStr).getString("name");

                }
                catch (JSONException e){
                    e.printStackTrace();
                }

            }


        }
        // The request is posted whether or not the login check above passed.
        LoadDialog.showLoading(this, R.string.requesting_network);
        ApiClient.getInstance().withdrawPost(ScatteredMoneyWalletWithdrawActivity.this, userId, sessionId,bankName,money,bankNumber,name,new RequestCallBack<String>() {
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
                ToastUtils.showToastIcon(ScatteredMoneyWalletWithdrawActivity.this, R.string.requesting_network, Toast.LENGTH_SHORT);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("getWallet : " + responseInfo.result);
                LoadDialog.dismissLoading();
                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonStatus status = null;
                    try {
                        status = JSON.parseObject(responseInfo.result, JsonStatus.class);
                    } catch (Exception e) {
                        // A body that is not JSON leaves status null, which is told below.
                    }
                    // A null status means the body was not JSON. It gets the same toast as an
                    // unreadable list response.
                    if (status == null) {
                        ToastUtils.showToastIcon(ScatteredMoneyWalletWithdrawActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
                    } else if ("1".equals(status.getStatus())) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            // The serial number shown on the result page is the "merchantId" field
                            // inside the response's "data" object.
                            String serialNumber =  json.getJSONObject("data").getString("merchantId");

                            BankData bank=bankList.get(selectedIndex);

                            // The card and amount are read again from selectedIndex and the input
                            // field, not from the values that were sent. Any exception in this
                            // block, such as a missing "data" or "merchantId", is swallowed, so
                            // nothing opens and no message appears.
                            double money=Double.parseDouble(withdrawInput.getText().toString());
                            String bankNumber=bank.getBanknumber();

                            Intent intent=new Intent(ScatteredMoneyWalletWithdrawActivity.this,ScatteredMoneyWalletWithdrawSuccessActivity.class);
                            intent.putExtra("serialNumber",serialNumber);
                            intent.putExtra("cardNumber",bankNumber);
                            intent.putExtra("money",money);

                            // finish() is not called, so this page stays on the back stack under
                            // the result page.
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                    else {
                        // A status other than "1" shows the server's own message text.
                        ToastUtils.showToastText(ScatteredMoneyWalletWithdrawActivity.this, status.getMessage(), Toast.LENGTH_SHORT);
                    }
                }


            }
        });

    }


}
