/*
 * Drives the program in Robolectric from its start screen into the settings list and into the
 * account, feedback and about screens. After each action it checks the screen, the account stored
 * by DataEngine and the stub server held in the run field. setUp logs in before every test and
 * tearDown stops the run, so each test starts logged in with a fresh server. The static helpers
 * chain screens in order: settings() opens the list, row() opens one of its rows, about() opens
 * the about screen and update() confirms an update through the download service.
 */
package com.norlafen.btcontrol.activity.setting;

import static com.norlafen.AppRun.await;
import static com.norlafen.AppRun.awaitToast;
import static com.norlafen.AppRun.click;
import static com.norlafen.AppRun.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norlafen.AppRun;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.MandatoryUpgradeActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.service.UpdataServer;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The account jobs of a logged-in user, reached from the main screen's "me" tab and the settings list of Chinese UI. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-w411dp-h891dp-xxhdpi")
public class SettingActivityTest {

    /**
     * The login address used in setUp; the tests check it against the server's account lookup and
     * the stored feedback entry.
     */
    private static final String MAIL = "ann@example.com";

    /**
     * A new run for each test; its server field answers the checks on verification codes, account
     * ids and feedback.
     */
    private AppRun run;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // The password is given in plain text here, while the stored account holds it as
        // StandardUtil.md5, as the password test shows.
        run.logIn(MAIL, "secret1");
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Sets the text directly, with no key events, so the screen reads exactly this string when its
     * button is clicked.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Start screen -> main screen -> "me" tab -> settings. */
    private static SettingActivity settings() throws Exception {
        Activity main = AppRun.start();
        assertEquals(MainActivity.class, main.getClass());
        click(main.findViewById(R.id.me_rb));
        // await polls the supplier until it gives a non-null view, because the "me" tab's content
        // may not be there right after the tab click.
        click(await(() -> main.findViewById(R.id.ctv_center_to_set)));
        return next(main, SettingActivity.class);
    }

    /** The screen a row of the settings list opens. */
    private static Activity row(SettingActivity settings, int position) throws Exception {
        ListView list = settings.findViewById(R.id.setting_listview);
        // The tests use position 1 for the account screen, 3 for feedback and 5 for about.
        shadowOf(list).performItemClick(position);
        return next(settings);
    }

    @Test
    public void changePasswordAfterAWrongOldOneIsRefused() throws Exception {
        Activity account = row(settings(), 1);
        click(account.findViewById(R.id.account_pw_button));
        Activity password = next(account, PasswordSetActivity.class);
        type(password, R.id.change_pwd_old, "wrong11");
        type(password, R.id.change_pwd_new, "secret2");
        type(password, R.id.change_pwd_new_sure, "secret2");
        click(password.findViewById(R.id.change_pwd_sure));
        // The toast is the refusal of the wrong old password; the screen must still be open so the
        // same fields can be retried.
        awaitToast(password.getString(R.string.handler106));
        assertFalse(password.isFinishing());

        // Only the old password is retyped; both new-password fields still hold the value typed
        // above.
        type(password, R.id.change_pwd_old, "secret1");
        click(password.findViewById(R.id.change_pwd_sure));
        assertTrue(await(password::isFinishing));
        // The stored password is the md5 of the new one, so the second attempt reached and updated
        // the account.
        assertEquals(StandardUtil.md5("secret2"), DataEngine.getInstance(password).getAccount().getPassword());
    }

    /** The mail is changed after the password on the same account screen: the new password stays stored. */
    @Test
    public void changeMailWithTheCodeSentToTheNewAddress() throws Exception {
        AccountActivity account = (AccountActivity) row(settings(), 1);
        click(account.findViewById(R.id.account_pw_button));
        Activity password = next(account, PasswordSetActivity.class);
        type(password, R.id.change_pwd_old, "secret1");
        type(password, R.id.change_pwd_new, "secret2");
        type(password, R.id.change_pwd_new_sure, "secret2");
        click(password.findViewById(R.id.change_pwd_sure));
        assertTrue(await(password::isFinishing));
        click(account.findViewById(R.id.account_email_button));
        // The latest dialog is the mail-change dialog opened by the click just above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.email_change_new)).setText("ann.new@example.com");
        TextView getCode = dialog.findViewById(R.id.email_change_get_code);
        click(getCode);
        // Waits until the server has recorded a code for the new address, then types that same
        // code, so the test never depends on its value.
        assertNotNull(await(() -> run.server.lastVericode("ann.new@example.com")));
        ((TextView) dialog.findViewById(R.id.email_change_code)).setText(run.server.lastVericode("ann.new@example.com"));
        click(dialog.findViewById(R.id.email_change_sure));
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals("ann.new@example.com", ((TextView) account.findViewById(R.id.account_value)).getText().toString());
        assertEquals("ann.new@example.com", DataEngine.getInstance(account).getAccount().getEmail());
        assertEquals(StandardUtil.md5("secret2"), DataEngine.getInstance(account).getAccount().getPassword());
        // The server's lookup by the new address must return account id 1.
        assertEquals(Integer.valueOf(1), run.server.accountId("ann.new@example.com"));
    }

