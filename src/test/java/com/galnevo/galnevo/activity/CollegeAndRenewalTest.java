/*
 * Tests the College article tabs and the renewal list against `BackendServer` articles and
 * projects. A College screen can be reached through `JsBridgeClient` handling an `intent:` URL
 * from a web page. Each tab loads its own article list, and a refresh answer that arrives late
 * must not replace the newer tab's rows. Both lists page by their footer, and short pages stop the
 * paging. `add` seeds extra rows before a screen loads them, and the assertions read the lists
 * through `rows` and `shown`.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.web.JsBridgeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The college's article tabs, opened from a web page, and the renewal list and screens. */
@RunWith(RobolectricTestRunner.class)
public class CollegeAndRenewalTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server();
    }

    /**
     * Reads titles from the adapter's data rows, leaving out the refresh header and the footer.
     */
    String titles(Activity college) {
        return rows(college.findViewById(R.id.lv_list), R.id.title).toString();
    }

    @Test
    public void webPageOpensCollegeTabs() throws Exception {
        WebView web = new WebView(Robolectric.setupActivity(Activity.class));
        web.loadUrl(ApiUrls.BASE_URL); // the platform's home page, whose 学院 link this is
        // The `intent:` URL names the College activity by component, and the client turns it into
        // a started activity instead of a page load.
        new JsBridgeClient(web, web.getContext(), null).shouldOverrideUrlLoading(web,
                "intent:#Intent;component=com.galnevo.galnevo/.activity.College;end");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(College.class.getName(), open.getComponent().getClassName());
        College college = Robolectric.buildActivity(College.class, open).setup().get();
        waitFor(() -> titles(college).equals("[节假日兑付安排, 平台上线公告]"));
        // the first tab's refresh is answered after the second tab took its place
        pull(college.findViewById(R.id.lv_list));
        college.findViewById(R.id.tab2).performClick();
        waitFor(() -> titles(college).equals("[如何选择投资期限, 什么是收益权众筹]"));
        assertTrue(college.findViewById(R.id.tab2).isSelected() && !college.findViewById(R.id.tab1).isSelected());
        ListView list = college.findViewById(R.id.lv_list);
        // The reading count of the first row is shown with its label in front.
        assertEquals("阅读40", rows(list, R.id.reading).get(0));
        // Position 0 is the refresh header, so position 1 is the first article, whose id is in the
        // opened URL.
        list.performItemClick(null, 1, 1);
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("url").endsWith("page/article.html?id=4"));
    }

    @Test
    public void articlesPageUntilAShortOne() throws Exception {
        // Eleven articles copied from seed row 5, with titles numbered 10 to 20 and later
        // timestamps, so they sort ahead of the seeded ones.
        for (int i = 10; i < 21; i++) {
            add("articles", 5, "title", "资讯" + i, "updatetime", "2026-12-" + i + " 09:00:00");
        }
        College college = Robolectric.buildActivity(College.class, new Intent(app, College.class)).setup().get();
        waitFor(() -> titles(college).contains("平台上线公告"));
        college.findViewById(R.id.tab3).performClick();
        // The newest of the added articles comes first.
        waitFor(() -> titles(college).startsWith("[资讯20, "));
        ListView list = college.findViewById(R.id.lv_list);
        // With the header at position 0 and a page of ten rows at 1–10, position 11 is the footer
        // view.
        View footer = list.getAdapter().getView(11, null, list);
        footer.performClick();
        // The second page brings the remaining 3 rows, 13 in all. That page is shorter than ten
        // rows, so the footer's content is hidden and no further page is asked for.
        waitFor(() -> rows(list, R.id.title).size() == 13);
        assertTrue(titles(college).endsWith(", 本月楼市观察]"));
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
    }

    @Test
    public void renewalListPagesAndOpensDetail() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten projects copied from seed row 5, each with its own number and a later creation
            // time, so they fill the first page of ten.
            add("projects", 5, "proNumber", "GN03" + i, "createtime", "2026-12-1" + i + " 10:00:00");
        }
        ListView list = Robolectric.buildActivity(ReNewelList.class).setup().get().findViewById(R.id.lv_list);
        waitFor(() -> rows(list, R.id.projectName).size() == 10);
        // Sorted newest first, so the last project added heads the list.
        assertEquals("NATURAL商铺GN039", rows(list, R.id.projectName).get(0));
        // Position 11 is the footer after a header and ten rows, and tapping it loads the next
        // page.
        list.getAdapter().getView(11, null, list).performClick();
        waitFor(() -> rows(list, R.id.projectName).size() == 11);
        assertEquals("NATURAL商铺GN0106 2027-06-01 10:00:00", rows(list, R.id.projectName).get(10) + " " + rows(list, R.id.tips_time).get(10));
        // With eleven rows loaded, position 11 is now the eleventh row, the project with id 106,
        // so the tap opens its detail.
        list.getAdapter().getView(11, null, list).performClick();
        assertEquals(106, shadowOf(app).getNextStartedActivity().getIntExtra("proId", 0));
        // a pull clears the rows shown while the first page comes again
        pull(list);
        // Right after the pull, before the first page comes back, the list shows no project rows.
        assertEquals("[]", shown(list, R.id.projectName) + "");

        // the four renewal screens open with their layouts
        int[] views = {R.id.renewel_btn, R.id.btn_getVertifiCode, R.id.goto_list_btn, R.id.thinking_btn};
        Class<?>[] screens = {ReNewelDetail.class, ReNewelGetCode.class, ReNewelReSult.class, ReNewelSelect.class};
        // Each screen is paired by index with a view id from its layout, and a missing view shows
        // up as a null lookup.
        for (int i = 0; i < 4; i++) {
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get().findViewById(views[i]));
        }
    }
}
