/*
 * STAND-IN for the QQ, WeChat and Weibo sign-in services (their SDKs and apps are not available).
 * It plays the platform's part of a sign-in: it asks the user whether the app may use the
 * platform account and, once the user agrees, hands back what a platform hands back: the
 * account's open id, an access token for this grant and (WeChat only) a union id. The ids are
 * derived from a value that stays the same on this device (ANDROID_ID, or a random id kept in the
 * stand-in's own preferences), so the same device signs in to the same account again; the token
 * is new for every grant. A refusal, a cancel or a context that cannot show the question is
 * reported as an error, with the platform-style codes below.
 */
package stub.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public final class SignInService {

    /** The user pressed "Refuse". */
    public static final int ERR_AUTH_DENIED = -4;
    /** The user closed the question without answering. */
    public static final int ERR_USER_CANCEL = -2;
    /** The sign-in could not be started (no screen to ask on, unknown platform). */
    public static final int ERR_UNSUPPORTED = -5;

    private static final String PREFS = "stub_signin";
    private static final String KEY_DEVICE_ID = "device_id";

    public enum Platform {
        QQ("QQ"), WECHAT("WeChat"), WEIBO("Weibo");

        private final String label;

        Platform(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }

    public interface Callback {
        /** unionId is null except for WeChat. */
        void onAuthorized(String openId, String accessToken, String unionId);

        void onError(int code, String message);
    }

    private SignInService() {
    }

    /**
     * Asks the user, on activity, whether the app may sign in with the platform account. The
     * callback runs on the main thread.
     */
    public static void authorize(Context context, final Platform platform, final Callback callback) {
        if (platform == null) {
            callback.onError(ERR_UNSUPPORTED, "no platform given");
            return;
        }
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            callback.onError(ERR_UNSUPPORTED, platform.getLabel() + " sign-in needs a visible screen");
            return;
        }
        final Activity activity = (Activity) context;
        CharSequence app = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        final boolean[] answered = new boolean[1];
        new AlertDialog.Builder(activity)
                .setTitle(platform.getLabel() + " sign-in (stand-in)")
                .setMessage("Allow \"" + app + "\" to use your " + platform.getLabel()
                        + " account (nickname and account id) to log in?")
                .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        String device = deviceValue(activity);
                        String openId = hash(platform.name() + "|openid|" + activity.getPackageName() + "|" + device)
                                .substring(0, 32).toUpperCase(Locale.ROOT);
                        String unionId = platform == Platform.WECHAT
                                ? "o" + hash("unionid|" + device).substring(0, 27) : null;
                        byte[] nonce = new byte[16];
                        new SecureRandom().nextBytes(nonce);
                        String token = hash(platform.name() + "|token|" + openId + "|"
                                + System.currentTimeMillis() + "|" + toHex(nonce));
                        callback.onAuthorized(openId, token, unionId);
                    }
                })
                .setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answered[0] = true;
                        callback.onError(ERR_AUTH_DENIED, "the user refused the " + platform.getLabel() + " sign-in");
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!answered[0]) {
                            answered[0] = true;
                            callback.onError(ERR_USER_CANCEL, "the " + platform.getLabel() + " sign-in was cancelled");
                        }
                    }
                })
                .show();
    }

    /** A value that stays the same on this device: ANDROID_ID, else an id kept by the stand-in. */
    private static String deviceValue(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    private static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
