/*
 * Tests the "more" popup's share and home actions and the two-press back exit, driving real
 * screens under Robolectric. more() clicks the title bar's more button and returns the content of
 * the newest popup window. shared() takes the next started intent as a chooser and returns the
 * subject and text of the send intent inside it. Both helpers are static so that
 * WebViewActivityTest reuses them. Each test builds its screens, clicks through them and checks
 * what was started, shown or finished.
 */
package com.galnevo.galnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.AnalyticsUtils;
import com.galnevo.galnevo.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The "more" popup's 分享 and 首页, each screen's share, and back twice to leave. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndBackTest {

    /**
     * The Robolectric application, whose shadow records the popups and started intents of every
     * screen built in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, ahead of any screen being built.
        TestApp.server();
    }

    /** Opens the title bar's "more" popup and gives its view. */
    static View more(Activity screen) {
        screen.findViewById(R.id.invest_more).performClick();
        // getLatestPopupWindow gives the most recently shown popup, so checking that it is showing
        // confirms the click opened one and did not just find an earlier, closed popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** The text and link handed to the share chooser, with the title first. */
    static String[] shared() {
        // Each call removes one started intent from the shadow's record, so it has to follow the
        // share click directly; an earlier intent left unread would be returned instead.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, so the subject and text are read from
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new String[] {send.getStringExtra(Intent.EXTRA_SUBJECT), send.getStringExtra(Intent.EXTRA_TEXT)};
    }

    @Test
    public void morePopupSharesTheScreenAndGoesHome() {
        PushMsg centre = Robolectric.buildActivity(PushMsg.class).setup().get();
        more(centre).findViewById(R.id.tv_share).performClick();
        String[] share = shared();
        assertEquals("示例汇，大众房地产投资平台", share[0]);
        // The text ends with the base address twice: once as part of the text and once appended
        // after a space. The web page case below shows the same doubling with ABOUT_URL.
        assertTrue(share[1], share[1].endsWith("还有红包等你来拿" + ApiUrls.BASE_URL + " " + ApiUrls.BASE_URL));
        // The share click closes the popup that offered it.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());

        // The title extra becomes the share subject, and depict leads the shared text, as the
        // checks below show.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", ApiUrls.ABOUT_URL)
                        .putExtra("title", "关于我们").putExtra("depict", "平台介绍")).setup().get();
        more(page).findViewById(R.id.tv_share).performClick();
        share = shared();
        assertEquals("关于我们", share[0]);
        assertEquals("平台介绍" + ApiUrls.ABOUT_URL + " " + ApiUrls.ABOUT_URL, share[1]);

        // more() is called again to get a fresh popup, because the share click closed the first
        // one.
        more(page).findViewById(R.id.tv_shouye).performClick();
        assertTrue(page.isFinishing());
        // The home action finishes the earlier PushMsg screen as well as the page, so both screens
        // are cleared.
        assertTrue(centre.isFinishing());
        AnalyticsUtils.dismissPopup(); // the finished screens' windows close it on Android
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesFromATabOnly() throws InterruptedException {
        // Marking both first-run flags makes the launcher intent stay on the tabs instead of
        // handing over to the welcome page (see StartTest).
        SharedPrefs config = new SharedPrefs(app, "appConfig");
        config.setNotFirst();
        config.setNotFirstUser();
        HomeTabActivity tabs = Robolectric.buildActivity(HomeTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        View content = ((ViewGroup) tabs.findViewById(android.R.id.tabcontent)).getChildAt(0);
        // The tab host embeds HomeActivity inside tabcontent. The activity is reached through the
        // context of a view in that tab's first child.
        HomeActivity home = (HomeActivity) content.findViewById(R.id.me_homepage).getContext();

        // A first press only shows the exit toast.
        home.onBackPressed();
        assertEquals("再按一下退出程序", ShadowToast.getTextOfLatestToast());
        // Sleeping 2100 ms lets the first press fall outside the two-second window, so the next
        // press counts as a first press again.
        Thread.sleep(2100);
        // The toast record is cleared so the next check sees a newly shown toast and not the
        // earlier one.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals("再按一下退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // the finish of a tab's embedded activity finishes the tab host: the app leaves
        home.onBackPressed();
        assertTrue(tabs.isFinishing());

        // A screen outside the tabs has no double-press guard, so one back press finishes it.
        PushMsg centre = Robolectric.buildActivity(PushMsg.class).setup().get();
        centre.onBackPressed();
        assertTrue(centre.isFinishing());
    }
}
