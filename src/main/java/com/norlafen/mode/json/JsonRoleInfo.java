/*
 * Role profile read from JSON, with every field kept as a String, numeric ones such as height and
 * weight_goal included.
 */
package com.norlafen.mode.json;

import java.lang.reflect.Type;

public class JsonRoleInfo {
    private String nickname;
    private String sex;
    private String birthday;
    /**
     * Text, not a number: callers parse it themselves, and it stays null when the key is missing.
     */
    private String height;
    private String weight_goal;
    private String icon_image_path;
    /**
     * Text form of the time of the last change, not parsed here.
     */
    private String modify_time;

    public String getNickname() {
        return nickname;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight_goal() {
        return weight_goal;
    }

    public String getIcon_image_path() {
        return icon_image_path;
    }

    public String getModify_time() {
        return modify_time;
    }

    public static Type getType() {
        return JsonRoleInfo.class;
    }
}
