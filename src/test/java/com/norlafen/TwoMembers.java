package com.norlafen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.db.DBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonAccountProfileInfo;
import com.norlafen.mode.json.JsonLoginInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stub.cloud.CloudServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A returning user with two members, Ann (main) and Bob, whose records the stand-in cloud server
 * holds: the account logs in as StartRunner.logIn does, the records are uploaded and synced with
 * the app's own calls, and start() opens the program from InitActivity.
 */
public final class TwoMembers {
    public final CloudServer server;
    public final List<RoleInfo> roles;

    private TwoMembers(CloudServer server, List<RoleInfo> roles) {
        this.server = server;
        this.roles = roles;
    }

    /** A record of role index member (0 Ann, 1 Bob): weight in kg, fat in %, the rest derived. */
    public static WeightEntity record(int member, String time, float weight, float fat) {
        WeightEntity e = new WeightEntity();
        e.setRole_id(member);
        e.setWeight_time(time);
        e.setWeight(weight);
        e.setAxunge(fat);
        e.setBmi(weight / 3f);
        e.setMuscle(40f);
        e.setWater(55f);
        e.setViscera(5f);
        e.setBone(2.5f);
        e.setMetabolism(1500f);
        return e;
    }

    /** "yyyy-MM-dd HH:mm:ss" of day and hour in the month monthsBack before the current one. */
    public static String time(int monthsBack, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    /** Stand-in server with the account and its members, logged in, records uploaded and synced. */
    public static TwoMembers logIn(List<WeightEntity> records) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        CloudServer server = new CloudServer(0);
        server.start();
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
        int account = server.addAccount("ann@example.com", StandardUtil.md5("secret1"));
        int[] ids = {server.addRole(account, "ann", "女", "1990-05-01", 165),
                server.addRole(account, "bob", "男", "1985-03-02", 180)};
        Gson gson = new Gson();
        JsonLoginInfo info = gson.fromJson(gson.toJson(call(new ApiCall() {
            public void run(ApiImpl api) {
                api.login("ann@example.com", null, null, null, null, null, StandardUtil.md5("secret1"), "data");
            }
        })), JsonLoginInfo.class);
        new JsonBusiness(app).onJsonLogin(info, "secret1");
        final ArrayList<WeightEntity> upload = new ArrayList<>();
        for (WeightEntity e : records) {
            e.setRole_id(ids[e.getRole_id()]);
            e.setAccount_id(account);
            upload.add(e);
        }
        call(new ApiCall() {
            public void run(ApiImpl api) {
                api.updateRoleData(upload);
            }
        });
        SyncBusiness.getInstance(app).syncRoleData(info.getRole());
        final List<RoleInfo> roles = info.getRole();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the sync writes on a worker thread; DBUtil's writes hold its lock
                synchronized (DBUtil.getInstance(app)) {
                    int stored = 0;
                    for (RoleInfo role : roles) {
                        stored += RoleDataDBUtil.getInstance(app).findRoleData(role).size();
                    }
                    return stored == upload.size();
                }
            }
        });
        return new TwoMembers(server, roles);
    }

    /**
     * InitActivity, then the screen it starts: MainActivity, whose home tab first loads the whole
     * history of each member (InitLoadData); this waits until that load is done.
     */
    public static Activity start() throws Exception {
        Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        Activity main = next(init);
        final DataEngine engine = DataEngine.getInstance(main);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !engine.getLoadFinishedAccounts().isEmpty();
            }
        });
        return main;
    }

    /** The screen that from started, built from its Intent. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (replies come on OkHttp / worker threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }

    /** weight_time of each record of the role that the stand-in server still holds. */
    public static List<String> serverTimes(final int roleId) throws Exception {
        Gson gson = new Gson();
        JsonAccountProfileInfo reply = gson.fromJson(gson.toJson(call(new ApiCall() {
            public void run(ApiImpl api) {
                api.getRoleData(roleId, 0, 0, System.currentTimeMillis());
            }
        })), JsonAccountProfileInfo.class);
        List<String> times = new ArrayList<>();
        for (WeightEntity e : reply.getMdata()) {
            times.add(e.getWeight_time());
        }
        return times;
    }

    interface ApiCall {
        void run(ApiImpl api);
    }

    private static Object call(ApiCall request) throws Exception {
        final Object[] reply = new Object[1];
        ApiImpl api = new ApiImpl(RuntimeEnvironment.getApplication());
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String result, int code) {
                reply[0] = new AssertionError("failed " + code + " " + result);
            }
        });
        request.run(api);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        if (reply[0] instanceof AssertionError) {
            throw (AssertionError) reply[0];
        }
        return reply[0];
    }
}
