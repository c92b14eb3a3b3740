/*
 * Runs the app end to end under Robolectric and records each screen it reaches. start() starts the
 * backend, then follows a chain of activities from the launcher intent: each is built and created,
 * shown and written if it did not finish while being created, and the activity it started on
 * finishing becomes the next one. write() saves the visible texts found by texts() and a drawing
 * of the decor view under target/.
 */
package com.galnevo.galnevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start command (see README): starts the backend stand-in, then the app in Robolectric as
 * Android would (the Application class, then the manifest's launcher activity), and writes what
 * each screen shows to target/: its texts (start-N.txt) and its window (start-N.png). When a
 * screen finishes and opens another, that one is written next; on the welcome page the start
 * link is followed, as a user taps it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric's log goes to the console.
        ShadowLog.stream = System.out;
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // At most three screens are written; n counts only shown ones, so a screen that finishes
        // at once takes no number.
        for (int n = 1; next != null && n <= 3; ) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .create();
            Activity shown = controller.get();
            if (!shown.isFinishing()) {
                // an activity that finishes in onCreate is never shown, as on Android
                controller.start().postCreate(null).resume().visible();
                TestApp.settle(8);
                write(shown, "start-" + n++);
            }
            WebView web = shown.findViewById(R.id.webView1);
            // On a page ending in m.html the start link goes to the web view client the activity
            // set, as a tap would.
            if (web != null && web.getUrl() != null && web.getUrl().endsWith("m.html")) {
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "start://home");
            }
            // Only a finished screen leads on; one that stays open ends the run.
            next = shown.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
    }

    static void write(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        new File("target").mkdirs();
        try (PrintWriter out = new PrintWriter(new File("target", name + ".txt"), "UTF-8")) {
            out.println(activity.getClass().getName());
            texts(root, out);
        }
        // The bitmap takes the decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // PNG is lossless, so the quality argument 100 changes nothing.
        try (FileOutputStream png = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Wrote target/" + name + ".txt and target/" + name + ".png ("
                + activity.getClass().getSimpleName() + ")");
    }

    static void texts(View view, PrintWriter out) {
        // Hidden views and everything under them are left out.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.println("[page " + ((WebView) view).getUrl() + "]");
        }
        // Empty texts are skipped; each text gets its own line, in tree order, depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
