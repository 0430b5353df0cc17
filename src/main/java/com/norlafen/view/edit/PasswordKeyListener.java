/*
 * Restricts typed input to ASCII letters, digits and the characters . , % @ - _ + = # *, and
 * rejects every other character.
 */
package com.norlafen.view.edit;

import android.text.InputType;
import android.text.method.NumberKeyListener;

public class PasswordKeyListener extends NumberKeyListener {

    private final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.,%@-_+=#*";

    @Override
    protected char[] getAcceptedChars() {
        return DIGITS.toCharArray();
    }

    /**
     * Reports a plain text class with no numeric flags, so the soft keyboard offers letters and
     * not a number pad.
     */
    public int getInputType() {
        return InputType.TYPE_CLASS_TEXT;
    }
}
