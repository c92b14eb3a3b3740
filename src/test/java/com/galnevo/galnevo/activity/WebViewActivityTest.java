package com.galnevo.galnevo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.TestApp;
import com.galnevo.galnevo.api.ApiUrls;
import com.galnevo.galnevo.util.SharedPrefs;
import com.galnevo.galnevo.util.UserSession;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;

/** Web pages in WebViewActivity and the galnevo:// bridge of web/JsBridgeClient. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestApp.server();
    }

    private WebViewActivity page;
    /**
     * page and web are replaced by each open(), so later helpers always act on the newest page.
     */
    private WebView web;

    private ActivityController<WebViewActivity> open(Intent intent) {
        // The controller is returned so a test can deliver a new intent to the same screen.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        page = controller.get();
        web = page.findViewById(R.id.wv_msg);
        return controller;
    }

    /** The page follows a link: the app's WebViewClient takes it. */
    private void follow(String url) {
        // A true return means the app handled the link itself instead of letting the web view load
        // it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Idling the main looper runs the work the client posted, such as starting a screen or
        // loading a reply, before the checks read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent started(Class<?> screen) {
        // The intent is removed from the shadow's record, so every started screen is read exactly
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** What the page was last given: a page address, or a javascript: call back into it. */
    private String answer() {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void homeOpensTheNewcomerPageWhoseLinkOpensRegister() {
        SharedPrefs config = new SharedPrefs(app, "appConfig");
        // Both first-run flags are set so the launcher intent stays on the tabs and the home
        // screen is shown.
        config.setNotFirst();
        config.setNotFirstUser();
        ActivityController<HomeTabActivity> tabs = Robolectric.buildActivity(HomeTabActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        View home = ((ViewGroup) tabs.get().findViewById(android.R.id.tabcontent)).getChildAt(0);
        ArrayList<View> found = new ArrayList<>();
        // The newcomer entry is found by its visible text, and the first match is clicked.
        home.findViewsWithText(found, "新手必读", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();

        open(started(WebViewActivity.class));
        assertEquals("新手必读", ((TextView) page.findViewById(R.id.tv_title)).getText());
        assertEquals(ApiUrls.NEW_POINT_URL, answer());
        // tv_del stays hidden on this page.
        assertEquals(View.GONE, page.findViewById(R.id.tv_del).getVisibility());
        ShareAndBackTest.more(page).findViewById(R.id.tv_share).performClick();
        // no description: the text is the address alone, and the chooser adds the link after it
        assertEquals(ApiUrls.NEW_POINT_URL + " " + ApiUrls.NEW_POINT_URL, ShareAndBackTest.shared()[1]);
        // The progress callback is called directly, and the looper is idled so the bar has updated
        // before it is read.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60, ((ProgressBar) page.findViewById(R.id.progressBar1)).getProgress());

        follow("galnevo://register");
        started(Register.class);
        // tv_close finishes the page straight away; no back history is involved.
        page.findViewById(R.id.tv_close).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeAnswersTheLoginAndUserQuestions() throws InterruptedException {
        open(new Intent(app, WebViewActivity.class).putExtra("url", ApiUrls.BASE_URL));
        follow("galnevo://isLogin");
        // Before login, isLogin answers 'false' and the two data questions answer with an empty
        // string.
        assertEquals("javascript:galnevoCallback('isLogin','false')", answer());
        follow("galnevo://getLoginState");
        assertEquals("javascript:galnevoCallback('getLoginState','')", answer());
        follow("galnevo://getUserData");
        assertEquals("javascript:galnevoCallback('getUserData','')", answer());

        // The nickname holds a single quote, so the reply shows it escaped as \' inside the
        // single-quoted JavaScript argument.
        BackendServer.store.user("13800138000").addProperty("nickname", "张'三");
        String session = TestApp.login("13800138000").get("session").getAsString();
        follow("galnevo://getUserData"); // the profile is not cached yet
        assertEquals("javascript:galnevoCallback('getUserData','')", answer());
        // as Login does: the profile is loaded and cached, then the page is told of the login
        UserSession.getInstance().loadUserInfo(page);
        // The wait ends once the page has been given the login callback, after which the profile
        // is cached.
        TestApp.waitFor(() -> "javascript:galnevoCallback('login','')".equals(answer()));
        follow("galnevo://isLogin");
        assertEquals("javascript:galnevoCallback('isLogin','true')", answer());
        follow("galnevo://getLoginState");
        // getLoginState answers with JSON holding userid 1001 and the session returned by the
        // login.
        assertEquals("javascript:galnevoCallback('getLoginState','{\"userid\":\"1001\",\"session\":\""
                + session + "\"}')", answer());
        follow("galnevo://getUserData");
        assertTrue(answer(), answer().startsWith("javascript:galnevoCallback('getUserData','{\"nickname\":\"张\\'三\""));
        // The profile's amount, 120.5, matches the balance the wallet shows for this user.
        assertTrue(answer(), answer().contains("\"mobile\":\"13800138000\",\"amount\":120.5"));

        // a page of another site (a message's link) is answered as a guest and names no screen of the app
        open(new Intent(app, WebViewActivity.class).putExtra("url", "http://news.example.com/a.html"));
        // The same user is still logged in, but a page from another site gets empty answers.
        follow("galnevo://getLoginState");
        assertEquals("javascript:galnevoCallback('getLoginState','')", answer());
        follow("galnevo://getUserData");
        assertEquals("javascript:galnevoCallback('getUserData','')", answer());
        follow("intent:#Intent;component=com.galnevo.galnevo/.activity.College;end");
        // The intent: link from the other site is started with its component cleared, so it cannot
        // name one of the app's screens.
        assertEquals(null, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void bridgeActionsOpenTheirScreens() {
        open(new Intent(app, WebViewActivity.class).putExtra("url", "127.0.0.1/page/index.html"));
        assertEquals("http://127.0.0.1/page/index.html", answer());
        follow("galnevo://redirectProjectList");
        started(ProjectList.class);
        follow("galnevo://investProject?projectId=101");
        // projectId becomes the proId extra. investProject and appointProject both open
        // ProjectDetails.
        assertEquals(101, started(ProjectDetails.class).getIntExtra("proId", 0));
        follow("galnevo://appointProject?projectId=102");
        assertEquals(102, started(ProjectDetails.class).getIntExtra("proId", 0));
        follow("galnevo://login");
        started(Login.class);
        follow("galnevo://oneYuan?proId=103&proName=%E4%B8%80%E5%85%83%E6%A0%87&maxPortion=5&minPortion=1"
                + "&portion=1.0&rateOfReturn=12&starttime=2026-12-15");
        // The percent-encoded proName is decoded to 一元标, and isOneYuan is set, so the amount
        // screen knows the purchase came from this page.
        Intent buy = started(FillInAmountActivity_99bill.class);
        assertEquals(103, buy.getIntExtra("proId", 0));
        assertEquals("一元标", buy.getStringExtra("proName"));
        assertTrue(buy.getBooleanExtra("isOneYuan", false));
        follow("galnevo://shareProject?content=%E5%A5%BD%E9%A1%B9%E7%9B%AE&title=T&outLink=http://a/1"
                + "&imageUrl=http://a/i.png&wechatOutLink=http://a/w");
        String[] share = ShareAndBackTest.shared();
        assertEquals("T", share[0]);
        assertEquals("好项目http://a/1 http://a/w", share[1]);
        follow("intent:#Intent;component=com.galnevo.galnevo/.activity.College;end");
        // From the app's own page the intent: link keeps its component, so College is opened.
        started(College.class);
        follow(ApiUrls.ABOUT_URL);
        // A plain http link is handled by the client too, which loads it into the same web view.
        assertEquals(ApiUrls.ABOUT_URL, answer());

        follow("galnevo://goToProjectList");
        // goToProjectList sends the moreclick broadcast and finishes the page.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnevo.galnevo.moreclick".equals(i.getAction())));
        assertTrue(page.isFinishing());
        open(new Intent(app, WebViewActivity.class).putExtra("url", ApiUrls.BASE_URL));
        follow("galnevo://closePage");
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageControlsAndTheOneYuanResult() {
        ActivityController<WebViewActivity> controller = open(
                new Intent(app, WebViewActivity.class).putExtra("url", ApiUrls.BASE_URL));
        // With no title extra, the page is titled 网页.
        assertEquals("网页", ((TextView) page.findViewById(R.id.tv_title)).getText());
        WebViewClient client = shadowOf(web).getWebViewClient();
        View progress = page.findViewById(R.id.progressBar1);
        // The client shows the progress bar when a page starts and hides it when the page
        // finishes.
        client.onPageStarted(web, ApiUrls.BASE_URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(web, ApiUrls.BASE_URL);
        assertEquals(View.GONE, progress.getVisibility());
        page.findViewById(R.id.broswer_refresh).performClick();
        // The refresh button reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        ShadowWebView history = shadowOf(web);
        // Three history entries allow going back. Both the back button and the back key go back
        // once each, giving 2, and the page stays open.
        history.pushEntryToHistory(ApiUrls.BASE_URL);
        history.pushEntryToHistory(ApiUrls.ABOUT_URL);
        history.pushEntryToHistory(ApiUrls.SAFE_URL);
        page.findViewById(R.id.invest_back).performClick();
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, history.getGoBackInvocations());
        assertFalse(page.isFinishing());

        controller.newIntent(new Intent(app, WebViewActivity.class).putExtra("isOneYuan", true)
                .putExtra("result", "{\"proId\":103,\"payNote\":\"a'b\"}"));
        // The result is passed to JavaScript as a double-quoted string, with its inner double
        // quotes escaped and its single quote left as it is.
        assertEquals("javascript:galnevoCallback('oneYuan',\"{\\\"proId\\\":103,\\\"payNote\\\":\\\"a'b\\\"}\")", answer());
        page.findViewById(R.id.invest_back).performClick();
        assertTrue(page.isFinishing());
    }
}
