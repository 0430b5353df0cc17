/*
 * Web browser screen variant whose new intents reuse this instance: it loads the first element of
 * the new URL array in the existing page, and the back key closes the screen at once instead of
 * walking page history.
 */
package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.view.KeyEvent;

public class PushWebBrowerActivity extends WebBrowerActivity {


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String[] webUrl = intent.getStringArrayExtra(WEB_INTENT_FLAG);
        if(webUrl != null){
            loadUrl(webUrl[0]);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
