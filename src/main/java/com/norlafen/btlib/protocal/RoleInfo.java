package com.norlafen.btlib.protocal;

/**
 * A member as a scale stores it. Bytes hold unsigned values (a height of 170 cm is the byte
 * -86); weight is in tenths of a kg for the v11 list, in kg for the LEAONE member frame.
 */
public class RoleInfo {
    public int roleId;
    public byte sex;
    public byte age;
    public byte height;
    public short weight;
    public byte roleType;
    public float impedance;

    @Override
    public String toString() {
        return "RoleInfo{roleId=" + roleId + ", sex=" + sex + ", age=" + (age & 0xff) + ", height=" + (height & 0xff)
                + ", weight=" + weight + ", roleType=" + roleType + ", impedance=" + impedance + "}";
    }
}
