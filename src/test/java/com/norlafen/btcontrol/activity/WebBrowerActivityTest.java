/*
 * Builds the in-app browser screens under Robolectric with a URL and title in their intent and
 * checks what their WebView was asked to load. No page is really fetched, so the tests read the
 * shadow WebView's last loaded URL and go-back count, push history entries by hand and call the
 * WebViewClient callbacks in the order a real load would. The first test also redelivers an intent
 * to an open push screen, the second walks back through history and the retry view, and the third
 * reaches the agreement page from the register screen. Singletons are reset before each test.
 */
package com.norlafen.btcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norlafen.Singletons;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.activity.setting.LiencesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The in-app browser screens load the URL they are given. Nothing in the app starts the two browsers. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowerActivityTest {

    @Before
    public void freshState() throws Exception {
        // Runs before each test, so no state set up by an earlier test is seen by the next one.
        Singletons.reset();
    }

    /**
     * The intent is never started; it is handed to buildActivity, which gives it to the screen as
     * its launch intent. The extra is a two-element array, URL first and title second.
     */
    private static Intent page(Class<?> screen, String url, String title) {
        return new Intent().setClassName("com.norlafen.btcontrol", screen.getName())
                .putExtra(WebBrowerActivity.WEB_INTENT_FLAG, new String[]{url, title});
    }

    @Test
    public void theBrowsersLoadTheirUrlAndAPushReloadsTheOpenScreen() {
        // setup() carries the activity through creation to a resumed, visible state, so a load
        // made during creation is already recorded.
        WebBrowerActivity browser = Robolectric.buildActivity(WebBrowerActivity.class,
                page(WebBrowerActivity.class, "https://news.example/a.html", "Tips")).setup().get();
        assertEquals("https://news.example/a.html", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Tips", ((TextView) browser.findViewById(R.id.titleText)).getText().toString());

        // The controller is kept so a second intent can be delivered to the same instance.
        ActivityController<PushWebBrowerActivity> push = Robolectric.buildActivity(PushWebBrowerActivity.class,
                page(PushWebBrowerActivity.class, "https://news.example/push1.html", "News")).setup();
        // This WebView instance is held across newIntent, so the second URL shows the already open
        // screen reloading rather than a new screen being made.
        WebView pushPage = push.get().findViewById(R.id.webView);
        assertEquals("https://news.example/push1.html", shadowOf(pushPage).getLastLoadedUrl());
        push.newIntent(page(PushWebBrowerActivity.class, "https://news.example/push2.html", "News"));
        assertEquals("https://news.example/push2.html", shadowOf(pushPage).getLastLoadedUrl());
        // A back key press here finishes the push screen.
        push.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(push.get().isFinishing());
    }

    @Test
    public void backStepsThroughThePagesThenClosesAndRetryReloadsTheStartPage() {
        String start = "https://news.example/a.html";
        WebBrowerActivity browser = Robolectric.buildActivity(WebBrowerActivity.class,
                page(WebBrowerActivity.class, start, "Tips")).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        // The client installed by the activity; calling it directly stands in for the WebView's
        // own callbacks.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The shadow keeps no history of its own, so each page is pushed before its finished
        // callback to give goBack something to step through.
        shadowOf(web).pushEntryToHistory(start);
        client.onPageFinished(web, start);
        // A link to a second page is followed through the client before it is recorded as loaded.
        client.shouldOverrideUrlLoading(web, "https://news.example/b.html");
        shadowOf(web).pushEntryToHistory("https://news.example/b.html");
        client.onPageFinished(web, "https://news.example/b.html");
        // A connection error on the second page makes the retry view visible.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "down", "https://news.example/b.html");
        View retry = browser.findViewById(R.id.web_failed);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // Retry reloads the URL the screen was opened with, not the page that failed.
        assertEquals(start, shadowOf(web).getLastLoadedUrl());

        // With two entries in history, back calls goBack once and keeps the screen open.
        browser.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(browser.isFinishing());
        // Reports the page reached by goBack as finished; after that the next back press closes
        // the screen.
        client.onPageFinished(web, web.getOriginalUrl());
        browser.onBackPressed();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void theAgreementLinkOfTheRegisterScreenOpensItsPage() {
        // The intent InitActivity starts next is reused, so the login screen is built with the
        // same extras the app would give it.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent toLogin = shadowOf(init).getNextStartedActivity();
        LoginOrRegisterActivity login = Robolectric.buildActivity(LoginOrRegisterActivity.class, toLogin).setup().get();
        login.findViewById(R.id.login_to_register).performClick();
        // Runs the work posted by the switch to the register view before the agreement link is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.user_verty).performClick();
        Intent licence = shadowOf(login).getNextStartedActivity();
        // The link opens LiencesActivity, which is then built from the captured intent to check
        // its page.
        assertEquals(LiencesActivity.class.getName(), licence.getComponent().getClassName());
        LiencesActivity page = Robolectric.buildActivity(LiencesActivity.class, licence).setup().get();
        assertEquals("https://www.appvendor.example/protocal.html",
                shadowOf((WebView) page.findViewById(R.id.license)).getLastLoadedUrl());
    }
}
