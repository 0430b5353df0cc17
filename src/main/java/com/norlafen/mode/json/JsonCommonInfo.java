/*
 * Common reply envelope: a numeric code, a message and an untyped data payload.
 */
package com.norlafen.mode.json;

public class JsonCommonInfo {
    private int code;
    private String msg;
    /**
     * Declared as Object, so Gson fills it with untyped maps, lists and numbers; the gson helpers
     * of the other classes turn it into typed objects.
     */
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }
}
