package com.norlafen.code.util;

import android.content.Context;

import com.norlafen.view.utils.Utili;

/**
 * Small view helpers: screen size, dp conversion, unit text trimming and click throttling.
 */
public class ViewUtil {

    /**
     * Clicks closer together than this count as repeated clicks.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    /**
     * Returns {width, height} of the screen in pixels.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        return new int[]{ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)};
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return Utili.sp2px(context, spValue);
    }

    /**
     * Drops the last character of a value-with-unit text. The stone goal screen calls it on
     * "st:lb" values followed by the two-letter unit ("10:5.5st") and removes one more character
     * itself, which leaves "10:5.5". A text shorter than one character comes back unchanged.
     */
    public static String canleStr(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return str.substring(0, str.length() - 1);
    }

    /**
     * Arabic/Hebrew variant: the unit text there has any length, so everything except digits,
     * '.' and ':' is removed, so "10:5.5" followed by any unit word gives "10:5.5".
     */
    public static String canleArStr(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if ((c >= '0' && c <= '9') || c == '.' || c == ':') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Returns true when at least MIN_CLICK_DELAY_TIME ms have passed since the previous call that
     * returned true, so the caller acts on the first click and ignores quick repeats.
     */
    public static boolean isFastClick() {
        long curClickTime = System.currentTimeMillis();
        if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            return true;
        }
        return false;
    }
}
