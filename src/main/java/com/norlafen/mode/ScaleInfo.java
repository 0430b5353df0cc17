/*
 * Holds one scale's record, with its name, mac, type, product, firmware version, last time and a
 * procotalType string, and derives two yes-or-no checks from the stored numbers. It is
 * Serializable, so it can pass through Java serialization.
 */
package com.norlafen.mode;

import java.io.Serializable;

public class ScaleInfo implements Serializable {
    private int id;
    private int account_id;
    private String name;
    private String mac;
    private int type_id;
    private int product_id;
    /**
     * isYUNKANGV15 compares version with hex 0x15, which is 21 in decimal, so a scale stored with
     * version 15 does not match.
     */
    private int version;
    private String last_time;
    private String procotalType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLast_time() {
        return last_time;
    }

    public void setLast_time(String last_time) {
        this.last_time = last_time;
    }

    public String getProcotalType() {
        return procotalType;
    }

    public void setProcotalType(String procotalType) {
        this.procotalType = procotalType;
    }

    /** Type 1 is a body-fat scale that is connected over GATT; the others only advertise. */
    public boolean isFatScale() {
        // Only a type_id of 1 gives true. A type_id of 0, the default for a record never filled,
        // gives false, as does every other value.
        return type_id == 1;
    }

    /** A V15 scale reports firmware version 0x15 and leaves matching the member to the app. */
    public boolean isYUNKANGV15() {
        // For example, version 0x15 (21) gives true, while 0x14 or 0x16 gives false.
        return version == 0x15;
    }
}
