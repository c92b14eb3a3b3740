/*
 * Fetches the user's scattered-money wallet and shows it in a list whose first row is a summary
 * header and whose remaining rows are entries from the user-red-get list. onCreate builds the
 * views with an empty adapter and then calls loadWallet, which sends the stored user id and token.
 * On status "1", the parsed result replaces the adapter's data, and the balance is kept in amount.
 * The withdraw button passes amount to the withdraw screen, and the lucky-money button opens
 * another screen.
 */
package com.galnevo.galnevo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galnevo.galnevo.R;
import com.galnevo.galnevo.models.JsonResultWallet;
import com.galnevo.galnevo.models.Wallet;
import com.galnevo.galnevo.util.ApiClient;
import com.galnevo.galnevo.util.LoadDialog;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * 撒钱钱包
 */
public class ScatteredMoneyWalletActivity extends BaseActivity implements View.OnClickListener {

    TextView tvTitle, tvBack;
    ListView lvScatteredMoney;
    TextView tvNothing;
    Button btnLuckyMoney, btnWithdraw;
    WalletAdapter adapter;
    /**
     * Stays 0 until a load succeeds with status "1", so tapping withdraw before then passes 0.0.
     */
    double amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scattered_money_mallet);

        initViews();
        loadWallet();
    }

    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.invest_back);
        lvScatteredMoney = (ListView) findViewById(R.id.lv_scattered_money);
        tvNothing = (TextView) findViewById(R.id.nothing);
        btnLuckyMoney = (Button) findViewById(R.id.btn_lucky_money);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw);

        tvTitle.setText(R.string.scattered_money_wallet);
        tvBack.setText(R.string.mine);
        btnLuckyMoney.setOnClickListener(this);
        btnWithdraw.setOnClickListener(this);

        adapter = new WalletAdapter();
        // setWallet ignores null, so the adapter keeps its own new JsonResultWallet; while that
        // has no data, getCount is 1 and only the header row, showing zeros, is drawn.
        adapter.setWallet(null);
        lvScatteredMoney.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_lucky_money:
                startActivity(new Intent(this, LuckyMoneyActivity.class));
                break;
            case R.id.btn_withdraw:
                Intent intent = new Intent(ScatteredMoneyWalletActivity.this, ScatteredMoneyWalletWithdrawActivity
                        .class);
                intent.putExtra("amount", amount);
                startActivity(intent);
                break;
        }
    }

    private void loadWallet() {
        // A logged-out user is sent with user id 0 and an empty token.
        long userId = 0;
        String token = "";
        SharedPrefs loginHelper = new SharedPrefs(this, "loginsp");
        if(loginHelper.isLoggedIn()) {
            // Login field 1 is parsed as the numeric user id and field 2 is used as the token;
            // Long.parseLong throws NumberFormatException if field 1 is not a whole number.
            userId = Long.parseLong(loginHelper.getLoginField(1));
            token = loginHelper.getLoginField(2);
        }
        LoadDialog.showLoading(this, R.string.requesting_network);
        ApiClient.getInstance().getWallet(this, userId, token, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i("ExceptionCode : " + e.getExceptionCode() + "; msg : " + s);
                LoadDialog.dismissLoading();
                ToastUtils.showToastIcon(ScatteredMoneyWalletActivity.this, R.string.network_failure, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i("getWallet : " + responseInfo.result);
                LoadDialog.dismissLoading();
                // A null or empty response leaves the list as it was, after the dialog has already
                // been dismissed.
                if (null != responseInfo && !TextUtils.isEmpty(responseInfo.result)) {
                    JsonResultWallet wallet = JSON.parseObject(responseInfo.result, JsonResultWallet.class);
                    // Any status other than "1" changes nothing on screen and shows no toast.
                    if (wallet.getStatus().equals("1")) {
                        tvNothing.setVisibility(View.GONE);
                        lvScatteredMoney.setVisibility(View.VISIBLE);
                        // The adapter is normally already set in initViews. This branch only
                        // covers a missing one.
                        if (adapter == null) {
                            adapter = new WalletAdapter();
                            adapter.setWallet(wallet);
                            lvScatteredMoney.setAdapter(adapter);
                        } else {
                            adapter.setWallet(wallet);
                            adapter.notifyDataSetChanged();
                        }
                        // Refreshes the value the withdraw button hands on; it tracks the latest
                        // successful load.
                        amount = wallet.getData().getAmount();
                    }
                }
            }
        });
    }

    class WalletAdapter extends BaseAdapter {
        /**
         * Starts as an empty result rather than null so getCount and getView can call getData
         * before any load finishes.
         */
        JsonResultWallet wallet = new JsonResultWallet();

        @Override
        public Object getItem(int i) {
            return getWallet(i);
        }

        public void setWallet(JsonResultWallet items) {
            // A null argument is ignored, so a missing result never clears data already shown.
            if(items != null)
                wallet = items;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types keep header and entry rows in separate recycle pools, so a reused
            // view reaching getView carries the holder type that its branch casts to.
            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // One extra row for the header: with 3 entries the count is 4, and with no data it is
            // 1.
            return null == wallet.getData()? 1 : wallet.getData().getUserRedGetList().size() + 1;
        }

        public Wallet getWallet(int pos) {
            // Position 0 is the header and maps to null; position p maps to entry p - 1, so
            // position 2 shows entry 1.
            return pos == 0 ? null : wallet.getData().getUserRedGetList().get(pos - 1);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (i == 0) {
                HeadHolder holder;
                // Inflates and caches the three TextViews in a tag only for a new row; a recycled
                // row reuses its holder and skips findViewById.
                if (view == null) {
                    holder = new HeadHolder();
                    view = View.inflate(ScatteredMoneyWalletActivity.this, R.layout.item_scattered_money_head, null);
                    holder.moneySum = (TextView) view.findViewById(R.id.money_sum);
                    holder.incomeSum = (TextView) view.findViewById(R.id.income_sum);
                    holder.withdrawSum = (TextView) view.findViewById(R.id.withdraw_sum);
                    view.setTag(holder);
                } else {
                    holder = (HeadHolder) view.getTag();
                }
                // Without data, the header shows "0" for the balance, income and withdrawal
                // totals.
                if (null != wallet.getData()) {
                    holder.moneySum.setText(wallet.getData().getAmount() + "");
                    holder.incomeSum.setText(wallet.getData().getIncome() + "");
                    holder.withdrawSum.setText(wallet.getData().getWithdrawals() + "");
                } else {
                    holder.moneySum.setText("0");
                    holder.incomeSum.setText("0");
                    holder.withdrawSum.setText("0");
                }
            } else {
                ItemHolder holder;
                if (view == null) {
                    holder = new ItemHolder();
                    view = View.inflate(ScatteredMoneyWalletActivity.this, R.layout.item_scattered_money, null);
                    holder.statusText = (TextView) view.findViewById(R.id.status);
                    holder.timeText = (TextView) view.findViewById(R.id.time);
                    holder.moneyText = (TextView) view.findViewById(R.id.money);
                    view.setTag(holder);
                } else {
                    holder = (ItemHolder) view.getTag();
                }
                Wallet item = getWallet(i);
                // Datatype 1 is an income entry, shown with its activity name and a "+" amount;
                // every other datatype is treated as a withdrawal with a "-" amount.
                if(item.getDatatype() == 1) {    //收入
                    holder.statusText.setText(item.getActname());
                    holder.moneyText.setText("+" + item.getRedamount());
                    holder.timeText.setText(item.getRedgettime());
                    if (item.getRedamount() > 0) {
                        holder.moneyText.setTextColor(getResources().getColor(R.color.orange));
                    } else {
                        holder.moneyText.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                } else {
                    // Withdrawal status text: 0, 1 and 101 show withdrawing, 111 shows success,
                    // and 112 to 114 show failure; any other value sets no status text.
                    if(item.getRedstatus() == 0 || item.getRedstatus() == 1 || item.getRedstatus() == 101) {
                        holder.statusText.setText(getResources().getString(R.string.scattered_money_withdrawing));
                    }else if(item.getRedstatus() == 111) {
                        holder.statusText.setText(getResources().getString(R.string.scattered_money_withdraw_success));
                    }else if(item.getRedstatus() == 112 || item.getRedstatus() == 113 || item.getRedstatus() == 114) {
                        holder.statusText.setText(getResources().getString(R.string.scattered_money_withdraw_fails));
                    }
                    holder.moneyText.setText("-" + item.getRedamount());
                    holder.timeText.setText(item.getRedgettime());
                    // Amounts above 0 are orange, and zero or negative amounts are gray, the same
                    // rule as for income rows.
                    if (item.getRedamount() > 0) {
                        holder.moneyText.setTextColor(getResources().getColor(R.color.orange));
                    } else {
                        holder.moneyText.setTextColor(getResources().getColor(R.color.text_gray));
                    }
                }
            }
            return view;
        }
    }

    /**
     * Holds the header row's three TextViews so a recycled header skips findViewById.
     */
    class HeadHolder {
        TextView moneySum;
        TextView incomeSum;
        TextView withdrawSum;
    }

    /**
     * Holds an entry row's status, time and amount views so a recycled row skips findViewById.
     */
    class ItemHolder {
        TextView statusText;
        TextView timeText;
        TextView moneyText;
    }
}
