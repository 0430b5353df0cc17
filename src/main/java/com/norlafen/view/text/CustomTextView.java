/*
 * Gives a plain TextView the shared app font from Utili in every constructor.
 */
package com.norlafen.view.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norlafen.view.utils.Utili;

/**
 * TextView in the app font. A bold or italic textStyle from XML is kept.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // When no typeface is set, getTypeface returns null and the style falls back to NORMAL;
        // otherwise the resolved style carries over to the app font.
        Typeface current = getTypeface();
        setTypeface(Utili.getTypeface(getContext()), current == null ? Typeface.NORMAL : current.getStyle());
    }
}
