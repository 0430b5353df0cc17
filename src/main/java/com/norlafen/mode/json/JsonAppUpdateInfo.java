/*
 * Carries an app update record read from JSON: version, upgrade time, download url and a required
 * flag, all kept as text; getType gives the class for Gson.
 */
package com.norlafen.mode.json;

import java.lang.reflect.Type;
import java.io.Serializable;

public class JsonAppUpdateInfo implements Serializable {
    private String version;
    private String upgrade_time;
    private String url;
    /**
     * Kept as a String, so callers compare its text rather than a boolean.
     */
    private String required;

    public String getVersion() {
        return version;
    }

    public String getUpgrade_time() {
        return upgrade_time;
    }

    public String getUrl() {
        return url;
    }

    public String getRequired() {
        return required;
    }

    /**
     * Gives the class as a reflection Type, the form Gson's fromJson accepts.
     */
    public static Type getType() {
        return JsonAppUpdateInfo.class;
    }
}
