/*
 * Tests the wallet flow under Robolectric: the wallet list of balance and records, the withdraw
 * screen it opens, a withdrawal to the saved card with its receipt, and the amount checks.
 * wallet() and withdraw() build each screen from the intent the previous one started, then wait
 * until that screen shows its answer. Results are read back through the list adapter and checked
 * against BackendServer.store. The login helper picks which user the screens act for, which
 * changes the balance, the cards and the dialogs seen.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.server;
import static com.galnevo.galnevo.TestApp.text;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galnevo.galnevo.R;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet, a withdrawal to a saved card and its receipt; the amount checks. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Runs before each test, ahead of any login or screen.
        server();
    }

    /** A row of the list as its adapter shows it. */
    static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so rows can be read without
        // layout. Row 0 is the summary (balance, income, withdrawn) and the records follow from
        // row 1.
        return list.getAdapter().getView(i, null, list);
    }


    /** The wallet as My opens it, once its answer is shown. */
    Activity wallet() throws Exception {
        // Built from an explicit intent, as the My screen would open it. The list becoming visible
        // is taken as the sign that the answer has arrived.
        Activity wallet = Robolectric.buildActivity(ScatteredMoneyWalletActivity.class,
                new Intent(app, ScatteredMoneyWalletActivity.class)).setup().get();
        ListView list = wallet.findViewById(R.id.lv_scattered_money);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        return wallet;
    }

    /** The withdraw screen as the wallet's button opens it, once the user's cards have come. */
    Activity withdraw(Activity wallet, boolean cards) throws Exception {
        wallet.findViewById(R.id.btn_withdraw).performClick();
        Activity withdraw = Robolectric.buildActivity(ScatteredMoneyWalletWithdrawActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // With cards, the wait is for the bank list to appear. Without, it is for a dialog that
        // has a message view, which is how the no-card notice shows.
        waitFor(() -> cards ? withdraw.findViewById(R.id.llyt_bank_list).getVisibility() == View.VISIBLE
                : ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        return withdraw;
    }

    @Test
    public void walletShowsBalanceAndRecordsAndWithdrawsToTheSavedCard() throws Exception {
        login("13800138000");
        Activity wallet = wallet();
        ListView list = wallet.findViewById(R.id.lv_scattered_money);
        // The logged-in user starts with a balance of 120.5, income of 8.0 and 30.0 already
        // withdrawn.
        assertEquals("120.5", text(row(list, 0), R.id.money_sum));
        assertEquals("8.0", text(row(list, 0), R.id.income_sum));
        assertEquals("30.0", text(row(list, 0), R.id.withdraw_sum));
        assertEquals("提现成功", text(row(list, 1), R.id.status));
        assertEquals("-30.0", text(row(list, 1), R.id.money));
        assertEquals("新手注册红包", text(row(list, 2), R.id.status));
        assertEquals("+8.0", text(row(list, 2), R.id.money));

        Activity withdraw = withdraw(wallet, true);
        assertEquals("120.5", text(withdraw.getWindow().getDecorView(), R.id.tv_amount));
        assertEquals("**** **** **** 3445", text(withdraw.getWindow().getDecorView(), R.id.tv_card_number));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("20");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] receipt = new Intent[1];
        waitFor(() -> (receipt[0] = shadowOf(app).getNextStartedActivity()) != null);

        Activity success = Robolectric.buildActivity(ScatteredMoneyWalletWithdrawSuccessActivity.class, receipt[0]).setup().get();
        // The pending withdrawal (status 0) is looked up to get the merchantId that the receipt
        // shows as its serial number.
        JsonObject row = BackendServer.store.find("withdrawals", w -> w.get("status").getAsInt() == 0).get(0);
        assertEquals(row.get("merchantId").getAsString(), text(success.getWindow().getDecorView(), R.id.iv_serial_number));
        assertEquals("20.0", text(success.getWindow().getDecorView(), R.id.iv_money));
        assertEquals("**** **** **** 3445", text(success.getWindow().getDecorView(), R.id.iv_card_number));

        list = wallet().findViewById(R.id.lv_scattered_money);
        // 120.5 − 20 = 100.5, and withdrawn is 30 + 20 = 50.0, so a pending withdrawal already
        // counts. The newest record comes first, showing 提现中 and -20.0.
        assertEquals("100.5", text(row(list, 0), R.id.money_sum));
        assertEquals("50.0", text(row(list, 0), R.id.withdraw_sum));
        assertEquals("提现中", text(row(list, 1), R.id.status));
        assertEquals("-20.0", text(row(list, 1), R.id.money));
    }

    @Test
    public void refusedWithdrawals() throws Exception {
        login("13800138000");
        Activity withdraw = withdraw(wallet(), true);
        EditText amount = withdraw.findViewById(R.id.et_withdraw_money);
        // Each amount trips one check: "1o" is not a number, 120.51 is 0.01 over the 120.5
        // balance, and 9.99 is under the 10 minimum.
        String[][] refused = {{"1o", "请输入正确的金额"},
                {"120.51", "提现金额不能大于余额"}, {"9.99", "提现金额不能少于10元"}};
        for (String[] r : refused) {
            amount.setText(r[0]);
            withdraw.findViewById(R.id.btn_withdraw).performClick();
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }

        // a user without a saved card is told so, and again on withdrawing
        login("13900139000");
        withdraw = withdraw(wallet(), false);
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("您还没有绑定银行卡，无法提现", text(told.getWindow().getDecorView(), R.id.message));
        ((EditText) withdraw.findViewById(R.id.et_withdraw_money)).setText("10");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // assertNotSame shows the withdraw click opened a new dialog rather than leaving the first
        // one as the latest.
        assertNotSame(told, ShadowDialog.getLatestDialog());
        assertEquals("您还没有绑定银行卡，无法提现", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        // The store still holds a single withdrawal, so none of the refused attempts reached it.
        assertEquals(1, BackendServer.store.list("withdrawals").size());
    }
}
