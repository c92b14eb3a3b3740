/*
 * Shared helpers for the Robolectric tests. `server()` resets `BackendServer` and the app's static
 * database and download holders before each test. `waitFor` and `settle` drive the main looper
 * while the server's answers arrive. `login` writes a stored session straight into the "loginsp"
 * preferences. `text`, `shown` and `rows` read what a screen or list shows, `pull` imitates a
 * drag-to-refresh gesture, and `add` puts extra rows into the server's store before a screen loads
 * them.
 */
package com.galnevo.galnevo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galnevo.galnevo.application.AApplication;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.download.DownloadService;
import com.galnevo.galnevo.util.SharedPrefs;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the backend stand-in, waiting for its answers, a stored login. */
public class TestApp {

    /** Starts the backend stand-in (once) with a fresh store seeded from data.json. */
    public static void server() throws Exception {
        // `start` comes before `reset`, so a test can run first and still find the server up
        // before its store is reseeded.
        BackendServer.start();
        BackendServer.reset();
        // each test is a fresh install: the app's local databases and its download list start empty
        Field db = LocalDbManager.class.getDeclaredField("instance");
        // `getDeclaredField` reaches the private static field, and `setAccessible` lets it be
        // written; `null` is a valid target because the field is static.
        db.setAccessible(true);
        db.set(null, null);
        ((AApplication) RuntimeEnvironment.getApplication()).closeDb();
        // The same reflective write clears the `downloadManager` that `DownloadService` holds
        // statically, so the download list held there from an earlier test is dropped.
        Field downloads = DownloadService.class.getDeclaredField("downloadManager");
        downloads.setAccessible(true);
        downloads.set(null, null);
    }

    /** Lets the main thread run what the server's answers bring until done, for 10 s at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each of the 200 rounds idles the looper for 50 ms and then sleeps 50 ms of real time:
        // 200 × 100 ms is the 10 s limit. The check runs after the idle, so answers already posted
        // count before the sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        // Reached only when all 200 rounds passed without the supplier turning true; the test
        // fails here instead of hanging.
        fail("the awaited answer did not come");
    }

    /** Lets the main thread run what the server's answers bring, for about the given seconds. */
    public static void settle(int seconds) throws InterruptedException {
        // A wait of 3 seconds gives 30 rounds of 100 ms looper time plus 100 ms real sleep, with
        // no early exit.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Logs the seeded user of the mobile in on the stand-in and stores the login as Login does. */
    public static JsonObject login(String mobile) {
        // The session is made in the server's store first, so the stored JSON carries a session
        // that the server accepts on later requests.
        JsonObject data = BackendServer.store.login(BackendServer.store.user(mobile));
        SharedPrefs sp = new SharedPrefs(RuntimeEnvironment.getApplication(), "loginsp");
        sp.putBoolean("login", true);
        // The JSON goes through `putEncryptedString`, so the stored value is not the plain text;
        // AccountTest checks that the plain phone number is absent from it.
        sp.putEncryptedString("jsonData", data.toString());
        return data;
    }

    /** The text of a TextView of a screen or row. */
    public static String text(View view, int id) {
        // Throws `ClassCastException` if the id names a view that is not a `TextView`, and
        // `NullPointerException` if the view holds no such id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Pulls a list at its top down past its refresh header and lets go, as a finger does. */
    public static void pull(android.widget.ListView list) {
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_UP};
        // The y values run from 0 to 600 and then release at 600, a drag long enough to pass the
        // refresh header's height.
        float[] ys = {0, 600, 600};
        for (int i = 0; i < 3; i++) {
            list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
        }
    }

    /** The text of a view in each row that a list shows once it is laid out again. */
    public static java.util.List<String> shown(android.widget.ListView list, int textId) {
        // `requestLayout` plus an explicit measure and layout with the current size makes the list
        // rebuild its child views from the adapter's present data.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the id, such as the header or footer views, are skipped instead of
            // failing in `text`.
            if (list.getChildAt(i).findViewById(textId) != null) {
                texts.add(text(list.getChildAt(i), textId));
            }
        }
        return texts;
    }

    /** The text of a view in each row that a list's adapter gives (headers and footer left out). */
    public static java.util.List<String> rows(android.widget.ListView list, int textId) {
        // The cast requires that the list has header or footer views, which makes the adapter a
        // `HeaderViewListAdapter`; the wrapped adapter holds only the data rows.
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each row is built fresh with a `null` convertView, so the result covers all rows in
            // the adapter, not only those on screen.
            texts.add(text(rows.getView(i, null, list), textId));
        }
        return texts;
    }

    /** Puts a row in a list of the stand-in's store: a copy of the seed row given (-1: a new row), with the pairs set. */
    public static void add(String list, int seed, String... pairs) {
        // `deepCopy` keeps edits to the new row from reaching the seed row it came from.
        JsonObject row = seed < 0 ? new JsonObject() : BackendServer.store.list(list).get(seed).getAsJsonObject().deepCopy();
        // Pairs are read as key then value, so an odd count runs past the array's end.
        for (int i = 0; i < pairs.length; i += 2) {
            row.addProperty(pairs[i], pairs[i + 1]);
        }
        BackendServer.store.list(list).add(row);
    }
}
