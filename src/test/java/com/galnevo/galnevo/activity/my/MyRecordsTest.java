/*
 * Opens each record list of my centre with the explicit Intent its entry uses, against a backend
 * logged in as 13800138000 before each test. Rows are read from the adapter inside XListView's
 * header wrapper. open turns an Intent into the running activity through its component class and
 * waits until the data adapter holds the expected count, so a wrong count stalls in waitFor
 * instead of failing an assertion. Tests change rows in BackendServer.store between loads and then
 * pull or tap the footer, to check that a refresh replaces the rows and load-more appends them.
 */
package com.galnevo.galnevo.activity.my;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.pull;
import static com.galnevo.galnevo.TestApp.server;
import static com.galnevo.galnevo.TestApp.text;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.ProjectDetails;
import com.galnevo.galnevo.widget.XListView;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Invest records, bookings, earnings, all invest, bank cards, invite friends. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server();
        login("13800138000");
    }

    /** Opens a screen with the Intent that My builds for it and waits for its list's rows. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent, int rows) throws Exception {
        // The unchecked cast holds only because T is the component class named in the Intent.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> rows(screen).getCount() == rows);
        return screen;
    }

    /**
     * XListView wraps its adapter in a HeaderViewListAdapter; the wrapped adapter counts data rows
     * only, without the header or footer.
     */
    static ListAdapter rows(Activity screen) {
        XListView list = screen.findViewById(R.id.lv_list);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Builds the view for data position i with no view to reuse, so every call inflates and binds
     * a fresh row.
     */
    static View row(Activity screen, int i) {
        return rows(screen).getView(i, null, screen.findViewById(R.id.lv_list));
    }


    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * An explicit Intent to the screen, the form My uses; tests add the extras the entry would.
     */
    Intent my(Class<?> screen) {
        return new Intent(app, screen);
    }

    @Test
    public void investRecordsAllAndSuccessfulAndDetail() throws Exception {
        // Type 0 lists all four purchases; the last row, index 3, is the paid one, and its card
        // number keeps only the last four digits.
        Activity all = open(my(MyInvestRecordActivity.class).putExtra("type", 0), 4);
        assertEquals("投资记录", text(all.getWindow().getDecorView(), R.id.tv_title));
        View paid = row(all, 3);
        assertEquals("TZ202612100001", text(paid, R.id.tv_orderno));
        assertEquals("投资成功", text(paid, R.id.tv_bankstatus));
        assertEquals("投资号(连号12-16)", text(paid, R.id.rankings));
        assertEquals("NATURAL住宅GN0101城南花园一期", text(paid, R.id.tv_pronumber_name));
        assertEquals("￥5000.00", text(paid, R.id.tv_invest_amount));
        assertEquals("**** **** **** 3445", text(paid, R.id.tv_paybankid));
        paid.findViewById(R.id.bt_details).performClick();
        // The detail splits the ranking into its range and a label; the project view and success
        // button start the project screen with proId 101 and a page for id 101.
        Activity detail = Robolectric.buildActivity(My_Invest_Details.class, next()).setup().get();
        assertEquals("投资成功", text(detail.getWindow().getDecorView(), R.id.tv_bank_status));
        assertEquals("12-16", text(detail.getWindow().getDecorView(), R.id.rankings));
        assertEquals("投资号(连号)", text(detail.getWindow().getDecorView(), R.id.ranks_text));
        assertEquals("2026年12月10日14:20", text(detail.getWindow().getDecorView(), R.id.tv_createtime_success));
        detail.findViewById(R.id.project_view).performClick();
        assertEquals(101, next().getIntExtra("proId", 0));
        detail.findViewById(R.id.bt_commit_success).performClick();
        assertTrue(next().getStringExtra("url").endsWith("page/reveal.html?id=101"));

        // Type 1 keeps only the successful purchases: two of the four.
        Activity success = open(my(MyInvestRecordActivity.class).putExtra("type", 1), 2);
        assertEquals("投资成功", text(success.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("TZ202612110002", text(row(success, 0), R.id.tv_orderno));
    }

    @Test
    public void investStatusWordsAndFailedDetail() throws Exception {
        Activity all = open(my(MyInvestRecordActivity.class).putExtra("type", 0), 4);
        // For the expired payment in row 0 the invest button is hidden; its detail shows the
        // failure reason and hides the ranking block and the success button.
        View failed = row(all, 0);
        assertEquals("支付已失效", text(failed, R.id.tv_bankstatus));
        assertEquals(View.GONE, failed.findViewById(R.id.bt_invest).getVisibility());
        assertEquals("支付处理中", text(row(all, 1), R.id.tv_bankstatus));
        assertEquals("投资号(8)", text(row(all, 2), R.id.rankings));
        failed.findViewById(R.id.bt_details).performClick();
        View detail = Robolectric.buildActivity(My_Invest_Details.class, next()).setup().get()
                .getWindow().getDecorView();
        assertEquals("支付失败", text(detail, R.id.tv_bank_status));
        assertEquals("银行卡余额不足", text(detail, R.id.error_reason));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.error_reason).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rankings_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.bt_commit_success).getVisibility());
    }

    @Test
    public void bookingsAndDetail() throws Exception {
        Activity orders = open(my(MyOrderActivity.class), 2);
        View open = row(orders, 0);
        // The expected order number has a leading space.
        assertEquals(" YY202612090002", text(open, R.id.tv_orderno));
        assertEquals("预约成功", text(open, R.id.tv_bankstatus));
        // The open booking shows the buy button, while the second booking's row hides it.
        assertEquals(View.VISIBLE, open.findViewById(R.id.bt_invest).getVisibility());
        assertEquals("开始抢购", text(open, R.id.bt_invest));
        assertEquals(View.GONE, row(orders, 1).findViewById(R.id.bt_invest).getVisibility());
        open.findViewById(R.id.bt_details).performClick();
        View detail = Robolectric.buildActivity(My_Order_Details.class, next()).setup().get()
                .getWindow().getDecorView();
        assertEquals("￥1000.00", text(detail, R.id.tv_amount));
        assertEquals("2026.12.1上午10:00", text(detail, R.id.tv_starttime));
        assertEquals("开始抢购", text(detail, R.id.bt_commit));
        detail.findViewById(R.id.bt_commit).performClick();
        Intent project = next();
        assertEquals(ProjectDetails.class.getName(), project.getComponent().getClassName());
        assertEquals(101, project.getIntExtra("proId", 0));

        // a refresh that the server refuses (the session ended by a login elsewhere) empties the list shown
        BackendServer.store.login(BackendServer.store.user("13800138000"));
        XListView list = orders.findViewById(R.id.lv_list);
        pull(list);
        waitFor(() -> "身份验证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The list's own count equals its adapter's, so the list has caught up with the emptied
        // data, and the wrapped adapter then holds no rows.
        assertEquals(list.getAdapter().getCount(), list.getCount());
        assertEquals(0, rows(orders).getCount());
    }

    @Test
    public void earningsRentAndInterestRows() throws Exception {
        // The allEarn extra is shown unchanged as the total.
        Activity earnings = open(my(MyEarningsActivity.class).putExtra("allEarn", "230.00"), 2);
        assertEquals("230.00", text(earnings.getWindow().getDecorView(), R.id.money));
        View rent = row(earnings, 0);
        assertEquals("租金", text(rent, R.id.type_text));
        assertEquals("2027", text(rent, R.id.year));
        assertEquals("02-11", text(rent, R.id.date));
        assertEquals("+30.0", text(rent, R.id.tv_ea_interest));
        assertEquals("收益", text(row(earnings, 1), R.id.type_text));
        XListView list = earnings.findViewById(R.id.lv_list);
        String[][] shown = {{"租金", "中国工商银行(尾号3445)", "9.0%", "0.00"}, {"收益", "中国工商银行(尾号3445)", "8.0%", "5000.00"},
                {"收益", "中国工商银行(尾号3445)", "8.0%", "5200.00"}};
        // A copy of the first stored earning, given yieldType 2 and a back-money date, becomes a
        // third row after a pull and reads as rent.
        JsonObject last = BackendServer.store.list("earnings").get(0).getAsJsonObject().deepCopy();
        last.addProperty("yieldType", 2);
        last.addProperty("BackMoneyDate", "2026-12-31");
        BackendServer.store.list("earnings").add(last);
        pull(list);
        waitFor(() -> rows(earnings).getCount() == 3);
        assertEquals("租金", text(row(earnings, 2), R.id.type_text));
        for (int i = 0; i < 3; i++) {
            // Item i is clicked at position i+1 because the list's header takes position 0; the
            // first detail hides the return-interest block and the others show it.
            list.performItemClick(null, i + 1, i + 1);
            View detail = Robolectric.buildActivity(MyEarningDetailActivity.class, next()).setup().get()
                    .getWindow().getDecorView();
            assertEquals(shown[i][0], text(detail, R.id.earning_text));
            assertEquals(shown[i][1], text(detail, R.id.tv_bank));
            assertEquals(shown[i][2], text(detail, R.id.tv_apr));
            assertEquals(shown[i][3], text(detail, R.id.tv_prin_in));
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, detail.findViewById(R.id.llyt_returnInterest).getVisibility());
        }
    }

    @Test
    public void allInvestShowsPaidOnes() throws Exception {
        // The allInvest extra is shown unchanged; the newest paid purchase comes first with a plus
        // sign.
        Activity all = open(my(MyAllInvestActivity.class).putExtra("allInvest", "6000.00"), 2);
        assertEquals("6000.00", text(all.getWindow().getDecorView(), R.id.money));
        View newest = row(all, 0);
        assertEquals("+1000.00", text(newest, R.id.tv_money));
        assertEquals("NATURAL住宅GN0103", text(newest, R.id.tv_typeName));
        assertEquals("高新商务中心", text(newest, R.id.tv_proName));
        assertEquals("2026-12-11 09:05", text(newest, R.id.tv_time));
    }

    @Test
    public void bankCardsWithTheProjectsTheyPaidFor() throws Exception {
        // A copy of the first card under a new number has no purchases behind it, so two cards are
        // listed, the second says it was never used, and nodata stays hidden.
        JsonObject unused = BackendServer.store.list("cards").get(0).getAsJsonObject().deepCopy();
        unused.addProperty("banknumber", "6217000011112222");
        BackendServer.store.list("cards").add(unused);
        Activity cards = open(my(MyBankCardActivity.class), 2);
        View card = row(cards, 0);
        assertEquals("中国工商银行", text(card, R.id.tv_bankname));
        assertEquals("借记卡", text(card, R.id.tv_bank_type));
        assertEquals("**** **** **** 3445", text(card, R.id.tv_banknumber));
        assertEquals("此卡已投资2个项目", text(card, R.id.tv_buyCount));
        assertEquals("此卡未用于投资", text(row(cards, 1), R.id.tv_buyCount));
        assertEquals(View.GONE, cards.findViewById(R.id.nodata).getVisibility());
    }

    @Test
    public void inviteCodeShareAndInvitedList() throws Exception {
        My_Popularize invite = Robolectric.buildActivity(My_Popularize.class, my(My_Popularize.class)).setup().get();
        TextView code = invite.findViewById(R.id.tv_recommendCode);
        // The invite code arrives asynchronously, so the test waits for any text before it checks
        // the value.
        waitFor(() -> code.getText().length() > 0);
        assertEquals("GN1001", code.getText().toString());
        assertEquals("1", text(invite.getWindow().getDecorView(), R.id.tv_invite));
        invite.findViewById(R.id.btn_send_invent).performClick();
        // The share goes through a chooser, so the real share Intent is the chooser's
        // EXTRA_INTENT; its text must carry the invite code.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("inviteNum=GN1001"));
        invite.findViewById(R.id.llyt_inventLinearLayout).performClick();
        // The layout tap starts the invited list, which open loads until its one row appears; the
        // invited mobile keeps its first three and last two digits.
        Activity list = open(next(), 1);
        assertEquals("139******00", text(row(list, 0), R.id.tv_mobile));
        assertEquals("2026-11-20 09:00", text(row(list, 0), R.id.tv_createtime));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void emptyStatesOfAUserWithoutRecords() throws Exception {
        // Switches to the other user, who has no rows here, so every list must show nodata and no
        // data rows.
        login("13900139000");
        Class<?>[] screens = {MyInvestRecordActivity.class, MyOrderActivity.class, MyEarningsActivity.class,
                MyBankCardActivity.class, MyPopularizeListActivity.class};
        for (Class<?> screen : screens) {
            Activity empty = Robolectric.buildActivity((Class<Activity>) screen, my(screen)).setup().get();
            View note = empty.findViewById(R.id.nodata);
            waitFor(() -> note.getVisibility() == View.VISIBLE);
            assertEquals(0, rows(empty).getCount());
        }
    }

    @Test
    public void pagesLoadMoreAndRefreshReplaces() throws Exception {
        JsonObject paid = BackendServer.store.list("purchases").get(0).getAsJsonObject();
        // Ten copies of the first purchase get order numbers TZ0 to TZ9 and take-up times 10:00 to
        // 10:09, so TZ9 is the newest.
        for (int i = 0; i < 10; i++) {
            JsonObject copy = paid.deepCopy();
            copy.addProperty("orderNo", "TZ" + i);
            copy.addProperty("takeuptime", "2026-12-14 10:0" + i + ":00");
            BackendServer.store.list("purchases").add(copy);
        }
        // The first load brings ten rows, newest first, so TZ9 heads the list.
        Activity all = open(my(MyInvestRecordActivity.class).putExtra("type", 0), 10);
        assertEquals("TZ9", text(row(all, 0), R.id.tv_orderno));
        XListView list = all.findViewById(R.id.lv_list);
        // The footer content's parent is the clickable load-more footer.
        View more = (View) list.findViewById(R.id.xlistview_footer_content).getParent();
        more.performClick();
        // 14 is the ten copies plus the four original purchases; the oldest original,
        // TZ202612100001, lands last at index 13.
        waitFor(() -> rows(all).getCount() == 14);
        assertEquals("TZ202612100001", text(row(all, 13), R.id.tv_orderno));
        // With one stored row removed, 13 remain, yet a pull shows ten again: a refresh replaces
        // the list with its first page instead of appending.
        BackendServer.store.list("purchases").remove(0);
        pull(list);
        waitFor(() -> rows(all).getCount() == 10);
    }
}
