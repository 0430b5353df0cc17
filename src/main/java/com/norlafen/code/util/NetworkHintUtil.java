package com.norlafen.code.util;

import android.content.Context;
import android.widget.Toast;

import com.norlafen.code.R;

/**
 * Network check for screens that are about to call the server.
 */
public class NetworkHintUtil {

    /**
     * Returns true when the network is connected. Otherwise tells the user with a short toast
     * and returns false, so the caller can skip the request.
     */
    public static boolean judgeNetWork(Context context) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            return true;
        }
        CustomToast.showToast(context, context.getString(R.string.network_unavailable_hint), Toast.LENGTH_SHORT);
        return false;
    }
}
