/*
 * Drives the app updater end to end through its screens: publish() adds a version entry to
 * BackendServer.store's "versions" list, and tapping iv_version in My_More or launching
 * HomeTabActivity makes the app check it. updateDialog() polls until the update prompt shows, and
 * a button click on it starts the download, whose progress and outcome are read from notification
 * 0 through noteText(). Each test is judged by the files left in FileUtils.getDownloadDir() and by
 * the activities the app starts. The forced case leaves a loading dialog showing, which is why
 * newProcess() clears LoadDialog after each test.
 */
package com.galnevo.galnevo.util;

import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.HomeTabActivity;
import com.galnevo.galnevo.activity.my.My_More;
import com.google.gson.JsonObject;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

/** The version check at start and from More, the download with its progress, the checks, the install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    /**
     * Built fresh for each test; notes shadows the system NotificationManager, so posted
     * notifications can be read back by their id.
     */
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    @After
    public void newProcess() {
        // a forced update keeps its loading dialog for the life of the process
        LoadDialog.setCancelAllowed(true);
        LoadDialog.dismissLoading();
    }

    /** Publishes a version on the stand-in: the apk file given, served under the name galnevo-[code].apk. */
    static void publish(int code, int method, String apk) {
        // Method 1 gives an optional update and method 2 a forced one, as the second test shows.
        // For example, publish(2, 1, "target/app.apk") records version "1.2", versionCode 2 and
        // the name galnevo-2.apk.
        JsonObject v = new JsonObject();
        v.addProperty("version", "1." + code);
        v.addProperty("versionCode", code);
        v.addProperty("name", "galnevo-" + code + ".apk");
        v.addProperty("method", method);
        // The path given here is the file that the download fetches, which is why the md5 test can
        // alter it after the check.
        v.addProperty("apk", apk);
        BackendServer.store.list("versions").add(v);
    }

    /** The message of the dialog shown last, while it shows, if it has one. */
    static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has shown yet, when the latest one is dismissed, or when it has no
        // R.id.message view, so callers polling through waitFor see null until the text appears.
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
        return text == null ? null : text.getText().toString();
    }

    static Dialog updateDialog() throws Exception {
        // Polls until the latest showing dialog carries the new-version prompt, then hands back
        // that dialog so a button on it can be clicked.
        waitFor(() -> "发现新版本，是否立即更新？".equals(message()));
        return ShadowDialog.getLatestDialog();
    }

    String noteText() {
        // Notification id 0 carries the download's progress and its end state; this is null until
        // one is posted, and the text is taken from EXTRA_TEXT.
        Notification n = notes.getNotification(0);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    My_More more() {
        // setup() takes the activity through create, start and resume, so its views, iv_version
        // among them, can be clicked.
        return Robolectric.buildActivity(My_More.class, new Intent(app, My_More.class)).setup().get();
    }

    @Test
    public void newerVersionIsDownloadedWithProgressCheckedAndHandedToTheInstaller() throws Exception {
        // Advertised as code 2 so that the check offers it, although the served file is the app's
        // own build.
        publish(2, 1, "target/app.apk");
        My_More more = more();
        more.findViewById(R.id.iv_version).performClick();
        updateDialog().findViewById(R.id.confirm).performClick();
        // This error text on notification 0 marks the end of the download: the file was fetched
        // and checked, then refused for its version.
        waitFor(() -> "服务器版本异常，请稍后再试。".equals(noteText()));
        // contentView is a RemoteViews; apply() inflates it so the percent label and the progress
        // bar can be read.
        View progress = notes.getNotification(0).contentView.apply(app, null);
        assertEquals("100%", ((TextView) progress.findViewById(R.id.notificationPercent)).getText().toString());
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.notificationProgress)).getProgress());
        // the apk passed its checks, but is the app's own version: not installed
        File apk = new File(FileUtils.getDownloadDir(), "galnevo-2.apk");
        assertTrue(apk.isFile());
        // No started activity means the installer was never asked.
        assertNull(shadowOf(app).getNextStartedActivity());

        // checking again finds the apk whole; the silent "pm install" fails here: Android's installer opens it
        more.findViewById(R.id.iv_version).performClick();
        updateDialog().findViewById(R.id.confirm).performClick();
        // peek leaves the intent queued, so the next line can take it with get.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    @Test
    public void silentAtStartUnlessNewerOptionalCanBeDeclinedForcedCannot() throws Exception {
        new SharedPrefs(app, "appConfig").setNotFirst();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // With nothing published yet, the startup check must stay silent.
        Robolectric.buildActivity(HomeTabActivity.class, launch).setup();
        // settle(2) gives the check time to finish before the test asserts that no dialog shows.
        TestApp.settle(2);
        assertNull(message());

        publish(2, 1, "target/app.apk");
        // A second launch, now with code 2 published, brings up the prompt.
        Robolectric.buildActivity(HomeTabActivity.class, launch).setup();
        Dialog optional = updateDialog();
        assertTrue(shadowOf(optional).isCancelable());
        // The optional prompt can be backed out of: it is cancelable and its ok button is hidden.
        assertEquals(View.GONE, optional.findViewById(R.id.ok).getVisibility());
        optional.findViewById(R.id.cancel).performClick();
        TestApp.settle(2);
        // Cancel started no download, so no notification was posted.
        assertEquals(0, notes.size());

        // Method 2 on a higher code makes this update forced.
        publish(3, 2, "target/app.apk");
        more().findViewById(R.id.iv_version).performClick();
        Dialog forced = updateDialog();
        // The forced prompt cannot be dismissed and shows its ok button.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.ok).getVisibility());
        forced.findViewById(R.id.ok).performClick();
        waitFor(() -> "服务器版本异常，请稍后再试。".equals(noteText()));
        // Once the download ends, the latest dialog is the loading dialog, still showing and not
        // cancelable; newProcess() has to clear it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("正在下载...\n当前版本太低，请下载完成后重新安装",
                ((TextView) loading.findViewById(android.R.id.message)).getText().toString());
        assertTrue(loading.isShowing() && !shadowOf(loading).isCancelable());
        // The forced download still saved the file under its published name.
        assertTrue(new File(FileUtils.getDownloadDir(), "galnevo-3.apk").isFile());
    }

    @Test
    public void apkNotMatchingItsMd5IsNeitherInstalledNorKept() throws Exception {
        // A temporary copy is served, so it can be changed without touching target/app.apk.
        File served = File.createTempFile("served", ".apk");
        served.deleteOnExit();
        Files.copy(Paths.get("target/app.apk"), served.toPath(), StandardCopyOption.REPLACE_EXISTING);
        publish(2, 1, served.getPath());
        more().findViewById(R.id.iv_version).performClick();
        Dialog dialog = updateDialog();
        // a stale download is there, and the server's file changes after the check gave its md5
        File apk = new File(FileUtils.getDownloadDir(), "galnevo-2.apk");
        Files.copy(served.toPath(), apk.toPath());
        // Both files now differ from the md5 handed out at check time: the stale one by a trailing
        // 1, the served one by a trailing 0.
        Files.write(apk.toPath(), new byte[] {1}, StandardOpenOption.APPEND);
        Files.write(served.toPath(), new byte[] {0}, StandardOpenOption.APPEND);
        // Both still pass isValidApk, so only the md5 check can be what rejects them.
        assertTrue(ApkUtils.isValidApk(app, apk.getPath()) && ApkUtils.isValidApk(app, served.getPath()));
        dialog.findViewById(R.id.confirm).performClick();
        // Waiting for the file to vanish shows that the mismatched download was deleted rather
        // than kept.
        waitFor(() -> !apk.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
