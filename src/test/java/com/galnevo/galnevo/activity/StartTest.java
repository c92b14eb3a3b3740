/*
 * Tests the launch path: the launcher intent opens the three-tab host, which on a first run
 * finishes and starts the welcome page. The welcome page loads a local asset page, and its start
 * link re-enters the tabs. The test follows each started intent in turn with
 * getNextStartedActivity, so the order of the checks matters.
 */
package com.galnevo.galnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher, the tabs of home_pager, and the welcome page of a first run. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() throws Exception {
        // Runs before the test, ahead of any screen being built.
        TestApp.server();
    }

    @Test
    public void firstRunShowsWelcomePageWhoseStartLinkEntersTheTabs() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomeTabActivity.class.getName(), launch.getComponent().getClassName());

        // Only create() is run. The tabs are built and the hand-over to the welcome page is
        // already started by then, which is all the checks below need.
        HomeTabActivity first = Robolectric.buildActivity(HomeTabActivity.class, launch).create().get();
        TabWidget tabs = first.findViewById(android.R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"首页", "项目", "我的"};
        // Each tab's label lives in its txt_cells view, and the tabs are checked in order: home,
        // projects, mine.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.txt_cells)).getText());
        }
        // on a first run the home tab hands over to the welcome page
        assertTrue(first.isFinishing());
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        WelcomeActivity page = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/m.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "start://home"));
        assertTrue(page.isFinishing());
        Intent enter = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), enter.getComponent().getClassName());

        // the second time the home tab stays and shows the home screen's list
        HomeTabActivity again = Robolectric.buildActivity(HomeTabActivity.class, enter).setup().get();
        assertFalse(again.isFinishing());
        ViewGroup content = again.findViewById(android.R.id.tabcontent);
        // lv_list inside tabcontent's first child shows that the home tab's content was embedded.
        assertNotNull(content.getChildAt(0).findViewById(R.id.lv_list));
    }
}
