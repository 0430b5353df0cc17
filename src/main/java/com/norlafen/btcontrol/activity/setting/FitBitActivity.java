/*
 * Links and unlinks a Fitbit account with the OAuth 2.0 authorization-code flow. When unlinked,
 * tapping the switch opens the authorize URL in a Custom Tab. The redirect returns as an intent
 * whose data string onNewIntent parses for the code, which getAccessToken exchanges for tokens.
 * The tokens and state 2 are stored in PrefsUtil. When linked, tapping posts the stored access
 * token to the revoke endpoint and sets state 1. The stored state decides which of the two switch
 * images is visible. The SwipeRefreshLayout serves only as a busy spinner while a request is
 * pending.
 */
package com.norlafen.btcontrol.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.bean.FitBitBean;
import com.norlafen.btcontrol.utils.Util;
import com.norlafen.btlib.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FitBitActivity extends CommonWhiteActivity {

    private static final String TAG = "FitBitActivity";
    public static final String CLIENT_ID = "YOUR_FITBIT_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_FITBIT_CLIENT_SECRET";

    /**
     * Both network methods replace request and okHttpClient with a new call each time.
     */
    private Request request;

    private OkHttpClient okHttpClient;

    /**
     * Cached from PrefsUtil by initData. Values of 1 or below show the off image; 2 and above show
     * the on image.
     */
    private int state;

    private SwipeRefreshLayout srl;
    private FrameLayout open_close_fl;
    private ImageView open_iv;
    private ImageView close_iv;

    /**
     * Holds the data string of the last intent received, which is the OAuth redirect URI when
     * returning from the browser.
     */
    private String dataString;

    @Override
    protected void onNewIntent(Intent intent) {
        dataString = intent.getDataString();
        LogUtil.i(TAG, "++++string++++");
        // An intent without data, such as a normal launch, skips all of the parsing.
        if(!TextUtils.isEmpty(dataString)){
            showRefreshDilog();
            String[] s = dataString.replace("?", "&").split("&");
            String[] s1 = s[1].split("=");
            // Dropping the first five characters removes the "code=" prefix, so the example above
            // yields "abc". This assumes that the first parameter is named code.
            String substring = s[1].substring(5, s[1].length());
            LogUtil.i(TAG, "++++code++++");
            // When the first parameter is error or error_description, the spinner is stopped and
            // no token request is made.
            if (s1[0].equals("error_description") || s1[0].equals("error")){
                srl = (SwipeRefreshLayout) findViewById(R.id.wspl);
                if ( srl.isRefreshing()){
                    dissRefreshDilog();
                }
                return;
            }
            getAccessToken(substring);
        }
    }

    // 执行网络请求
    private void getAccessToken(String code) {
        if(!TextUtils.isEmpty(code)){
            // The code, grant type, redirect URI and client id are sent both in the query string
            // and in the form body.
            String url = Util.getFitbitBaseUrl(this) + "/oauth2/token?client_id="+CLIENT_ID+"&grant_type=authorization_code&redirect_uri=fitbit://logincallback&code="+code;
            FormBody requestBody = new FormBody.Builder()
                    .add("code", code)
                    .add("grant_type", "authorization_code")
                    .add("redirect_uri", "fitbit://logincallback")
                    .add("client_id", CLIENT_ID)
                    .build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            okHttpClient = builder.build();

            // The Authorization header is "Basic " followed by Util.strBase64.
            request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization","Basic "+ Util.strBase64)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            // enqueue runs the call on an OkHttp background thread, so every UI change in the
            // callbacks is posted through runOnUiThread.
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // log 打印异常原因
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissRefreshDilog();
                        }
                    });

                    LogUtil.i(TAG, "+++onFailure+++" + e.toString() + "+++++" + call.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // string() reads the whole body once and closes it, so the body is kept in a
                    // local variable for parsing.
                    String body = response.body().string();
                    final boolean success = response.isSuccessful();

                    LogUtil.i(TAG, "+access_token++body+++");

                    // The tokens are saved, and state 2 marks the account as linked, only when the
                    // HTTP status is successful and the body is not empty.
                    if (success && !TextUtils.isEmpty(body)){
                        Gson gson = new Gson();
                        FitBitBean fitBitBean = gson.fromJson(body, FitBitBean.class);

                        LogUtil.i(TAG, "++token+fitBitBean+++");

                        PrefsUtil.getInstance(FitBitActivity.this).setFitBitAccessToken(fitBitBean.getAccess_token());
                        PrefsUtil.getInstance(FitBitActivity.this).setFitBitRefreshToken(fitBitBean.getRefresh_token());
                        PrefsUtil.getInstance(FitBitActivity.this).setFitBitState(2);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The views are looked up again here, on the UI thread, before the
                            // switch images change.
                            open_iv = (ImageView) findViewById(R.id.iv_open_index);
                            close_iv = (ImageView) findViewById(R.id.iv_close_index);
                            dissRefreshDilog();
                            // On an HTTP failure only the spinner stops, and the switch keeps its
                            // previous image.
                            if (!success) return;
                            close_iv.setVisibility(View.GONE);
                            open_iv.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentSubView(R.layout.activity_fit_bit, getString(R.string.settingFitBit));

        // The launching intent goes through the same redirect parsing. This runs before initViews,
        // which is why the spinner helpers look up srl themselves.
        onNewIntent(getIntent());

        initViews();
        initData();
    }

    //显示绑定状态
    private void initData() {
        // Example: state 1 (revoked) and state 0 both show the off image, while state 2 shows the
        // on image.
        state = PrefsUtil.getInstance(this).getFitBitState();
        if(state>0){
            if (state==1){//取消授权了
                close_iv.setVisibility(View.VISIBLE);
                open_iv.setVisibility(View.GONE);
            }else {
                close_iv.setVisibility(View.GONE);
                open_iv.setVisibility(View.VISIBLE);
            }
        }else {
            close_iv.setVisibility(View.VISIBLE);
            open_iv.setVisibility(View.GONE);
        }
    }


    private void initViews() {
        srl =  findViewById(R.id.wspl);
        open_close_fl = (FrameLayout) findViewById(R.id.fl_index_switch);
        open_iv = (ImageView) findViewById(R.id.iv_open_index);
        close_iv = (ImageView) findViewById(R.id.iv_close_index);
        open_close_fl.setOnClickListener(this);
        // Stops the spinner and turns off pull-to-refresh, so the layout only shows progress when
        // the code starts it.
        dissRefreshDilog();
    }

    @Override
    protected void onOtherClick(View view) {
        super.onOtherClick(view);
        if(view==open_close_fl){
            // A visible on image means the account is linked, so the tap revokes it. Otherwise the
            // tap starts authorization.
            if(open_iv.getVisibility() == View.VISIBLE){
                showRefreshDilog();
                cancelAuthorization();
            }else{
                getAuthorization();
            }
        }
    }
    /**
     * @Title: 显示刷新组件
     */
    private void showRefreshDilog(){
        srl = (SwipeRefreshLayout) findViewById(R.id.wspl);
        srl.setRefreshing(true); // 显示刷新
    }

    // 消失刷新组件
    private void  dissRefreshDilog(){
        srl = (SwipeRefreshLayout) findViewById(R.id.wspl);
        srl.setRefreshing(false); // 隐藏刷新
        // Disabling the layout keeps the user from starting a refresh gesture on it.
        srl.setEnabled(false);
    }

    private void cancelAuthorization(){
        String accessToken = PrefsUtil.getInstance(this).getFitBitAccessToken();
        // With no stored access token, no request is made and the else branch just stops the
        // spinner.
        if(!TextUtils.isEmpty(accessToken)){
            FormBody requestBody = new FormBody.Builder()
                    .add("token", accessToken)
                    .build();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            okHttpClient = builder.build();


            request = new Request.Builder()
                    .url(Util.getFitbitBaseUrl(this) + "/oauth2/revoke")
                    .addHeader("Authorization","Basic "+Util.strBase64)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // log 打印异常原因
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissRefreshDilog();
                        }
                    });

                    LogUtil.i(TAG, "+++onFailure+++" + e.toString() + "+++++" + call.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    LogUtil.i(TAG, "+++response+++" + response.toString());
                    // The body is closed unread. onResponse runs for any HTTP status, so state 1
                    // is stored even when the revoke was refused.
                    response.close();
                    PrefsUtil.getInstance(FitBitActivity.this).setFitBitState(1);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissRefreshDilog();
                            close_iv.setVisibility(View.VISIBLE);
                            open_iv.setVisibility(View.GONE);
                        }
                    });

                }
            });
        } else {
            dissRefreshDilog();
        }
    }

    private void getAuthorization(){

        // The URL requests the activity, profile, settings and weight scopes, with expires_in of
        // 604800 seconds (7 × 24 × 3600, i.e. 7 days). The redirect URI must match the one sent in
        // getAccessToken.
        String url = Util.getFitbitBaseUrl(this) + "/oauth2/authorize?response_type=code" +
                "&client_id=" + CLIENT_ID +
                "&scope=activity%20profile%20settings%20weight" +
                "&redirect_uri=fitbit://logincallback&expires_in=604800";
        CustomTabsIntent.Builder builder = new   CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent  =   builder.build();
        // After login, the browser redirects to the callback URI and the result arrives back in
        // onNewIntent.
        customTabsIntent.launchUrl(this,   Uri.parse(url));
    }
}
