/*
 * Exercises the project lists and ProjectDetails against the test backend, with bookings and
 * purchases emptied before each test. list() opens ProjectList for one viptag and waits for the
 * row count. Each adapter also holds a header and a footer, so data rows sit at positions 1 to n.
 * open() builds a detail into the shared screen field, and text(), shown() and order() always read
 * the latest detail. row() appends booking or purchase rows to the store, so a test sets the
 * server state before it opens a detail. The tests then check each project state's panels, the
 * booking and newcomer rules, paging, filters and the paid-only ranking.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.util.SharedPrefs;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The project lists (filter, paging, VIP, newcomer); a project's detail, states, booking, ranking. */
@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced by every open(), and also by the direct build in the ranking test. The helpers read
     * whichever detail was opened last.
     */
    ProjectDetails screen;

    @Before
    public void start() throws Exception {
        server();
        // no bookings or purchases yet: each test puts the rows it needs in the store
        BackendServer.store.list("bookings").asList().clear();
        BackendServer.store.list("purchases").asList().clear();
    }

    ListView list(int viptag, int rows) throws InterruptedException {
        ListView list = Robolectric.buildActivity(ProjectList.class,
                new Intent(app, ProjectList.class).putExtra("viptag", viptag)).setup().get().findViewById(R.id.lv_list);
        // The two extra rows are the header and the footer. Five projects mean a count of 7.
        waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    String names(ListView list) {
        return String.join(",", rows(list, R.id.projectName));
    }

    @Test
    public void listShowsNewestFirstAndOpensDetail() throws Exception {
        ListView list = list(0, 5);
        assertEquals("湖畔别墅项目,高新商务中心,滨江公寓二期,城南花园一期,东湖商业广场", names(list));
        list.getAdapter().getView(2, null, list).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectDetails.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("proId", 0));
    }

    @Test
    public void filterKeepsOneStatus() throws Exception {
        ListView list = list(0, 5);
        // an ended project's row, recycled for a project being bought, gives back the expected rate's label
        View ended = list.getAdapter().getView(1, null, list);
        assertEquals("实际年化收益率", TestApp.text(ended, R.id.textview_1));
        // Handing that same view back as convertView for a project still on sale must switch the
        // label back, or recycled rows would keep the wrong text.
        assertEquals("预期年化收益率", TestApp.text(list.getAdapter().getView(2, ended, list), R.id.textview_1));
        // Each case pairs a filter entry's id name with the names it should leave. The "all" entry
        // expects names(list), which is taken here, before any filter runs, so it holds all five.
        String[][] cases = {{"rl_chouman", "东湖商业广场"}, {"rl_jieshu", "湖畔别墅项目"}, {"rl_yuyue", "滨江公寓二期"},
                {"rl_touzi", "高新商务中心,城南花园一期"}, {"rl_suoyou", names(list)}};
        for (String[] c : cases) {
            list.getRootView().findViewById(R.id.ll_screen).performClick();
            // The entry's id is looked up by name at runtime, because the cases hold names, not R
            // constants.
            shadowOf(app).getLatestPopupWindow().getContentView()
                    .findViewById(app.getResources().getIdentifier(c[0], "id", app.getPackageName())).performClick();
            // while the answer comes, the list shows what it holds, not the old filter's rows
            assertTrue(names(list).startsWith(String.join(",", TestApp.shown(list, R.id.projectName))));
            waitFor(() -> names(list).equals(c[1]));
        }
    }

    @Test
    public void pagesUntilAShortOne() throws Exception {
        for (int i = 0; i < 7; i++) {
            add("projects", 0, "name", "新项目" + i, "createtime", "2026-12-1" + i + " 10:00:00");
        }
        // The seven added projects plus the five already in the store make 12. The first page
        // holds 10 of them.
        ListView list = list(0, 10);
        assertTrue(names(list).startsWith("新项目6,"));
        // The footer is at position 11, after the header at 0 and the ten data rows.
        View footer = list.getAdapter().getView(11, null, list);
        footer.performClick();
        // The second page adds the remaining 2, for 12 data rows plus the header and footer.
        waitFor(() -> list.getAdapter().getCount() == 12 + 2);
        assertTrue(names(list).endsWith(",东湖商业广场"));
        // a short page ends the paging; a pull reloads the first page alone
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        pull(list);
        waitFor(() -> footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
        // The pull replaced the list with the first page only, not all 12.
        assertEquals(10, rows(list, R.id.projectName).size());
    }

    @Test
    public void vipAndNewcomerLists() throws Exception {
        // The main list is built first, so it has cached rows before the VIP and newcomer lists
        // load.
        ListView main = list(0, 5);
        assertEquals("VIP尊享项目", names(list(1, 1)));
        ListView newcomer = list(2, 1);
        assertEquals("新手体验项目", names(newcomer));
        newcomer.getAdapter().getView(1, null, newcomer).performClick();
        // The newcomer list's row passes its viptag on to the detail as vip_tag 2.
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("vip_tag", 0));
        // a pull on the main list shows its own cached rows while the answer comes
        String cached = names(main);
        pull(main);
        // Checked right after the pull, before any answer comes, so it shows the rows the main
        // list already held.
        assertEquals(cached, names(main));
    }

    /** Opens the detail with the extras a list row gives. */
    void open(int proId, int vipTag) throws InterruptedException {
        screen = Robolectric.buildActivity(ProjectDetails.class, new Intent(app, ProjectDetails.class)
                .putExtra("proId", proId).putExtra("vip_tag", vipTag)).setup().get();
        // The title fills in only when the detail answer arrives, so an empty title means it has
        // not loaded.
        waitFor(() -> text(R.id.proTitle).length() > 0);
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * True only if every given id is visible. With no ids it is true.
     */
    boolean shown(int... ids) {
        boolean all = true;
        for (int id : ids) {
            all &= screen.findViewById(id).getVisibility() == View.VISIBLE;
        }
        return all;
    }

    /**
     * Returns null when the tap starts no screen. The booked and non-newcomer cases check exactly
     * that.
     */
    Intent order(int box, int button) {
        ((CheckBox) screen.findViewById(box)).setChecked(true);
        screen.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Values go in as strings. In the tests, status 1 marks a row that counts (paid or booked) and
     * 0 one that does not.
     */
    static void row(String list, int user, int project, int amount, int status) {
        add(list, -1, "userid", "" + user, "projectid", "" + project, "amount", "" + amount, "status", "" + status);
    }

    @Test
    public void detailBooksIntoTheAmountScreen() throws Exception {
        login("13800138000");
        open(102, 0);
        assertEquals("滨江公寓二期 预约中", text(R.id.proTitle) + " " + text(R.id.is_yuyue_btn));
        assertTrue(shown(R.id.fl_yuyue_view, R.id.buy_view) && !shown(R.id.pro_name_success_view));
        screen.findViewById(R.id.yuyue_btn).performClick();
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        Intent amount = order(R.id.cb_xieyi_yuyue, R.id.yuyue_btn);
        assertEquals(FillInAmountActivity_99bill.class.getName(), amount.getComponent().getClassName());
        // proName arrives as the project's code prefix joined to its name, not the bare title.
        assertEquals("102 1 NATURAL商铺GN0102滨江公寓二期", amount.getIntExtra("proId", 0) + " "
                + amount.getIntExtra("proStatus", 0) + " " + amount.getStringExtra("proName"));
    }

    @Test
    public void eachStateShowsItsPanels() throws Exception {
        open(103, 0);
        assertTrue(shown(R.id.fl_qianggou_view, R.id.buy_view) && !shown(R.id.fl_chouman_view));
        // Project 103 is being bought and is partly funded.
        assertEquals("已筹44%", text(R.id.chouman_progress_text));
        open(107, 0);
        // Project 107 is fully funded, so the funded panels and the interest start show, and no
        // buy panel.
        assertTrue(shown(R.id.fl_chouman_view, R.id.chouman_view, R.id.interest_start_time_view) && !shown(R.id.buy_view));
        assertEquals("100%", text(R.id.reprogress));
        open(104, 0);
        assertTrue(shown(R.id.fl_jieshu_view, R.id.back_start_time_view) && !shown(R.id.buy_view));
        assertEquals("实际年化收益率 9.5", text(R.id.textview_1) + " " + text(R.id.rateOfReturn));
        open(106, 1);
        assertEquals("VIP尊享项目", text(R.id.proTitle));
        // a project the user booked shows so, and is not booked twice
        login("13800138000");
        // With a booking of this user on 102 in the store, the detail shows it as booked with a
        // count of 1.
        row("bookings", 1001, 102, 1000, 1);
        open(102, 0);
        assertEquals("已预约 1", text(R.id.is_yuyue_btn) + " " + text(R.id.tv_booked_count));
        assertTrue(shown(R.id.has_yuyue) && !shown(R.id.not_yuyue));
        assertNull(order(R.id.cb_xieyi_yuyue, R.id.yuyue_btn));
        assertEquals("您已经预约过该项目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detailWithAnExpiredSessionStillShowsAndClearsTheLogin() throws Exception {
        login("13800138000");
        // A fresh login in the store for the same user ends the session the app holds.
        BackendServer.store.login(BackendServer.store.user("13800138000")); // logged in on another phone
        open(102, 0);
        assertEquals("滨江公寓二期", text(R.id.proTitle));
        // The detail still loads, but the stored login in "loginsp" has been cleared.
        assertFalse(new SharedPrefs(app, "loginsp").isLoggedIn());
    }

    @Test
    public void newcomerRule() throws Exception {
        open(105, 2);
        // When logged out, the newcomer project's buy leads to Login.
        assertEquals(Login.class.getName(), order(R.id.cb_xieyi_qianggou, R.id.qianggou_btn).getComponent().getClassName());
        login("13800138000");
        // An unpaid purchase leaves the user a newcomer, so the buy goes on to the amount screen.
        row("purchases", 1001, 101, 1000, 0);
        open(105, 2);
        assertEquals(105, order(R.id.cb_xieyi_qianggou, R.id.qianggou_btn).getIntExtra("proId", 0));
        // A paid purchase, even of another project, ends newcomer status, and the buy is refused.
        row("purchases", 1001, 101, 1000, 1);
        open(105, 2);
        assertNull(order(R.id.cb_xieyi_qianggou, R.id.qianggou_btn));
        assertEquals("当前项目为新手项目,只有新手才能投资", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rankingSumsPaidPurchases() throws Exception {
        // Paid purchases of 103: user 1001 has 200+150 = 350 and user 1002 has 300. The unpaid
        // 1000 and the purchase of 101 are left out, so the ranking is 350 then 300.
        row("purchases", 1001, 103, 200, 1);
        row("purchases", 1002, 103, 300, 1);
        row("purchases", 1001, 103, 150, 1);
        row("purchases", 1002, 103, 1000, 0);
        row("purchases", 1002, 101, 5000, 1);
        open(103, 0);
        screen.findViewById(R.id.pro_name_success_view).performClick();
        ListView list = Robolectric.buildActivity(ProNameSuccessListActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.lv_list);
        // Two ranked users plus the header and the footer.
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        assertEquals("[1, 2][138****8000, 139****9000][350.00元, 300.00元]", "" + rows(list, R.id.rank_num)
                + rows(list, R.id.phone_num) + rows(list, R.id.invest_amount));
        // the protocol and the more-detail pages open in the web page screen
        screen.findViewById(R.id.tv_prot).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("page/protocol.html?id=103"));
        screen.findViewById(R.id.tv_more).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("page/project.html?id=103"));

        // a project no longer there: no detail comes, and share waits for one
        screen = Robolectric.buildActivity(ProjectDetails.class, new Intent(app, ProjectDetails.class)
                .putExtra("proId", 999)).setup().get();
        waitFor(() -> "项目不存在".equals(ShadowToast.getTextOfLatestToast()));
        // ShareAndBackTest's more() gives the menu view. Share without a loaded project answers
        // with a wait toast.
        ShareAndBackTest.more(screen).findViewById(R.id.tv_share).performClick();
        assertEquals("稍等一下", ShadowToast.getTextOfLatestToast());
    }
}
