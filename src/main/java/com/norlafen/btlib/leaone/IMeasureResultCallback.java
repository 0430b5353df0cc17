package com.norlafen.btlib.leaone;

import com.norlafen.btlib.model.device.CsFatScale;

/**
 * What a LEAONE (乐虹) scale reports besides the weighings every scale reports.
 */
public interface IMeasureResultCallback {
    /** The scale could not finish a body-fat measurement. */
    void onFatMeasureError();

    /** The last stored record has been sent. */
    void onHistoryDownloadDone();

    void onReceiveHistoryRecord(CsFatScale scale);

    /** A locked live result. */
    void onReceiveMeasureResult(CsFatScale scale);

    void onScaleWake();

    void onScaleSleep();

    /** The scale's clock, in milliseconds since 1970 UTC; the app answers with the member. */
    void receiveTime(long time);
}
