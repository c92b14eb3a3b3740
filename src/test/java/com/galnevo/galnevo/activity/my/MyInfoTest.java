/*
 * Drives my centre's profile-detail page end to end against the in-process BackendServer store, so
 * each check can compare what the screens show with what the server, the local database and the
 * login prefs hold. openMyInfo seeds user 1002, opens the My tab, logs in and waits for the
 * profile and all five figures before it taps through, so every test starts from a fully loaded
 * page. saveNickName and uploadAvatar replay the for-result flows by hand: they take each started
 * Intent from the activity's shadow and feed a result back. Both need the My_Info returned by
 * openMyInfo, because they read the requests that page starts.
 */
package com.galnevo.galnevo.activity.my;

import static com.galnevo.galnevo.TestApp.text;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.activity.Revamp_Password;
import com.galnevo.galnevo.cache.LocalDbManager;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.UserSession;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** My info (masked data, nickname, avatar, password, logout) and the nickname checks. */
@RunWith(RobolectricTestRunner.class)
public class MyInfoTest {

    /** Opens my centre, logs user 1002 in as Login does and, once the profile and five figures came, taps the profile arrow. */
    static My_Info openMyInfo(My[] my) throws Exception {
        TestApp.server();
        MyTest.seed1002();
        my[0] = MyTest.openMyTab();
        TestApp.login("13900139000");
        UserSession.getInstance().loadUserInfo(my[0]); // as Login does after a login
        // each figure's answer saves my centre's copy of the profile: all have come before it is edited
        waitFor(() -> text(my[0].getWindow().getDecorView(), R.id.tv_name_phone).equals("*四 139****9000")
                && MyTest.figures(my[0]).equals("1234.50 12.50 1 3 2"));
        // Tapping only after the wait means My_Info opens with the whole profile; the Intent the
        // tap starts is taken from the application shadow and used to build the real page.
        my[0].findViewById(R.id.iv_myinfo).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(My_Info.class, intent).setup().get();
    }

    /** Taps the nickname arrow, types the name and saves it; gives the nickname screen. */
    static ChangeNickName saveNickName(My_Info info, String name) {
        info.findViewById(R.id.nickname_down_gray).performClick();
        // The nickname screen is started for a result, and request code 12 is asserted because the
        // tests later hand that screen's result back under this Intent.
        IntentForResult change = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(12, change.requestCode);
        ChangeNickName screen = Robolectric.buildActivity(ChangeNickName.class, change.intent).setup().get();
        EditText edit = screen.findViewById(R.id.newNickName);
        // After typing, the save control is taken as the third child of the field's parent layout,
        // so reordering that layout breaks this helper.
        edit.setText(name);
        ((ViewGroup) edit.getParent()).getChildAt(2).performClick();
        return screen;
    }

    /** Taps the avatar, picks a picture in the gallery and lets the crop screen give the bytes. */
    static void uploadAvatar(My_Info info, byte[] cropped) throws Exception {
        uploadAvatar(info, cropped, null);
    }

