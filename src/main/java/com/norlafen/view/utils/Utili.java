package com.norlafen.view.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Size conversions and the app font for the custom views.
 */
public class Utili {

    /** The app's text font, shipped in assets (MainActivity and PasswordSetActivity load the same file). */
    public static final String FONT_PATH = "fonts/sanfranciscotext-medium-webfont.ttf";

    private static Typeface sTypeface;

    /**
     * dp to px with the system display density, so no Context is needed: 12 dp is 36 px at xxhdpi.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * sp to px with the context's font scale.
     */
    public static int sp2px(Context context, float spValue) {
        return (int) (size2sp(spValue, context) + 0.5f);
    }

    /**
     * A size in sp as px, unrounded, for text sizes and stroke widths.
     */
    public static float size2sp(float size, Context context) {
        return size * context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The height of one line of the paint's text, ascent to descent.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    /**
     * The app font, loaded once. When the asset cannot be read the default font is used.
     */
    public static Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                sTypeface = Typeface.DEFAULT;
            }
        }
        return sTypeface;
    }
}
