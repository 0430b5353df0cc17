package com.norlafen.mode.json;

import java.lang.reflect.Type;
import java.io.Serializable;

public class JsonAppUpdateInfo implements Serializable {
    private String version;
    private String upgrade_time;
    private String url;
    private String required;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpgrade_time() {
        return upgrade_time;
    }

    public void setUpgrade_time(String upgrade_time) {
        this.upgrade_time = upgrade_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public static Type getType() {
        return JsonAppUpdateInfo.class;
    }
}
