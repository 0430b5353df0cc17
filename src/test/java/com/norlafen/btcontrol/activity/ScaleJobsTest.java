/*
 * Drives the scale flows from the program's start: binding a scale, weighing, matching a reading
 * to a member, stored history readings with the claim list, and the device list with unbinding.
 * Before each test the singletons are reset, a CloudServer is started and set as the base URL, the
 * account logs in through StartRunner, product 1001 is registered on the server, and Bluetooth is
 * switched on with location permissions granted. Tests either bind through the screens
 * (bindFromStart) or seed a bound scale directly (seedBoundScale), then start InitActivity, follow
 * it to MainActivity and press the weigh button. A StandInScale then plays the scale. Checks go to
 * the local tables, DataEngine and the server. Because replies and database writes come on other
 * threads, checks poll with waitFor.
 */
package com.norlafen.btcontrol.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.report.WeightMatchingActivity;
import com.norlafen.btcontrol.activity.setting.BoundDeviceActivity;
import com.norlafen.btcontrol.activity.setting.DeviceActivity;
import com.norlafen.btcontrol.activity.setting.DeviceListActivity;
import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.db.ScaleInfoDB;
import com.norlafen.code.db.WeightTmpDB;
import com.norlafen.code.engine.CsBtEngine;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.cloud.CloudServer;
import stub.scale.StandInScale;

