/*
 * Tests the main screen reached from the program's real start, against a local CloudServer. Each
 * test resets the singletons, starts a new server and points the app's base URL preference at it;
 * the server is stopped after the test. The public static helpers (settle, startLoggedIn,
 * startProgram, becomeVisitor, clickRowWithText) log in, follow InitActivity to MainActivity, wait
 * for replies from other threads and drive the visitor popup. The tests check which fragment each
 * tab shows, where the measure button leads, the visitor's profile dialog and the double-back
 * exit.
 */
package com.norlafen.btcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.fragment.FamilyMemberFragment;
import com.norlafen.btcontrol.fragment.HealthZixunFragment;
import com.norlafen.btcontrol.fragment.TrendFragment;
import com.norlafen.btcontrol.fragment.dynamic.DynamicFragment;
import com.norlafen.btcontrol.fragment.dynamic.HistoryFragment;
import com.norlafen.btcontrol.service.SyncService;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import stub.cloud.CloudServer;

/** The main screen from the program's start, logged in against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Reset comes first so the preference written next lands in fresh singletons.
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        // The app reads its server address from this preference, so it must be set before any
        // activity or network call is made.
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
    }

    @After
    public void stop() {
        // A new server is started for every test, so each one is stopped here.
        server.stop();
    }

    /** Idles the main looper while server replies come in on other threads. */
    public static void settle() throws InterruptedException {
        // Forty rounds of 50 ms looper time with a 20 ms real sleep come to 2 s of posted work and
        // about 0.8 s of wall-clock time, giving replies from network threads time to arrive and
        // be handled.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Logs in with measurements on the server, starts the program and follows it to the main
     * screen; the first full download is then under way.
     */
    public static MainActivity startLoggedIn(CloudServer server, int measurements) throws Exception {
        // The measurements count is handed to StartRunner.logIn along with the account; its effect
        // is defined there.
        StartRunner.logIn(server, "ann@example.com", "secret1", measurements);
        return startProgram();
    }

    /** Starts the program as Android does and follows it to the main screen. */
    public static MainActivity startProgram() {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // The Intent that InitActivity started is used to build MainActivity, so the main screen
        // gets the same extras the app gave it.
        Intent next = shadowOf(init).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The feed's avatar list, entry "Visitor" (what DynamicFragment offers). */
    public static void becomeVisitor(Activity main) {
        // Tapping the head image opens a popup window, which Robolectric records as the
        // application's latest popup.
        main.findViewById(R.id.headImg).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRowWithText(pop, main.getString(R.string.visitor));
        // Idling runs the work the row click posted, so the visitor switch has taken effect once
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the row (a popup's item) holding a text view with that text. */
    public static void clickRowWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text views, so the click goes to the parent row; if nothing
        // matches, get(0) throws IndexOutOfBoundsException.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
    }

    /**
     * The first fragment that is not hidden, which assumes the tabs hide fragments rather than
     * remove them; null when every fragment is hidden.
     */
    private static Fragment shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling lets the fragment transaction started by the click run before the caller checks
        // the fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTabsShowFeedTrendHistoryAndMeAndTheSyncServiceRuns() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        // The sync service is started by the main screen, which Robolectric records on the
        // application.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shown(main) instanceof DynamicFragment);
        // In the default locale the second tab is labelled as the weight trend.
        assertEquals(main.getString(R.string.menuWeighttrend), ((TextView) main.findViewById(R.id.trend_rb)).getText());
        tab(main, R.id.trend_rb);
        assertTrue(shown(main) instanceof TrendFragment);
        tab(main, R.id.history_rb);
        assertTrue(shown(main) instanceof HistoryFragment);
        tab(main, R.id.me_rb);
        assertTrue(shown(main) instanceof FamilyMemberFragment);
        tab(main, R.id.dynamic_rb);
        assertTrue(shown(main) instanceof DynamicFragment);
    }

    @Test
    @Config(qualifiers = "zh")
    public void inChineseTheSecondTabIsHealthNewsAndAVisitorMayOpenIt() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        // Under the zh qualifier the same second tab is labelled new_tips2, and for a visitor it
        // opens HealthZixunFragment instead of being refused.
        assertEquals(main.getString(R.string.new_tips2), ((TextView) main.findViewById(R.id.trend_rb)).getText());
        becomeVisitor(main);
        tab(main, R.id.trend_rb);
        assertTrue(shown(main) instanceof HealthZixunFragment);
    }

    @Test
    public void aVisitorIsSentBackToTheFeedFromHistoryAndTrend() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        becomeVisitor(main);
        // For a visitor both the history and trend tabs bounce back: the feed fragment stays
        // shown, the checked radio button returns to dynamic_rb and a reportVisitorNo toast
        // appears.
        for (int id : new int[]{R.id.history_rb, R.id.trend_rb}) {
            tab(main, id);
            assertTrue(shown(main) instanceof DynamicFragment);
            assertEquals(R.id.dynamic_rb, ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId());
            assertEquals(main.getString(R.string.reportVisitorNo), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void theMeasureButtonOpensScaleSelectionThenSetUpOrMeasuring() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        main.findViewById(R.id.upLayout).performClick();
        Intent select = shadowOf(main).getNextStartedActivity();
        assertEquals(UpScaleSelectActivity.class.getName(), select.getComponent().getClassName());

        // The same request Intent is answered twice: an OK result without a scale leads to the
        // first-time set-up screen, and one with a scaleInfo extra leads to measuring with that
        // scale.
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent());
        assertEquals(UpScaleFirstActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        ScaleInfo scale = new ScaleInfo();
        scale.setMac("C8:00:00:00:00:01");
        shadowOf(main).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra("scaleInfo", scale));
        Intent measure = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothUpScaleActivity.class.getName(), measure.getComponent().getClassName());
        // The ScaleInfo reaches the measuring screen as a Serializable extra, so the MAC the test
        // passed in comes back unchanged.
        assertEquals("C8:00:00:00:00:01", ((ScaleInfo) measure.getSerializableExtra("scaleInfo")).getMac());
    }

    @Test
    public void aNewVisitorFillsInTheSetUpBeforeScaleSelection() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        becomeVisitor(main);
        main.findViewById(R.id.upLayout).performClick();
        // A visitor without a profile gets a dialog instead of scale selection; vis_root_ll is the
        // root of its form.
        View setUp = ShadowDialog.getLatestDialog().findViewById(R.id.vis_root_ll);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the sex field is what makes the saved sex male; the height assertion below shows
        // the height kept its 165.
        setUp.findViewById(R.id.sex_fl).performClick();
        setUp.findViewById(R.id.ok_ctv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RoleInfo visitor = DataEngine.getInstance(app).getVisitorCurRole();
        // The visitor role uses id -1, and isSkip 0 records that the form was confirmed, not
        // skipped.
        assertEquals(-1, visitor.getId());
        assertEquals("男", visitor.getSex());
        assertEquals(165, visitor.getHeight());
        assertEquals(0, visitor.getIsSkip());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UpScaleSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // set up once: the next measurement goes straight to scale selection
        main.findViewById(R.id.upLayout).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(UpScaleSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSecondBackWithinTwoSecondsExits() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        // The first back press only shows the keyback toast and leaves the screen open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.keyback), ShadowToast.getTextOfLatestToast());
        // After 2100 ms the two-second window has closed, so the next press counts as a first
        // press again; only the third press, inside a new window, finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
