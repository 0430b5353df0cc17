package com.norlafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.fragment.account.LoginFragment;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.util.PrefsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stub.cloud.CloudServer;

/**
 * The program against the stand-in cloud server, for tests that run a job from the start screen:
 * fresh singletons, a server on a free port that the app's setting points at, and the steps from
 * one screen to the one it starts. Server replies arrive on other threads, so waits idle the main
 * looper until the answer is there.
 */
public final class AppRun {

    public final CloudServer server;

    public AppRun() throws Exception {
        Singletons.reset();
        Field lastTap = LoginFragment.class.getDeclaredField("lastClickTime");   // static too: 0 in a new process
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0);
        server = new CloudServer(0);
        server.start();
        PrefsUtil.getInstance(RuntimeEnvironment.getApplication())
                .setValue(HttpsEngine.KEY_SERVER_BASE_URL, server.getBaseUrl());
    }

    public void stop() {
        server.stop();
    }

    /** Logs mail in as a returning user (see StartRunner): the stand-in has the account with one member. */
    public void logIn(String mail, String password) throws Exception {
        StartRunner.logIn(server, mail, password);
    }

    /** The first screen after the start screen. */
    public static Activity start() throws Exception {
        return next(Robolectric.buildActivity(InitActivity.class).setup().get());
    }

    /** Idles the main looper until done returns a value that is not null or false (at most 10 s). */
    public static <T> T await(Callable<T> done) throws Exception {
        T value = null;
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            value = done.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        return value;
    }

    /** Waits for the screen that from starts and builds it from the started Intent. */
    public static Activity next(final Activity from) throws Exception {
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** next(from), checked to be a cls screen. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        Activity activity = next(from);
        assertEquals(cls, activity.getClass());
        return cls.cast(activity);
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(String text) throws Exception {
        assertEquals(text, await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? text : null));
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
