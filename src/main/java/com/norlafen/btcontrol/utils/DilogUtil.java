/*
 * Keeps a single loading dialog in a static field: creatLodingDilog builds it, loadding shows it,
 * and loadOver dismisses it and drops the reference, so a new dialog must be built before the next
 * show.
 */
package com.norlafen.btcontrol.utils;

import android.app.Activity;
import android.content.Context;

/**
 * show and dismiss loading dialog
 */

public class DilogUtil {

    private static LoadDialog2 mDialog;

    public static void creatLodingDilog(Context c){
        mDialog = new LoadDialog2.Builder(c)
                .setShowMessage(false)
                .create();
    }

    public static void loadding(Context c) {
        // Nothing is shown if creatLodingDilog was not called first, or if the context is not a
        // live Activity.
        if(mDialog!= null && !isActivityFinish(c)) {
            mDialog.show();
        }
    }

    public static void loadOver(Context c){
        if(mDialog!= null && !isActivityFinish(c)) {
            mDialog.dismiss();
        }
        // Every show builds its dialog first, so the finished one is let go with its activity.
        mDialog = null;
    }

    /**
     * Returns true for null, for any context that is not an Activity, and for an Activity that is
     * finishing or destroyed.
     */
    private static boolean isActivityFinish(Context c) {
        boolean isFinish = true;
        if(c==null){
            return true;
        }
        if(c instanceof Activity) {
            Activity activity = (Activity) c;
            if(!activity.isFinishing()&&!activity.isDestroyed()) {
                isFinish=false;
            }
        }
        return isFinish;
    }

}
