/*
 * Change set read from JSON: added, updated and deleted rows as untyped lists, plus a lastsync
 * value.
 */
package com.norlafen.mode.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonRoleDataIdInfo {
    /**
     * The inner lists are raw, so Gson fills each row with untyped values; numbers come out as
     * Double.
     */
    private List<List> added;
    private List<List> update;
    private List<List> deleted;
    private long lastsync;

    public List<List> getAdded() {
        return added;
    }

    public List<List> getUpdate() {
        return update;
    }

    public List<List> getDeleted() {
        return deleted;
    }

    public long getLastsync() {
        return lastsync;
    }

    public static Type getType() {
        return JsonRoleDataIdInfo.class;
    }

    /** Turns Gson's untyped tree of a reply's data back into this class. */
    public static JsonRoleDataIdInfo gson(Object data) {
        Gson gson = new Gson();
        // The round trip turns the untyped reply data into this class, so lastsync is read as a
        // long.
        return gson.fromJson(gson.toJson(data), JsonRoleDataIdInfo.class);
    }
}
