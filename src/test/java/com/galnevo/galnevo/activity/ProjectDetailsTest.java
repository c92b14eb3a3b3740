package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.rows;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 4: a project's detail and state, book or buy, the newcomer rule, the investors ranking. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailsTest {
    Application app = RuntimeEnvironment.getApplication();
    ProjectDetails screen;

    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    void open(Intent intent) throws InterruptedException {
        screen = Robolectric.buildActivity(ProjectDetails.class, intent).setup().get();
        waitFor(() -> text(R.id.proTitle).length() > 0);
    }

    void open(int proId, int vipTag) throws InterruptedException {
        open(new Intent(app, ProjectDetails.class).putExtra("proId", proId).putExtra("vip_tag", vipTag));
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Clicks the view showing the text, as a user taps it. */
    static boolean tap(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (tap(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    void buy(int box, String button) {
        ((CheckBox) screen.findViewById(box)).setChecked(true);
        tap(screen.getWindow().getDecorView(), button);
    }

    static void purchase(long user, int project, double amount, String status) {
        JsonObject p = new JsonObject();
        p.addProperty("userid", user);
        p.addProperty("projectid", project);
        p.addProperty("amount", amount);
        p.addProperty("status", status);
        BackendServer.store.list("purchases").add(p);
    }

    @Test
    public void rowOpensItsDetailWhoseBookingOpensTheAmountScreen() throws Exception {
        login("13800138000");
        ProjectList list = Robolectric.buildActivity(ProjectList.class, new Intent(app, ProjectList.class)).setup().get();
        ListView rows = list.findViewById(R.id.lv_list);
        waitFor(() -> rows(rows, R.id.projectName).contains("滨江公寓二期"));
        rows.getAdapter().getView(3, null, rows).performClick();
        open(shadowOf(app).getNextStartedActivity());
        assertEquals("滨江公寓二期", text(R.id.proTitle));
        assertEquals("NATURAL商铺GN0102", text(R.id.proName));
        assertEquals("预约中", text(R.id.is_yuyue_btn));
        assertTrue(shown(R.id.fl_yuyue_view) && shown(R.id.buy_view) && !shown(R.id.pro_name_success_view));

        tap(screen.getWindow().getDecorView(), "立即预约");
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        buy(R.id.cb_xieyi_yuyue, "立即预约");
        Intent amount = shadowOf(app).getNextStartedActivity();
        assertEquals(FillInAmountActivity_99bill.class.getName(), amount.getComponent().getClassName());
        assertEquals(102, amount.getIntExtra("proId", 0));
        assertEquals(1, amount.getIntExtra("proStatus", 0));
        assertEquals("NATURAL商铺GN0102滨江公寓二期", amount.getStringExtra("proName"));
    }

    @Test
    public void eachStateShowsItsOwnPanels() throws Exception {
        open(103, 0);
        assertTrue(shown(R.id.fl_qianggou_view) && shown(R.id.buy_view) && !shown(R.id.fl_chouman_view));
        assertEquals("已筹44%", text(R.id.chouman_progress_text));
        open(107, 0);
        assertTrue(shown(R.id.fl_chouman_view) && shown(R.id.chouman_view) && shown(R.id.interest_start_time_view));
        assertTrue(!shown(R.id.buy_view) && !shown(R.id.fl_qianggou_view));
        assertEquals("100%", text(R.id.reprogress));
        open(104, 0);
        assertTrue(shown(R.id.fl_jieshu_view) && shown(R.id.back_start_time_view) && !shown(R.id.buy_view));
        assertEquals("实际年化收益率", text(R.id.textview_1));
        assertEquals("9.5", text(R.id.rateOfReturn));
        open(106, 1);
        assertEquals("VIP尊享项目", text(R.id.proTitle));

        // a project the user booked shows so, and is not booked twice
        login("13800138000");
        JsonObject booking = new JsonObject();
        booking.addProperty("userid", 1001);
        booking.addProperty("projectid", 102);
        BackendServer.store.list("bookings").add(booking);
        open(102, 0);
        assertEquals("已预约", text(R.id.is_yuyue_btn));
        assertTrue(shown(R.id.has_yuyue) && !shown(R.id.not_yuyue));
        buy(R.id.cb_xieyi_yuyue, "立即预约");
        assertEquals("您已经预约过该项目", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void newcomerProjectIsBoughtOnlyByWhoHasNoPaidPurchaseAndOnlyLoggedIn() throws Exception {
        open(105, 2);
        buy(R.id.cb_xieyi_qianggou, "立即抢购");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        login("13800138000");
        purchase(1001, 101, 1000, "0");
        open(105, 2);
        buy(R.id.cb_xieyi_qianggou, "立即抢购");
        assertEquals(105, shadowOf(app).getNextStartedActivity().getIntExtra("proId", 0));

        purchase(1001, 101, 1000, "1");
        open(105, 2);
        buy(R.id.cb_xieyi_qianggou, "立即抢购");
        assertEquals("当前项目为新手项目,只有新手才能投资", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rankingSumsEachInvestorsPaidPurchasesLargestFirst() throws Exception {
        purchase(1001, 103, 200, "1");
        purchase(1002, 103, 300, "1");
        purchase(1001, 103, 150, "1");
        purchase(1002, 103, 1000, "0");
        purchase(1002, 101, 5000, "1");
        open(103, 0);
        screen.findViewById(R.id.pro_name_success_view).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("103", intent.getStringExtra("projectId"));
        ProNameSuccessListActivity ranking = Robolectric.buildActivity(ProNameSuccessListActivity.class, intent).setup().get();
        ListView list = ranking.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        assertEquals(Arrays.asList("1", "2"), rows(list, R.id.rank_num));
        assertEquals(Arrays.asList("138****8000", "139****9000"), rows(list, R.id.phone_num));
        assertEquals(Arrays.asList("350.00元", "300.00元"), rows(list, R.id.invest_amount));

        // the protocol and the more-detail pages open in the web page screen
        tap(screen.getWindow().getDecorView(), "《投资委托协议》");
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("page/protocol.html?id=103"));
        screen.findViewById(R.id.tv_more).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), more.getComponent().getClassName());
        assertTrue(more.getStringExtra("url").endsWith("page/project.html?id=103"));
    }
}
