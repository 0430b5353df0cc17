package com.norlafen.btlib.protocal;

/**
 * The frame the app writes to a JD scale (layout in ScaleFrame).
 */
public class syncJdInstruction {

    /**
     * The current member. The caller widens a height byte to a short, so a height over 127 cm
     * arrives negative; only its low 8 bits are the height.
     */
    public static byte[] syncUserInformation(byte sex, byte age, short height) {
        return ScaleFrame.jdUser(sex, age, height & 0xff);
    }
}
