package com.norlafen.btlib.protocal;

/**
 * One advertisement of a scale, decoded (layout in ScaleFrame). The weight is in kg; scaleWeight
 * and scaleProperty are what the scale shows; r1 is the impedance (0 = none); cmdId 1 means the
 * weight is locked; procotalType is the name of a CsBtUtil_v11.Protocal_Type constant.
 */
public class norlafenBroadcastFrame {
    public String mac;
    public double weight;
    public String scaleWeight;
    public byte scaleProperty;
    public float r1;
    public int deviceType;
    public int cmdId;
    public int measureSeqNo;
    public int version;
    public int productId;
    public String procotalType;

    @Override
    public String toString() {
        return "norlafenBroadcastFrame{mac='" + mac + "', weight=" + weight + ", scaleWeight='" + scaleWeight
                + "', scaleProperty=" + scaleProperty + ", r1=" + r1 + ", deviceType=" + deviceType + ", cmdId=" + cmdId
                + ", measureSeqNo=" + measureSeqNo + ", version=0x" + Integer.toHexString(version)
                + ", productId=" + productId + ", procotalType='" + procotalType + "'}";
    }
}
