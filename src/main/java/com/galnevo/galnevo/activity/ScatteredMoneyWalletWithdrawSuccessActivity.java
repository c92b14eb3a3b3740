/*
 * Shows the outcome of a withdrawal: the serial number, amount and formatted card number that the
 * withdraw page passes as extras. Both the back control and the system back key call
 * goHomeTabsWith with My's class name.
 */
package com.galnevo.galnevo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.my.My;
import com.galnevo.galnevo.util.BankCardUtils;

/**
 * 零散金额体现结果页面
 */
public class ScatteredMoneyWalletWithdrawSuccessActivity extends BaseActivity implements View.OnClickListener {
    TextView titleView,backView;
    TextView serialNumberView,moneyView,cardNumberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scattered_money_mallet_withdraw_success);

        initViews();



    }

    private void initViews(){

        titleView=(TextView) findViewById(R.id.tv_title);
        backView=(TextView) findViewById(R.id.invest_back );
        serialNumberView=(TextView) findViewById(R.id.iv_serial_number);
        moneyView=(TextView) findViewById(R.id.iv_money);
        cardNumberView=(TextView) findViewById(R.id.iv_card_number);

        titleView.setText(R.string.scattered_money_wallet);
        backView.setText(R.string.mine);

        // These defaults are used when the Intent has no extras at all.
        String serialNumber = "";
        String cardNumber = "";
        double  money = 0;
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            // The keys must match the extras put by ScatteredMoneyWalletWithdrawActivity. A
            // missing string key yields null and a missing double yields 0.
            serialNumber = bundle.getString("serialNumber");
            cardNumber = bundle.getString("cardNumber");
            money = bundle.getDouble("money");

        }

        serialNumberView.setText(serialNumber);
        // The amount is shown in the double's text form, for example 100.0 for a withdrawal of
        // 100.
        moneyView.setText(""+money);
        cardNumberView.setText(BankCardUtils.formatCardNumber(cardNumber));

        backView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case (R.id.invest_back):
                goHomeTabsWith(My.class.getName());
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same click handler, so it leads to the My tab
        // rather than back to the withdraw page.
        backView.performClick();
    }


}
