package com.norlafen.btlib.protocal;

import com.norlafen.btlib.model.device.CsFatConfirm;
import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.btlib.util.LogUtil;

/**
 * Reads the notifications of a connected scale and reports them to the util's listener. This one
 * knows the frames every protocol shares (measurement, "which member?", JD receipt); protocols
 * with frames of their own extend it.
 */
public class straightFrame {
    private static final String TAG = "straightFrame";

    public void parse(byte[] data, CsBtUtil_v11.OnBluetoothListener listener) {
        if (data == null || data.length == 0 || listener == null) {
            return;
        }
        switch (data[0]) {
            case ScaleFrame.KIND_MEASURE: {
                CsFatScale scale = ScaleFrame.decodeMeasurement(data, 1);
                if (scale != null) {
                    listener.specialFatScaleInfo(scale);
                }
                break;
            }
            case ScaleFrame.KIND_CONFIRM: {
                CsFatConfirm confirm = ScaleFrame.decodeConfirm(data);
                if (confirm != null) {
                    listener.matchUserMsg(confirm);
                }
                break;
            }
            case ScaleFrame.KIND_JD_ACK:
                listener.jdSyncRoleResponse();
                break;
            default:
                LogUtil.i(TAG, "unknown frame " + ScaleFrame.toHex(data));
                break;
        }
    }
}
