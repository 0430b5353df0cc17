package com.norlafen.btcontrol.bean;

/**
 * Fitbit's OAuth token reply (authorization code grant), read with Gson.
 */
public class FitBitBean {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
