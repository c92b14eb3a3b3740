/*
 * Opens More as a logged-in user and taps the message entry. It then builds Leave_Message from the
 * intent that tap started, checks that blank content is refused with a toast while the page stays
 * open, and checks that a real message closes the page and lands as one row in the store's
 * feedback list.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.my.My_More;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Leave a message from More; an empty one is refused, a message is stored by the server. */
@RunWith(RobolectricTestRunner.class)
public class LeaveMessageTest {

    @Test
    public void emptyMessageIsRefusedAndAMessageIsSentAndStored() throws Exception {
        TestApp.server();
        TestApp.login("13800138000");
        Application app = RuntimeEnvironment.getApplication();
        My_More more = Robolectric.buildActivity(My_More.class, new Intent(app, My_More.class)).setup().get();
        more.findViewById(R.id.iv_leave_message).performClick();
        // The page is built from the intent the tap queued, so it receives exactly the extras More
        // sends.
        Leave_Message page = Robolectric.buildActivity(Leave_Message.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("留言", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        EditText content = page.findViewById(R.id.content);
        ArrayList<View> submit = new ArrayList<>();
        // The submit button is found by its label text. Index 0 is the first match.
        page.getWindow().getDecorView().findViewsWithText(submit, "提交", View.FIND_VIEWS_WITH_TEXT);

        // Content of spaces only counts as empty, so the input is trimmed before it is checked.
        content.setText("   ");
        submit.get(0).performClick();
        assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        content.setText("希望增加项目的实地照片");
        submit.get(0).performClick();
        // The submit answer comes asynchronously, and the page finishes only once it has arrived.
        waitFor(page::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Exactly one row is expected here, so the feedback list must be empty before this submit.
        // The row's user id, 1001, is the logged-in user's id.
        JsonArray feedback = BackendServer.store.list("feedback");
        assertEquals(1, feedback.size());
        JsonObject row = feedback.get(0).getAsJsonObject();
        assertEquals(1001, row.get("userid").getAsLong());
        assertEquals("希望增加项目的实地照片", row.get("content").getAsString());
    }
}
