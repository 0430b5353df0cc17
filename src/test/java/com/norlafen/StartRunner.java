package com.norlafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonLoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android does, from the manifest's launcher, under Robolectric, against
 * the stand-in cloud server. It follows each screen the last one opens, prints the screen's class
 * and visible text, and saves a PNG of it to target/start/. It asserts nothing and is not part of
 * the default test run:
 *
 *   mvn -B -ntp test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 *
 * -Dstart.user=MAIL:PASSWORD first logs that account in (the stand-in server creates it with one
 * member and three measurements), as a user who used the app before would be.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRunner {

    @Test
    public void start() throws Exception {
        CloudServer server = new CloudServer(0);
        server.start();
        try {
            PrefsUtil.getInstance(RuntimeEnvironment.getApplication()).setValue("cur_server_base_url", server.getBaseUrl());
            String user = System.getProperty("start.user");
            if (user != null && user.contains(":")) {
                logIn(server, user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1), 3);
            }
            File dir = new File("target/start");
            dir.mkdirs();
            Activity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
            for (int screen = 1; activity != null && screen <= 10; screen++) {
                for (int i = 0; i < 100; i++) { // the screen's server replies and delayed steps
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    Thread.sleep(20);
                }
                show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** What LoginFragment does with a mail login: ApiImpl.login, then JsonBusiness stores the reply. */
    public static void logIn(CloudServer server, String mail, String password) throws Exception {
        logIn(server, mail, password, 0);
    }

    /**
     * What LoginFragment does with a mail login: ApiImpl.login, then JsonBusiness stores the reply;
     * before the login sync, the account's first role gets that many measurements on the server.
     */
    public static void logIn(CloudServer server, String mail, String password, int measurements) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int account = server.addAccount(mail, StandardUtil.md5(password));
        server.addRole(account, mail.substring(0, mail.indexOf('@')), "男", "1990-05-01", 175);
        final Object[] reply = new Object[1];
        ApiImpl api = new ApiImpl(app);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String result, int code) {
                reply[0] = "failed " + code + " " + result;
            }
        });
        api.login(mail, null, null, null, null, null, StandardUtil.md5(password), "data");
        for (int i = 0; reply[0] == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("== login " + mail + ": " + reply[0]);
        Gson gson = new Gson();
        JsonLoginInfo info = gson.fromJson(gson.toJson(reply[0]), JsonLoginInfo.class);
        new JsonBusiness(app).onJsonLogin(info, password);
        // Measurements with impedance, 40 days apart (the newest a minute ago), uploaded as the app uploads
        // them: on the server only, so the first full download brings them.
        DataEngine engine = DataEngine.getInstance(app);
        ArrayList<WeightEntity> records = new ArrayList<>();
        for (int i = 0; i < measurements; i++) {
            WeightEntity w = engine.onAddWeight(75.2f - 1.3f * i, "", (byte) 1, engine.getCurRole());
            w.setR1(520 - 10 * i);
            w.setWeight_time(TimeUtil.parseTimes(System.currentTimeMillis() - 60000 - (measurements - 1 - i) * 40 * 86400000L));
            StandardUtil.getInstance(app).fillFatWithImpedance(w, engine.getCurRole());
            records.add(w);
        }
        reply[0] = records.isEmpty() ? "none" : null;
        if (!records.isEmpty()) {
            api.updateRoleData(records);
        }
        for (int i = 0; reply[0] == null && i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SyncBusiness.getInstance(app).syncRoleData(info.getRole());
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        System.out.println("   " + String.join(" | ", texts));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   " + png.getPath());
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
