package com.norlafen;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CropImageActivity;
import com.norlafen.btcontrol.activity.InitActivity;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.account.LoginOrRegisterActivity;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.view.wheel.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stub.cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member jobs' start: the stand-in cloud server, a user registered through the app's screens
 * or logged in as StartRunner does, screens built from the Intents the previous one started, user
 * input (taps, wheels, ruler drags, camera and album pictures), server replies awaited, and what
 * the server then holds.
 */
public final class MembersRun {
    public static final String MAIL = "al@example.com";
    public static final String PASSWORD = "secret1";

    public final CloudServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public MembersRun() throws Exception {
        Singletons.reset();
        server = new CloudServer(0);
        server.start();
        PrefsUtil.getInstance(app).setValue("cur_server_base_url", server.getBaseUrl());
    }

    public void stop() {
        server.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (network replies come on other threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** The screen from started last, which must be of type cls, set up from its Intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Waits until from starts a screen (after a server reply), then builds it as next does. */
    public static <T extends Activity> T awaitNext(final Activity from, Class<T> cls) throws Exception {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, cls);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The popup shown last (date and height pickers). */
    public View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** Turns a wheel to position, as a fling that comes to rest there does. */
    public static void turn(WheelView wheel, int position) {
        wheel.setSelection(position);
        idle();
    }

    /** Drags a ruler by dx pixels to the left (a negative dx drags it to the right). */
    public static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float start = x - 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, start, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, start - dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, start - dx, y, 0));
    }

    /** Draws the screen once, as showing it does (views that size themselves in onDraw). */
    public static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** The user has allowed the storage access the head photo screens ask for. */
    public void allowStorage() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * In the head photo dialog just shown by editor: camera or album, a picture taken or picked,
     * then cropped in CropImageActivity. Returns the camera's or album's Intent.
     */
    public Intent takePhoto(Activity editor, boolean camera) throws Exception {
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.photo_camera : R.id.photo_album).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        File picture = camera ? new File(FileUtil.PICTURE_TMP_IMAGE_PATH) : new File(app.getCacheDir(), "album.jpg");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, camera ? null : new Intent().setData(Uri.fromFile(picture)));
        Intent toCrop = shadowOf(editor).peekNextStartedActivity();
        CropImageActivity crop = next(editor, CropImageActivity.class);
        draw(crop);
        click(crop, R.id.sure);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, null);
        return pick;
    }

    /** From the program's start to the register form, then sent: returns the login screen. */
    public LoginOrRegisterActivity register(String mail, String password) {
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        LoginOrRegisterActivity login = next(init, LoginOrRegisterActivity.class);
        click(login, R.id.login_to_register);
        idle();
        ((TextView) login.findViewById(R.id.register_verification_code)).setText(mail);
        ((TextView) login.findViewById(R.id.register_password)).setText(password);
        click(login, R.id.check_bx);
        click(login, R.id.register);
        return login;
    }

    /**
     * An account with one member (Al, a man of 175 cm with no goal) on the server, logged in as
     * StartRunner does (what LoginFragment stores), then the program started: the main screen.
     */
    public MainActivity logIn() throws Exception {
        int account = server.addAccount(MAIL, StandardUtil.md5(PASSWORD));
        server.addRole(account, "Al", "男", "1990-05-01", 175);
        final Object[] reply = new Object[1];
        ApiImpl api = new ApiImpl(app);
        api.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object result, Type type) {
                reply[0] = result;
            }

            @Override
            public void onFailure(String result, int code) {
                reply[0] = "failed " + code;
            }
        });
        api.login(MAIL, null, null, null, null, null, StandardUtil.md5(PASSWORD), "data");
        await(() -> reply[0] != null);
        Gson gson = new Gson();
        JsonLoginInfo info = gson.fromJson(gson.toJson(reply[0]), JsonLoginInfo.class);
        new JsonBusiness(app).onJsonLogin(info, PASSWORD);
        SyncBusiness.getInstance(app).syncRoleData(info.getRole());
        InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(init, MainActivity.class);
    }

    /** What the server holds for the account now: its login reply's data (account, role, token). */
    public JsonObject serverState(String mail, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("uid", mail);
        body.addProperty("password", StandardUtil.md5(password));
        return call(new Request.Builder().url(server.getBaseUrl() + "/account/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())));
    }

    public JsonObject serverState() throws Exception {
        return serverState(MAIL, PASSWORD);
    }

    /** The server's copy of the member with this id, or null. */
    public JsonObject serverRole(int id) throws Exception {
        for (com.google.gson.JsonElement role : serverState().getAsJsonArray("role")) {
            if (role.getAsJsonObject().get("id").getAsInt() == id) {
                return role.getAsJsonObject();
            }
        }
        return null;
    }

    /** The account's measurements on the server. */
    public JsonArray serverRecords() throws Exception {
        String token = serverState().get("token").getAsString();
        return call(new Request.Builder().url(server.getBaseUrl() + "/mdata_ex").header("token", token))
                .getAsJsonArray("mdata");
    }

    private static JsonObject call(Request.Builder request) throws Exception {
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
