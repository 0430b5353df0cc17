package com.norlafen.code.util;

/**
 * Guards a button against double taps.
 */
public class ButtonUtils {

    /**
     * Taps of the same button closer together than this are repeats.
     */
    private static final long DIFF = 1000;
    private static long lastClickTime;
    private static int lastButtonId = -1;

    /**
     * True when the button with this view id was tapped less than DIFF ms ago, so the caller
     * should ignore this tap. A tap on another button is never a repeat.
     */
    public static boolean isFastDoubleClick(int buttonId) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (lastButtonId == buttonId && lastClickTime > 0 && timeD < DIFF) {
            return true;
        }
        lastClickTime = time;
        lastButtonId = buttonId;
        return false;
    }
}
