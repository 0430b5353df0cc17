/*
 * Runs the Chinese-locale app against a stub cloud server. Before each test, the app's singletons
 * are reset, the server is started, the app's base URL is pointed at it, and the user logs in, all
 * before any screen starts. openNewsTab then runs the startup screen through to the main screen
 * and picks its trend tab, which in this UI hosts the news WebView. The tests call the fragment's
 * WebViewClient callbacks by hand, as a WebView would, and check back-key handling and the error,
 * retry and loading views.
 */
package com.norlafen.btcontrol.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.code.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import stub.cloud.CloudServer;

/** The health-news tab of the Chinese UI: its page, and back through the page then out of the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class HealthZixunFragmentTest {
    private CloudServer server;

    @Before
    public void logIn() throws Exception {
        // Singletons are cleared first so that state from an earlier test cannot leak into this
        // login.
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        // The app reads its server from this preference, so it is written before login and before
        // any activity starts.
        PrefsUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("cur_server_base_url", server.getBaseUrl());
        StartRunner.logIn(server, "ann@example.com", "secret1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The program's start up to the main screen, then its news tab. */
    private static MainActivity openNewsTab() {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // Two seconds of looper time let the startup screen start its successor, and that intent
        // then builds the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(init).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.trend_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void theTabLoadsTheNewsPageAndBackStepsBackThenExits() {
        MainActivity main = openNewsTab();
        WebView page = main.findViewById(R.id.webView);
        ShadowWebView web = shadowOf(page);
        assertEquals(HealthZixunFragment.webUrl, web.getLastLoadedUrl());
        loaded(page, HealthZixunFragment.webUrl);
        // a link on the page: the fragment's client keeps it in the WebView
        String article = "https://www.health-portal.example/mobile/article/1";
        // The client is called as the WebView would call it on a link tap; the client loads the
        // link in the same WebView.
        web.getWebViewClient().shouldOverrideUrlLoading(page, article);
        assertEquals(article, web.getLastLoadedUrl());
        loaded(page, article);

        // With two history entries, the first back press goes back a page instead of leaving.
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        // After going back, the client is told that the earlier page has finished, as the WebView
        // would report.
        web.getWebViewClient().onPageFinished(page, page.getOriginalUrl());
        main.onBackPressed();
        // With no page left to go back to, one press alone does not finish the main screen; the
        // next press does.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedPageShowsTheRetryImageWhichReloadsTheHomePageUnderTheLoader() throws Exception {
        MainActivity main = openNewsTab();
        WebView page = main.findViewById(R.id.webView);
        WebView loader = main.findViewById(R.id.web_progressbar);
        ImageView retry = main.findViewById(R.id.web_failed);
        WebViewClient client = shadowOf(page).getWebViewClient();
        page.loadUrl("https://www.health-portal.example/mobile/article/2");
        // page.getUrl() is the article just requested, so the error is reported for the page on
        // show.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "offline", page.getUrl());
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // Retry reloads webUrl, the home page, not the article that failed.
        retry.performClick();
        assertEquals(HealthZixunFragment.webUrl, shadowOf(page).getLastLoadedUrl());
        // A page start shows the page again together with the loader WebView, which displays the
        // asset GIF through loadDataWithBaseURL.
        client.onPageStarted(page, HealthZixunFragment.webUrl, null);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertTrue(shadowOf(loader).getLastLoadDataWithBaseURL().data.contains("file:///android_asset/load.gif"));
        // Opening load.gif checks that the asset the loader points at ships with the app;
        // AssetManager.open throws if it is absent.
        main.getAssets().open("load.gif").close();
        client.onPageFinished(page, HealthZixunFragment.webUrl);
        assertEquals(View.GONE, loader.getVisibility());
    }

    /** What the WebView does once a page has loaded: a history entry and the client's callback. */
    private static void loaded(WebView page, String url) {
        // The history entry is pushed so that canGoBack and goBack see this page.
        shadowOf(page).pushEntryToHistory(url);
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
    }
}
