/*
 * Starts the app as a logged-in user against local cloud and Fitbit servers, connects Google Fit
 * or Fitbit from their settings rows, and adds weights by hand from the main screen. Google Fit
 * sign-in goes through the sign-in hub activity, whose result is passed back. Fitbit's consent
 * page is fetched over HTTP and its redirect is given to FitBitActivity as a new intent. Work on
 * other threads is awaited by polling with waitFor. The tests check what each service receives:
 * each main-member weight while connected, nothing after a disconnect, a refusal or for another
 * member, and a new sign-in once Fit access is withdrawn.
 */
package com.norlafen.btcontrol.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.report.HandAddActivity;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.cloud.CloudServer;
import stub.fitbit.FitbitServer;

/**
 * Google Fit and Fitbit from the program's start (logged in, main member): connected from their
 * settings rows, each new weight of the main member goes out, disconnecting stops it. The settings
 * list is opened with the intent the "me" tab's settings row sends outside Chinese UI.
 */
@RunWith(RobolectricTestRunner.class)
public class FitSyncTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Redirects are not followed, so connectFitbit can read the Location header that the consent
     * link answers with.
     */
    private final OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
    private CloudServer cloud;
    private FitbitServer fitbit;
    private MainActivity main;
    private ActivityController<FitBitActivity> fitbitScreen;

    @Before
    public void start() throws Exception {
        Singletons.reset();
        // Port 0 picks a free port; the prefs below then point the app at both servers' base URLs.
        cloud = new CloudServer(0);
        cloud.start();
        fitbit = new FitbitServer(0);
        fitbit.start();
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", cloud.getBaseUrl());
        PrefsUtil.getInstance(app).setValue("cur_fitbit_base_url", fitbit.getBaseUrl());
        // Logging in before InitActivity is built makes it start the next screen, whose intent
        // then builds MainActivity.
        StartRunner.logIn(cloud, "ann@example.com", "secret1");
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        idle();
    }

    @After
    public void stop() {
        fitbit.stop();
        cloud.stop();
    }

    /**
     * Runs everything queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each time and once
     * more at the end. It never fails by itself, so the caller's asserts report a timeout.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    /** Clicks a row of the settings list and opens the screen it starts. */
    private <T extends Activity> ActivityController<T> settingsRow(int position, Class<T> screen) {
        // Builds a new settings list on each call, and checks that the clicked row starts the
        // expected screen before building that screen from the same intent.
        NoChineseSettingActivity settings = Robolectric.buildActivity(NoChineseSettingActivity.class,
                new Intent(main, NoChineseSettingActivity.class)).setup().get();
        ListView list = settings.findViewById(R.id.setting_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** The home screen's "+" opens the hand-add screen, where a weight is typed and confirmed. */
    private HandAddActivity addWeightByHand(String kg) {
        // The weight is typed straight into the value text, bypassing the ruler, and then
        // confirmed.
        main.findViewById(R.id.addIcon).performClick();
        HandAddActivity add = Robolectric.buildActivity(HandAddActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        ((TextView) add.findViewById(R.id.weightValue)).setText(kg);
        add.findViewById(R.id.sureText).performClick();
        idle();
        return add;
    }

    /**
     * Connect starts the sign-in hub for a result; button1 allows and button2 refuses, and the
     * hub's result is passed back to the Fit screen.
     */
    private GoogleFitActivity connectGoogleFit(boolean allow) {
        GoogleFitActivity fit = settingsRow(11, GoogleFitActivity.class).get();
        fit.findViewById(R.id.google_fit_connect).performClick();
        Intent ask = shadowOf(fit).getNextStartedActivityForResult().intent;
        SignInHubActivity hub = Robolectric.buildActivity(SignInHubActivity.class, ask).setup().get();
        ((EditText) hub.findViewById(android.R.id.edit)).setText("ann@gmail.com");
        hub.findViewById(allow ? android.R.id.button1 : android.R.id.button2).performClick();
        shadowOf(fit).receiveResult(ask, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();
        return fit;
    }

    /**
     * Weights written to the history of the account signed in last.
     */
    private List<DataSet> fitData() {
        return Fitness.getHistoryClient(app, GoogleSignIn.getLastSignedInAccount(app)).getStoredDataSets();
    }

    /** Switch on, the browser shows Fitbit's consent page, the user answers, Fitbit redirects back. */
    private void connectFitbit(String answer) throws Exception {
        // The switch opens the consent URL in a browser; the page is fetched and the link for the
        // given answer is requested without following redirects. The Location it returns is
        // delivered to the open Fitbit screen as a new intent.
        fitbitScreen = settingsRow(12, FitBitActivity.class);
        fitbitScreen.get().findViewById(R.id.fl_index_switch).performClick();
        Intent browse = shadowOf(fitbitScreen.get()).getNextStartedActivity();
        String page = browser.newCall(new Request.Builder().url(browse.getDataString()).build()).execute().body().string();
        // The consent page marks each answer's link with an id, here allow or deny, followed by
        // its href.
        Matcher link = Pattern.compile("id=\"" + answer + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href is HTML-escaped, so &amp; is turned back into & before the request.
        String redirect = browser.newCall(new Request.Builder().url(fitbit.getBaseUrl() + link.group(1).replace("&amp;", "&"))
                .build()).execute().header("Location");
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The redirect must resolve to FitBitActivity through the manifest, as a browser's view
        // intent would.
        assertEquals(FitBitActivity.class.getName(), app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        fitbitScreen.newIntent(back);
    }

    /**
     * The switch counts as on while iv_open_index is visible.
     */
    private boolean fitbitSwitchOn() {
        return fitbitScreen.get().findViewById(R.id.iv_open_index).getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void googleFitGetsEachNewWeightOfTheMainMemberUntilDisconnected() {
        GoogleFitActivity fit = connectGoogleFit(true);
        assertEquals(app.getString(R.string.settingGoogleFitdis), ((TextView) fit.findViewById(R.id.google_fit_connect)).getText().toString());

        addWeightByHand("72.5");
        // One data set holding 72.5 kg for one hand-added weight.
        assertEquals(1, fitData().size());
        assertEquals(72.5f, fitData().get(0).getDataPoints().get(0).getValue(Field.FIELD_WEIGHT).asFloat(), 0f);

        // A second click disconnects, so the next weight adds no data set.
        fit.findViewById(R.id.google_fit_connect).performClick();
        addWeightByHand("71.0");
        assertEquals(1, fitData().size());
    }

    @Test
    public void fitbitGetsEachNewWeightOfTheMainMemberUntilDisconnected() throws Exception {
        final PrefsUtil prefs = PrefsUtil.getInstance(app);
        connectFitbit("allow");
        // the state is stored on OkHttp's thread before the switch is turned on on the main thread
        waitFor(() -> prefs.getFitBitState() == 2 && fitbitSwitchOn());
        // The token read after connecting must be live on Fitbit.
        final String token = prefs.getFitBitAccessToken();
        assertTrue(fitbit.isTokenActive(token));
        assertTrue(fitbitSwitchOn());

        addWeightByHand("72.5");
        waitFor(() -> !fitbit.getWeightLogs().isEmpty());
        assertEquals(72.5, fitbit.getWeightLogs().get(0).weight, 1e-6);
        // The weight is sent in kg.
        assertEquals("kg", fitbit.getWeightLogs().get(0).unit);

        // Turning the switch off revokes the token on Fitbit and sets the state to 1.
        fitbitScreen.get().findViewById(R.id.fl_index_switch).performClick();
        waitFor(() -> !fitbit.isTokenActive(token) && prefs.getFitBitState() == 1 && !fitbitSwitchOn());
        assertEquals(1, prefs.getFitBitState());
        assertFalse(fitbitSwitchOn());
        addWeightByHand("71.0");
        // No send is awaited here, so a short sleep and an idle give any stray request time to
        // arrive before the count is checked.
        Thread.sleep(200);
        idle();
        assertEquals(1, fitbit.getWeightLogs().size());
    }

    @Test
    public void aRefusedSignInOrConsentLeavesBothOff() throws Exception {
        connectGoogleFit(false);
        connectFitbit("deny");
        Thread.sleep(200);
        idle();
        assertFalse(fitbitSwitchOn());
        // Neither refusal stores anything: the state stays 0 and the token stays null.
        assertEquals(0, PrefsUtil.getInstance(app).getFitBitState());
        assertNull(PrefsUtil.getInstance(app).getFitBitAccessToken());

        addWeightByHand("72.5");
        assertTrue(fitData().isEmpty());
    }

    @Test
    public void onlyTheMainMembersWeightsGoOut() throws Exception {
        connectGoogleFit(true);
        connectFitbit("allow");
        waitFor(() -> PrefsUtil.getInstance(app).getFitBitState() == 2);
        // another member of the account, chosen in the home screen's member list
        RoleInfo child = new RoleInfo();
        child.setId(77);
        child.setAccount_id(DataEngine.getInstance(app).getAccount().getId());
        child.setNickname("Tom");
        child.setSex("男");
        child.setBirthday("2012-03-04");
        child.setHeight(150);
        RoleDBUtil.getInstance(app).createRole(child);
        // The child becomes the current member, so the hand-added weight is recorded for it.
        DataEngine.getInstance(app).setRole(child);

        addWeightByHand("40.5");
        Thread.sleep(200);
        idle();
        // Nothing goes to either service for a member other than the main one.
        assertTrue(fitData().isEmpty());
        assertTrue(fitbit.getWeightLogs().isEmpty());
    }

    @Test
    public void whenFitAccessIsWithdrawnGoogleFitAsksAgain() {
        connectGoogleFit(true);
        // Fit's access withdrawn in the Google account while the app still has it switched on
        Fitness.getConfigClient(app, GoogleSignIn.getLastSignedInAccount(app)).disableFit();

        HandAddActivity add = addWeightByHand("72.5");
        // No data is written, and the hand-add screen starts the sign-in hub for a result to ask
        // again.
        assertTrue(fitData().isEmpty());
        assertEquals(SignInHubActivity.class.getName(),
                shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
