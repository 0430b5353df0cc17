package com.norlafen.btlib.util;

/**
 * Weight unit conversions to and from kg: 1 lb = 0.45359237 kg, 1 jin (斤) = 0.5 kg and
 * 1 st = 14 lb. Values are not rounded; callers format them for display.
 */
public class WeightUnitUtil {

    private static final float KG_PER_LB = 0.45359237f;
    private static final float KG_PER_JIN = 0.5f;
    private static final int LB_PER_ST = 14;

    public static float LB2KG(float lb) {
        return lb * KG_PER_LB;
    }

    public static float JIN2KG(float jin) {
        return jin * KG_PER_JIN;
    }

    /**
     * Converts a stone reading written "st:lb" (for example "10:5.5", ten stone and 5.5 pounds)
     * to kg. A text without ':' is read as whole stones. Text that does not parse, or a negative
     * part, gives 0, which callers treat as "no value".
     */
    public static float ST2KG(String stLb) {
        if (stLb == null) {
            return 0;
        }
        String[] parts = stLb.trim().split(":");
        if (parts.length < 1 || parts.length > 2) {
            return 0;
        }
        try {
            float st = Float.parseFloat(parts[0].trim());
            float lb = parts.length == 2 ? Float.parseFloat(parts[1].trim()) : 0;
            // NaN fails both comparisons, so "NaN" text is rejected here too.
            if (!(st >= 0 && lb >= 0) || Float.isInfinite(st + lb)) {
                return 0;
            }
            return LB2KG(st * LB_PER_ST + lb);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
