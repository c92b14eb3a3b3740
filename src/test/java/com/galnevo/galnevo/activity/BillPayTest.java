/*
 * Tests buying and booking a project through the `_99bill` screens against `BackendServer`. The
 * path runs from FillInAmountActivity_99bill to SelectBankActivity_99bill, then to
 * FillInCardInfoActivity_99bill when the card is new, to ConfirmCardActivity_99bill and finally to
 * PayResultActivity_99bill. `click` taps a button, waits for the next activity the app starts, and
 * builds it from that intent, so extras flow from screen to screen as in the app. The tests then
 * check the purchases, bookings and cards rows in the store, the local user info, and the
 * invest-record list opened from the result.
 */
package com.galnevo.galnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.my.MyInvestRecordActivity;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.google.gson.JsonObject;

import backend.BackendServer;
import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Book or buy a project by bank card, through the 99bill screens. */
@RunWith(RobolectricTestRunner.class)
public class BillPayTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read after each reset, so every test uses the store as the reset left it.
     */
    Store store;

    @Before
    public void server() throws Exception {
        TestApp.server();
        store = BackendServer.store;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view and waits for the screen the app then starts, opened as Android opens it. */
    <T extends Activity> T click(Activity screen, int id, Class<T> next) throws Exception {
        screen.findViewById(id).performClick();
        // The next screen is often started only after a server answer. `peek` leaves the intent
        // queued, so the following `get` still returns it.
        TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The first screen with the extras that ProjectDetails puts for the seeded project. */
    FillInAmountActivity_99bill fillInAmount(int id) {
        // `find` returns the matching rows; `get(0)` throws when no seeded project has the id.
        JsonObject p = store.find("projects", r -> r.get("id").getAsInt() == id).get(0);
        Intent intent = new Intent(app, FillInAmountActivity_99bill.class)
                .putExtra("proId", id).putExtra("proStatus", p.get("status").getAsInt())
                .putExtra("whether", p.get("whether").getAsInt()).putExtra("portion", p.get("portion").getAsDouble())
                .putExtra("maxPortion", p.get("maxPortion").getAsInt()).putExtra("minPortion", p.get("minPortion").getAsInt())
                .putExtra("rateOfReturn", p.get("rateOfReturn").getAsString()).putExtra("starttime", p.get("starttime").getAsString())
                .putExtra("proName", p.get("name").getAsString());
        return Robolectric.buildActivity(FillInAmountActivity_99bill.class, intent).setup().get();
    }

    List<JsonObject> rows(String list, long userId, int projectId) {
        // Returns rows in store order, so an index taken before a flow, as in the third test,
        // points at the row added during it.
        return store.find(list, r -> r.get("userid").getAsLong() == userId && r.get("projectid").getAsInt() == projectId);
    }

    @Test
    public void purchaseWithNewCardThenBookingWithTheSavedCardEndOnPayResult() throws Exception {
        // a user just registered (no name, no ID, no card) buys with a new card; 99bill pays
        JsonObject user = store.user("13900139000");
        // Blank name and ID number leave the user with no identity on file, so the flow must go
        // through the card-info screen.
        user.addProperty("name", "");
        user.addProperty("idcard", "");
        TestApp.login("13900139000");
        FillInAmountActivity_99bill amount = fillInAmount(101);
        // The user has no booking for project 101, so the screen says so and waits for a count to
        // be typed.
        TestApp.waitFor(() -> "您尚未预约该项目".equals(ShadowToast.getTextOfLatestToast()));
        type(amount, R.id.count, "2");
        SelectBankActivity_99bill bank = click(amount, R.id.btn_toNext, SelectBankActivity_99bill.class);
        // `supportedBanks` stays null until the bank list has loaded; opening the chooser earlier
        // would find no banks.
        TestApp.waitFor(() -> bank.supportedBanks != null);
        bank.findViewById(R.id.llyt_selectBank).performClick();
        ListView banks = ShadowDialog.getLatestDialog().findViewById(R.id.lv_bankcar_listview);
        // Position 1 in the dialog's bank list is the second bank offered.
        banks.performItemClick(null, 1, 1);
        assertEquals("中国建设银行", text(bank, R.id.tv_bankname));
        FillInCardInfoActivity_99bill card = click(bank, R.id.btn_toNext, FillInCardInfoActivity_99bill.class);
        type(card, R.id.name, "李四");
        type(card, R.id.cardNumber, "6217001234567890123");
        type(card, R.id.idCard, "11010519800101001x");
        ConfirmCardActivity_99bill confirm = click(card, R.id.btn_toNext, ConfirmCardActivity_99bill.class);
        // The card number shows only its last four digits. The ID number keeps its first three and
        // last four characters, and a final "x" is shown upper-case.
        assertEquals("中国建设银行 **** **** **** 0123 110***********001X", text(confirm, R.id.tv_bankName) + " "
                + text(confirm, R.id.tv_cardNumber) + " " + text(confirm, R.id.tv_idCard));
        type(confirm, R.id.tv_phone, "13900139000");
        confirm.findViewById(R.id.btn_getVertifiCode).performClick();
        TestApp.waitFor(() -> text(confirm, R.id.btn_getVertifiCode).endsWith("秒"));
        // SMS codes for payment are stored under the phone followed by "/bill".
        type(confirm, R.id.vertificode, store.codes.get("13900139000/bill"));
        // Marks payments in the store as confirmed. Without this call, the third test's purchase
        // ends with status "2" instead of "1".
        store.billPays(true);
        PayResultActivity_99bill result = click(confirm, R.id.btn_commit, PayResultActivity_99bill.class);
        assertEquals("排队支付中", text(result, R.id.tv_status_text));
        // The portion value passed on from the first screen reaches the result. Two portions at
        // 1000.0 give the amount 2000.0 checked below.
        assertEquals(1000.0, result.getIntent().getDoubleExtra("portion", 0), 0);
        JsonObject purchase = rows("purchases", 1002, 101).get(0);
        assertEquals("2 2000.0 1", purchase.get("portion") + " " + purchase.get("amount") + " "
                + purchase.get("status").getAsString());
        // The name typed on the card form is written into the local database's info for user 1002.
        assertEquals("李四", LocalDbManager.getInstance(app).getMyInfo(1002).getName());
        // the paid purchase shows in the records that the result opens
        result.findViewById(R.id.btn_check_orderlist).performClick();
        MyInvestRecordActivity records = Robolectric.buildActivity(MyInvestRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = records.findViewById(R.id.lv_list);
        // Waits until the record list's adapter holds exactly the one purchase row.
        TestApp.waitFor(() -> TestApp.rows(list, R.id.tv_bankstatus).size() == 1);
        assertEquals("[投资成功] [￥2000.00] [**** **** **** 0123]", TestApp.rows(list, R.id.tv_bankstatus) + " "
                + TestApp.rows(list, R.id.tv_invest_amount) + " " + TestApp.rows(list, R.id.tv_paybankid));

        // then books another project with the card now saved, which needs no SMS code
        amount = fillInAmount(102);
        type(amount, R.id.count, "3");
        // Three portions at 1000 each give a total of 3000, computed as the count is typed.
        assertEquals("3000", text(amount, R.id.total));
        SelectBankActivity_99bill saved = click(amount, R.id.btn_toNext, SelectBankActivity_99bill.class);
        // The card saved by the first purchase is loaded and shown masked, so no card form is
        // needed this time.
        TestApp.waitFor(() -> "**** **** **** 0123".equals(text(saved, R.id.card_number)));
        ConfirmCardActivity_99bill book = click(saved, R.id.btn_toNext, ConfirmCardActivity_99bill.class);
        // Paying with the saved card hides the SMS-code section of the confirm screen.
        assertEquals(View.GONE, book.findViewById(R.id.llyt_verification_code).getVisibility());
        result = click(book, R.id.btn_commit, PayResultActivity_99bill.class);
        assertEquals("预约成功", text(result, R.id.tv_status_text));
        JsonObject booking = rows("bookings", 1002, 102).get(0);
        // The booking row keeps the full card number, while the screens only show the masked form.
        assertEquals("3 3000.0 6217001234567890123", booking.get("portion") + " " + booking.get("amount") + " "
                + booking.get("banknumber").getAsString());
    }

    @Test
    public void refusedPortionsIdAndCard() throws Exception {
        TestApp.login("13800138000");
        FillInAmountActivity_99bill amount = fillInAmount(102);
        type(amount, R.id.count, "51");
        // 51 is over the project's maximum, so it is set back to 50 with a toast. 0 is under the
        // minimum and becomes 1.
        assertEquals("份数不能大于50 50", ShadowToast.getTextOfLatestToast() + " " + text(amount, R.id.count));
        type(amount, R.id.count, "0");
        assertEquals("份数不能小于1 1", ShadowToast.getTextOfLatestToast() + " " + text(amount, R.id.count));

        // The user has a name but no ID number, so the card screen comes prefilled with the name
        // only.
        store.user("13900139000").addProperty("idcard", "");
        TestApp.login("13900139000");
        FillInCardInfoActivity_99bill card = Robolectric.buildActivity(FillInCardInfoActivity_99bill.class,
                new Intent(app, FillInCardInfoActivity_99bill.class).putExtra("bankname", "招商银行")
                        .putExtra("proId", 102).putExtra("proStatus", 1).putExtra("currentCount", 1)).setup().get();
        assertEquals("李四", text(card, R.id.name));
        type(card, R.id.cardNumber, "6225881234567890");
        // A 17-character ID number is refused on the spot, before any request.
        type(card, R.id.idCard, "11010519800101001");
        card.findViewById(R.id.btn_toNext).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(card, R.id.idCard, "110105198001010019");
        type(card, R.id.cardNumber, "1234567890123456");
        card.findViewById(R.id.btn_toNext).performClick();
        // A card number the server does not recognise is refused after its answer, and no next
        // screen is started.
        TestApp.waitFor(() -> "暂不支持该银行卡，请更换其它银行卡".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void purchaseOnBookedCardRefusesBadPhoneAndShortCodeAndIsRecordedFailed() throws Exception {
        TestApp.login("13800138000");
        // A booking of 4 portions on one card and a second saved card for user 1001 are added
        // before the screens load them.
        store.list("bookings").add(com.google.gson.JsonParser.parseString("{id:9,userid:1001,projectid:103,portion:4,"
                + "amount:4000.0,banknumber:'6222020200112233445',bankname:'中国工商银行'}"));
        store.list("cards").add(com.google.gson.JsonParser.parseString("{id:2,userid:1001,bankname:'中国建设银行',"
                + "banknumber:'6217001234567891111',icon:'',remark:'',name:'张三',idCard:'11010519491231002X',mobile:'13800138000'}"));
        // Counted first, so the purchase this test creates is the row at index `before`.
        int before = rows("purchases", 1001, 103).size();
        FillInAmountActivity_99bill amount = fillInAmount(103);
        // The booking fills in the count and the total, 4 and 4000.0, once it has loaded.
        TestApp.waitFor(() -> "4 4000.0".equals(text(amount, R.id.count) + " " + text(amount, R.id.total)));
        SelectBankActivity_99bill bank = click(amount, R.id.btn_toNext, SelectBankActivity_99bill.class);
        assertEquals("中国工商银行 **** **** **** 3445", text(bank, R.id.tv_bankname) + " " + text(bank, R.id.card_number));
        ConfirmCardActivity_99bill confirm = click(bank, R.id.btn_toNext, ConfirmCardActivity_99bill.class);
        // The card owner's name is shown with all but its last character masked.
        assertEquals("*三", text(confirm, R.id.tv_ownerName));
        // A 10-digit phone is refused before a code is requested.
        type(confirm, R.id.tv_phone, "1380013800");
        confirm.findViewById(R.id.btn_getVertifiCode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.tv_phone, "13800138000");
        confirm.findViewById(R.id.btn_getVertifiCode).performClick();
        TestApp.waitFor(() -> text(confirm, R.id.btn_getVertifiCode).endsWith("秒"));
        // A 3-digit code is refused locally on commit.
        type(confirm, R.id.vertificode, "123");
        confirm.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        type(confirm, R.id.vertificode, store.codes.get("13800138000/bill"));
        // `billPays(true)` was not called, so the payment is left unconfirmed. The purchase is
        // recorded with status "2", and the result screen shows the failure.
        PayResultActivity_99bill result = click(confirm, R.id.btn_commit, PayResultActivity_99bill.class);
        assertEquals("支付未完成：快钱未确认扣款 抱歉，本次投资支付失败", ShadowToast.getTextOfLatestToast() + " "
                + text(result, R.id.tv_status_text));
        JsonObject purchase = rows("purchases", 1001, 103).get(before);
        assertEquals("4 2", purchase.get("portion") + " " + purchase.get("status").getAsString());
        // the records show it failed, not still being paid
        result.findViewById(R.id.btn_check_orderlist).performClick();
        ListView list = Robolectric.buildActivity(MyInvestRecordActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get().findViewById(R.id.lv_list);
        // The row is found by its amount, since the user's seeded purchases also appear in the
        // list.
        TestApp.waitFor(() -> TestApp.rows(list, R.id.tv_invest_amount).contains("￥4000.00"));
        assertEquals("支付已失效", TestApp.rows(list, R.id.tv_bankstatus)
                .get(TestApp.rows(list, R.id.tv_invest_amount).indexOf("￥4000.00")));

        // picking the user's other saved card instead of the booked one goes on with that card
        bank.findViewById(R.id.rlyt_bank_info).performClick();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogLayout) != null);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialogLayout)).getChildAt(2).performClick();
        ConfirmCardActivity_99bill other = click(bank, R.id.btn_toNext, ConfirmCardActivity_99bill.class);
        assertEquals("中国建设银行 **** **** **** 1111", text(other, R.id.tv_bankName) + " " + text(other, R.id.tv_cardNumber));
    }
}
