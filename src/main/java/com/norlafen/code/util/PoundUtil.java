/*
 * Reformats signed weight-change strings for display. getChangeValue moves a minus sign from the
 * part after a colon to the front. getChangeValue1 strips the sign and, unless its flag is 1,
 * prefixes a localized add or reduce label chosen by whether a plus sign appears.
 */
package com.norlafen.code.util;

import android.content.Context;

import com.norlafen.code.R;

public class PoundUtil {
    /**
     * Text is required after the colon, and a rewritten result keeps only the first two
     * colon-separated parts. Example: "0:-5" becomes "-0:5" because the first part contains the
     * digit 0, while "1:-5" becomes "1:5". Strings with no colon, or no minus after it, are
     * returned unchanged.
     */
    public static String getChangeValue(String values){
        if (values.contains(":")) {
            String[] split = values.split(":");
            if (split[1].contains("-")){
                String replace = split[1].replace("-", "");
                if (split[0].contains("0")){
                    values = "-"+split[0]+":"+replace;
                } else {
                    values = split[0]+":"+replace;
                }

            }
        }
        return values;
    }

    /**
     * An isSuppemnt_en of 1 adds no label, and then context is not read. Any string without a plus
     * sign, even one with no sign at all, takes the reduce branch.
     */
    public static String getChangeValue1(String values,int isSuppemnt_en,Context context){
        if (values.contains(":")) {
            // A plus anywhere in the string picks the add label. Example: "+1:30" with flag 0
            // becomes the food_add_weight text followed by "1:30".
            if (values.contains("+")) {
                String[] split = values.split(":");
                String substring = "";
                String second = "";
                if (split[0].contains("+")) {
                    substring = split[0].replace("+", "");
                } else {
                    substring = split[0];
                }
                if (split[1].contains("+")) {
                    second = split[1].replace("+", "");
                } else {
                    second = split[1];
                }
                if (isSuppemnt_en == 1) {
                    values = substring+":"+second;
                } else {
                    values = context.getResources().getString(R.string.food_add_weight)+substring+":"+second;
                }
            } else {
                String[] split = values.split(":");
                String substring = "";
                String second = "";
                if (split[0].contains("-")) {
                    substring = split[0].replace("-", "");
                } else {
                    substring = split[0];
                }
                if (split[1].contains("-")) {
                    second = split[1].replace("-", "");
                } else {
                    second = split[1];
                }
                if (isSuppemnt_en == 1) {
                    values = substring+":"+second;
                } else {
                    values = context.getResources().getString(R.string.food_reduce_weight)+substring+":"+second;
                }
            }
        } else {
            // Without a colon, the whole string is stripped of its sign: "-20" with flag 1 becomes
            // "20".
            if (values.contains("+")) {
                if (isSuppemnt_en == 1) {
                    values = values.replace("+", "");
                } else {
                    values = context.getResources().getString(R.string.food_add_weight)+values.replace("+", "");
                }
            } else {
                if (isSuppemnt_en == 1) {
                    values = values.replace("-", "");
                } else {
                    values = context.getResources().getString(R.string.food_reduce_weight)+values.replace("-", "");
                }
            }
        }
        return values;
    }
}
