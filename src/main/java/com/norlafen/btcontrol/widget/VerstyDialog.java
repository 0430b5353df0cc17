/*
 * Dialog with cancel and exit buttons and a text whose two link ranges report back through
 * OnClickLitner. findView inflates the layout, wires the click handlers and builds the clickable
 * text. After layout, it caps the content height when the container is as wide as the screen.
 * Cancel and exit forward to the base dialog's listener l and then dismiss, while the link ranges
 * call onClickLitner instead.
 */
package com.norlafen.btcontrol.widget;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlafen.code.util.ViewUtil;
import com.norlafen.view.R;
import com.norlafen.view.dialog.BaseDialog1;

public class VerstyDialog extends BaseDialog1 implements View.OnClickListener {
    private Activity context;
    private TextView cancelText;
    private TextView exitText;
    private TextView connectTv;
    private LinearLayout connectLl;

    private OnClickLitner onClickLitner;

    public VerstyDialog(Activity context, OnClickLitner onClickLitner) {
        super(context);
        this.context = context;
        this.onClickLitner = onClickLitner;
        findView();
        setOutDimiss();
    }

    /**
     * Callback for the link ranges: tag 0 for the first range and 1 for the second.
     */
    public interface OnClickLitner {
        void onVerty(int tag);
    }

    private void findView(){
        View v = LayoutInflater.from(context).inflate(R.layout.versity_dialog_layout, null);
        addView(v);
        cancelText = (TextView) v.findViewById(R.id.cancelText);
        exitText = (TextView) v.findViewById(R.id.exitText);
        connectTv = v.findViewById(R.id.connect_tv);
        connectLl = v.findViewById(R.id.connect_ll);

        cancelText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        connectTv.setOnClickListener(this);

        String protocolName = context.getString(R.string.logonTip2);
        String provacyName = context.getString(R.string.logonTip4);

        // The two names are formatted into verty_tips5, and the spans below use fixed character
        // offsets into the result. The formatted text must therefore be at least 29 characters
        // long or setSpan throws, and the links cover the names only when the names fall at 16–22
        // and 23–29.
        String verityTips = context.getString(R.string.verty_tips5, protocolName, provacyName);
        SpannableString spannable = new SpannableString(verityTips);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onClickLitner != null){
                    onClickLitner.onVerty(0);
                }
            }

            // Only calls super, so the default link drawing is kept.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 16, 22, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onClickLitner != null) {
                    onClickLitner.onVerty(1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        }, 23, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        connectTv.setText(spannable);
        connectTv.setMovementMethod(LinkMovementMethod.getInstance());

        int screeWidth = ViewUtil.getScreenWidthAndHeight(context)[0];
        // Posted so the check runs after layout, once getWidth() holds the measured width. If the
        // container is at least as wide as the screen, its height becomes 80% of the screen width:
        // a 1080 px wide screen gives 864 px.
        connectLl.post(new Runnable() {
            @Override
            public void run() {
                if (connectLl.getWidth() >=screeWidth ){
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) connectLl.getLayoutParams();
                    layoutParams.height = (int)(screeWidth * 0.8f);
                    connectLl.setLayoutParams(layoutParams);
                }
            }
        });
    }


    /**
     * Taps on connectTv also arrive here but match neither branch, so nothing happens for them.
     */
    @Override
    public void onClick(View arg0) {
        if(arg0==exitText){
            if(l!=null){
                l.onClick(exitText);
            }
            dismiss();
        }else if (arg0 == cancelText){
            if(l!=null){
                l.onClick(cancelText);
            }
            dismiss();
        }
    }
}
