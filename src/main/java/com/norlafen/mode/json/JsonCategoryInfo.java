/*
 * Wraps a list of CategoryInfo entries read from JSON under the cate key.
 */
package com.norlafen.mode.json;

import com.norlafen.mode.CategoryInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonCategoryInfo {
    private ArrayList<CategoryInfo> cate;

    public ArrayList<CategoryInfo> getCate() {
        return cate;
    }

    public static Type getType() {
        return JsonCategoryInfo.class;
    }
}
