/*
 * Runs whole settings jobs in Robolectric against a real local CloudServer that is started for
 * each test and whose base URL is stored in prefs, so the program's API calls reach it.
 * openSettings creates the account and role on the server, logs in through ApiImpl and
 * JsonBusiness, then starts InitActivity and follows the intents to the settings list. Robolectric
 * only records started activities, services and pending intents, so the helpers click, next,
 * deliver and playRingtone build or run their targets by hand. idle and await pump the main looper
 * and sleep so that HTTP replies from other threads get through. setUp resets the singletons and
 * saves the default time zone, which tearDown restores after the reminder test changes it.
 */
package com.norlafen.btcontrol.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlafen.Singletons;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.service.MusicService;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.db.RemindWeightDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.view.button.SwitchButton;
import com.norlafen.view.dialog.CacheCleanDialog;
import com.norlafen.view.dialog.TimeSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import stub.cloud.CloudServer;

/** The settings jobs, each from the program's start: logged in, "Me" tab, settings row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsJobsTest {
    /**
     * The page the licence screen must load, in both the English and the Chinese list.
     */
    private static final String AGREEMENT = "https://www.vendor.example/agreement_cn.html";
    private CloudServer server;
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Resets the shared singletons before each test so that no state from an earlier test
        // reaches this one.
        Singletons.reset();
        // Saved so tearDown can undo the Berlin zone set by the reminder test.
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port; getBaseUrl then gives the one it bound.
        server = new CloudServer(0);
        server.start();
        // Must be stored before any API call, since openSettings logs in through the program's own
        // client.
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void englishSettingsListOpensEachScreenAndLogsOut() throws Exception {
        Activity settings = openSettings();
        assertEquals(NoChineseSettingActivity.class, settings.getClass());
        // Indexed by list row; null rows are skipped, among them row 10, the cache row tested
        // below, and the two rows before it.
        Class<?>[] screens = {null, AccountActivity.class, DeviceListActivity.class, UnitSetActivity.class,
                RemindWeightActivity.class, null, FeedBackActivity.class, AboutNorlafenActivity.class,
                LiencesActivity.class, null, null, GoogleFitActivity.class, FitBitActivity.class,
                SettingSyncActivity.class};
        Activity licence = null;
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                Activity screen = click(settings, row);
                assertEquals(screens[row], screen.getClass());
                // Keeps only the row-8 screen, the licence screen, whose WebView is checked after
                // the loop.
                licence = row == 8 ? screen : licence;
            }
        }
        assertEquals(AGREEMENT, shadowOf((WebView) licence.findViewById(R.id.license)).getLastLoadedUrl());

        // Row 15 is the log-out row of the English list; its started intent must be the login
        // screen.
        assertLoggedOut(settings, clickIntent(settings, 15));
    }

    @Test
    @Config(qualifiers = "zh-w411dp-h891dp-xxhdpi")
    public void chineseSettingsListOpensEachScreenAndLogsOut() throws Exception {
        Activity settings = openSettings();
        assertEquals(SettingActivity.class, settings.getClass());
        Class<?>[] screens = {null, AccountActivity.class, UnitSetActivity.class, FeedBackActivity.class,
                null, AboutNorlafenActivity.class, LiencesActivity.class};
        Activity licence = null;
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                // The last row opened is 6, the licence screen, so licence ends up holding it.
                licence = click(settings, row);
                assertEquals(screens[row], licence.getClass());
            }
        }
        assertEquals(AGREEMENT, shadowOf((WebView) licence.findViewById(R.id.license)).getLastLoadedUrl());

        ListView list = settings.findViewById(R.id.setting_listview);
        ImageView icon = list.getChildAt(1).findViewById(R.id.item_setting_head_image);
        assertEquals(R.mipmap.setting_accout, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // In the Chinese list the log-out view lives inside row 6's view, which also opens the
        // licence screen, so the view itself is clicked rather than the row.
        View logOut = list.getChildAt(6).findViewById(R.id.login_out_ll);
        assertEquals(View.VISIBLE, logOut.getVisibility());
        logOut.performClick();
        assertLoggedOut(settings, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void weightReminderIsSetStoredSentRingsAndStops() throws Exception {
        // A fixed zone makes the alarm's trigger time read back as 07:00 through
        // Calendar.getInstance, which uses the same default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        RemindWeightActivity remind = (RemindWeightActivity) click(openSettings(), 4);
        int account = DataEngine.getInstance(app).getAccount().getId();

        // row 1 (08:00, one-time): 07:00 Monday to Friday
        remind.findViewById(R.id.remind_weight_item_1).performClick();
        idle();
        TimeSelectDialog dialog = (TimeSelectDialog) shadowOf(app).getLatestPopupWindow();
        // One row above the middle moves the hour wheel from 08 to 07; two rows below on the state
        // wheel move it from one-time to Monday to Friday.
        tapWheel(dialog.getContentView().findViewById(R.id.time_wheel_hour), -1);
        tapWheel(dialog.getContentView().findViewById(R.id.time_wheel_state), 2);
        dialog.getContentView().findViewById(R.id.time_button_ok).performClick();
        idle();
        assertEquals("07:00", text(remind, R.id.remind_weight_time_1));
        assertEquals(" " + remind.getString(R.string.monToFri), text(remind, R.id.remind_weight_state_1));
        // Friday open and Saturday closed confirm that the Monday-to-Friday choice was stored, not
        // just shown.
        RemindeWeightTimeInfo stored = RemindWeightDBUtil.getInstance(app).findWeightRemindAllByAccountId(account).get(0);
        assertEquals("07:00", stored.getRemind_time());
        assertEquals(1, stored.getIs_open());
        assertEquals(1, stored.getFri_open());
        assertEquals(0, stored.getSat_open());
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The alarm repeats daily whatever days are chosen; the weekday check happens when the
        // alarm is received, as the next test shows.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // A fresh login reads the reminders back from the server, so the change was uploaded.
        assertEquals("07:00", serverReminders().get(0).getRemind_time());

        // switched off and on again
        SwitchButton switch1 = remind.findViewById(R.id.remind_weight_switch_1);
        switch1.performClick();
        idle();
        // Switching off must cancel the alarm and upload is_open 0; switching on must upload
        // is_open 1 again.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(0, serverReminders().get(0).getIs_open());
        switch1.performClick();
        idle();
        assertEquals(1, serverReminders().get(0).getIs_open());

        // at the set time (today made a repeat day): notification and ringtone
        setToday(account, 1);
        deliver(onlyAlarm().operation);
        Notification shown = onlyNotification();
        assertEquals(remind.getString(R.string.alarmTip1), shown.extras.getString(Notification.EXTRA_TEXT));
        // musicStarted drains the started-service queue, so it has to come before any later check
        // of that queue.
        assertTrue(musicStarted());
        // Only the service start intent was recorded, so the service is created here to check the
        // player it makes.
        MediaPlayer player = playRingtone();
        assertTrue(player.isPlaying() && player.isLooping());

        // tapping the notification opens the tip; its OK stops the ringtone
        deliver(shown.contentIntent);
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(RemindTipActivity.class.getName(), tip.getComponent().getClassName());
        Activity tipScreen = Robolectric.buildActivity(RemindTipActivity.class, tip).setup().get();
        tipScreen.findViewById(R.id.items_dialog_ok).performClick();
        // The tip screen's OK must stop MusicService and finish the screen.
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(tipScreen.isFinishing());

        // dismissing it stops the ringtone too
        deliver(shown.deleteIntent);
        assertEquals(MusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void clearCacheShowsTheSizeAndClearsItBehindTheDialog() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img.tmp"))) {
            // 5 * 1024 bytes is 5 KB, so the cache row must read "5.00KB" before clearing and
            // "0KB" after.
            out.write(new byte[5 * 1024]);
        }
        Activity settings = openSettings();
        assertEquals("5.00KB", cacheSize(settings));
        ListView list = settings.findViewById(R.id.setting_listview);
        // Row 10 is the cache row; unlike clickIntent, the row's own view is passed.
        list.performItemClick(list.getChildAt(10), 10, 10);
        idle();
        PopupWindow dialog = shadowOf(app).getLatestPopupWindow();
        assertTrue(dialog instanceof CacheCleanDialog && dialog.isShowing());
        // The cache is already empty while the dialog still shows, so clearing does not wait for
        // the dialog to close.
        assertEquals(0, app.getCacheDir().list().length);
        assertEquals("0KB", cacheSize(settings));
        // Moves the looper clock 3 seconds ahead so that the dialog's delayed dismissal runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void syncSwitchIsReadFromAndSavedToTheServer() throws Exception {
        // Row 13 opens the sync screen, whose switch starts off for a new account.
        Activity sync = click(openSettings(), 13);
        SwitchButton switchButton = sync.findViewById(R.id.swichBto);
        assertFalse(switchButton.isChecked());
        switchButton.performClick();
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A new screen reads the switch from the server, so being checked proves the value was
        // saved there.
        Activity again = Robolectric.buildActivity(SettingSyncActivity.class).setup().get();
        idle();
        assertTrue(((SwitchButton) again.findViewById(R.id.swichBto)).isChecked());
    }

    @Test
    public void healthIndicesSwitchesAreStored() throws Exception {
        Activity indices = Robolectric.buildActivity(HealthIndicesActivity.class).setup().get();
        ListView list = indices.findViewById(R.id.lv_index);
        // Row 1's switch sets index "1" to 1 and must leave index "0" at 0.
        assertEquals(4, list.getChildCount());
        list.getChildAt(1).findViewById(R.id.fl_index_switch).performClick();
        assertEquals(1, DataEngine.getInstance(app).getIndex("1"));
        assertEquals(0, DataEngine.getInstance(app).getIndex("0"));

        // A new screen must show row 1 as on, and a second click must store 0 again.
        indices = Robolectric.buildActivity(HealthIndicesActivity.class).setup().get();
        View row = ((ListView) indices.findViewById(R.id.lv_index)).getChildAt(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_open_index).getVisibility());
        row.findViewById(R.id.fl_index_switch).performClick();
        assertEquals(0, DataEngine.getInstance(app).getIndex("1"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aReminderRingsOnlyOnItsRepeatDaysOrOnce() throws Exception {
        Activity remind = click(openSettings(), 4);
        int account = DataEngine.getInstance(app).getAccount().getId();
        ((SwitchButton) remind.findViewById(R.id.remind_weight_switch_2)).performClick();
        idle();
        PendingIntent alarm = onlyAlarm().operation;

        // With today's flag 0, every other day 1 and once_open 0, delivering the alarm must give
        // no notification and no music.
        setToday(account, 0);
        deliver(alarm);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        assertFalse(musicStarted());

        // a one-time row rings whatever the day and is then switched off
        RemindeWeightTimeInfo once = new RemindeWeightTimeInfo();
        once.setId(2);
        once.setAccount_id(account);
        once.setRemind_time("12:00");
        once.setIs_open(1);
        once.setOnce_open(1);
        RemindWeightDBUtil.getInstance(app).modifyWeightRemind(once);
        deliver(alarm);
        onlyNotification();
        // After ringing, the one-time row must be switched off in the local database.
        assertEquals(0, RemindWeightDBUtil.getInstance(app).findWeightRemindById(2).getIs_open());
    }

    @Test
    public void aFailedSyncSaveTurnsTheSwitchBack() throws Exception {
        Activity sync = click(openSettings(), 13);
        SwitchButton switchButton = sync.findViewById(R.id.swichBto);
        // With the server stopped the save fails, and the switch must go back to off.
        server.stop();
        switchButton.performClick();
        idle();
        assertFalse(switchButton.isChecked());
    }

    // ------------------------------------------------------------------ helpers

    /** Logs in as StartRunner.logIn does, starts the program and opens the settings row of "Me". */
    private Activity openSettings() throws Exception {
        // The password is stored as its md5, the same form the login below sends; the role gives
        // the login a profile to return.
        int account = server.addAccount("ann@example.com", StandardUtil.md5("secret1"));
        server.addRole(account, "ann", "女", "1990-05-01", 165);
        final Object[] reply = new Object[1];
        ApiImpl api = new ApiImpl(app);
        api.setApiImplListener(listener(reply));
        api.login("ann@example.com", null, null, null, null, null, StandardUtil.md5("secret1"), "data");
        await(reply);
        Gson gson = new Gson();
        // The reply arrives as an untyped object, so a Gson round trip turns it into JsonLoginInfo
        // before it is stored as the program stores its own logins.
        new JsonBusiness(app).onJsonLogin(gson.fromJson(gson.toJson(reply[0]), JsonLoginInfo.class), "secret1");

        // With the login stored, InitActivity's next started screen is the main screen.
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Activity main = next(init);
        main.findViewById(R.id.me_rb).performClick();
        idle();
        main.findViewById(R.id.ctv_center_to_set).performClick();
        return next(main);
    }

    /**
     * Builds the activity named by the row's started intent, because Robolectric only records the
     * start.
     */
    private static Activity click(Activity list, int row) throws Exception {
        Intent intent = clickIntent(list, row);
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return screen;
    }

    private static Intent clickIntent(Activity list, int row) throws Exception {
        ListView listView = list.findViewById(R.id.setting_listview);
        // No row view is passed; position and id are both the row number.
        listView.performItemClick(null, row, row);
        idle();
        return shadowOf(list).getNextStartedActivity();
    }

    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return screen;
    }

    /**
     * Log-out must open the login screen with type 1, leave the stored account with id 0 and
     * finish settings.
     */
    private void assertLoggedOut(Activity settings, Intent login) {
        assertEquals(LoginOrRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", -1));
        assertEquals(0, DataEngine.getInstance(app).getAccount().getId());
        assertTrue(settings.isFinishing());
    }

    /** The account's reminders as the server hands them to the next login. */
    private ArrayList<RemindeWeightTimeInfo> serverReminders() throws Exception {
        // A new login returns the reminders the server holds, so this reads server state without a
        // separate endpoint.
        final Object[] reply = new Object[1];
        ApiImpl api = new ApiImpl(app);
        api.setApiImplListener(listener(reply));
        api.login("ann@example.com", null, null, null, null, null, StandardUtil.md5("secret1"), "data");
        await(reply);
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(reply[0]), JsonLoginInfo.class).getRemind();
    }

    /** Sets the flag of today's weekday of reminders 1 and 2, all other days the opposite. */
    private void setToday(int account, int today) {
        // Example: on a Wednesday with today 1, only the Wednesday flag is 1; with today 0, only
        // Wednesday is 0 and the other six are 1.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (RemindeWeightTimeInfo info : RemindWeightDBUtil.getInstance(app).findWeightRemindAllByAccountId(account)) {
            info.setSun_open(day == Calendar.SUNDAY ? today : 1 - today);
            info.setMon_open(day == Calendar.MONDAY ? today : 1 - today);
            info.setTue_open(day == Calendar.TUESDAY ? today : 1 - today);
            info.setWed_open(day == Calendar.WEDNESDAY ? today : 1 - today);
            info.setThu_open(day == Calendar.THURSDAY ? today : 1 - today);
            info.setFri_open(day == Calendar.FRIDAY ? today : 1 - today);
            info.setSat_open(day == Calendar.SATURDAY ? today : 1 - today);
            // one-time is cleared so that only the weekday flags decide whether the reminder
            // rings.
            info.setOnce_open(0);
            RemindWeightDBUtil.getInstance(app).modifyWeightRemind(info);
        }
    }

    /** What the system does with a broadcast PendingIntent: hands its intent to the receiver it names. */
    private void deliver(PendingIntent pending) throws Exception {
        // The saved intent names the receiver class, which is created through its no-argument
        // constructor and run at once.
        Intent intent = shadowOf(pending).getSavedIntent();
        ((BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).newInstance()).onReceive(app, intent);
        idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        // Fails unless exactly one alarm is scheduled, so a leftover alarm cannot be picked by
        // mistake.
        assertEquals(1, alarms().getScheduledAlarms().size());
        return alarms().getNextScheduledAlarm();
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Creates MusicService as the system does on startService, on a device whose ringtone is set. */
    private MediaPlayer playRingtone() {
        Uri tone = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
        // Gives the ringtone a 30-second length so ShadowMediaPlayer can prepare it; the create
        // listener captures the player that MusicService makes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(30000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // Only create is run, so the playing and looping checks show that playback starts in
        // create.
        Robolectric.buildService(MusicService.class).create();
        return player[0];
    }

    private boolean musicStarted() {
        boolean started = false;
        // Reads the started-service queue until it is empty, so the next call sees only services
        // started afterwards.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started |= MusicService.class.getName().equals(i.getComponent().getClassName());
        }
        return started;
    }

    private static String cacheSize(Activity settings) {
        ListView list = settings.findViewById(R.id.setting_listview);
        return ((TextView) list.getChildAt(10).findViewById(R.id.item_setting_value)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A tap on the wheel's row that many rows below (above when negative) its middle one. */
    private static void tapWheel(View wheel, int rows) throws Exception {
        // Example: a 300-pixel wheel with 60-pixel rows and rows -1 gives y = 150 - 60 = 90, one
        // row above the middle.
        float y = wheel.getHeight() / 2f + rows * ((ViewGroup) wheel).getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, wheel.getWidth() / 2f, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, y, 0));
        // Ten 100 ms steps of looper time, each followed by computeScroll, let the wheel's scroll
        // animation settle on the tapped row.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            wheel.computeScroll();
        }
        idle();
    }

    private static ApiImplListener listener(final Object[] reply) {
        return new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String result, int code) {
                // A failure also fills the reply, so await stops and the caller then fails on the
                // unexpected string.
                reply[0] = "failed " + code + " " + result;
            }
        };
    }

    private static void await(Object[] reply) throws Exception {
        // Polls for at most 500 rounds of 10 ms, about 5 seconds, and returns quietly on timeout,
        // leaving reply[0] null.
        for (int i = 0; reply[0] == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets OkHttp's replies reach the main looper. */
    private static void idle() throws Exception {
        // Twenty rounds of idling and 10 ms sleeps give replies from other threads time to post to
        // the main looper, which runs them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
