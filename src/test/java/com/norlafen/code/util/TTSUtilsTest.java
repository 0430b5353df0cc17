/*
 * Exercises the app's spoken read-outs under Robolectric by checking what reaches the shadow
 * TextToSpeech engine. Setup logs in against a local CloudServer, stores a bound scale in the
 * database and preferences, turns Bluetooth and location permissions on, and reaches MainActivity
 * through the intent InitActivity starts. The tests fire the engine's init callback by hand with
 * engineStarts and drive measurements with weigh, which feeds a StandInScale's advertisements into
 * the scale screen. engineStarts takes the last engine created, so it must run after the code that
 * creates that engine, and idle must follow each step that posts work to the main looper.
 */
package com.norlafen.code.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.BluetoothUpScaleActivity;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.UpScaleSelectActivity;
import com.norlafen.btcontrol.activity.setting.SettingActivity;
import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.voice.Speech;
import com.norlafen.code.voice.TextToSpeechCallback;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.WeightEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.cloud.CloudServer;
import stub.scale.StandInScale;

/**
 * Voice read-out in Chinese UI, from the program's start (logged in, a bound broadcast scale):
 * the scale screen's prompt and each new measurement are spoken through the Android speech
 * engine, and nothing is when the voice switch in the settings is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class TTSUtilsTest {
    /**
     * The same address goes into the stored ScaleInfo and into the StandInScale built in the first
     * test, so both describe one device.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private final Context app = RuntimeEnvironment.getApplication();
    private CloudServer cloud;
    private ActivityController<MainActivity> mainScreen;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        Singletons.reset();
        cloud = new CloudServer(0);
        cloud.start();
        // The server address is stored before logIn runs, so it is already set when the login
        // happens.
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", cloud.getBaseUrl());
        StartRunner.logIn(cloud, "ann@example.com", "secret1");
        // what BoundDeviceActivity stores for a bound scale
        ScaleInfo scale = new ScaleInfo();
        scale.setMac(MAC);
        // These values (type 2, version 0x10, product 1001, NORLAFEN protocol) match the arguments
        // later given to the StandInScale, in the order MAC, protocol, 0x10, 2, 1001.
        scale.setType_id(2);
        scale.setVersion(0x10);
        scale.setProduct_id(1001);
        scale.setProcotalType(CsBtUtil_v11.Protocal_Type.NORLAFEN.toString());
        scale.setAccount_id(DataEngine.getInstance(app).getAccount().getId());
        ScaleInfoDB.getInstance(app).create(scale);
        PrefsUtil.getInstance(app).setScale(scale);
        // Bluetooth is marked on both in the app's DataEngine and in Robolectric's default
        // adapter, and both location permissions are granted, before any activity is built.
        DataEngine.getInstance(app).setBluetoothState(1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        // MainActivity is built from the intent InitActivity started rather than from a fresh one,
        // so it receives whatever that start screen put in it.
        mainScreen = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup();
        main = mainScreen.get();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and UI updates finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speech engine the app created last reports that it has started. */
    private static TextToSpeech engineStarts(int status) {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The listener the app registered is called by hand with the given status; the idle that
        // follows lets any work it posts run, which the second test relies on for text queued
        // before the engine started.
        shadowOf(tts).getOnInitListener().onInit(status);
        idle();
        return tts;
    }

    /** The home screen's scale button, the scale picker, then the scale screen; the scale sends a locked weight. */
    private void weigh(StandInScale scale, double kg) {
        main.findViewById(R.id.upLayout).performClick();
        // The click starts the scale picker for a result; the picker is built from that intent,
        // and its result code and intent are handed back to main, which is then expected to start
        // the scale screen read next.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(UpScaleSelectActivity.class, pick.intent).setup().get();
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        BluetoothUpScaleActivity weighing = Robolectric.buildActivity(BluetoothUpScaleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // Two advertisements of the same weight go out, the first with 0 and a false flag, the
        // second with 455 and true; only after the second and an idle is the scale screen required
        // to be finishing.
        scale.advertise(kg, 0, false);
        scale.advertise(kg, 455, true);
        idle();
        assertTrue(weighing.isFinishing());
    }

    @Test
    public void aNewMeasurementIsSpokenUnlessTheVoiceSwitchIsOff() {
        // The engine reports success before any weighing, so the prompt and the result below are
        // spoken directly.
        TextToSpeech tts = engineStarts(TextToSpeech.SUCCESS);
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x10, 2, 1001);
        weigh(scale, 70.2);
        String kg = app.getString(R.string.weightUnitKg);
        // Exactly two utterances are expected, in order: the scale screen's prompt, then
        // default_voice_string followed by "70.2" and the kilogram unit string.
        assertEquals(Arrays.asList(app.getString(R.string.please_up_scale1), app.getString(R.string.default_voice_string) + "70.2" + kg),
                shadowOf(tts).getSpokenTextList());

        // the "me" tab's settings row, then the voice switch (row 4 of the Chinese settings list)
        ((RadioButton) main.findViewById(R.id.me_rb)).setChecked(true);
        idle();
        View center = main.findViewById(R.id.family_rv);
        center.layout(0, 0, 1080, 4000); // tall enough to lay out every row of the "me" tab
        center.findViewById(R.id.ctv_center_to_set).performClick();
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, toSettings).setup().get();
        ListView list = settings.findViewById(R.id.setting_listview);
        list.getChildAt(4).findViewById(R.id.item_setting_wifi).performClick();
        // The click on row 4 has turned the voice state of the logged-in account off.
        assertFalse(DataEngine.getInstance(app).getVoiceState(DataEngine.getInstance(app).getAccount().getId()));

        weigh(scale, 69.8);
        // The list still holds only the two utterances from the first weighing, so with the switch
        // off neither the prompt nor 69.8 was spoken.
        assertEquals(2, shadowOf(tts).getSpokenTextList().size());
    }

    @Test
    public void textWaitsForTheEngineAndANewEngineStartsAfterTheMainScreenCloses() {
        // speak runs before any engine has reported init; the spaces around the text are gone from
        // what is spoken once the engine starts.
        TTSUtils.getInstance().speak(" 你好 ");
        TextToSpeech first = engineStarts(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("你好"), shadowOf(first).getSpokenTextList());

        // Destroying the main screen shuts the first engine down and clears the Speech singleton,
        // so the next speakWeight needs a new engine.
        mainScreen.pause().stop().destroy();
        assertTrue(shadowOf(first).isShutdown());
        assertNull(Speech.getInstance());

        // stone unit: "st:lb" is read as stones and pounds
        PrefsUtil.getInstance(app).setIntWeightUnit(PrefsUtil.ST);
        // 70.0 kg is about 154.32 lb, that is 11 st (154 lb) plus 0.32 lb, which the expected text
        // below reads as 11 stone and 0.3 pounds.
        WeightEntity entity = new WeightEntity();
        entity.setWeight(70.0f);
        entity.setScaleWeight("");
        entity.setScaleProperty((byte) 1);
        TTSUtils.getInstance().speakWeight(entity);
        TextToSpeech second = engineStarts(TextToSpeech.SUCCESS);
        // A second, distinct engine exists, created after the first was shut down.
        assertNotSame(first, second);
        assertEquals(Arrays.asList(app.getString(R.string.default_voice_string) + "11" + app.getString(R.string.stalias)
                + "0.3" + app.getString(R.string.pounds)), shadowOf(second).getSpokenTextList());
    }

    @Test
    public void aFailedEngineDropsTheTextAndReportsIt() {
        // Records callback calls in order, so the assertion checks both how many fired and which
        // ones.
        final List<String> events = new ArrayList<>();
        TextToSpeechCallback callback = new TextToSpeechCallback() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onError() { events.add("error"); }
        };
        // This text is queued before init; when the engine then reports ERROR, it is dropped with
        // onError instead of being spoken.
        Speech.getInstance().say("早上好", callback);
        TextToSpeech tts = engineStarts(TextToSpeech.ERROR);
        // Said after the failed init, this text also ends in onError alone, with no onStart or
        // onCompleted, and the engine's spoken list stays empty.
        Speech.getInstance().say("晚上好", callback);
        assertEquals(Arrays.asList("error", "error"), events);
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
    }
}
