package com.norlafen.btlib.protocal;

/**
 * The frame the app writes to a JD scale (layout in ScaleFrame).
 */
public class syncJdInstruction {

    /**
     * The current member; height in cm, of which the frame keeps the low 8 bits.
     */
    public static byte[] syncUserInformation(byte sex, byte age, short height) {
        return ScaleFrame.jdUser(sex, age, height & 0xff);
    }
}
