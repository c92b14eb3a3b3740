/*
 * Exercises the home tab of HomeTabActivity under Robolectric against the in-process
 * BackendServer: the new-user tips dialog, the banner, the newest projects, the header and its
 * entries, and the seckill dialog. Each test starts with bookings and purchases emptied and
 * setNotFirst already called. home() builds the tabs from the launcher intent and waits for three
 * project rows and a banner page. started() pops the next started intent and checks its target, so
 * each click that starts a screen needs exactly one started() call, in click order. seckillIn()
 * moves the single seckill mark in the project store and resets the dialog shadow before it
 * reopens home, so dialog() sees only the new dialog.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.my.My_Popularize;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.view.CountdownView;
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

/** The home tab: banner, newest projects, header, entries, new-user tips, the seckill dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Prefs file "appConfig". The first test gets the tips dialog without setNotFirstUser, and the
     * seckill test expects no dialog after calling it, so that call is what hides the tips.
     */
    SharedPrefs config = new SharedPrefs(app, "appConfig");

    @Before
    public void start() throws Exception {
        server();
        // no bookings or purchases yet: each test puts the rows it needs in the store
        BackendServer.store.list("bookings").asList().clear();
        BackendServer.store.list("purchases").asList().clear();
        // Called before any activity is built so that home() finds the flag at setup.
        config.setNotFirst();
    }

    /** The home tab's window as the launcher opens the tabs, once its projects and banner came. */
    View home() throws InterruptedException {
        // This is the intent the launcher uses, so the tabs open along the same path as a real
        // launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The first child of the tab content is the home tab's own view, and the later
        // findViewById calls search only inside it.
        View home = ((ViewGroup) Robolectric.buildActivity(HomeTabActivity.class, launch).setup().get()
                .findViewById(android.R.id.tabcontent)).getChildAt(0);
        // The project rows and the banner come asynchronously. Clicking before both are in place
        // would hit an empty list or a null selected view.
        waitFor(() -> rows(home.findViewById(R.id.lv_list), R.id.projectName).size() == 3
                && ((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView() != null);
        return home;
    }

    Intent started(Class<?> screen) {
        // This consumes the intent. If nothing was started it returns null, and getComponent then
        // fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }


    @Test
    public void homeShowsTipsBannerProjectsAndEntries() throws Exception {
        View home = home();
        // No other dialog has shown in this test yet, so the latest dialog is the tips dialog.
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.new_user_view).performClick();
        assertEquals(ApiUrls.NEW_POINT_URL, started(WebViewActivity.class).getStringExtra("url"));
        // One tap on the entry both starts the web page and closes the tips.
        assertFalse(tips.isShowing());

        assertEquals("[湖畔别墅项目, 高新商务中心, 滨江公寓二期]", rows(home.findViewById(R.id.lv_list), R.id.projectName) + "");
        ((ViewFlow) home.findViewById(R.id.viewflow)).getSelectedView().performClick();
        assertTrue(started(WebViewActivity.class).getStringExtra("url").endsWith("page/newPoint.html"));
        // No user is logged in here, so the login prompt shows and the invite entry leads to
        // Login. The header test shows it leading to My_Popularize once a user is logged in.
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_text_view).getVisibility());
        home.findViewById(R.id.invite_friend).performClick();
        started(Login.class);
        home.findViewById(R.id.me_homepage).performClick();
        started(PushMsg.class);
        java.util.ArrayList<View> safe = new java.util.ArrayList<>();
        // The safety entry is found by its label text, not by an id, and the first match is taken.
        home.findViewsWithText(safe, "安全保障", View.FIND_VIEWS_WITH_TEXT);
        safe.get(0).performClick();
        assertEquals(ApiUrls.SAFE_URL, started(WebViewActivity.class).getStringExtra("url"));

        // a pull shows the cached rows at once: the list is told that its rows changed
        ListView list = home.findViewById(R.id.lv_list);
        // A one-element array, because the anonymous observer cannot assign a local variable.
        boolean[] told = {false};
        list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }
        });
        pull(list); // a first drag scrolls up to the refresh header, above the banner
        pull(list);
        // The flag is set only if the pull made the adapter call notifyDataSetChanged.
        assertTrue(told[0]);
    }

    @Test
    public void headerShowsNicknameElseMaskedNameElsePhone() throws Exception {
        // Keeps the tips dialog from showing, so only the header is under test.
        config.setNotFirstUser();
        login("13800138000");
        View home = home();
        assertEquals("小张", text(home, R.id.phone_num));
        home.findViewById(R.id.invite_friend).performClick();
        started(My_Popularize.class);
        login("13900139000");
        // A second login with a fresh home() shows the second user's name masked: every character
        // is replaced by an asterisk except the last one.
        assertEquals("*四", text(home(), R.id.phone_num));
        // Once the name is blanked in the store, a fresh login reloads the profile, and the header
        // falls back to the phone number with its middle four digits masked.
        BackendServer.store.user("13900139000").addProperty("name", "");
        login("13900139000");
        assertEquals("139****9000", text(home(), R.id.phone_num));
    }

    /** A home tab opened when the project's seckill is so many minutes away. */
    View seckillIn(int project, int minutes) throws InterruptedException {
        // get(0) throws if no project carries seckillInMinutes. The store must start with one
        // marked project, and each call re-adds the mark, so exactly one stays marked.
        BackendServer.store.find("projects", p -> p.has("seckillInMinutes")).get(0).remove("seckillInMinutes");
        BackendServer.store.find("projects", p -> p.get("id").getAsInt() == project).get(0)
                .addProperty("seckillInMinutes", minutes);
        // Without this reset, getLatestDialog would still return the previous home's dialog.
        ShadowDialog.reset();
        return home();
    }

    /** The seckill dialog, once it shows. */
    static View dialog() throws InterruptedException {
        // The seckill dialog appears only after the project answer arrives, so this waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    Intent buy(View dialog) throws InterruptedException {
        dialog.findViewById(R.id.gobuy).performClick();
        // The tap does not start the amount screen at once, so this waits until a started intent
        // is queued.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return started(FillInAmountActivity_99bill.class);
    }

    @Test
    public void seckillDialogFollowsTheTimeLeft() throws Exception {
        config.setNotFirstUser();
        // two hours before its start the header counts down and no dialog shows; the start stays
        // before midnight, as a start on another day counts as not yet started
        int ahead = Math.min(120, 24 * 60 - 1 - java.time.LocalTime.now().toSecondOfDay() / 60);
        CountdownView countdown = seckillIn(101, ahead).findViewById(R.id.tv_time);
        // Waits until the countdown shows a real second value instead of the already-started
        // label.
        waitFor(() -> !"已经开抢".equals(countdown.getSecond()));
        assertNull(ShadowDialog.getLatestDialog());

        // A negative value puts the start ten minutes in the past, so the seckill is already
        // running.
        seckillIn(101, -10);
        View started = dialog();
        assertEquals("抢购 已经开始秒杀 NATURAL住宅GN0101城南花园一期", text(started, R.id.status_text) + " "
                + text(started, R.id.tv_starttime) + " " + text(started, R.id.tv_projectName));
        started.findViewById(R.id.tv_prot).performClick();
        assertEquals(BackendServer.base() + "page/protocol.html?id=101",
                started(WebViewActivity.class).getStringExtra("url"));
        started.findViewById(R.id.gobuy).performClick();
        // The tap is refused with a toast while the protocol box is unchecked.
        assertEquals("请先阅读并同意相关协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) started.findViewById(R.id.cb_)).setChecked(true);
        started.findViewById(R.id.gobuy).performClick();
        // With the box checked but no login, the tap leads to Login. After login, buy() taps the
        // same dialog again.
        started(Login.class);
        login("13800138000");
        Intent amount = buy(started);
        assertEquals(101, amount.getIntExtra("proId", 0));
        // A running seckill passes proStatus 2. The booking case below passes 1.
        assertEquals(2, amount.getIntExtra("proStatus", 0));

        // three minutes before a booking project's start the dialog counts the seconds down
        seckillIn(102, 3);
        View soon = dialog();
        assertEquals("预约", text(soon, R.id.status_text));
        String left = text(soon, R.id.tv_starttime);
        assertTrue(left, left.endsWith("后开抢"));
        // settle(2) lets about two seconds run, enough for the seconds countdown to change its
        // text.
        settle(2);
        assertNotEquals(left, text(soon, R.id.tv_starttime));
        ((CheckBox) soon.findViewById(R.id.cb_)).setChecked(true);
        assertEquals(1, buy(soon).getIntExtra("proStatus", 0));

        // skipped, it stays away for an hour: no seckill answer is asked for, so only time can tell
        soon.findViewById(R.id.skip_dialog_home).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        seckillIn(102, 3);
        settle(1);
        // The reopened home shows no dialog, even though the project is again three minutes away.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
