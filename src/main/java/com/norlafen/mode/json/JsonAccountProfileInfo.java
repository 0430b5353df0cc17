/*
 * Holds an account's weight records and a lastsync value read from JSON; gson rebuilds it from a
 * reply's untyped data.
 */
package com.norlafen.mode.json;

import com.google.gson.Gson;
import com.norlafen.mode.WeightEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonAccountProfileInfo {
    private ArrayList<WeightEntity> mdata;
    private long lastsync;

    public ArrayList<WeightEntity> getMdata() {
        return mdata;
    }

    public long getLastsync() {
        return lastsync;
    }

    public static Type getType() {
        return JsonAccountProfileInfo.class;
    }

    /** Turns Gson's untyped tree of a reply's data back into this class. */
    public static JsonAccountProfileInfo gson(Object data) {
        Gson gson = new Gson();
        // The round trip lets Gson apply the declared types: the list elements become WeightEntity
        // objects and lastsync a long.
        return gson.fromJson(gson.toJson(data), JsonAccountProfileInfo.class);
    }
}
