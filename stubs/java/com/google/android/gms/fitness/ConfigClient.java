/*
 * Stand-in for com.google.android.gms.fitness.ConfigClient of Google Play services (Google Fit;
 * no package registry serves it). disableFit revokes every Google Fit scope the account granted
 * to this app; without a signed-in account the task fails.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class ConfigClient {

    private final Context appContext;
    private final GoogleSignInAccount account;

    ConfigClient(Context context, GoogleSignInAccount account) {
        this.appContext = context.getApplicationContext();
        this.account = account;
    }

    public Task<Void> disableFit() {
        if (account == null) {
            return Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED: no Google account is signed in"));
        }
        Storage storage = Storage.getInstance(appContext);
        GoogleSignInAccount current = storage.getSavedDefaultGoogleSignInAccount();
        if (current == null || !current.getEmail().equals(account.getEmail())) {
            return Tasks.forException(new IllegalStateException("SIGN_IN_REQUIRED: " + account.getEmail() + " is not signed in"));
        }
        Set<String> kept = new LinkedHashSet<>();
        for (String scope : current.getGrantedScopes()) {
            if (!FitnessOptions.isFitnessScope(scope)) {
                kept.add(scope);
            }
        }
        storage.saveDefaultGoogleSignInAccount(new GoogleSignInAccount(current.getEmail(), kept));
        return Tasks.forResult(null);
    }
}
