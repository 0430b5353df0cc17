/*
 * Type marker with no fields; getType gives its class for Gson.
 */
package com.norlafen.mode.json;

import java.lang.reflect.Type;

public class JsonRoleDataWeekInfo {

    public static Type getType() {
        return JsonRoleDataWeekInfo.class;
    }
}
