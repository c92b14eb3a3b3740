/*
 * Exercises the push path end to end. Broadcasts go to the app's receiver, which stores messages
 * in LocalDbManager, and the tests then check what the home tab's unread mark, the PushMsg centre
 * and WebViewActivity do with the stored messages. push() sends a broadcast the way the push
 * service does and runs the main looper at once, so the message is stored before the next line.
 * The centre lists messages newest first, ten to a page, behind a header and a footer row. Opening
 * it marks all messages read. Deletes from edit mode or from the web page reach both the database
 * and the open list.
 */
package com.galnevo.galnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.bean.JPushContent;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Pushed messages stored by the receiver, listed, read, deleted and opened. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalDbManager db;

    @Before
    public void setUp() throws Exception {
        TestApp.server();
        // Taken after server() in every test.
        db = LocalDbManager.getInstance(app);
    }

    /** A broadcast as the push service sends it to the app's receiver. */
    private void push(String action, String message) {
        // The category is the package name, matching the filter of the app's receiver.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, message));
        // Running the looper delivers the broadcast now instead of leaving it queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void push(int id, String title) {
        // The minute comes from id % 10. For example, id 7 gives "10:07" and id 12 gives "10:02".
        // The description is "内容" followed by the id.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"id\":" + id + ",\"title\":\"" + title
                + "\",\"description\":\"内容" + id + "\",\"outlink\":\"" + ApiUrls.NEW_POINT_URL
                + "\",\"updatetime\":\"2026-12-15 10:0" + id % 10 + "\"}");
    }

    private static View row(XListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(XListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pushedMessageMarksHomeAndOpensFromTheMessageCentre() throws Exception {
        push(7, "新项目上线");
        // The pushed outlink is stored with the message.
        assertEquals(ApiUrls.NEW_POINT_URL, db.getAllMessages().get(0).outlink);
        SharedPrefs config = new SharedPrefs(app, "appConfig");
        config.setNotFirst();
        config.setNotFirstUser();
        ActivityController<HomeTabActivity> tabs = Robolectric.buildActivity(HomeTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        View content = ((ViewGroup) tabs.get().findViewById(android.R.id.tabcontent)).getChildAt(0);
        View mark = content.findViewById(R.id.iv_new_message_mark);
        // The mark shows because an unread message is stored.
        assertEquals(View.VISIBLE, mark.getVisibility());

        content.findViewById(R.id.me_homepage).performClick();
        PushMsg centre = Robolectric.buildActivity(PushMsg.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        XListView list = centre.findViewById(R.id.lv_list);
        // Position 0 is the header, so the newest message is at 1.
        assertEquals("新项目上线", title(list, 1));
        // Pausing and resuming makes the tab check the unread state again. The centre marked
        // everything read, so the mark hides.
        tabs.pause().resume();
        assertEquals(View.GONE, mark.getVisibility());

        list.performItemClick(row(list, 1), 1, 1);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ApiUrls.NEW_POINT_URL, page.getStringExtra("url"));
        assertEquals("新项目上线", page.getStringExtra("title"));
        assertEquals("1", page.getStringExtra("tag"));
    }

    @Test
    public void receiverStoresTheFirstOfAnArrayOrTheObjectAsUnreadAndOpensTheCentre() {
        // Only the first element of an array is stored, and its read flag is ignored. The empty
        // array, the non-JSON text and the notification broadcast store nothing.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "[{\"id\":1,\"title\":\"甲\",\"read\":1},{\"id\":2,\"title\":\"乙\"}]");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"id\":3,\"title\":\"丙\",\"headpic\":\"x.png\"}");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "[]");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "不是消息");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, null);
        List<JPushContent> stored = db.getMessagePage(0, 10);
        assertEquals(2, stored.size());
        // Newest first: the later object comes before the array's first element.
        assertEquals("丙", stored.get(0).title);
        assertEquals("x.png", stored.get(0).headpic);
        assertEquals(1, stored.get(1).id);
        assertEquals(0, stored.get(1).localread);
        assertTrue(db.hasUnreadMessages());

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PushMsg.class.getName(), open.getComponent().getClassName());
        // The centre is started from a receiver, not an activity, so the intent carries
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void centreListsNewestFirstByPagesAndMarksAllRead() {
        for (int i = 1; i <= 12; i++) {
            push(i, "消息" + i);
        }
        PushMsg centre = Robolectric.buildActivity(PushMsg.class).setup().get();
        // Building the centre alone marks every message read.
        assertFalse(db.hasUnreadMessages());
        XListView list = centre.findViewById(R.id.lv_list);
        ListAdapter rows = list.getAdapter();
        // The first page of 10 plus the header and the footer.
        assertEquals(10 + 2, rows.getCount());
        assertEquals("消息12", title(list, 1));
        assertEquals("内容12", ((TextView) row(list, 1).findViewById(R.id.tv_content)).getText());

        // Tapping the footer loads the next page synchronously, with no wait.
        row(list, rows.getCount() - 1).performClick();
        assertEquals(12 + 2, rows.getCount());
        assertEquals("消息1", title(list, 12));
        // After the last short page the footer has no click listener, so paging stops.
        assertFalse(row(list, rows.getCount() - 1).hasOnClickListeners());

        // after a delete on the first page, the next page misses no message
        list = Robolectric.buildActivity(PushMsg.class).setup().get().findViewById(R.id.lv_list);
        list.getRootView().findViewById(R.id.tv_edit).performClick();
        // Deleting the newest leaves nine rows, from 11 down to 3. If the next page were fetched
        // at a fixed offset of 10, it would start at message 1 and message 2 would never show.
        // Message 2 at position 10 shows the offset follows the deletion.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        row(list, list.getAdapter().getCount() - 1).performClick();
        assertEquals("消息2", title(list, 10));
    }

    @Test
    public void editModeDeletesAndTheWebPageDeletesItsMessage() throws Exception {
        push(1, "一");
        push(2, "二");
        push(3, "三");
        ActivityController<PushMsg> controller = Robolectric.buildActivity(PushMsg.class).setup();
        PushMsg centre = controller.get();
        XListView list = centre.findViewById(R.id.lv_list);
        // Outside edit mode the delete icons are hidden.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_delete).getVisibility());
        TextView edit = centre.findViewById(R.id.tv_edit);
        edit.performClick();
        assertEquals("取消编辑", edit.getText());
        // Rows are ordered three, two, one, so position 2 is message two.
        View delete = row(list, 2).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("消息删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("一", title(list, 2));
        assertEquals(2, db.getMessagePage(0, 10).size());

        // Position 1 is message three, the newest remaining.
        list.performItemClick(row(list, 1), 1, 1);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        web.findViewById(R.id.tv_del).performClick();
        assertEquals("删除消息成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        assertEquals(1, db.getMessagePage(0, 10).size());
        Intent back = shadowOf(app).getNextStartedActivity();
        // The web page's delete starts the centre again with the deleted id.
        assertEquals("3", back.getStringExtra("deleteId"));
        // the open centre, under the page, is brought forward and handed the intent (singleTask)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        // The intent is handed to the live centre, which drops the row from its list.
        controller.newIntent(back);
        assertEquals("一", title(list, 1));
        assertEquals(1 + 2, list.getAdapter().getCount());

        row(list, 1).findViewById(R.id.iv_delete).performClick();
        // Deleting the last row also hides the edit bar.
        assertEquals(View.GONE, centre.findViewById(R.id.rl_edit).getVisibility());
    }
}
