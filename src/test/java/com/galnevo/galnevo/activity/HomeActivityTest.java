package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.rows;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.my.My_Info;
import com.galnevo.galnevo.activity.my.My_Popularize;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.view.bannerview.ViewFlow;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 2: the home tab: banner, newest projects, header, entries, new-user tips, the seckill dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPrefs config = new SharedPrefs(app, "appConfig");

    @Before
    public void server() throws Exception {
        TestApp.server();
        config.setNotFirst();
    }

    /** The home tab's window, as the launcher opens the tabs, once its newest projects came. */
    View home() throws InterruptedException {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class, launch).setup().get();
        View home = ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).getChildAt(0);
        ListView list = home.findViewById(R.id.lv_list);
        waitFor(() -> rows(list, R.id.projectName).size() == 3 && ((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView() != null);
        TestApp.settle(1);
        return home;
    }

    Intent started(Class<?> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTipsBannerNewestProjectsAndItsEntries() throws Exception {
        View home = home();
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.new_user_view).performClick();
        assertEquals(ApiUrls.NEW_POINT_URL, started(WebViewActivity.class).getStringExtra("url"));
        assertTrue(!tips.isShowing());

        assertEquals(Arrays.asList("湖畔别墅项目", "高新商务中心", "滨江公寓二期"), rows(home.findViewById(R.id.lv_list), R.id.projectName));
        ((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView().performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra("url").endsWith("page/newPoint.html"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_text_view).getVisibility());
        home.findViewById(R.id.invite_friend).performClick();
        started(Login.class);
        home.findViewById(R.id.me_homepage).performClick();
        started(PushMsg.class);
        ProjectDetailsTest.tap(home, "安全保障");
        Intent safe = started(WebViewActivity.class);
        assertEquals(ApiUrls.SAFE_URL, safe.getStringExtra("url"));
        assertEquals("安全保障", safe.getStringExtra("title"));
    }

    @Test
    public void headerShowsNicknameElseMaskedNameElseMaskedPhone() throws Exception {
        config.setNotFirstUser();
        login("13800138000");
        View home = home();
        assertEquals("小张", text(home, R.id.phone_num));
        assertEquals(View.GONE, home.findViewById(R.id.login_text_view).getVisibility());
        home.findViewById(R.id.iv_head).performClick();
        assertEquals("13800138000", started(My_Info.class).getStringExtra("mobile"));
        home.findViewById(R.id.invite_friend).performClick();
        started(My_Popularize.class);

        login("13900139000");
        assertEquals("*四", text(home(), R.id.phone_num));
        BackendServer.store.user("13900139000").addProperty("name", "");
        login("13900139000");
        assertEquals("139****9000", text(home(), R.id.phone_num));
    }

    void seckillIn(int project, int minutes) {
        BackendServer.store.find("projects", p -> p.has("seckillInMinutes")).get(0).remove("seckillInMinutes");
        BackendServer.store.find("projects", p -> p.get("id").getAsInt() == project).get(0)
                .addProperty("seckillInMinutes", minutes);
        ShadowDialog.reset();
    }

    @Test
    public void seckillDialogFollowsTheTimeToItsStart() throws Exception {
        config.setNotFirstUser();
        home();
        assertNull("two hours before its start no dialog", ShadowDialog.getLatestDialog());

        seckillIn(101, -10);
        home();
        Dialog started = ShadowDialog.getLatestDialog();
        assertTrue(started.isShowing());
        assertEquals("抢购", text(started.getWindow().getDecorView(), R.id.status_text));
        assertEquals("已经开始秒杀", text(started.getWindow().getDecorView(), R.id.tv_starttime));
        assertEquals("NATURAL住宅GN0101城南花园一期", text(started.getWindow().getDecorView(), R.id.tv_projectName));
        View buy = started.findViewById(R.id.gobuy);
        buy.performClick();
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) started.findViewById(R.id.cb_)).setChecked(true);
        buy.performClick();
        started(Login.class);
        login("13800138000");
        buy.performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent amount = started(FillInAmountActivity_99bill.class);
        assertEquals(101, amount.getIntExtra("proId", 0));
        assertEquals(2, amount.getIntExtra("proStatus", 0));

        // three minutes before a booking project's start: the dialog counts down the seconds
        seckillIn(102, 3);
        home();
        Dialog soon = ShadowDialog.getLatestDialog();
        assertEquals("预约", text(soon.getWindow().getDecorView(), R.id.status_text));
        String left = text(soon.getWindow().getDecorView(), R.id.tv_starttime);
        TestApp.settle(2);
        assertNotEquals(left, text(soon.getWindow().getDecorView(), R.id.tv_starttime));
        ((CheckBox) soon.findViewById(R.id.cb_)).setChecked(true);
        soon.findViewById(R.id.gobuy).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1, started(FillInAmountActivity_99bill.class).getIntExtra("proStatus", 0));

        // skipped, it stays away for an hour
        soon.findViewById(R.id.skip_dialog_home).performClick();
        assertTrue(!soon.isShowing());
        ShadowDialog.reset();
        home();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
