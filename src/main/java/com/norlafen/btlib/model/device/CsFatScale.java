package com.norlafen.btlib.model.device;

import java.util.Date;

/**
 * One weighing a connected (GATT) scale reports, live or from its stored history. The weight is
 * in kg; scaleWeight and scaleProperty are what the scale showed (see protocal.ScaleFrame); r1 is
 * the impedance the body indices are computed from (0 = none).
 */
public class CsFatScale {
    private double weight;
    private String scaleWeight;
    private byte scaleProperty;
    private float r1;
    private int roleId;
    private Date weighingDate;
    private byte lockFlag;
    private boolean historyData;

    public CsFatScale(double weight, String scaleWeight, byte scaleProperty, float r1, int roleId,
                      Date weighingDate, byte lockFlag, boolean historyData) {
        this.weight = weight;
        this.scaleWeight = scaleWeight;
        this.scaleProperty = scaleProperty;
        this.r1 = r1;
        this.roleId = roleId;
        this.weighingDate = weighingDate;
        this.lockFlag = lockFlag;
        this.historyData = historyData;
    }

    public double getWeight() {
        return weight;
    }

    public String getScaleWeight() {
        return scaleWeight;
    }

    public byte getScaleProperty() {
        return scaleProperty;
    }

    public float getR1() {
        return r1;
    }

    /** The member the scale matched the weighing to; 0 or less when it matched none. */
    public int getRoleId() {
        return roleId;
    }

    public Date getWeighingDate() {
        return weighingDate;
    }

    /** 1 when the weight is locked (final), 0 while it is still changing. */
    public byte getLockFlag() {
        return lockFlag;
    }

    public void setLockFlag(byte lockFlag) {
        this.lockFlag = lockFlag;
    }

    public boolean isHistoryData() {
        return historyData;
    }

    /** Drops the body-fat part (the impedance), leaving the weight only. */
    public void cleanFatInfo() {
        r1 = 0;
    }

    @Override
    public String toString() {
        return "CsFatScale{weight=" + weight + ", scaleWeight='" + scaleWeight + "', scaleProperty=" + scaleProperty
                + ", r1=" + r1 + ", roleId=" + roleId + ", weighingDate=" + weighingDate + ", lockFlag=" + lockFlag
                + ", historyData=" + historyData + "}";
    }
}
