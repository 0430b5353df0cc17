package com.norlafen.view.edit;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.norlafen.view.utils.Utili;

/**
 * EditText in the app font. A password inputType replaces the font with monospace, so callers
 * with password fields set it again (PasswordSetActivity).
 */
public class CustomEditText extends android.widget.EditText {

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Typeface current = getTypeface();
        setTypeface(Utili.getTypeface(getContext()), current == null ? Typeface.NORMAL : current.getStyle());
    }
}
