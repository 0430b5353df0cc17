/*
 * Robolectric tests of SyncService, which MainActivity starts. Members added on the server come
 * down, records added or deleted while offline are pushed up, and members the server no longer
 * lists are removed locally together with their records. Each test resets singletons, starts a
 * CloudServer on a free port, points the app at it and logs in as Ann before the test body runs.
 * online() switches the base URL between the server and a closed port, so requests can fail and
 * later succeed. Checks poll with await() and then compare the local records with the server's
 * list from GET /mdata_ex.
 */
package com.norlafen.btcontrol.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stub.cloud.CloudServer;

/** The background sync MainActivity starts: members come down, records kept while offline go up. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;

    @Before
    public void logIn() throws Exception {
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        online(true);
        StartRunner.logIn(server, "ann@example.com", "secret1");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Points the app at the stand-in, or at a closed port as if the server were down. */
    private void online(boolean up) throws Exception {
        // A ServerSocket on port 0 takes a free port, and try-with-resources closes it at once.
        // Connections to that port are then refused, as when the server is down.
        String url = server.getBaseUrl();
        if (!up) {
            try (ServerSocket closed = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + closed.getLocalPort();
            }
        }
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", url);
    }

    /**
     * Polls up to 1500 times with 10 ms sleeps, about 15 s, idling the main looper each time so
     * that callbacks run. It returns quietly on timeout, so the assertions after each call are
     * what fail.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call() && i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * onAddWeight builds the entity, the time is set explicitly so the test can look the record up
     * again, and DataChangeUtils.addWeight stores it and tries to upload it.
     */
    private WeightEntity weigh(MainActivity main, RoleInfo role, float kg, String time) {
        WeightEntity entity = DataEngine.getInstance(app).onAddWeight(kg, "kg", (byte) 0, role);
        entity.setWeight_time(time);
        DataChangeUtils.addWeight(main, entity, role, null);
        return entity;
    }

    /** The weight times the server keeps for the role (GET /mdata_ex). */
    private List<String> onServer(int roleId) throws Exception {
        // The request carries the session token from PrefsUtil's head info in the header
        // CloudServer expects. The reply is read as data.mdata[], collecting each entry's
        // weight_time.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/mdata_ex?role_id=" + roleId).openConnection();
        c.setRequestProperty(CloudServer.HEADER_TOKEN, PrefsUtil.getInstance(app).getHeadInfo().getToken());
        List<String> times = new ArrayList<>();
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            for (JsonElement e : JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("mdata")) {
                times.add(e.getAsJsonObject().get("weight_time").getAsString());
            }
        }
        return times;
    }

    @Test
    public void theServiceBringsNewMembersDownAndSendsOfflineChangesUp() throws Exception {
        // Idling 2 s lets InitActivity start MainActivity. MainActivity is built from that exact
        // intent, so it starts the sync service as a real launch would.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(init).getNextStartedActivity()).setup().get();
        Intent sync = shadowOf(main).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

        DataEngine engine = DataEngine.getInstance(app);
        RoleInfo ann = engine.getMainRole();
        RoleDataDBUtil records = RoleDataDBUtil.getInstance(app);
        WeightEntity sent = weigh(main, ann, 70.5f, "2026-03-01 08:00:00");
        // The local record gets a nonzero id only once the server has accepted the upload.
        await(() -> records.findRoleDataByRoleIdAndTime(ann.getId(), sent.getWeight_time()).getId() != 0);
        long sentId = records.findRoleDataByRoleIdAndTime(ann.getId(), sent.getWeight_time()).getId();
        assertNotEquals(0, sentId);

        online(false);
        WeightEntity kept = weigh(main, ann, 69.8f, "2026-03-02 08:00:00");
        DataChangeUtils.deleteWeight(main, sent);
        int bob = server.addRole(ann.getAccount_id(), "bob", "男", "2012-06-01", 150);
        CountDownLatch offline = new CountDownLatch(1);
        // AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this countDown runs only
        // after the tasks queued on it before. The latch therefore waits for those earlier tasks
        // to finish.
        AsyncTask.SERIAL_EXECUTOR.execute(offline::countDown);
        offline.await(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, the new record keeps id 0, the deleted one is only marked with isdelete 1, and
        // the server still has just the first record.
        assertEquals(0, records.findRoleDataByRoleIdAndTime(ann.getId(), kept.getWeight_time()).getId());
        assertEquals(1, records.findRoleDataByRoleIdAndTime(ann.getId(), sent.getWeight_time()).getIsdelete());
        assertEquals(1, onServer(ann.getId()).size());

        online(true);
        // The service runs again with MainActivity's own intent after the server is back. It has
        // to bring Bob down, remove the deleted record locally, and give the kept record a server
        // id.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        await(() -> engine.findRole(bob) != null && records.findRoleDataByRoleIdAndTime(ann.getId(), sent.getWeight_time()) == null
                && records.findRoleDataByRoleIdAndTime(ann.getId(), kept.getWeight_time()).getId() != 0);
        assertNotNull(engine.findRole(bob));
        assertNull(records.findRoleDataByRoleIdAndTime(ann.getId(), sent.getWeight_time()));
        assertNotEquals(0, records.findRoleDataByRoleIdAndTime(ann.getId(), kept.getWeight_time()).getId());
        List<String> times = onServer(ann.getId());
        // On the server, only the record added offline remains.
        assertEquals(1, times.size());
        assertEquals(kept.getWeight_time(), times.get(0));
    }

    @Test
    public void aMemberTheServerNoLongerListsLeavesWithItsRecords() throws Exception {
        DataEngine engine = DataEngine.getInstance(app);
        RoleInfo ann = engine.getMainRole();
        // A member with id 99 exists only in the local store and not on the server, and it is the
        // current role with one record.
        RoleInfo gone = new RoleInfo();
        gone.setId(99);
        gone.setAccount_id(ann.getAccount_id());
        gone.setNickname("gone");
        gone.setSex("女");
        gone.setBirthday("2015-01-01");
        gone.setHeight(120);
        engine.storeRole(gone);
        assertNotNull(engine.findRole(99));
        engine.setRole(gone);
        WeightEntity record = engine.onAddWeight(30f, "kg", (byte) 0, gone);
        engine.storeRoleData(record);

        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        await(() -> engine.findRole(99) == null);
        assertNull(engine.findRole(99));
        assertNull(RoleDataDBUtil.getInstance(app).findRoleDataByRoleIdAndTime(99, record.getWeight_time()));
        // Once the current member is removed, the stored current role falls back to Ann, who
        // remains in the store.
        assertEquals(ann.getId(), PrefsUtil.getInstance(app).getRoleInfo().getId());
        assertNotNull(engine.findRole(ann.getId()));
    }
}
