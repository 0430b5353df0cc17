/*
 * Handles LEAONE notifications, whose byte 0 is 0x00 and byte 1 the command, by calling the
 * measure callback; every other frame goes to the shared reader in straightFrame. Results and
 * history records are decoded from the 16-byte body after the two header bytes.
 */
package com.norlafen.btlib.protocal;

import com.norlafen.btlib.leaone.IMeasureResultCallback;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.util.CsBtUtil_v11;

/**
 * Reads a LEAONE scale's own frames (those starting with 0x00) and reports them to the measure
 * callback. Results and history records also go to the util's listener as CsFatScale, as every
 * other scale's do, so they reach the screen and the database.
 */
public class leaoneStraightFrame extends straightFrame {
    /**
     * May be null; each case checks it, so without it frames still reach only the listener.
     */
    private IMeasureResultCallback iMeasureResultCallback;

    public void setiMeasureResultCallback(IMeasureResultCallback iMeasureResultCallback) {
        this.iMeasureResultCallback = iMeasureResultCallback;
    }

    @Override
    public void parse(byte[] data, CsBtUtil_v11.OnBluetoothListener listener) {
        // The common reader handles frames whose command is in byte 0 (0x81, 0x82, 0x83).
        if (data == null || data.length < 2 || data[0] != ScaleFrame.LEAONE) {
            super.parse(data, listener);
            return;
        }
        // Read once so that a setter call during parsing cannot change the callback between a null
        // check and its use.
        IMeasureResultCallback callback = iMeasureResultCallback;
        switch (data[1]) {
            case ScaleFrame.LEAONE_WAKE:
                if (callback != null) callback.onScaleWake();
                break;
            case ScaleFrame.LEAONE_SLEEP:
                if (callback != null) callback.onScaleSleep();
                break;
            case ScaleFrame.LEAONE_TIME:
                // Needs bytes 2-5 for the u32 seconds, which are turned into milliseconds.
                if (callback != null && data.length >= 6) callback.receiveTime(ScaleFrame.u32(data, 2) * 1000L);
                break;
            case ScaleFrame.LEAONE_RESULT:
            case ScaleFrame.LEAONE_HISTORY: {
                // Needs at least 18 bytes (2 + 16); shorter frames decode to null and are ignored.
                CsFatScale scale = ScaleFrame.decodeMeasurement(data, 2);
                if (scale == null) {
                    break;
                }
                if (callback != null) {
                    // The body's history flag decides, not the command byte; an unlocked live
                    // result skips the callback.
                    if (scale.isHistoryData()) {
                        callback.onReceiveHistoryRecord(scale);
                    } else if (scale.getLockFlag() == 1) {
                        callback.onReceiveMeasureResult(scale);
                    }
                }
                // The listener gets every decoded record, locked or not.
                if (listener != null) {
                    listener.specialFatScaleInfo(scale);
                }
                break;
            }
            case ScaleFrame.LEAONE_HISTORY_DONE:
                if (callback != null) callback.onHistoryDownloadDone();
                break;
            case ScaleFrame.LEAONE_ERROR:
                if (callback != null) callback.onFatMeasureError();
                break;
            default:
                break;
        }
    }
}
