package com.norlafen.mode.json;

import com.google.gson.Gson;
import com.norlafen.mode.WeightEntity;

import java.lang.reflect.Type;
import java.util.List;

public class JsonRoleDataInfo {
    private List<WeightEntity> data;

    public List<WeightEntity> getData() {
        return data;
    }

    public static Type getType() {
        return JsonRoleDataInfo.class;
    }

    /** Turns Gson's untyped tree of a reply's data back into this class. */
    public static JsonRoleDataInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonRoleDataInfo.class);
    }
}
