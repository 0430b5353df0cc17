package com.norlafen.mode.json;

import com.google.gson.Gson;

public class JsonSyncInfo {
    private int incsync;

    public int getIncsync() {
        return incsync;
    }

    /** Turns Gson's untyped tree of a reply's data back into this class. */
    public static JsonSyncInfo gson(Object data) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(data), JsonSyncInfo.class);
    }
}
