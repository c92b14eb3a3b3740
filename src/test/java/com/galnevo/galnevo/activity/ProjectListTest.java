package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.pull;
import static com.galnevo.galnevo.TestApp.rows;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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

import java.util.Arrays;

/** Job 3: the project list (tab 2), its status filter and paging, the VIP and newcomer lists. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    ListView open(int viptag, int rows) throws InterruptedException {
        ProjectList screen = Robolectric.buildActivity(ProjectList.class,
                new Intent(app, ProjectList.class).putExtra("viptag", viptag)).setup().get();
        ListView list = screen.findViewById(R.id.lv_list);
        waitFor(() -> list.getAdapter().getCount() == rows + 2);
        return list;
    }

    @Test
    public void listShowsProjectsNewestFirstAndARowOpensItsDetail() throws Exception {
        ListView list = open(0, 5);
        assertEquals(Arrays.asList("湖畔别墅项目", "高新商务中心", "滨江公寓二期", "城南花园一期", "东湖商业广场"),
                rows(list, R.id.projectName));
        list.getAdapter().getView(2, null, list).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ProjectDetails.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("proId", 0));
        assertEquals(2, detail.getIntExtra("status", 0));
    }

    @Test
    public void filterKeepsOneStatusWithTheListsOwnCodes() throws Exception {
        ListView list = open(0, 5);
        View bar = list.getRootView().findViewById(R.id.ll_screen);
        String[][] cases = {{"rl_chouman", "东湖商业广场"}, {"rl_jieshu", "湖畔别墅项目"}, {"rl_yuyue", "滨江公寓二期"},
                {"rl_touzi", "高新商务中心,城南花园一期"}, {"rl_suoyou", "湖畔别墅项目,高新商务中心,滨江公寓二期,城南花园一期,东湖商业广场"}};
        for (String[] c : cases) {
            bar.performClick();
            View popup = shadowOf(app).getLatestPopupWindow().getContentView();
            popup.findViewById(app.getResources().getIdentifier(c[0], "id", app.getPackageName())).performClick();
            int n = c[1].split(",").length;
            waitFor(() -> list.getAdapter().getCount() == n + 2 && !rows(list, R.id.projectName).isEmpty());
            assertEquals(c[1], String.join(",", rows(list, R.id.projectName)));
        }
        assertEquals("全部项目", ((TextView) list.getRootView().findViewById(R.id.tv_spinner_title)).getText());
    }

    @Test
    public void pagesLoadMoreUntilAShortLastPage() throws Exception {
        for (int i = 0; i < 7; i++) {
            JsonObject p = BackendServer.store.list("projects").get(0).getAsJsonObject().deepCopy();
            p.addProperty("id", 200 + i);
            p.addProperty("name", "新项目" + i);
            p.addProperty("createtime", "2026-12-1" + i + " 10:00:00");
            BackendServer.store.list("projects").add(p);
        }
        ListView list = open(0, 10);
        assertEquals("新项目6", rows(list, R.id.projectName).get(0));
        View footer = list.getAdapter().getView(11, null, list);
        footer.performClick();
        waitFor(() -> list.getAdapter().getCount() == 12 + 2);
        assertEquals("东湖商业广场", rows(list, R.id.projectName).get(11));
        // a short page ends the paging; a pull reloads the first page alone
        assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
        pull(list);

        waitFor(() -> footer.findViewById(R.id.xlistview_footer_content).getVisibility() == View.VISIBLE);
        assertEquals(10, rows(list, R.id.projectName).size());
    }

    @Test
    public void vipAndNewcomerListsKeepTheirOwnProjects() throws Exception {
        ListView vip = open(1, 1);
        assertEquals(Arrays.asList("VIP尊享项目"), rows(vip, R.id.projectName));
        assertEquals("VIP列表", ((TextView) vip.getRootView().findViewById(R.id.tv_title)).getText());
        ListView newcomer = open(2, 1);
        assertEquals(Arrays.asList("新手体验项目"), rows(newcomer, R.id.projectName));
        newcomer.getAdapter().getView(1, null, newcomer).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("vip_tag", 0));
    }
}
