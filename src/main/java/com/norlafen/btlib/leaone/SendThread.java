package com.norlafen.btlib.leaone;

import com.norlafen.btlib.util.CsBtUtil_v11;
import com.norlafen.btlib.util.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued frames to a LEAONE scale one at a time. A frame is written only while the link is
 * ready (state CsBtUtil_v11.STATE_READY); frames taken while it is not are dropped, so stale
 * heartbeats do not pile up for the next connection.
 */
public class SendThread extends Thread {
    private static final String TAG = "SendThread";
    /** Pause after each write, so the scale gets one frame at a time. */
    private static final long SEND_INTERVAL = 50;

    private final CsBtUtil_v11 mCsBtUtil;
    private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<>();
    private volatile boolean mRunFlag = true;
    private volatile int mBleState;

    public SendThread(CsBtUtil_v11 csBtUtil) {
        super("LeaoneSendThread");
        mCsBtUtil = csBtUtil;
        mBleState = csBtUtil != null ? csBtUtil.getCurBluetoothState() : CsBtUtil_v11.STATE_IDLE;
        setDaemon(true);
    }

    public void setBleState(int state) {
        mBleState = state;
        if (state == CsBtUtil_v11.STATE_DISCONNECTED) {
            mQueue.clear();
        }
    }

    public void addSendMsg(byte[] msg) {
        if (msg != null) {
            mQueue.offer(msg);
        }
    }

    public void setSendThreadRunFlag(boolean runFlag) {
        mRunFlag = runFlag;
    }

    @Override
    public void run() {
        while (mRunFlag) {
            try {
                byte[] msg = mQueue.take();
                if (mBleState == CsBtUtil_v11.STATE_READY && mCsBtUtil != null) {
                    mCsBtUtil.write(msg);
                } else {
                    LogUtil.i(TAG, "not connected, dropped a frame");
                }
                Thread.sleep(SEND_INTERVAL);
            } catch (InterruptedException e) {
                // interrupt() with the run flag cleared ends the loop.
            }
        }
    }
}
