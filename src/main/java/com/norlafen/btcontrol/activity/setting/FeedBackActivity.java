/*
 * Collects feedback text and sends it to the server through HttpsBusiness, together with the email
 * of the account held by DataEngine. The send button is disabled while a request is pending. It is
 * enabled again on empty input or on a failed request. A successful send closes the screen with a
 * slide animation.
 */
package com.norlafen.btcontrol.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ButtonUtils;
import com.norlafen.view.edit.CustomEditText;
import com.norlafen.view.text.CustomTextView;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class FeedBackActivity extends CommonWhiteActivity {

    private ViewHolder mViewHolder;
    private HttpsBusiness api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentSubView(R.layout.activity_feed_back, getString(R.string.settingFeedback));
        initView();
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.editText = findViewById(R.id.feed_back_content);
        mViewHolder.button = findViewById(R.id.feed_back_send);
        mViewHolder.button.setOnClickListener(this);
        api = new HttpsBusiness(this);
    }

    @Override
    public void onOtherClick(View v) {
        // The button is disabled first so that taps during the request do nothing.
        mViewHolder.button.setEnabled(false);
        String content = "";
        try {
            // The text is turned into bytes and decoded as UTF-8. The result, content, is used
            // only for the empty check below; the request re-reads the text field.
            byte[] bytes = mViewHolder.editText.getText().toString().getBytes();
            content = new String(bytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For empty input, the button is enabled again and a hint toast is shown, with no request
        // sent.
        if (content.length() == 0) {
            mViewHolder.button.setEnabled(true);
            showToast(R.string.settingFeedBackTip);
            return;
        }
        // A second tap within ButtonUtils' fast-click window returns here without sending.
        if (ButtonUtils.isFastDoubleClick(R.id.feed_back_send)) {
            return;
        }
        // The same api instance carries the listener set just below, which receives this call's
        // result.
        api.feedback(mViewHolder.editText.getText().toString(), DataEngine.getInstance(this).getAccount().getEmail());
        api.setApiImplListener(
                new ApiImplListener() {
            @Override
            public void onSuccess(Object info, Type type) {
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }

            @Override
            public void onFailure(String errMsg, int code) {
                mViewHolder.button.setEnabled(true);
                showToast(errMsg);
            }
        }
        );
    }

    /**
     * Groups the two views that initView looks up, so onOtherClick reaches them through
     * mViewHolder.
     */
    class ViewHolder {
        CustomEditText editText;
        CustomTextView button;
    }
}
