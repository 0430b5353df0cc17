package com.norlafen.mode.json;

import com.google.gson.Gson;
import com.norlafen.mode.RoleInfo;

import java.lang.reflect.Type;
import java.util.List;

public class JsonRolesInfo {
    private List<RoleInfo> roles;

    public List<RoleInfo> getRoles() {
        return roles;
    }

    public static Type getType() {
        return JsonRolesInfo.class;
    }

    /** Turns Gson's untyped tree of a reply's data back into this class. */
    public static JsonRolesInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRolesInfo.class);
    }
}
