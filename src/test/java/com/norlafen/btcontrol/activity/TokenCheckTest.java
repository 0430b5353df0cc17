/*
 * Checks MainActivity start-up with a logged-in session whose stored token runs out within a day.
 * setUp logs in through AppRun, keeps the current token and writes back an expiry one day ahead,
 * so every test starts with a token close to expiry. The first test waits until both the token and
 * its expiry have been replaced. The second makes the stored password differ from the server's so
 * the renewal fails, then follows the dialog that appears to the logged-out start screen. tearDown
 * stops the run after each test.
 */
package com.norlafen.btcontrol.activity;

import static com.norlafen.AppRun.await;
import static com.norlafen.AppRun.click;
import static com.norlafen.AppRun.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.norlafen.AppRun;
import com.norlafen.btcontrol.R;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.HeadInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MainActivity.tokenCheck: a token near its expiry is renewed by a silent login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenCheckTest {

    /**
     * Milliseconds in one day, 86,400,000; the 1000L factor keeps the product and the 7 * DAY
     * check below in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private AppRun run;
    private PrefsUtil prefs;
    /**
     * The token from before the renewal; the first test only passes once the stored token differs
     * from it.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.logIn("ann@example.com", "secret1");
        // The same preferences the app reads at start-up, so edits made here are what tokenCheck
        // sees.
        prefs = PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
        HeadInfo head = prefs.getHeadInfo();
        token = head.getToken();
        head.setToken_expirytime(String.valueOf(System.currentTimeMillis() + DAY));   // runs out tomorrow
        // The edited header only reaches the app once it is stored again.
        prefs.setHeadInfo(head);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void aTokenNearItsExpiryIsRenewedOnStart() throws Exception {
        // With an account logged in, start lands on MainActivity, which runs the token check.
        Activity main = AppRun.start();
        assertEquals(MainActivity.class, main.getClass());
        // the engine stores the new token and its expiry one after the other, on its own thread
        assertTrue(await(() -> !token.equals(prefs.getHeadInfo().getToken())
                && Long.parseLong(prefs.getHeadInfo().getToken_expirytime()) > System.currentTimeMillis() + 7 * DAY));
        // A successful renewal leaves the account logged in.
        assertTrue(DataEngine.getInstance(main).isAccountLogined());
    }

    @Test
    public void aRefusedRenewalShowsTheTokenDialogWhichLogsOut() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Changing the stored password makes the silent login send a password the server does not
        // hold, so the renewal is refused.
        AccountInfo account = DataEngine.getInstance(app).getAccount();
        account.setPassword("changed elsewhere");
        DataEngine.getInstance(app).setAccount(account);
        Activity main = AppRun.start();
        // Polls until the latest dialog is showing and returns its confirm button; until then the
        // lambda yields null and await keeps waiting.
        View sure = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.tip_sure) : null;
        });
        click(sure);
        // Confirming the dialog leads to InitActivity and leaves no account logged in.
        assertEquals(InitActivity.class, next(main).getClass());
        assertFalse(DataEngine.getInstance(app).isAccountLogined());
    }
}
