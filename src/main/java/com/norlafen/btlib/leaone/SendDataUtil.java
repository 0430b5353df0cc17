package com.norlafen.btlib.leaone;

import com.norlafen.btlib.protocal.RoleInfo;
import com.norlafen.btlib.protocal.ScaleFrame;

import java.util.TimeZone;

/**
 * The frames the app sends a LEAONE scale through SendThread (layouts in ScaleFrame).
 */
public class SendDataUtil {

    public static byte[] getUserInfo(RoleInfo roleInfo) {
        return ScaleFrame.leaoneUser(roleInfo);
    }

    /** The phone's clock and UTC offset. */
    public static byte[] getSyncSystemClock() {
        long now = System.currentTimeMillis();
        return ScaleFrame.leaoneClock(now, TimeZone.getDefault().getOffset(now));
    }

    /** A history request given whole as hex, e.g. "000f0001000001". */
    public static byte[] getHistoryDataRequest(String hex) {
        return ScaleFrame.fromHex(hex);
    }

    public static byte[] getHeartCheck() {
        return ScaleFrame.leaoneHeart();
    }
}
