/*
 * Robolectric tests that drive the home feed tab of MainActivity against a local CloudServer: a
 * first full download, a failed download, a unit change, pull-to-refresh, switching member or
 * visitor, editing the member, and sharing. Each test resets the app singletons, starts a fresh
 * server on a free port, and writes its base URL into the app's preferences before any screen
 * starts. Most tests then log in and open the main screen through startLoggedIn, and call settle()
 * after each action so that queued background and main-thread work finishes before the views are
 * checked. Rows are read from the feed's RecyclerView after feed() lays it out in full.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import static com.norlafen.btcontrol.activity.MainActivityTest.becomeVisitor;
import static com.norlafen.btcontrol.activity.MainActivityTest.clickRowWithText;
import static com.norlafen.btcontrol.activity.MainActivityTest.settle;
import static com.norlafen.btcontrol.activity.MainActivityTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlafen.Singletons;
import com.norlafen.StartRunner;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.MainActivityTest;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.service.SyncService;
import com.norlafen.btcontrol.widget.MyRound;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.dialog.InitDataDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import stub.cloud.CloudServer;

/** The home feed (MainActivity's first tab) from the program's start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
    /**
     * Replaced before each test. stop() shuts it down, so no port or thread carries over into the
     * next test.
     */
    private CloudServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // Clears app-wide singletons such as DataEngine and PrefsUtil so that no login or download
        // state leaks in from an earlier test.
        Singletons.reset();
        // Port 0 lets the server take any free port. getBaseUrl() reports the port actually
        // chosen.
        server = new CloudServer(0);
        server.start();
        // The app reads its server from this preference, so it has to be written before any
        // activity or request starts.
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Returns the first view with this id in a depth-first search of root. For the feed list, that
     * is the first row holding that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the feed's list out tall enough to hold every row. */
    private static RecyclerView feed(MainActivity main) {
        // The height is AT_MOST 30000 rather than the screen height, so the RecyclerView creates
        // and lays out a child for every adapter item. getChildAt(n) then matches adapter position
        // n, which the click tests rely on.
        RecyclerView list = main.findViewById(R.id.index_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /**
     * A first download runs behind an InitDataDialog. After it, the account counts as loaded, the
     * three server records are stored locally, and the feed shows the newest record.
     */
    @Test
    public void theFirstFullDownloadBringsTheRecordsAndTheFeedShowsTheLatest() throws Exception {
        MainActivity main = startLoggedIn(server, 3);
        // The dialog is already showing right after the main screen starts, before settle() lets
        // the download finish.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InitDataDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DataEngine engine = DataEngine.getInstance(app);
        assertTrue(engine.isCurrentAccountDataLoaded());
        assertEquals(3, RoleDataDBUtil.getInstance(app).findAllRoleDataByRoleId(engine.getCurRole().getId()).size());

        RecyclerView list = feed(main);
        assertEquals(View.GONE, main.findViewById(R.id.vis_guide_ll).getVisibility());
        assertEquals("72.6", text(list, R.id.weightValue));
        assertEquals("kg", text(list, R.id.weightUnit));
        // The change from the record before, in kg. The comparison with the unit test below (-1.3
        // kg shows as -2.9 lb) depends on this value.
        assertEquals("-1.3", text(list, R.id.last_count));
        assertEquals("0.0kg", text(list, R.id.goalWeightText));
        assertTrue(Float.parseFloat(text(list, R.id.body_scores)) > 50);
        assertFalse(text(list, R.id.bmi_tips_tv).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.index_crv).getVisibility());
        // The adapter holds one item beyond the entries onRoleDateItem builds for the latest
        // record, hence the minus one.
        int rows = list.getAdapter().getItemCount() - 1;
        assertEquals(engine.onRoleDateItem(RoleDataDBUtil.getInstance(app).findLastRoleDataByRoleId(engine.getCurRole()),
                engine.getCurRole()).size(), rows);

        // Child 3 is also adapter position 3, because feed() lays out every row. Its detail area
        // starts hidden.
        View fat = list.getChildAt(3);
        assertEquals(View.GONE, fat.findViewById(R.id.index_bottom_ll).getVisibility());
        fat.findViewById(R.id.bgLayout).performClick();
        // The click changes the row's height, so the list is laid out again before the opened row
        // is read.
        list = feed(main);
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.index_bottom_ll).getVisibility());
        assertFalse(text(list.getChildAt(3), R.id.index_message_ctv).isEmpty());
        // redrawing the rows, as scrolling does, leaves the opened row open
        list.getAdapter().notifyDataSetChanged();
        // The row is rebound from the adapter, so the open state has to live in the adapter's data
        // rather than in the old view.
        assertEquals(View.VISIBLE, feed(main).getChildAt(3).findViewById(R.id.index_bottom_ll).getVisibility());
    }

    /**
     * The login happens while the server is up. The server then stops before the program starts,
     * so the first full download fails.
     */
    @Test
    public void aFailedFirstDownloadClosesItsDialogAndIsNotMarkedDone() throws Exception {
        StartRunner.logIn(server, "ann@example.com", "secret1", 3);
        settle();
        server.stop();
        MainActivityTest.startProgram();
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof InitDataDialog);
        // The dialog is the latest one and is no longer showing, so the failure path dismisses it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The account must not count as loaded after a failed download.
        assertFalse(DataEngine.getInstance(app).isCurrentAccountDataLoaded());
    }

    /**
     * After a switch to PrefsUtil.INCH and a UNIT_CHANGE broadcast, the weight and the change both
     * show in lb. For example, 72.6 kg is about 160.1 lb, and -1.3 kg is about -2.9 lb.
     */
    @Test
    public void theChangeSinceLastTimeIsInTheUsersUnit() throws Exception {
        MainActivity main = startLoggedIn(server, 3);
        settle();
        // what the unit screen does
        DataEngine.getInstance(app).setWeightUnit(PrefsUtil.INCH);
        // The same local broadcast the unit screen sends. The feed redraws only when it receives
        // this broadcast.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("UNIT_CHANGE"));
        settle();
        RecyclerView list = feed(main);
        assertEquals("160.1", text(list, R.id.weightValue));
        assertEquals("-2.9", text(list, R.id.last_count));
    }

    /**
     * A newer record is uploaded straight through ApiImpl, as another phone would do, so only a
     * pull-to-refresh sync can bring it into this screen.
     */
    @Test
    public void pullToRefreshBringsANewRecordAndStopsOnUpdateDataFinish() throws Exception {
        MainActivity main = startLoggedIn(server, 3);
        settle();
        // another phone of the account uploads a newer measurement
        DataEngine engine = DataEngine.getInstance(app);
        WeightEntity newer = engine.onAddWeight(70.5f, "", (byte) 1, engine.getCurRole());
        new ApiImpl(app).updateRoleData(new ArrayList<>(Collections.singletonList(newer)));
        settle();

        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe);
        // SwipeRefreshLayout.setRefreshing(true) does not call the listener, so the private
        // listener is read by reflection and invoked the way a real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The spinner keeps turning until the sync ends, which is signalled by UPDATE_DATA_FINISH.
        assertTrue(swipe.isRefreshing());
        settle();
        assertFalse(swipe.isRefreshing());
        assertEquals("70.5", text(feed(main), R.id.weightValue));
        // The new change is 70.5 - 72.6 = -2.1 kg.
        assertEquals("-2.1", text(feed(main), R.id.last_count));

        // a second pull within 6 s does not sync again and stops at once
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The second pull leaves the spinner off at once, without any settle().
        assertFalse(swipe.isRefreshing());
    }

    /**
     * The avatar popup lists every member. Choosing one switches the current role, renames the
     * title, and broadcasts ROLE_CHANGE. A member with no records, and a visitor, see the guide
     * instead of the data.
     */
    @Test
    public void theAvatarListSwitchesMemberOrToVisitorAndAMemberWithoutRecordsGetsTheGuide() throws Exception {
        MainActivity main = startLoggedIn(server, 3);
        // This member exists only on the server until SyncService runs.
        server.addRole(1, "bob", "女", "2001-02-03", 160);
        settle();
        // SyncService, started by the main screen, brings the member added on another phone
        Robolectric.buildIntentService(SyncService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
        settle();
        // A one-element array, so the anonymous receiver can set a flag the test reads afterwards.
        // It is registered after the sync, so only the member switch can set it.
        final boolean[] roleChange = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                roleChange[0] = true;
            }
        }, new android.content.IntentFilter("ROLE_CHANGE"));

        main.findViewById(R.id.headImg).performClick();
        clickRowWithText(shadowOf(app).getLatestPopupWindow().getContentView(), "bob");
        settle();
        assertEquals("bob", DataEngine.getInstance(app).getCurRole().getNickname());
        assertEquals("bob", text(main.findViewById(R.id.titleLayout), R.id.dateText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vis_guide_ll).getVisibility());
        assertTrue(roleChange[0]);

        main.findViewById(R.id.headImg).performClick();
        clickRowWithText(shadowOf(app).getLatestPopupWindow().getContentView(), "ann");
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.vis_guide_ll).getVisibility());
        assertEquals("72.6", text(feed(main), R.id.weightValue));

        // Switching to visitor goes through becomeVisitor on the main screen.
        becomeVisitor(main);
        settle();
        assertEquals(main.getString(R.string.visitor), text(main.findViewById(R.id.titleLayout), R.id.dateText));
        assertEquals(View.VISIBLE, main.findViewById(R.id.vis_guide_ll).getVisibility());
        // no weight and no height yet: the ring's marker stays at its start
        Field marker = MyRound.class.getDeclaredField("mMarkerAngle");
        marker.setAccessible(true);
        assertEquals(0f, marker.getFloat(feed(main).findViewById(R.id.myround)), 0f);
    }

    /**
     * With no records (count 0), tapping the name opens NewRoleAddActivity for the current member,
     * passed under the extra key "REQUST_MSG".
     */
    @Test
    public void tappingTheNameEditsTheCurrentMember() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        main.findViewById(R.id.dateText).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(NewRoleAddActivity.class.getName(), edit.getComponent().getClassName());
        RoleInfo role = edit.getParcelableExtra("REQUST_MSG");
        assertEquals("ann", role.getNickname());
        // The ids match, so the editor works on the current member rather than on a copy with a
        // new id.
        assertEquals(DataEngine.getInstance(app).getCurRole().getId(), role.getId());
    }

    @Test
    public void aVisitorsDetailsOpenAsANewMemberNotAsOneToDelete() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        becomeVisitor(main);
        main.findViewById(R.id.dateText).performClick();
        // The editor is built from the exact intent the tap started, so it sees the same extras.
        NewRoleAddActivity edit = Robolectric.buildActivity(NewRoleAddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.next_ctv).getVisibility());
        // For a visitor, the bottom button is shown but does not read as delete.
        assertFalse(edit.getString(R.string.delete).equals(text(edit.getWindow().getDecorView(), R.id.next_ctv)));
    }

    /**
     * Choosing "more" in the share popup opens Android's chooser with an ACTION_SEND of a PNG. Its
     * stream URI must open through the content resolver.
     */
    @Test
    public void shareHandsAPictureOfTheReportToAndroidsShare() throws Exception {
        MainActivity main = startLoggedIn(server, 3);
        settle();
        main.findViewById(R.id.shareIcon).performClick();
        clickRowWithText(shadowOf(app).getLatestPopupWindow().getContentView(), main.getString(R.string.dialog_share_more));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the stream shows that the picture behind the URI exists and is readable.
        assertNotNull(app.getContentResolver().openInputStream(picture));
    }

    /**
     * Once logged out, the share icon opens a dialog instead of the share popup. Its login tip
     * opens LoginOrRegisterActivity with type 1 and closes the dialog.
     */
    @Test
    public void withoutAnAccountShareOffersRegisterOrLogin() throws Exception {
        MainActivity main = startLoggedIn(server, 0);
        settle();
        DataEngine.getInstance(app).loginOut();
        main.findViewById(R.id.shareIcon).performClick();
        View tip = ShadowDialog.getLatestDialog().findViewById(R.id.tip_login);
        tip.performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", -1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
