/*
 * Sends a WeightEntity's weight to the Fitbit body-weight log over OkHttp. The measurement time is
 * parsed from its string form and split into date and time fields of a form body. The body is
 * posted with the stored bearer token to the base URL read from prefs. The outcome only reaches
 * the log, and one lazily built OkHttpClient is shared by every upload.
 */
package com.norlafen.btcontrol.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.norlafen.btcontrol.R;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.WeightEntity;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fitbit helpers: the client credentials header, the service's base URL and the weight upload.
 */
public class Util {

    private static final String TAG = "Util";

    /** Prefs key of the Fitbit base URL, e.g. "http://127.0.0.1:8091"; the default is R.string.fitbit_base_url. */
    public static final String KEY_FITBIT_BASE_URL = "cur_fitbit_base_url";

    /** The same placeholders as FitBitActivity.CLIENT_ID / CLIENT_SECRET. */
    private static final String CLIENT_ID = "YOUR_FITBIT_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_FITBIT_CLIENT_SECRET";

    /** Value of the "Basic" Authorization header of the OAuth calls: base64 of "client id:secret". */
    public static String strBase64 = Base64.encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(), Base64.NO_WRAP);

    /**
     * Built on first use by client() and reused afterwards, so every upload shares one client and
     * its connection pool.
     */
    private static OkHttpClient okHttpClient;

    /**
     * Base URL of the Fitbit service without a trailing slash: the prefs value, else the default
     * string resource.
     */
    public static String getFitbitBaseUrl(Context context) {
        String url = PrefsUtil.getInstance(context).getValue(KEY_FITBIT_BASE_URL, context.getString(R.string.fitbit_base_url));
        // A null pref becomes empty. Trimming and the loop below remove surrounding spaces and
        // every trailing slash, so " base// " becomes "base" and an appended path that starts with
        // a slash never doubles it.
        url = url == null ? "" : url.trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * Logs the weight (kg) at its measurement time to the connected Fitbit account.
     */
    public static void uploadDataToFitBit(WeightEntity weightEntity, FragmentActivity context) {
        Context appContext = context.getApplicationContext();
        // The current time is the fallback when weight_time is empty or fails to parse; a parse
        // error is only logged.
        Date time = new Date();
        if (!TextUtils.isEmpty(weightEntity.getWeight_time())) {
            try {
                // weight_time must follow yyyy-MM-dd HH:mm:ss. Locale.US keeps this parse and the
                // date and time fields below independent of the device locale.
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(weightEntity.getWeight_time());
            } catch (ParseException e) {
                LogUtil.e(TAG, "weight_time " + weightEntity.getWeight_time() + ": " + e);
            }
        }
        FormBody body = new FormBody.Builder()
                .add("weight", String.valueOf(weightEntity.getWeight()))
                .add("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time))
                .add("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(time))
                .build();
        String accessToken = PrefsUtil.getInstance(appContext).getFitBitAccessToken();
        // With no token nothing is sent, and the caller gets no sign of it beyond the log entry.
        if (TextUtils.isEmpty(accessToken)) {
            LogUtil.e(TAG, "fitbit: no access token, weight not sent");
            return;
        }
        Request request = new Request.Builder()
                .url(getFitbitBaseUrl(appContext) + "/1/user/-/body/log/weight.json")
                .addHeader("Authorization", "Bearer " + accessToken)
                .post(body)
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread rather than
        // the caller's thread, so they must not touch views.
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, "fitbit weight upload failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it; the reply text is used only for
                // logging.
                String reply = response.body() == null ? "" : response.body().string();
                if (response.isSuccessful()) {
                    LogUtil.i(TAG, "fitbit weight logged: " + reply);
                } else {
                    LogUtil.e(TAG, "fitbit weight upload refused: " + response.code() + " " + reply);
                }
            }
        });
    }

    /**
     * synchronized so that two threads calling at the same time cannot each build a client.
     */
    private static synchronized OkHttpClient client() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().build();
        }
        return okHttpClient;
    }
}