    @Test
    public void aPlusInTheNewMailReachesTheServerAsTyped() throws Exception {
        AccountActivity account = (AccountActivity) row(settings(), 1);
        click(account.findViewById(R.id.account_email_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.email_change_new)).setText("ann+scale@example.com");
        click(dialog.findViewById(R.id.email_change_get_code));
        // The '+' must reach the server unchanged; in form-encoded data a bare '+' would decode as
        // a space and the lookup by the typed address would return null.
        assertNotNull(await(() -> run.server.lastVericode("ann+scale@example.com")));
        ((TextView) dialog.findViewById(R.id.email_change_code)).setText(run.server.lastVericode("ann+scale@example.com"));
        click(dialog.findViewById(R.id.email_change_sure));
        assertTrue(await(() -> !dialog.isShowing()));
        assertEquals(Integer.valueOf(1), run.server.accountId("ann+scale@example.com"));
    }

    @Test
    public void deleteAccountLogsOutToTheLoginScreen() throws Exception {
        SettingActivity settings = settings();
        Activity account = row(settings, 1);
        click(account.findViewById(R.id.destroyBto));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.exitText));
        assertTrue(await(account::isFinishing));
        assertNull(run.server.accountId(MAIL));
        // Robolectric does not return results between activities by itself, so the account
        // screen's result code is handed to settings here; settings must answer by opening the
        // login screen with type 1.
        shadowOf(settings).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), null);
        assertEquals(1, next(settings, LoginOrRegisterActivity.class).getIntent().getIntExtra("type", 0));
        assertFalse(DataEngine.getInstance(settings).isAccountLogined());
    }

    @Test
    public void logOutFromTheLastSettingsRow() throws Exception {
        SettingActivity settings = settings();
        ListView list = settings.findViewById(R.id.setting_listview);
        // The log-out view sits inside the last row's view; getChildAt reaches it because the tall
        // screen from the configured qualifiers lays out every row.
        View logout = list.getChildAt(list.getCount() - 1).findViewById(R.id.login_out_ll);
        assertEquals(View.VISIBLE, logout.getVisibility());
        click(logout);
        assertEquals(1, next(settings, LoginOrRegisterActivity.class).getIntent().getIntExtra("type", 0));
        assertTrue(settings.isFinishing());
        assertFalse(DataEngine.getInstance(settings).isAccountLogined());
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        Activity feedback = row(settings(), 3);
        type(feedback, R.id.feed_back_content, "The scale is great");
        click(feedback.findViewById(R.id.feed_back_send));
        assertTrue(await(feedback::isFinishing));
        // The server keeps feedback as "id|text|mail", so the list must hold exactly one entry,
        // for id 1 with the logged-in mail.
        assertEquals(Arrays.asList("1|The scale is great|" + MAIL), run.server.feedback());
    }

    /** Settings -> About, which shows the installed version. */
    private static Activity about() throws Exception {
        Activity about = row(settings(), 5);
        // The version line is the version label followed directly by "1.0".
        assertEquals(about.getString(R.string.settingVersion) + "1.0",
                ((TextView) about.findViewById(R.id.about_norlafen_version)).getText().toString());
        return about;
    }

    /** Check for update -> confirm the update dialog: the download service's last notification. */
    private static Notification update(Activity about, boolean required) throws Exception {
        click(about.findViewById(R.id.about_check_update));
        click(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tip_sure)));
        // The first started service queued is MainActivity's SyncService, so the loop skips
        // services until it reaches the UpdataServer intent.
        Intent download = shadowOf(about).getNextStartedService();   // after MainActivity's SyncService
        while (!download.getComponent().getClassName().equals(UpdataServer.class.getName())) {
            download = shadowOf(about).getNextStartedService();
        }
        // Marks external storage as mounted so that the service has somewhere to write the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric only records startService, so the service is built from the captured intent
        // and its start command is run here.
        Robolectric.buildService(UpdataServer.class, download).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected notification text depends on required: the required-update test names an
        // apk the server never got, so its download ends in the failure text.
        String done = about.getString(required ? R.string.settingAppDownFailed : R.string.settingAppDownComplete);
        // Returns null until the notification's text equals the expected final text, so await
        // keeps polling past any earlier text.
        return await(() -> {
            Notification n = shadowOf(manager).getNotification(1818);
            return done.equals(shadowOf(n).getContentText()) ? n : null;
        });
    }

    @Test
    public void aboutChecksForAnUpdateAndDownloadsTheApk() throws Exception {
        Activity about = about();
        click(about.findViewById(R.id.about_check_update));
        // Before setLatestApp the server has no newer version, so the check shows this toast
        // instead of the update dialog.
        awaitToast(about.getString(R.string.handler108));   // no newer version yet

        run.server.setApk("norlafen-2.0.apk", new byte[]{'P', 'K', 3, 4, 9});
        run.server.setLatestApp("2.0", "2025-06-01", "norlafen-2.0.apk", false);
        assertNotNull(update(about, false));
        // The file is named after the app's name string, not after the server's file name.
        File apk = new File(Environment.getExternalStorageDirectory(), "norlafen/download/" + about.getString(R.string.app_name) + ".apk");
        assertArrayEquals(new byte[]{'P', 'K', 3, 4, 9}, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aRequiredUpdateThatCannotBeDownloadedOpensMandatoryUpgrade() throws Exception {
        // setApk is never called with this name, so the download fails and the failure
        // notification carries the upgrade intent.
        run.server.setLatestApp("2.0", "2025-06-01", "missing.apk", true);
        Notification failed = update(about(), true);
        // The notification's content intent is started by hand; the upgrade screen's message must
        // name version 2.0.
        Intent intent = shadowOf(failed.contentIntent).getSavedIntent();
        Activity upgrade = Robolectric.buildActivity(MandatoryUpgradeActivity.class, intent).setup().get();
        assertTrue(((TextView) upgrade.findViewById(R.id.mandatory_upgrade_message)).getText().toString().contains("2.0"));
    }
}
