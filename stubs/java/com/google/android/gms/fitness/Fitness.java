/*
 * Stand-in for com.google.android.gms.fitness.Fitness of Google Play services (Google Fit; no
 * package registry serves it): hands out the clients for a signed-in account (null when nobody
 * is signed in; the clients then answer with failed tasks).
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient(context, account);
    }

    public static ConfigClient getConfigClient(Context context, GoogleSignInAccount account) {
        return new ConfigClient(context, account);
    }
}