    /** As above; with the page's controller, the system recreates the page while the crop screen is open. */
    static void uploadAvatar(My_Info info, byte[] cropped, ActivityController<My_Info> page) throws Exception {
        info.findViewById(R.id.rl_head_portrait).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit_choose_photo).performClick();
        IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery's answer is a file URI to a small file in the cache dir; the crop request
        // that follows must carry that same URI as its data.
        File picture = new File(info.getCacheDir(), "picture.jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Request code 7 is the crop step, and its EXTRA_OUTPUT names the file the crop screen is
        // expected to fill, so writing the bytes there is what the page later uploads.
        assertEquals(7, crop.requestCode);
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), cropped);
        // With a controller the page is recreated before the crop result arrives, so the result
        // reaches the new instance, which must still find the output file.
        if (page != null) {
            info = page.recreate().get();
        }
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    /**
     * Reads the nickname straight from the server store, so the checks see what was saved rather
     * than what a screen shows.
     */
    static String nickname() {
        return BackendServer.store.user("13900139000").get("nickname").getAsString();
    }

    /**
     * The masks keep the name's last character, the ID number's first three and last four
     * characters, and the mobile's first three and last four digits: 13900139000 becomes
     * 139****9000.
     */
    @Test
    public void maskedDataNicknameAvatarPasswordAndLogout() throws Exception {
        My[] my = new My[1];
        My_Info info = openMyInfo(my);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("*四", text(info.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("110***********0019", text(info.getWindow().getDecorView(), R.id.tv_idcard));
        assertEquals("139****9000", text(info.getWindow().getDecorView(), R.id.tv_mobile));

        ChangeNickName change = saveNickName(info, "阿四_2");
        waitFor(change::isFinishing);
        assertEquals("阿四_2", nickname());
        // The finished nickname screen's recorded result is handed back by hand, as the system
        // would; only then does the detail page show the new name, while my centre updates on its
        // own.
        shadowOf(info).receiveResult(change.getIntent(), shadowOf(change).getResultCode(),
                shadowOf(change).getResultIntent());
        assertEquals("阿四_2", text(info.getWindow().getDecorView(), R.id.tv_nickname));
        waitFor(() -> text(my[0].getWindow().getDecorView(), R.id.nickname).equals("阿四_2"));

        byte[] cropped = {4, 5, 6, 7};
        uploadAvatar(info, cropped);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The icon URL saved on the server must serve exactly the cropped bytes, and the same URL
        // must reach user 1002's local database row and the icon field of the saved login JSON.
        String icon = BackendServer.store.user("13900139000").get("icon").getAsString();
        try (InputStream served = new URL(icon).openStream()) {
            assertArrayEquals(cropped, served.readAllBytes());
        }
        assertEquals(icon, LocalDbManager.getInstance(info).getMyInfo(1002).getIcon());
        assertEquals(icon, new JSONObject(new SharedPrefs(app, "loginsp").getLoginData(app)).getString("icon"));

        info.findViewById(R.id.rl_revamp_pass).performClick();
        assertEquals(Revamp_Password.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // logout, confirmed: my centre turns guest and the cached profile is gone
        info.findViewById(R.id.rl_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(info::isFinishing);
        waitFor(() -> text(my[0].getWindow().getDecorView(), R.id.nickname).equals("游客"));
        assertFalse(new SharedPrefs(app, "loginsp").isLoggedIn());
        assertNull(LocalDbManager.getInstance(info).getMyInfo(1002));
    }

    /**
     * Each refused name keeps the screen open, shows its toast and leaves the server nickname
     * empty, which assumes user 1002 starts without one. Seventeen of these characters are refused
     * under the 32 limit while sixteen pass, consistent with each character counting as two
     * (16×2=32, 17×2=34).
     */
    @Test
    public void nicknameChecks() throws Exception {
        My_Info info = openMyInfo(new My[1]);
        String[][] refused = {
                {"   ", "没有输入名字，请重新填写"},
                {"阿四!", "请输入中文，支持字母、数字、“-”、“_”"},
                {"一二三四五六七八九十一二三四五六七", "不能输入超过32位字符"}};
        // Every case calls saveNickName on the same page, and each call opens a fresh nickname
        // screen.
        for (String[] c : refused) {
            ChangeNickName screen = saveNickName(info, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            assertEquals("", nickname());
        }
        ChangeNickName screen = saveNickName(info, "一二三四五六七八九十一二三四五六");
        waitFor(screen::isFinishing);
        assertEquals("一二三四五六七八九十一二三四五六", nickname());
    }

    /**
     * Its own controller is built from the opened page's Intent, so uploadAvatar can recreate the
     * page while the crop is pending; the upload must still reach the server.
     */
    @Test
    public void avatarCropReachesThePageRecreatedWhileTheCropScreenWasOpen() throws Exception {
        ActivityController<My_Info> page = Robolectric.buildActivity(My_Info.class, openMyInfo(new My[1]).getIntent()).setup();
        byte[] cropped = {4, 5, 6};
        uploadAvatar(page.get(), cropped, page);
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        try (InputStream served = new URL(BackendServer.store.user("13900139000").get("icon").getAsString()).openStream()) {
            assertArrayEquals(cropped, served.readAllBytes());
        }
    }

    @Test
    public void avatarRefusedByTheServerShowsItsMessageAndKeepsTheOldIcon() throws Exception {
        My_Info info = openMyInfo(new My[1]);
        BackendServer.store.login(BackendServer.store.user("13900139000")); // a login elsewhere
        uploadAvatar(info, new byte[] {8, 9});
        waitFor(() -> "身份验证过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused upload, the old icon (empty here) stays both on the server and in the
        // local database.
        assertEquals("", BackendServer.store.user("13900139000").get("icon").getAsString());
        assertEquals("", LocalDbManager.getInstance(info).getMyInfo(1002).getIcon());
    }
}
