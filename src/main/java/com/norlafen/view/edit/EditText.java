/*
 * Gives a plain EditText the shared app font from Utili in every constructor.
 */
package com.norlafen.view.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.norlafen.view.utils.Utili;

/**
 * Input field of the login and register forms, in the app font.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
        init();
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // getTypeface can be null when nothing was set; the style then falls back to NORMAL,
        // otherwise the bold or italic style from XML carries over to the app font.
        Typeface current = getTypeface();
        setTypeface(Utili.getTypeface(getContext()), current == null ? Typeface.NORMAL : current.getStyle());
    }
}
