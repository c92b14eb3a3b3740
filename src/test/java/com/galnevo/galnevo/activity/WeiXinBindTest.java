/*
 * Tests WeChat sign-in from Login through WXEntryActivity to Register_WeiXin_Bind. From there the
 * test either registers a new account bound to the WeChat user or binds an existing account
 * through Login_WeiXin_Band. WXAPIFactory.user is the WeChat profile that sign-in receives; setUp
 * sets it for every test, and null stands for no signed-in WeChat user. signIn() walks the screens
 * in the order they are started, using AccountTest's next, type and refused helpers. Results are
 * checked in the loginsp preferences and in BackendServer.store.
 */
package com.galnevo.galnevo.activity;

import static com.galnevo.galnevo.TestApp.server;
import static com.galnevo.galnevo.TestApp.waitFor;
import static com.galnevo.galnevo.activity.AccountTest.next;
import static com.galnevo.galnevo.activity.AccountTest.refused;
import static com.galnevo.galnevo.activity.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat sign-in, then a new account bound to it or an existing one bound. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinBindTest {

    /**
     * After a binding, field 3 of these login fields holds the mobile number and field 1 holds the
     * user id, as the checks read them.
     */
    SharedPrefs loginsp = new SharedPrefs(RuntimeEnvironment.getApplication(), "loginsp");

    @Before
    public void setUp() throws Exception {
        server();
        // The profile's openid oWX7 is what later ends up on the bound account. Tests that need no
        // WeChat user overwrite this with null.
        WXAPIFactory.user = "{\"openid\":\"oWX7\",\"nickname\":\"微信小王\",\"sex\":1,\"language\":\"zh_CN\","
                + "\"city\":\"Shenzhen\",\"province\":\"Guangdong\",\"country\":\"CN\","
                + "\"headimgurl\":\"http://127.0.0.1/wx7.png\",\"unionid\":\"uWX7\"}";
    }

    /** Login's WeChat button, the sign-in answer, and the bind screen it leads to. */
    static Register_WeiXin_Bind signIn() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tv_weixin_login).performClick();
        // The WeChat button finishes Login and starts WXEntryActivity, which is picked up next.
        assertTrue(login.isFinishing());
        WXEntryActivity entry = next(WXEntryActivity.class);
        // The bind screen is only taken once the entry screen has finished, because the entry
        // starts it when the sign-in answer arrives.
        waitFor(entry::isFinishing);
        return next(Register_WeiXin_Bind.class);
    }

    @Test
    public void signInWithWeChatRegistersANewAccountBoundToIt() throws Exception {
        Register_WeiXin_Bind bind = signIn();
        type(bind, R.id.et_register_mobile, "13600136000");
        bind.findViewById(R.id.bt_get_code).performClick();
        // The countdown text on the code button shows the code was requested, so a code now exists
        // in the store.
        waitFor(() -> ((Button) bind.findViewById(R.id.bt_get_code)).getText().toString().endsWith("秒后重新获取"));
        // The code the server stored for this number is typed, so the registration passes the code
        // check.
        type(bind, R.id.et_code, BackendServer.store.codes.get("13600136000#1"));
        type(bind, R.id.et_password, "pass1234");
        ((CheckBox) bind.findViewById(R.id.register_wx_checkbox)).setChecked(true);
        bind.findViewById(R.id.bt_register_band).performClick();
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        next(HomeTabActivity.class);
        assertEquals("13600136000", loginsp.getLoginField(3));
        JsonObject user = BackendServer.store.user("13600136000");
        // The new account takes the WeChat openid and nickname from the profile.
        assertEquals("oWX7", user.get("openid").getAsString());
        assertEquals("微信小王", user.get("nickname").getAsString());
    }

    @Test
    public void signInWithWeChatBindsAnExistingAccount() throws Exception {
        // The other bind button leads to binding an existing account instead of registering one.
        signIn().findViewById(R.id.bt_login_band).performClick();
        Login_WeiXin_Band bind = next(Login_WeiXin_Band.class);
        type(bind, R.id.et_login_wx_mobile, "13800138000");
        type(bind, R.id.et_login_wx_password, "abc12345");
        ((CheckBox) bind.findViewById(R.id.login_wx_checkbox)).setChecked(true);
        bind.findViewById(R.id.bt_login_band_).performClick();
        waitFor(bind::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        next(HomeTabActivity.class);
        // The existing account's user id, 1001, is what gets saved, and the account now carries
        // the WeChat openid.
        assertEquals("1001", loginsp.getLoginField(1));
        assertEquals("oWX7", BackendServer.store.user("13800138000").get("openid").getAsString());
    }

    @Test
    public void refusedSignInAndBinding() throws Exception {
        signIn().findViewById(R.id.bt_login_band).performClick();
        Login_WeiXin_Band bind = next(Login_WeiXin_Band.class);
        View button = bind.findViewById(R.id.bt_login_band_);
        // The checks run in order: agreement, then mobile format (this number has 10 digits), then
        // password, then whether the WeChat user is already bound.
        refused(button, "请勾选协议");
        ((CheckBox) bind.findViewById(R.id.login_wx_checkbox)).setChecked(true);
        type(bind, R.id.et_login_wx_mobile, "1380013800");
        refused(button, "请输入正确的手机号码");
        type(bind, R.id.et_login_wx_mobile, "13800138000");
        type(bind, R.id.et_login_wx_password, "abc123456");
        refused(button, "账号或密码错误");
        // a WeChat user bound to one account is not bound to another
        BackendServer.store.user("13900139000").addProperty("openid", "oWX7");
        type(bind, R.id.et_login_wx_password, "abc12345");
        refused(button, "该微信已绑定其他账号");

        // nobody signed in to WeChat: the sign-in is denied
        WXAPIFactory.user = null;
        Robolectric.buildActivity(Login.class).setup().get().findViewById(R.id.tv_weixin_login).performClick();
        WXEntryActivity entry = next(WXEntryActivity.class);
        // With no WeChat user, the entry screen finishes at once and shows the failure toast.
        assertTrue(entry.isFinishing());
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        // No bind screen is started after a denied sign-in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