/**
 * The scale jobs from the program's start, logged in against the stand-in cloud server, with the
 * stand-in scale: bind a scale, weigh, match a reading to a member, history readings and the claim,
 * the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleJobsTest {
    /**
     * Written with colons; the server reports bound devices with the colons stripped, as the
     * binding test checks.
     */
    private static final String MAC = "C8:0F:10:00:00:01";
    private static final int PRODUCT = 1001;
    /**
     * Product data that both the server and seedBoundScale hand out: a company id, the English
     * name, address and phone that the device detail screen shows, and a list of units.
     */
    private static final String PRODUCT_JSON = "{\"company_id\":3,\"logo_path\":\"\",\"en\":{\"name\":\"Acme Scales\","
            + "\"address\":\"1 Mill Road\",\"phone\":\"555 0100\"},\"units\":{\"units\":[\"1400\",\"1401\"]}}";

    private final Application app = RuntimeEnvironment.getApplication();
    private CloudServer server;
    /**
     * Kept as a controller, not an activity, so that backToMain can pause and resume the main
     * screen.
     */
    private ActivityController<MainActivity> main;
    private int account;
    private RoleInfo ann;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
        // Login comes before the product is added and before the account id and current role are
        // read back, since both come from the login.
        StartRunner.logIn(server, "ann@example.com", "secret1");
        server.addProduct(PRODUCT, PRODUCT_JSON);
        account = PrefsUtil.getInstance(app).getAccountInfo().getId();
        ann = DataEngine.getInstance(app).getCurRole();
        // The adapter is switched on and location is granted so that the scale screens find
        // Bluetooth ready and permitted.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- driving the program ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Network replies and the engine's writes come on other threads: idle until cond holds. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // Up to 500 rounds of a looper idle plus a 10 ms sleep, about 5 s; the extra idle
        // afterwards runs work posted during the last sleep before the final check.
        for (int i = 0; i < 500 && !cond.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue("condition not reached", cond.call());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> nextController(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with a readable message instead of a NullPointerException when the screen started
        // nothing.
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
        // The class is loaded by the name in the started Intent and built with that same Intent,
        // so whichever screen the app chose is the one driven next.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        // Idling after setup runs the work the new screen posted in onCreate and onResume.
        idle();
        return controller;
    }

    private static <T extends Activity> T next(Activity from) throws Exception {
        return ScaleJobsTest.<T>nextController(from).get();
    }

    private MainActivity start() throws Exception {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        idle();
        main = nextController(init);
        return main.get();
    }

    /** The weigh button: UpScaleSelectActivity answers, MainActivity opens the next screen. */
    private <T extends Activity> T weighButton() throws Exception {
        MainActivity m = main.get();
        m.findViewById(R.id.upLayout).performClick();
        UpScaleSelectActivity select = next(m);
        // UpScaleSelectActivity finishes as soon as it starts, having already set its result.
        assertTrue(select.isFinishing());
        // The select screen's result is fed back to MainActivity against the request it made, and
        // the screen MainActivity opens in reply is returned: the first-time screen with no scale,
        // or the measuring screen with one.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(select).getResultIntent());
        return next(m);
    }

    /** Back on the main screen after a weighing. */
    private MainActivity backToMain() {
        // Pausing and resuming makes the main screen come back to the front; 600 ms of looper time
        // lets the delayed refresh that follows run.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return main.get();
    }

    /** The bind screens from the weigh button with no scale yet, up to the confirm. */
    private BoundDeviceActivity bindFromStart(StandInScale scale) throws Exception {
        UpScaleFirstActivity first = weighButton();
        // addFacility on the first-time screen leads to BoundDeviceActivity, where the scale is
        // searched for.
        first.findViewById(R.id.addFacility).performClick();
        BoundDeviceActivity bound = next(first);
        // An unlocked 0 kg frame followed by an unlocked 62.5 kg frame, so the bind screen has
        // found the scale and shows its weight before the user confirms.
        scale.advertise(0, 0, false);
        scale.advertise(62.5, 0, false);
        idle();
        // Confirming starts the server check; callers wait on its outcome because the reply comes
        // on another thread.
        bound.findViewById(R.id.bound_device_sure).performClick();
        return bound;
    }

    /** A scale bound as BoundDeviceActivity leaves it: stored, in the settings, its product known. */
    private void seedBoundScale(StandInScale scale, int version, int type, CsBtUtil_v11.Protocal_Type protocol) {
        ScaleInfo info = new ScaleInfo();
        info.setMac(scale.getMac());
        info.setVersion(version);
        info.setType_id(type);
        info.setProduct_id(PRODUCT);
        info.setProcotalType(protocol.toString());
        info.setName(app.getString(R.string.device_name_tips));
        ScaleInfoDB.getInstance(app).create(info);
        PrefsUtil.getInstance(app).setScale(info);
        DataEngine engine = DataEngine.getInstance(app);
        engine.setBluetoothState(1);
        Map<String, JsonProductInfo> products = new HashMap<>();
        // The map is keyed by the product id as a string, so the int id goes through string
        // concatenation.
        products.put("" + PRODUCT, new Gson().fromJson(PRODUCT_JSON, JsonProductInfo.class));
        engine.setProductMap(products);
    }

    /** A second member, known to the server and to the app, with a last weight. */
    private RoleInfo addMember(String name, float lastWeight) {
        RoleInfo role = new RoleInfo();
        // The id comes from the server, so readings uploaded for this member match a role the
        // server knows.
        role.setId(server.addRole(account, name, StandardUtil.MALE, "1980-03-04", 182));
        role.setAccount_id(account);
        role.setNickname(name);
        role.setSex(StandardUtil.MALE);
        role.setBirthday("1980-03-04");
        role.setHeight(182);
        RoleDBUtil.getInstance(app).createRole(role);
        // The stored last weight is what the weight-based matching tests compare new readings
        // against.
        storeWeight(role, lastWeight);
        return role;
    }

    private void storeWeight(RoleInfo role, float kg) {
        WeightEntity last = new WeightEntity();
        last.setAccount_id(account);
        last.setRole_id(role.getId());
        last.setWeight(kg);
        // A fixed past time, so any reading taken during a test is newer.
        last.setWeight_time("2020-01-01 08:00:00");
        RoleDataDBUtil.getInstance(app).createRoleData(last);
    }

    private WeightEntity lastReading(RoleInfo role) {
        return RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(role.getId());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Recursive search for visible text; a view that is not VISIBLE hides its whole subtree, and a
     * substring is enough, so "70.3" also matches a label such as "70.3 kg".
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static GridView latestRoleGrid() {
        // The member grid lives in the latest dialog, and its id comes from the view module's own
        // R class.
        return ShadowDialog.getLatestDialog().findViewById(com.norlafen.view.R.id.match_role_gridview);
    }

    /**
     * Role ids in adapter order; the trailing "add" cell has id 0.
     */
    private static List<Integer> roleIds(GridView grid) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ids.add(((RoleInfo) grid.getAdapter().getItem(i)).getId());
        }
        return ids;
    }

    // ---- the jobs ----

    @Test
    public void aScaleFoundBySearchIsCheckedByTheServerBoundAndStored() throws Exception {
        start();
        // Version 0x11 and type 1 are what the scale reports; the stored ScaleInfo is checked
        // against them below.
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11, 1, PRODUCT);
        BoundDeviceActivity bound = bindFromStart(scale);
        assertEquals("62.5", text(bound, R.id.bound_value));
        assertEquals("kg", text(bound, R.id.bound_unit));

        // Binding also fetches the product from the server, so the test waits until the product
        // map holds it.
        waitFor(() -> DataEngine.getInstance(app).getProductMap().containsKey("" + PRODUCT));
        assertTrue(bound.isFinishing());
        List<ScaleInfo> scales = ScaleInfoDB.getInstance(app).findALL();
        assertEquals(1, scales.size());
        assertEquals(MAC, scales.get(0).getMac());
        assertEquals(0x11, scales.get(0).getVersion());
        // A scale that reports type 1 is stored as a fat scale.
        assertTrue(scales.get(0).isFatScale());
        assertEquals(PRODUCT, scales.get(0).getProduct_id());
        assertEquals("NORLAFEN", scales.get(0).getProcotalType());
        assertEquals(MAC, PrefsUtil.getInstance(app).getScale().getMac());
        assertTrue(DataEngine.getInstance(app).isBluetoothBounded());
        waitFor(() -> server.boundDevices(account).size() == 1);
        // The server holds the MAC without colons.
        assertEquals(Collections.singletonList("C80F10000001"), server.boundDevices(account));
        assertEquals("Acme Scales", DataEngine.getInstance(app).getProductMap().get("" + PRODUCT).getEn().getName());

        // The next weigh goes to the bound scale.
        BluetoothUpScaleActivity up = weighButton();
        // With a scale bound, the weigh button now skips the first-time screen and passes the
        // stored scale to measuring.
        assertEquals(MAC, ((ScaleInfo) up.getIntent().getSerializableExtra("scaleInfo")).getMac());
    }

    @Test
    public void aScaleTheServerRefusesIsNotBound() throws Exception {
        // The server is told to refuse this MAC before anything starts, so the confirm on the bind
        // screen gets an error reply.
        server.blockDevice(MAC);
        start();
        BoundDeviceActivity bound = bindFromStart(new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11, 1, PRODUCT));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        // The refused bind keeps the screen open and leaves nothing stored locally or on the
        // server.
        assertFalse(bound.isFinishing());
        assertTrue(ScaleInfoDB.getInstance(app).findALL().isEmpty());
        assertFalse(DataEngine.getInstance(app).isBluetoothBounded());
        assertTrue(server.boundDevices(account).isEmpty());
    }

    @Test
    public void aLockedReadingIsStoredForTheMemberWithBodyIndicesUploadedAndShownOnTheHomeFeed() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11, 1, PRODUCT);
        // acceptConnections lets the app connect and write to the scale; tests without it only see
        // advertised frames.
        scale.acceptConnections();
        start();
        bindFromStart(scale);
        // The first weigh needs the stored scale, which is written once the server's reply
        // arrives.
        waitFor(() -> ScaleInfoDB.getInstance(app).findALL().size() == 1);

        BluetoothUpScaleActivity up = weighButton();
        // The members go to the scale (id, height), and the reading comes for the current member.
        waitFor(() -> scale.writesOf(ScaleFrame.CMD_ROLE_V11).size() == 2);
        byte[] member = scale.writesOf(ScaleFrame.CMD_ROLE_V11).get(0);
        assertEquals(ann.getId(), ScaleFrame.u32(member, 3));
        assertEquals(175, member[9] & 0xff);
        // An unlocked frame with impedance 0 leaves the value field hidden; only the locked 70.3
        // kg frame with impedance 480 ends the measuring screen.
        scale.measure(70.0, 0, false);
        idle();
        assertEquals(View.GONE, up.findViewById(R.id.state2Value).getVisibility());
        scale.measure(70.3, 480, true);
        idle();
        assertTrue(up.isFinishing());

        WeightEntity stored = lastReading(ann);
        assertEquals(70.3f, stored.getWeight(), 0.001f);
        // The expected body indices come from the same StandardUtil call, fed weight 70.3 and r1
        // 480 for the current member, so the stored reading must match what the app works out.
        WeightEntity expected = new WeightEntity();
        expected.setWeight(70.3f);
        expected.setR1(480f);
        StandardUtil.getInstance(app).fillFatWithImpedance(expected, ann);
        assertTrue(expected.getAxunge() > 0);
        assertEquals(expected.getAxunge(), stored.getAxunge(), 0.001f);
        assertEquals(expected.getMuscle(), stored.getMuscle(), 0.001f);
        // Uploaded: the server's id is written back.
        waitFor(() -> lastReading(ann).getId() > 0);
        // The first locked reading also asks a v11 scale for its stored readings.
        waitFor(() -> scale.writesOf(ScaleFrame.CMD_HISTORY_V11).size() == 1);

        MainActivity m = backToMain();
        assertTrue(shows(m.findViewById(R.id.index_lv), "70.3"));
    }

    @Test
    public void aCloudScaleGetsTheClockAndTheAccountsUnitAndShowsTheReadingInIt() throws Exception {
        // Unit 1401 is set before start, so the cloud scale is sent this unit; its first unit
        // write is the bytes 01 01.
        PrefsUtil.getInstance(app).setIntWeightUnit(1401);
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFENCloud, 2, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 2, 1, CsBtUtil_v11.Protocal_Type.NORLAFENCloud);
        start();
        BluetoothUpScaleActivity up = weighButton();
        // A cloud scale is asked for its stored readings through CMD_HISTORY_SERVICE; the clock
        // write and two unit writes come before the test's checks.
        waitFor(() -> scale.writesOf(ScaleFrame.CMD_HISTORY_SERVICE).size() == 1);
        assertEquals(1, scale.writesOf(ScaleFrame.CMD_TIME).size());
        assertEquals(2, scale.writesOf(StandInScale.CMD_UNIT).size());
        assertArrayEquals(new byte[]{0x01, 0x01}, scale.writesOf(StandInScale.CMD_UNIT).get(0));

        scale.measure(70.3, 480, false);
        idle();
        // The reading is shown in lb: 70.3 kg × 2.20462 ≈ 154.98, rounded to "155.0".
        assertEquals("155.0", text(up, R.id.state2Value));
        assertEquals("lb", text(up, R.id.state2Unit));
    }

    @Test
    public void aScaleThatOnlyAdvertisesIsWeighedFromItsOwnLockedFrames() throws Exception {
        // This scale never accepts connections, so only its advertised frames carry readings.
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x10, 2, PRODUCT);
        seedBoundScale(scale, 0x10, 2, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        start();
        BluetoothUpScaleActivity up = weighButton();
        // A locked frame from another MAC must be ignored: the measuring screen stays open
        // afterwards.
        new StandInScale("C8:0F:10:00:00:99", CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x10, 2, PRODUCT).advertise(90, 500, true);
        scale.advertise(64.0, 0, false);
        idle();
        assertFalse(up.isFinishing());
        assertEquals("64.0", text(up, R.id.state2Value));
        // The locked advertised frame with impedance 510 ends weighing and saves a reading with a
        // body fat value.
        scale.advertise(64.2, 510, true);
        idle();
        assertTrue(up.isFinishing());
        assertEquals(64.2f, lastReading(ann).getWeight(), 0.001f);
        assertTrue(lastReading(ann).getAxunge() > 0);
    }

    @Test
    public void aV15ReadingGoesToTheMemberOfThatWeight() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x15, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x15, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        // The current member's last weight is set to 62 kg and the added member's to 80 kg.
        storeWeight(ann, 62f);
        RoleInfo bob = addMember("bob", 80f);
        start();
        BluetoothUpScaleActivity up = weighButton();
        // The scale itself matched nobody.
        scale.measure(79.4, 500, true, 0);
        idle();
        assertTrue(up.isFinishing());
        assertEquals(79.4f, lastReading(bob).getWeight(), 0.001f);
        assertEquals(bob.getId(), DataEngine.getInstance(app).getCurRole().getId());
        assertEquals(62f, lastReading(ann).getWeight(), 0.001f);
    }

    @Test
    public void withNoMemberNearTheWeightTheUserPicksFromAllMembers() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x15, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x15, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        storeWeight(ann, 62f);
        RoleInfo bob = addMember("bob", 80f);
        start();
        BluetoothUpScaleActivity up = weighButton();
        // 71.0 is 9 kg from both 62 and 80, so no member is picked automatically and the grid
        // offers every member.
        scale.measure(71.0, 500, true, 0);
        idle();
        GridView grid = latestRoleGrid();
        // Every member, then the "add" cell.
        assertEquals(Arrays.asList(ann.getId(), bob.getId(), 0), roleIds(grid));
        // Position 1 of the grid is the second member.
        grid.performItemClick(null, 1, 1);
        idle();
        assertTrue(up.isFinishing());
        assertEquals(71.0f, lastReading(bob).getWeight(), 0.001f);
    }

    @Test
    public void aMemberPickedFromTheScalesCandidatesIsToldToTheScaleAndGetsTheReading() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x15, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x15, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        RoleInfo bob = addMember("bob", 80f);
        addMember("carl", 90f);
        start();
        BluetoothUpScaleActivity up = weighButton();
        // The scale proposes two candidates; the third member is left out, and the grid shows just
        // these two with no "add" cell.
        scale.askWhichMember(75.0, ann.getId(), bob.getId());
        idle();
        GridView grid = latestRoleGrid();
        assertEquals(Arrays.asList(ann.getId(), bob.getId()), roleIds(grid));
        grid.performItemClick(null, 1, 1);
        // The choice is written back to the scale, which records it as the selected role.
        waitFor(() -> scale.getSelectedRoleId() == bob.getId());
        scale.measure(75.0, 505, true);
        idle();
        assertTrue(up.isFinishing());
        assertEquals(75.0f, lastReading(bob).getWeight(), 0.001f);
    }

    @Test
    public void whenNobodyPicksTheScaleIsToldTheCandidateOfThatWeight() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x15, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x15, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        storeWeight(ann, 62f);
        RoleInfo bob = addMember("bob", 80f);
        start();
        weighButton();
        scale.askWhichMember(78.5, ann.getId(), bob.getId());
        idle();
        // With no pick made, ten seconds of looper time pass; 78.5 is 1.5 kg from 80 and 16.5 kg
        // from 62, so the app tells the scale the second member.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> scale.getSelectedRoleId() == bob.getId());
        // A live weight ends the app's resending.
        scale.measure(78.5, 0, false);
        idle();
    }

    @Test
    public void aSecondQuestionFromTheBluetoothThreadSavesAWholeReadingForTheMemberPicked() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x15, 1, PRODUCT);
        seedBoundScale(scale, 0x15, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        RoleInfo bob = addMember("bob", 80f);
        start();
        weighButton();
        // GATT callbacks come on a binder thread on a device: the second question saves the
        // reading, which on a V15 scale asks the user for the member.
        final Throwable[] failure = new Throwable[1];
        // matchUserMsg is called twice from new threads, as GATT callbacks would be; any uncaught
        // exception is kept in failure, and join plus idle finish each call before the next.
        for (int i = 0; i < 2; i++) {
            Thread binder = new Thread(() -> CsBtEngine.getInstance(app).matchUserMsg(
                    ScaleFrame.decodeConfirm(StandInScale.confirm(71.0, StandInScale.property(0), 710, ann.getId(), bob.getId()))));
            binder.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
            binder.start();
            binder.join();
            idle();
        }
        assertNull(failure[0]);
        GridView grid = latestRoleGrid();
        // This grid, unlike the scale-candidate grid, ends with the "add" cell.
        assertEquals(Arrays.asList(ann.getId(), bob.getId(), 0), roleIds(grid));
        grid.performItemClick(null, 1, 1);
        // A whole record: its time and account, so the upload is taken.
        waitFor(() -> lastReading(bob).getId() > 0);
        assertEquals(71.0f, lastReading(bob).getWeight(), 0.001f);
        assertEquals(account, lastReading(bob).getAccount_id());
    }

    @Test
    public void aVisitorsReadingIsKeptAsTheVisitorsAndTheScaleGetsTheVisitorsProfile() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x10, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x10, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        MainActivity m = start();
        // The member list of the home feed: the visitor.
        m.findViewById(R.id.headImg).performClick();
        ViewGroup rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.role_list_items);
        // Clicks the popup row that shows the visitor label, which makes the visitor current.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), app.getString(R.string.visitor))) {
                rows.getChildAt(i).performClick();
            }
        }
        m.findViewById(R.id.upLayout).performClick();
        // The visitor's profile dialog: skip keeps its defaults (female, 1991-01-01, 165 cm).
        ShadowDialog.getLatestDialog().findViewById(R.id.skip_tv).performClick();
        UpScaleSelectActivity select = next(m);
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(select).getResultIntent());
        BluetoothUpScaleActivity up = next(m);

        // Four profile writes reach this version 0x10 scale; the first is the visitor's: id -1 as
        // a u32 at offset 1, height 165 at offset 6, year 1991 as a u16 at offset 7, then two
        // bytes of 1.
        waitFor(() -> scale.writesOf(ScaleFrame.CMD_ROLE_V10).size() == 4);
        byte[] profile = scale.writesOf(ScaleFrame.CMD_ROLE_V10).get(0);
        assertEquals(-1, (int) ScaleFrame.u32(profile, 1));
        assertEquals(165, profile[6] & 0xff);
        assertEquals(1991, ScaleFrame.u16(profile, 7));
        assertEquals(1, profile[9]);
        assertEquals(1, profile[10]);

        scale.measure(58.6, 480, true);
        idle();
        assertTrue(up.isFinishing());
        // The visitor's reading is kept in DataEngine, not in the member tables, along with its
        // impedance.
        assertEquals(58.6f, DataEngine.getInstance(app).getVisitorWeight().getWeight(), 0.001f);
        // the body indices of the visitor's report are worked out from the impedance kept with it
        assertEquals(480f, DataEngine.getInstance(app).getVisitorWeight().getR1(), 0.001f);
        // The logged-in member gets no record from the visitor's weighing.
        assertNull(lastReading(ann));
        assertTrue(shows(backToMain().findViewById(R.id.index_lv), "58.6"));
    }

    @Test
    public void historyReadingsGoToTheKnownMembersRecordsOrToTheClaimList() throws Exception {
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11, 1, PRODUCT);
        scale.acceptConnections();
        seedBoundScale(scale, 0x11, 1, CsBtUtil_v11.Protocal_Type.NORLAFEN);
        // Two readings stored on the scale: one tagged with the current member's id, one with id 0
        // for no member.
        scale.storeHistory(68.0, 470, ann.getId(), new Date(1704096000000L));
        scale.storeHistory(75.5, 500, 0, new Date(1704182400000L));
        start();
        BluetoothUpScaleActivity up = weighButton();
        waitFor(() -> scale.writesOf(ScaleFrame.CMD_ROLE_V11).size() == 2);
        scale.measure(70.0, 480, true);
        // Once the live reading is locked, the untagged history reading lands in WeightTmpDB for
        // the account.
        waitFor(() -> WeightTmpDB.getInstance(app).getCount(account) == 1);
        assertTrue(up.isFinishing());
        // The member's records now hold the live 70.0 kg reading and the tagged 68.0 kg history
        // reading.
        assertEquals(Arrays.asList(70.0f, 68.0f), weights(ann));

        // The home feed offers the unclaimed reading; claiming gives it to the member.
        MainActivity m = backToMain();
        View claim = m.findViewById(R.id.claimLayout);
        // The claim row appears on the home feed only while unclaimed readings exist.
        assertEquals(View.VISIBLE, claim.getVisibility());
        claim.performClick();
        WeightMatchingActivity matching = next(m);
        ListView list = matching.findViewById(R.id.matching_list);
        assertEquals(1, list.getAdapter().getCount());
        // Picks the only unclaimed reading, then the first member in the role grid.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ((GridView) matching.findViewById(R.id.matching_role_grid)).performItemClick(null, 0, 0);
        idle();
        // Claiming removes the reading from the temporary table and adds 75.5 kg to the member's
        // records.
        assertEquals(0, WeightTmpDB.getInstance(app).getCount(account));
        assertTrue(weights(ann).contains(75.5f));
    }

    private List<Float> weights(RoleInfo role) {
        List<Float> weights = new ArrayList<>();
        for (WeightEntity e : RoleDataDBUtil.getInstance(app).findAllRoleDataByRoleId(role.getId())) {
            weights.add(e.getWeight());
        }
        return weights;
    }

    @Test
    public void theDeviceListShowsTheScaleItsDetailTheProductAndUnbindingDropsItHereAndOnTheServer() throws Exception {
        // Binding only needs advertised frames, so this scale does not accept connections.
        StandInScale scale = new StandInScale(MAC, CsBtUtil_v11.Protocal_Type.NORLAFEN, 0x11, 1, PRODUCT);
        MainActivity m = start();
        bindFromStart(scale);
        // Unbinding is checked against the server, so the test first waits until the server has
        // the device.
        waitFor(() -> server.boundDevices(account).size() == 1);

        // Me tab, the devices row.
        m.findViewById(R.id.me_rb).performClick();
        idle();
        // On the Me tab this row opens DeviceListActivity.
        m.findViewById(R.id.ctv_center_to_guide).performClick();
        DeviceListActivity list = next(m);
        RecyclerView rv = list.findViewById(R.id.recycler_view_scale);
        assertTrue(shows(rv, MAC));
        rv.getChildAt(0).performClick();
        DeviceActivity detail = next(list);
        // The company fields are filled from the product data after the screen opens, so the test
        // polls until the name is set.
        waitFor(() -> text(detail, R.id.companyName).length() > 0);
        assertEquals("Acme Scales", text(detail, R.id.companyName));
        assertEquals("1 Mill Road", text(detail, R.id.companyAddr));
        assertEquals("555 0100", text(detail, R.id.companyPhone));
        assertEquals(app.getString(R.string.device_name_tips), text(detail, R.id.deviceName));

        detail.findViewById(R.id.unBound).performClick();
        // exitText confirms the unbind dialog; the detail screen closes, the local row and bound
        // flag are cleared, and the server drops the device later.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitText).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(ScaleInfoDB.getInstance(app).findALL().isEmpty());
        assertFalse(DataEngine.getInstance(app).isBluetoothBounded());
        waitFor(() -> server.boundDevices(account).isEmpty());
    }
}
