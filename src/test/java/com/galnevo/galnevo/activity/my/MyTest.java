/*
 * Covers my centre, the third tab of HomeTabActivity, before and after a login, and provides the
 * helpers MyInfoTest reuses. openMyTab starts the tabs as the launcher would and returns the
 * embedded My activity, row appends raw JSON rows to the BackendServer store, seed1002 seeds user
 * 1002's purchases, booking and earnings, and figures reads the five summary numbers as one
 * string. After TestApp.login, the tests still call UserSession.loadUserInfo before they wait for
 * the profile.
 */
package com.galnevo.galnevo.activity.my;

import static com.galnevo.galnevo.TestApp.text;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.HomeTabActivity;
import com.galnevo.galnevo.activity.Login;
import com.galnevo.galnevo.activity.LuckyMoneyActivity;
import com.galnevo.galnevo.activity.ProjectList;
import com.galnevo.galnevo.activity.ReNewelList;
import com.galnevo.galnevo.activity.ScatteredMoneyWalletActivity;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.UserSession;
import com.google.gson.JsonParser;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My centre, the third tab: guest state, profile and the five figures, its entries. */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

    /** Opens the tabs as the launcher does (not a first run) and taps the third tab. */
    static My openMyTab() {
        Application app = RuntimeEnvironment.getApplication();
        new SharedPrefs(app, "appConfig").setNotFirst();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, launch).setup().get();
        TabHost tabs = home.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle(); // the tab's refresh broadcast is handled before a login
        // The tab's content view belongs to the embedded My activity, so its context is that
        // activity.
        return (My) tabs.getCurrentView().findViewById(R.id.nickname).getContext();
    }

    /**
     * JsonParser.parseString reads leniently, which is why the seed strings can use bare keys and
     * single-quoted values.
     */
    static void row(String list, String json) {
        BackendServer.store.list(list).add(JsonParser.parseString(json));
    }


    /**
     * The order is fixed (all invest, income, booked, invest records, successful), and the
     * expected strings depend on it.
     */
    static String figures(My my) {
        View v = my.getWindow().getDecorView();
        return text(v, R.id.allInvest) + " " + text(v, R.id.incomeRecord) + " " + text(v, R.id.booked) + " "
                + text(v, R.id.investRecord) + " " + text(v, R.id.investSuccess);
    }

    /** User 1002's rows: paid purchases of 1000 and 234.5, an unpaid one, a booking, two earnings. */
    static void seed1002() {
        row("purchases", "{id:9001,userid:1002,projectid:101,amount:1000,status:'1'}");
        row("purchases", "{id:9002,userid:1002,projectid:102,amount:234.5,status:'1'}");
        row("purchases", "{id:9003,userid:1002,projectid:103,amount:500,status:'0'}");
        // Row 9004 belongs to user 1001 and must not count in 1002's figures.
        row("purchases", "{id:9004,userid:1001,projectid:101,amount:7,status:'1'}");
        row("bookings", "{id:9101,userid:1002,projectid:104,amount:300,status:'1'}");
        row("earnings", "{id:9201,userid:1002,projectid:101,purchaseid:9001,Interest:8.5}");
        row("earnings", "{id:9202,userid:1002,projectid:102,purchaseid:9002,Interest:4}");
    }

    @Test
    public void guestThenLoginShowsProfileFiguresVipAndNewLuckyMoney() throws Exception {
        TestApp.server();
        seed1002();
        // One unused and one used red packet for 1002 are expected to make the new-lucky-money
        // marker visible after login.
        row("redpackets", "{id:9301,userid:1002,status:0}");
        row("redpackets", "{id:9302,userid:1002,status:1}");
        BackendServer.store.user("13900139000").addProperty("nickname", "阿四");
        BackendServer.store.user("13900139000").addProperty("vip", 1);
        My my = openMyTab();
        View v = my.getWindow().getDecorView();
        assertEquals("游客", text(v, R.id.nickname));
        assertEquals("赶紧登录，别错过投资", text(v, R.id.tv_name_phone));
        assertEquals("0.00 0.00 0 0 0", figures(my));
        assertEquals(View.GONE, v.findViewById(R.id.rl_vip).getVisibility());

        TestApp.login("13900139000");
        UserSession.getInstance().loadUserInfo(my); // as Login does after a login
        // 1234.50 = 1000 + 234.5 paid, 12.50 = 8.5 + 4 earned, 1 booking, 3 purchases including
        // the unpaid 9003, and 2 with status '1'.
        waitFor(() -> figures(my).equals("1234.50 12.50 1 3 2"));
        assertEquals("阿四", text(v, R.id.nickname));
        assertEquals("*四 139****9000", text(v, R.id.tv_name_phone));
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_vip).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_new_lucky_money).getVisibility());

        my.onNewIntent(new Intent().putExtra("WXTAG", 1)); // the profile is asked again, and the logout comes first
        UserSession.getInstance().logout(my); // as My_Info's 退出登录 does
        waitFor(() -> text(v, R.id.nickname).equals("游客"));
        // After settling, the page must still be a guest: a profile answer that arrives after the
        // logout does not bring the profile back.
        TestApp.settle(1);
        assertEquals("游客", text(v, R.id.nickname));
        assertEquals("0.00 0.00 0 0 0", figures(my));
        assertEquals(View.GONE, v.findViewById(R.id.rl_vip).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.tv_new_lucky_money).getVisibility());
        // logged out, the page still takes a profile refresh, a WeChat return and a tap on the profile
        UserSession.getInstance().loadUserInfo(my, true);
        UserSession.getInstance().loadUserInfo(my, false);
        my.onNewIntent(new Intent().putExtra("WXTAG", 1));
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the next started activity is the one from the profile tap.
        shadowOf(app).clearNextStartedActivities();
        my.findViewById(R.id.iv_myinfo).performClick();
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("游客", text(v, R.id.nickname));
    }

    @Test
    public void entriesAskForLoginFirstButMoreThenOpenTheirScreens() throws Exception {
        TestApp.server();
        My my = openMyTab();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        // the profile icon has its own login gate; the other entries share the one of onClick
        for (int id : new int[] {R.id.iv_myinfo, R.id.rl_bank}) {
            my.findViewById(id).performClick();
            assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        }
        // More opens without a login.
        my.findViewById(R.id.rl_more).performClick();
        assertEquals(My_More.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        TestApp.login("13900139000");
        UserSession.getInstance().loadUserInfo(my);
        waitFor(() -> text(my.getWindow().getDecorView(), R.id.tv_name_phone).startsWith("*四"));
        // entries and screens are parallel arrays and must keep the same length and order.
        int[] entries = {R.id.iv_myinfo, R.id.rl_vip, R.id.rl_bank, R.id.rl_popularize, R.id.rl_luckymoney,
                R.id.rl_scatteredMoneyWallet, R.id.ll_earnings, R.id.ll_allInvest, R.id.ll_invest_record,
                R.id.ll_invest_order, R.id.ll_invest_succeed, R.id.rl_renewel};
        Class<?>[] screens = {My_Info.class, ProjectList.class, MyBankCardActivity.class, My_Popularize.class,
                LuckyMoneyActivity.class, ScatteredMoneyWalletActivity.class, MyEarningsActivity.class,
                MyAllInvestActivity.class, MyInvestRecordActivity.class, MyOrderActivity.class,
                MyInvestRecordActivity.class, ReNewelList.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The VIP entry passes viptag 1 to the project list, the two invest-record entries
            // differ only in type (1 for successful, 0 for all), and My_Info gets the mobile.
            if (entries[i] == R.id.rl_vip) {
                assertEquals(1, next.getIntExtra("viptag", 0));
            } else if (screens[i] == MyInvestRecordActivity.class) {
                assertEquals(entries[i] == R.id.ll_invest_succeed ? 1 : 0, next.getIntExtra("type", -1));
            } else if (screens[i] == My_Info.class) {
                assertEquals("13900139000", next.getStringExtra("mobile"));
            }
        }
    }
}
