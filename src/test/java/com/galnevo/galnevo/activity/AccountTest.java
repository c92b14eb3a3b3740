/*
 * Drives Login, Register, Revamp_Password and the home tab against `BackendServer`. Each test
 * fills fields, taps buttons, waits on the looper until a screen finishes or a toast shows, and
 * then checks the "loginsp" preferences, the JPush alias and tags, and the server's user rows.
 * `next` opens whichever screen the app just started, with that screen's own intent. `code`
 * requests an SMS code and types the one the server recorded. `refused` taps a button and waits
 * for the refusal toast, which covers both checks made on the phone and refusals from the server.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.login;
import static com.galnevo.galnevo.TestApp.server;
import static com.galnevo.galnevo.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.util.SharedPrefs;
import com.google.gson.JsonObject;

import backend.BackendServer;
import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Register, log in (and an expired session), reset password, push tags. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Both fields read the same "loginsp" preferences file that `TestApp.login` writes and Login
     * fills.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPrefs loginsp = new SharedPrefs(app, "loginsp");

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each starts with seeded users and no stored login.
        server();
    }

    /** Opens the screen that the app has just started. */
    static <T extends Activity> T next(Class<T> screen) {
        // `getNextStartedActivity` removes the intent from the queue, so each call matches one
        // start. Building the activity with that intent keeps the extras the app put in.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The launcher's home tab, not on a first run. */
    View home() {
        // Both first-run flags are set before the launch intent is built, so the launcher opens
        // straight onto the tabs.
        new SharedPrefs(app, "appConfig").setNotFirst();
        new SharedPrefs(app, "appConfig").setNotFirstUser();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The home screen's view is the first child of the tab host's content frame.
        return Robolectric.buildActivity(HomeTabActivity.class, launch).setup().get()
                .<android.view.ViewGroup>findViewById(android.R.id.tabcontent).getChildAt(0);
    }

    @Test
    public void logInFromHomeTurnsItLoggedInWithPushTagsUntilTheSessionExpires() throws Exception {
        // Cleared so the wait below can tell when new tags have been sent after this login.
        JPushInterface.tags = null;
        View home = home();
        home.findViewById(R.id.login_text_view).performClick();
        Login login = next(Login.class);
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "abc12345");
        login.findViewById(R.id.bt_login).performClick();
        // Login finishes only after the server answered the request, so this wait also waits for
        // that answer.
        waitFor(login::isFinishing);
        assertTrue(loginsp.isLoggedIn());
        // The phone is absent from the stored string, yet field 3 of the login gives it back: the
        // JSON is stored encrypted and read decrypted.
        assertFalse(loginsp.sharedPreferences.getString("jsonData", "").contains("13800138000"));
        assertEquals("13800138000", loginsp.getLoginField(3));
        // the open home screen turns logged in; the push service gets the alias and the tags
        waitFor(() -> JPushInterface.tags != null && JPushInterface.tags.contains("vip0"));
        assertEquals("1001", JPushInterface.alias);
        assertEquals("小张", ((TextView) home.findViewById(R.id.phone_num)).getText().toString());

        // logged in on another phone: this session is stale, the next request gets -99
        BackendServer.store.login(BackendServer.store.user("13800138000"));
        home();
        waitFor(() -> !loginsp.isLoggedIn());
        assertTrue(ShadowToast.showedToast("身份验证过期，请重新登录"));
        // Losing the session clears the push alias to an empty string and the tag set to empty.
        assertEquals("", JPushInterface.alias);
        assertTrue(JPushInterface.tags.isEmpty());
        // The relogin intent carries `reLogin=true`, and opening Login with it shows a second
        // toast that differs from the one for the expired request.
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertTrue(relogin.getBooleanExtra("reLogin", false));
        Robolectric.buildActivity(Login.class, relogin).setup();
        assertTrue(ShadowToast.showedToast("登录状态已过期，请重新登录"));
    }

    /** Taps the get-code button; the code "sent" is read from the stand-in and typed in. */
    static void code(Activity screen, int button, int field, String key) throws Exception {
        screen.findViewById(button).performClick();
        // The button's text turns into a countdown only after the server accepted the request, so
        // waiting on it also waits for the code to be stored.
        waitFor(() -> ((Button) screen.findViewById(button)).getText().toString().endsWith("秒后重新获取"));
        assertEquals("获取验证码成功，请查看手机短信", ShadowToast.getTextOfLatestToast());
        // Codes in the store are keyed by phone and a code type. The tests use "#1" for
        // registration and "#2" for password reset.
        type(screen, field, BackendServer.store.codes.get(key));
    }

    /** The button of the screen that calls the layout's onClick handler "commit". */
    static View commitButton(Register register) {
        // The commit button is found by its label text because the layout wires it by an `onClick`
        // handler. `get(0)` throws if no view has that label.
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        register.getWindow().getDecorView().findViewsWithText(found, "立即注册", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void registerWithAnInviteCodeThenLogIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.bt_register).performClick();
        Register register = next(Register.class);
        assertEquals("注册", ((TextView) register.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("返回", ((TextView) register.findViewById(R.id.invest_back)).getText().toString());
        type(register, R.id.mobile, "13700137000");
        code(register, R.id.getcode, R.id.vertifiCode, "13700137000#1");
        type(register, R.id.setPassword, "pass1234");
        type(register, R.id.setPassword2, "pass1234");
        type(register, R.id.et_verification_code, "gn1001");
        // The invite code was typed in lower case and reads back in upper case, so the field
        // upper-cases its input.
        assertEquals("GN1001", ((TextView) register.findViewById(R.id.et_verification_code)).getText().toString());
        ((CheckBox) register.findViewById(R.id.cb_reg)).setChecked(true);
        commitButton(register).performClick();
        waitFor(register::isFinishing);
        assertEquals("注册成功,赶紧去登录吧", ShadowToast.getTextOfLatestToast());
        JsonObject user = BackendServer.store.user("13700137000");
        // The new user keeps the invite code it registered with. It gets its own invite code from
        // its new id: id 1003 gives "GN1003", which matches login field 1 below.
        assertEquals("GN1001", user.get("recommend").getAsString());
        assertEquals("GN1003", user.get("inviteNum").getAsString());

        // After registering, the app starts Login, which is picked up from the started-activity
        // queue.
        login = next(Login.class);
        type(login, R.id.et_username, "13700137000");
        type(login, R.id.et_password, "pass1234");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertEquals("1003", loginsp.getLoginField(1));
    }

    @Test
    public void resetPasswordLoggedOutThenLoggedIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        Revamp_Password reset = next(Revamp_Password.class);
        assertEquals(View.VISIBLE, reset.findViewById(R.id.et_mobile).getVisibility());
        type(reset, R.id.et_mobile, "13900139000");
        code(reset, R.id.bt_get_code, R.id.et_code, "13900139000#2");
        // left and opened again, the screen takes the phone and the code that came
        reset.finish();
        reset = Robolectric.buildActivity(Revamp_Password.class).setup().get();
        type(reset, R.id.et_mobile, "13900139000");
        type(reset, R.id.et_code, BackendServer.store.codes.get("13900139000#2"));
        type(reset, R.id.et_password1, "newpass99");
        type(reset, R.id.et_password2, "newpass99");
        reset.findViewById(R.id.bt_commit).performClick();
        waitFor(reset::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // The progress dialog opened for the request is dismissed once the reset succeeds.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The Login screen built at the start of the test is still alive and is reused for the new
        // password.
        type(login, R.id.et_username, "13900139000");
        type(login, R.id.et_password, "newpass99");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);

        // logged in, the phone of the login gets the code
        reset = Robolectric.buildActivity(Revamp_Password.class).setup().get();
        // With a login stored, the phone field is hidden. The code is still requested for the
        // logged-in phone, under the same reset key.
        assertEquals(View.GONE, reset.findViewById(R.id.et_mobile).getVisibility());
        code(reset, R.id.bt_get_code, R.id.et_code, "13900139000#2");
        type(reset, R.id.et_password1, "abc12345");
        type(reset, R.id.et_password2, "abc12345");
        reset.findViewById(R.id.bt_commit).performClick();
        waitFor(reset::isFinishing);
        // The store keeps the password as given, so the new value can be read back directly.
        assertEquals("abc12345", BackendServer.store.user("13900139000").get("pass").getAsString());
    }

    /** Taps and waits for the toast that tells why the input is refused. */
    static void refused(View button, String message) throws Exception {
        button.performClick();
        // Waiting instead of asserting at once covers refusals that need a server answer as well
        // as those shown on the spot.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusedInputs() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        View logIn = login.findViewById(R.id.bt_login);
        // With no phone typed, the phone check refuses first.
        refused(logIn, "请输入正确的手机号");
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "abc123");
        // A 6-character password fails the 8–16 length rule before any request. A 9-character one
        // passes it and is refused by the server as a wrong account or password.
        refused(logIn, "密码应为8-16位字母或数字");
        type(login, R.id.et_password, "abc123456");
        refused(logIn, "账号或密码错误");
        // A refused login neither closes the screen nor stores a session.
        assertFalse(login.isFinishing() || loginsp.isLoggedIn());

        Register register = Robolectric.buildActivity(Register.class).setup().get();
        View getCode = register.findViewById(R.id.getcode), commit = commitButton(register);
        // A 10-digit phone is refused by both the get-code button and the commit button.
        type(register, R.id.mobile, "1370013700");
        refused(getCode, "获取验证码失败，请输入正确的手机号码");
        refused(commit, "请输入正确的手机号码");
        type(register, R.id.mobile, "13800138000");
        refused(getCode, "该手机号已注册");
        type(register, R.id.mobile, "13700137000");
        type(register, R.id.setPassword, "pass1234");
        // The second password field is still empty here, so the two passwords differ.
        refused(commit, "两次输入的密码不一致");
        type(register, R.id.setPassword2, "pass1234");
        type(register, R.id.setPassword, "pass1234");
        // "GN10" fails the invite format check. "GN9999" passes it and reaches the later checks:
        // agreement, then SMS code, then whether the invite exists.
        type(register, R.id.et_verification_code, "GN10");
        refused(commit, "邀请码格式不正确");
        type(register, R.id.et_verification_code, "GN9999");
        refused(commit, "请先阅读并同意相关协议");
        ((CheckBox) register.findViewById(R.id.cb_reg)).setChecked(true);
        refused(commit, "验证码错误");
        code(register, R.id.getcode, R.id.vertifiCode, "13700137000#1");
        refused(commit, "邀请码不存在");
        // With 6-character passwords, the length toast shows even though the invite code is still
        // unknown, so the length check comes before the server's invite lookup.
        type(register, R.id.setPassword, "pass12");
        type(register, R.id.setPassword2, "pass12");
        refused(commit, "密码应为8-16位字母或数字");

        Revamp_Password reset = Robolectric.buildActivity(Revamp_Password.class).setup().get();
        type(reset, R.id.et_mobile, "13700137000");
        // A phone with no account is refused when a reset code is requested.
        refused(reset.findViewById(R.id.bt_get_code), "该手机号未注册");
        type(reset, R.id.et_mobile, "13800138000");
        type(reset, R.id.et_password1, "abc12345");
        type(reset, R.id.et_password2, "abc12345");
        // A code the store never sent is refused on commit.
        type(reset, R.id.et_code, "000000");
        refused(reset.findViewById(R.id.bt_commit), "验证码错误");
    }
}
