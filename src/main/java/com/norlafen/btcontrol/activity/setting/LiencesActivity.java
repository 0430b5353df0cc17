/*
 * Shows a web page inside the shared white-styled screen, loading whatever address the caller put
 * into the launching Intent. toLiencesActivity is the way in: it stores the address under the URl
 * key, starts the screen and plays a slide transition. onCreate reads the same key back to pick
 * the page.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;

public class LiencesActivity extends CommonWhiteActivity {

    /**
     * Extra key written by toLiencesActivity and read in onCreate, so both sides stay matched.
     */
    private static final String URl = "URl";

    public static final String USER_VERTY = "https://www.company.example/protocal.html";//用户协议网址
    public static final String YS_VERTY = "https://www.company.example/agreement_cn.html";//隐私协议网址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentSubView(R.layout.activity_lience, getString(R.string.settinglicenseAndSecarit));

        WebView wv = (WebView) findViewById(R.id.license);
        WebSettings webSetting = wv.getSettings();
        webSetting.setJavaScriptEnabled(true);//打开js支持;
        String url = getIntent().getStringExtra(URl);
        // With a missing or empty address extra, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)){
            wv.loadUrl(url);
        }

    }

    public static void toLiencesActivity(Activity activity,String url){
        Intent intent = new Intent(activity,LiencesActivity.class);
        intent.putExtra(URl,url);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }
}
