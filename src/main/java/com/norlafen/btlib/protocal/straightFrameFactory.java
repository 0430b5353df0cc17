package com.norlafen.btlib.protocal;

import com.norlafen.btlib.util.CsBtUtil_v11;

/**
 * The notification reader of each protocol. Each reader is a single instance, so a callback set
 * on the LEAONE reader is the one the util reports to.
 */
public class straightFrameFactory {
    private static final straightFrame COMMON = new straightFrame();
    private static final leaoneStraightFrame LEAONE = new leaoneStraightFrame();

    public static straightFrame getInstance(CsBtUtil_v11.Protocal_Type type) {
        if (type == CsBtUtil_v11.Protocal_Type.LEAONE) {
            return LEAONE;
        }
        return COMMON;
    }
}
