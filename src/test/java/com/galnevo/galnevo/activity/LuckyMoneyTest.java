/*
 * Exercises LuckyMoneyActivity and its detail screen against the test backend, for a logged-in
 * user whose purchases are cleared before each test. tab() clicks a tab and waits for its row
 * count. detail() taps a row, builds the detail from the intent that tap queued, and waits for the
 * rule text. balance() reads the user's balance from the store, so each claim is checked at the
 * server side as well as on screen. The first test claims an unlocked lucky money and follows the
 * list through newIntent. The second checks that locked, expired and received ones leave the
 * balance unchanged.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.server;
import static com.galnevo.galnevo.TestApp.text;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.bean.MyInfo;
import com.galnevo.galnevo.cache.LocalDbManager;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The lucky money tabs, the advert header, the detail and its claim; locked, expired and received ones. */
@RunWith(RobolectricTestRunner.class)
public class LuckyMoneyTest {
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server();
        // Logged in before any screen is built, because the lists and the claim are per user.
        login("13800138000");
        // the user starts with nothing paid, so the lucky money that asks for 1000 is locked
        BackendServer.store.list("purchases").asList().clear();
    }


    /**
     * With a null convertView this builds a fresh row each time. Clicks on it reach that row's own
     * listeners, not the on-screen child.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static double balance() {
        return BackendServer.store.user("13800138000").get("balance").getAsDouble();
    }

    /** Lucky money as My opens it. */
    ActivityController<LuckyMoneyActivity> open() {
        // setup() runs create, start and resume, so loading begins before the controller returns.
        return Robolectric.buildActivity(LuckyMoneyActivity.class, new Intent(app, LuckyMoneyActivity.class)).setup();
    }

    /** The list of the tab (clicked unless 0) once it holds the given rows. */
    static ListView tab(Activity lucky, int tab, int rows) throws Exception {
        // Tab 0 means stay on the tab that shows first.
        if (tab != 0) {
            lucky.findViewById(tab).performClick();
        }
        // The count covers every list row. On the first tab row 0 is the advert header, so 3 rows
        // there means the header plus two lucky money rows.
        waitFor(() -> ((ListView) lucky.findViewById(R.id.lv_luckymoney)).getCount() == rows);
        return lucky.findViewById(R.id.lv_luckymoney);
    }

    /** The detail of a row, as a tap on it opens it, once the activity's rule has come. */
    Activity detail(ListView list, int i) throws Exception {
        // The position is passed as the id too, so the click handler sees both set to i.
        list.performItemClick(row(list, i), i, i);
        Activity detail = Robolectric.buildActivity(LuckyMoneyDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The detail's rule text is filled in asynchronously. An empty rule means the answer has
        // not come yet.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.red_rule).length() > 0);
        return detail;
    }

    @Test
    public void claimMovesLuckyMoneyIntoTheWalletAndLowersTheNewMark() throws Exception {
        MyInfo cached = new MyInfo();
        cached.setUserid(1001);
        // The cached red count starts at 2, so the claim's decrement can be seen as 1 below.
        cached.setRedCount("2");
        LocalDbManager.getInstance(app).saveMyInfo(cached);
        ActivityController<LuckyMoneyActivity> lucky = open();
        ListView pending = tab(lucky.get(), 0, 3);
        // Row 1 is the locked one, which needs 1000 paid, and it shows the lock icon. Row 2 has no
        // lock.
        assertEquals("20.0元红包", text(row(pending, 1), R.id.title));
        assertEquals(View.VISIBLE, row(pending, 1).findViewById(R.id.im_luckmoney_lock).getVisibility());
        assertEquals("5.0元红包", text(row(pending, 2), R.id.title));
        assertEquals("新手注册红包", text(row(pending, 2), R.id.from));
        assertEquals("未领取 (有效期至 2027-12-31 23:59:59)", text(row(pending, 2), R.id.status));
        assertEquals(View.GONE, row(pending, 2).findViewById(R.id.im_luckmoney_lock).getVisibility());
        // Row 0 is the advert header. It opens a web page titled after that lucky money.
        row(pending, 0).performClick();
        Intent advert = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("新手注册红包", advert.getStringExtra("title"));

        Activity detail = detail(pending, 2);
        assertEquals("1. 注册即可领取2. 领取后转入零钱包，满10元可提现", text(detail.getWindow().getDecorView(), R.id.red_rule).replace("\n", ""));
        detail.findViewById(R.id.btn_receive).performClick();
        waitFor(() -> detail.findViewById(R.id.llyt_receive_note).getVisibility() == View.VISIBLE);
        assertEquals("领取成功，已转入零钱包", ShadowToast.getTextOfLatestToast());
        assertEquals("5.0", text(detail.getWindow().getDecorView(), R.id.tv_redamount));
        // The store starts this user at 120.5, as the second test confirms. The claim of 5 gives
        // 125.5.
        assertEquals(125.5, balance(), 0.001);
        assertEquals("1", LocalDbManager.getInstance(app).getMyInfo(1001).getRedCount());

        detail.onBackPressed();
        // Going back starts LuckyMoneyActivity again. Handing that intent to the live controller
        // reloads it, and the first tab then drops to the header plus one row.
        lucky.newIntent(shadowOf(app).getNextStartedActivity());
        tab(lucky.get(), 0, 2);
        // The received tab has no header row: its two rows are the lucky money just claimed and
        // the one received before.
        ListView received = tab(lucky.get(), R.id.tab2, 2);
        assertEquals("5.0元红包", text(row(received, 0), R.id.title));
        assertEquals("已领取 (有效期至 2027-12-31 23:59:59)", text(row(received, 0), R.id.status));
    }

    @Test
    public void lockedExpiredAndReceivedLuckyMoneyIsNotClaimed() throws Exception {
        // locked: the activity's condition is told, nothing moves
        Activity lucky = open().get();
        Activity detail = detail(tab(lucky, 0, 3), 1);
        detail.findViewById(R.id.btn_receive).performClick();
        // A locked claim shows the activity's condition in an alert dialog instead of calling the
        // claim.
        assertEquals("累计投资满1000元后可领取",
                text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.tv_tips));
        assertEquals(120.5, balance(), 0.001);

        // expired
        detail = detail(tab(lucky, R.id.tab3, 1), 0);
        assertEquals("已过期 (有效期至 2026-11-01 23:59:59)", text(detail.getWindow().getDecorView(), R.id.status));
        detail.findViewById(R.id.btn_receive).performClick();
        // An expired one is refused with a toast, and no claim is made.
        assertEquals("红包已过期", ShadowToast.getTextOfLatestToast());

        // received: when, instead of the button
        detail = detail(tab(lucky, R.id.tab2, 1), 0);
        // For a received one the receive button is hidden, and the amount and receive date show
        // instead.
        assertEquals(View.GONE, detail.findViewById(R.id.llyt_receive_button).getVisibility());
        assertEquals("8.0", text(detail.getWindow().getDecorView(), R.id.tv_redamount));
        assertEquals("2026-11-12", text(detail.getWindow().getDecorView(), R.id.tv_gettime));
        assertEquals(120.5, balance(), 0.001);
    }
}
