/*
 * Result of a login read from JSON: one account, its list of roles and its list of reminder times;
 * getType gives the class for Gson.
 */
package com.norlafen.mode.json;

import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.RoleInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonLoginInfo {
    private AccountInfo account;
    private ArrayList<RoleInfo> role;
    /**
     * Stays null, not empty, when the reply has no remind entry.
     */
    private ArrayList<RemindeWeightTimeInfo> remind;

    public AccountInfo getAccount() {
        return account;
    }

    public ArrayList<RoleInfo> getRole() {
        return role;
    }

    public ArrayList<RemindeWeightTimeInfo> getRemind() {
        return remind;
    }

    public static Type getType() {
        return JsonLoginInfo.class;
    }
}
