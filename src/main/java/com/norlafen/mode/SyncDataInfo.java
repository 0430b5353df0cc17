/*
 * Holds a sync window for one account and role as three longs, start, end and lastsync, with
 * getters and setters. Nothing here checks that start comes before end or that lastsync lies
 * between them.
 */
package com.norlafen.mode;

public class SyncDataInfo {
    private int account_id;
    private int role_id;
    private long start;
    private long end;
    private long lastsync;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getLastsync() {
        return lastsync;
    }

    public void setLastsync(long lastsync) {
        this.lastsync = lastsync;
    }
}
