/*
 * Tests where the start screen sends the user. Each test clears the shared singletons, may seed
 * DataEngine with an account and a main role, builds InitActivity through Robolectric and reads
 * the Intent that the activity starts next. With no main role that has an id, the next screen is
 * LoginOrRegisterActivity. When a scale is bound and the boot image of its product's company is in
 * CacheUtil's memory cache, InitActivity shows that image first and opens MainActivity only after
 * the main looper has run for 2000 ms.
 */
package com.norlafen.btcontrol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norlafen.Singletons;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.CacheUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.json.JsonProductInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The program's start: InitActivity routes to login or to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    @Before
    public void freshState() throws Exception {
        // The tests write into DataEngine, PrefsUtil and CacheUtil singletons, so shared state is
        // reset before each test and no test sees a login or scale left by another.
        Singletons.reset();
    }

    /**
     * Seeds the state that the start screen reads as a logged-in user: account 5, plus role 11 of
     * that account set as both the main role and the current role.
     */
    private static void logInWithMainRole(DataEngine engine) {
        AccountInfo account = new AccountInfo();
        account.setId(5);
        account.setEmail("ann@example.com");
        engine.setAccount(account);
        RoleInfo role = new RoleInfo();
        role.setId(11);
        role.setAccount_id(5);
        role.setNickname("Ann");
        role.setSex("女");
        role.setBirthday("1990-05-01");
        role.setHeight(165);
        engine.setMainRole(role);
        engine.setRole(role);
    }

    @Test
    public void aNewUserIsSentToLoginAndTheStartScreenCloses() {
        // Nothing is seeded, so the start screen has neither an account nor a role to go on.
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(LoginOrRegisterActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes the check fail if the type extra is missing, not just if it holds
        // another value.
        assertEquals(1, next.getIntExtra("type", -1));
        assertTrue(init.isFinishing());
    }

    @Test
    public void aLoggedInAccountWithoutMainRoleStillGoesToLogin() {
        DataEngine engine = DataEngine.getInstance(RuntimeEnvironment.getApplication());
        logInWithMainRole(engine);
        // Swaps in an empty RoleInfo while the account stays set, so the routing must depend on
        // the main role and not on the account alone.
        engine.setMainRole(new RoleInfo());
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(LoginOrRegisterActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBoundScalesBootImageShowsBeforeTheMainScreen() {
        Bitmap boot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        InitActivity init = startWithBootImage(boot).get();
        ImageView image = init.findViewById(R.id.boot_img);
        // assertSame checks that the view holds the very Bitmap put in the cache, not merely an
        // equal one.
        assertSame(boot, ((BitmapDrawable) image.getDrawable()).getBitmap());
        // While the boot image is on screen, no next activity has been started yet.
        assertNull(shadowOf(init).getNextStartedActivity());

        // Advancing the looper clock by 2000 ms runs the delayed start of the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAndComingBackDuringTheBootImageOpensTheMainScreenOnce() {
        ActivityController<InitActivity> start = startWithBootImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The pause and resume land halfway through the 2000 ms delay; the two reads that follow
        // show that exactly one MainActivity start was queued, not one for each resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(start.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    /**
     * Stores what a bound scale leaves behind: a logged-in main role, a scale of product 7 in the
     * preferences, Bluetooth state 1, and a product map that links product 7 to company 3.
     */
    private static ActivityController<InitActivity> startWithBootImage(Bitmap boot) {
        // what BoundDeviceActivity stores when a scale is bound
        Application app = RuntimeEnvironment.getApplication();
        DataEngine engine = DataEngine.getInstance(app);
        logInWithMainRole(engine);
        ScaleInfo scale = new ScaleInfo();
        scale.setMac("C8:00:00:00:00:01");
        scale.setProduct_id(7);
        PrefsUtil.getInstance(app).setScale(scale);
        engine.setBluetoothState(1);
        JsonProductInfo product = new Gson().fromJson("{\"company_id\":3}", JsonProductInfo.class);
        Map<String, JsonProductInfo> products = new HashMap<>();
        // The product map is keyed by the product id as a string, so the int 7 from the ScaleInfo
        // must match the key "7".
        products.put("7", product);
        engine.setProductMap(products);
        // The cache key joins the company id of product 7 (3) with the screen mode, so the image
        // is found only if InitActivity builds the same key from the bound scale.
        CacheUtil.getInstance(app).addBitmapToMemoryCache("cbootimg-3" + ScreenUtils.getScreenMode(app), boot);
        return Robolectric.buildActivity(InitActivity.class).setup();
    }
}
