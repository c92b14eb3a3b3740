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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Jobs 6, 7, 8 and 28: register, log in (and an expired session), reset password, push tags. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    Application app = RuntimeEnvironment.getApplication();
    SharedPrefs loginsp = new SharedPrefs(app, "loginsp");

    @Before
    public void setUp() throws Exception {
        server();
    }

    /** Opens the screen that the app has just started. */
    <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The launcher's home tab, not on a first run. */
    View home() {
        new SharedPrefs(app, "appConfig").setNotFirst();
        new SharedPrefs(app, "appConfig").setNotFirstUser();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(HomeTabActivity.class, launch).setup().get()
                .<android.view.ViewGroup>findViewById(android.R.id.tabcontent).getChildAt(0);
    }

    @Test
    public void logInFromHomeTurnsItLoggedInWithPushTagsUntilTheSessionExpires() throws Exception {
        View home = home();
        home.findViewById(R.id.login_text_view).performClick();
        Login login = next(Login.class);
        type(login, R.id.et_username, "13800138000");
        type(login, R.id.et_password, "abc12345");
        login.findViewById(R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        assertTrue(loginsp.isLoggedIn());
        assertFalse(loginsp.sharedPreferences.getString("jsonData", "").contains("13800138000"));
        assertEquals("13800138000", loginsp.getLoginField(3));
        // the open home screen turns logged in; the push service gets the alias and the tags
        waitFor(() -> Collections.singleton("vip0").equals(JPushInterface.tags));
        assertEquals("1001", JPushInterface.alias);
        assertEquals("小张", ((TextView) home.findViewById(R.id.phone_num)).getText().toString());

        // logged in on another phone: this session is stale, the next request gets -99
        BackendServer.store.login(BackendServer.store.user("13800138000"));
        home();
        waitFor(() -> !loginsp.isLoggedIn());
        assertTrue(ShadowToast.showedToast("身份验证过期，请重新登录"));
        assertEquals("", JPushInterface.alias);
        assertTrue(JPushInterface.tags.isEmpty());
        Intent relogin = shadowOf(app).getNextStartedActivity();
        assertTrue(relogin.getBooleanExtra("reLogin", false));
        Robolectric.buildActivity(Login.class, relogin).setup();
        assertEquals("登录状态已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
