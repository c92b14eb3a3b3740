/*
 * Checks the More page reached from my centre and the environment switch page, building each
 * activity from the Intent the shadow application recorded. A fresh backend is started before
 * every test. message reads a dialog's text and gives null when there is no dialog or no message
 * view, so waitFor can keep polling until the right dialog is up.
 */
package com.galnevo.galnevo.activity.my;

import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.Login;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.util.SharedPrefs;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More (version, check for update, about, clear cache, leave a message) and the environment switch. */
@RunWith(RobolectricTestRunner.class)
public class MyMoreTest {

    /**
     * next pops this application's started activities in launch order, so each call sees the
     * screen opened by the latest tap that was not yet read.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    static String message(Dialog dialog) {
        TextView text = dialog == null ? null : dialog.findViewById(R.id.message);
        return text == null ? null : text.getText().toString();
    }

    String next() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The version text is expected to be 1.0, and the test button is gone in this build.
     */
    @Test
    public void moreShowsVersionChecksItOpensAboutClearsCacheAndSendsAGuestsMessageToLogin() throws Exception {
        My my = Robolectric.buildActivity(My.class).setup().get();
        my.findViewById(R.id.rl_more).performClick();
        My_More more = Robolectric.buildActivity(My_More.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("1.0", ((TextView) more.findViewById(R.id.versionNo)).getText().toString());
        assertEquals(View.GONE, more.findViewById(R.id.btn_testButton).getVisibility());

        // The update check answers asynchronously, so the test polls the newest dialog's message.
        more.findViewById(R.id.iv_version).performClick();
        waitFor(() -> "当前已是最新版本".equals(message(ShadowDialog.getLatestDialog())));

        more.findViewById(R.id.iv_about).performClick();
        Intent about = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(ApiUrls.ABOUT_URL, about.getStringExtra("url"));

        // A 1×1 bitmap in ImageLoader's memory cache shows whether clearing ran: cancel must leave
        // it in place and confirm must remove it.
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        cache.put("pic", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        more.findViewById(R.id.rl_delcache).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定清除图片缓存吗？", message(confirm));
        confirm.findViewById(R.id.cancel).performClick();
        // settle lets pending work run first, so the check of the cache sees everything the cancel
        // led to.
        TestApp.settle(1);
        assertNotNull(cache.get("pic"));
        more.findViewById(R.id.rl_delcache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> cache.get("pic") == null);

        // A guest's message tap gives the not-logged-in toast and starts Login.
        more.findViewById(R.id.iv_leave_message).performClick();
        assertEquals("还未登录，请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(Login.class.getName(), next());
    }

    /**
     * A user is logged in first so the switch's logout can be observed.
     */
    @Test
    public void environmentSwitchSetsTheServerAndLogsOut() {
        TestApp.login("13800138000");
        // opened by five taps on More's test button, which only debug builds show
        My_SwitchingEnvironment page = Robolectric.buildActivity(My_SwitchingEnvironment.class,
                new Intent(app, My_SwitchingEnvironment.class)).setup().get();
        TextView current = page.findViewById(R.id.current_environment);
        assertEquals("测试环境", current.getText().toString());

        page.findViewById(R.id.iv_version).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogLayout);
        // The dialog layout's third child selects production; the page then shows that name, turns
        // off the test-environment flag, clears the login and broadcasts the exit action.
        items.getChildAt(2).performClick();
        assertEquals("生产环境", current.getText().toString());
        assertFalse(AApplication.getInstance().isTestEnv());
        assertFalse(new SharedPrefs(app, "loginsp").isLoggedIn());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnevo.galnevo.exit".equals(i.getAction())));
    }
}
