/*
 * Stand-in for com.google.android.gms.auth.api.signin.internal.Storage of Google Play services
 * (Google sign-in; no package registry serves it): keeps the signed-in account and its granted
 * scopes in the app's own preferences.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashSet;
import java.util.Set;

public class Storage {

    private static final String PREFS_NAME = "com.google.android.gms.signin";
    private static final String KEY_EMAIL = "defaultGoogleSignInAccount.email";
    private static final String KEY_SCOPES = "defaultGoogleSignInAccount.scopes";

    private final SharedPreferences prefs;

    private Storage(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new Storage on every call, unlike Play services, which keeps one shared instance;
     * all of them read the same preferences file.
     */
    public static Storage getInstance(Context context) {
        return new Storage(context);
    }

    public GoogleSignInAccount getSavedDefaultGoogleSignInAccount() {
        String email = prefs.getString(KEY_EMAIL, null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, new HashSet<>(prefs.getStringSet(KEY_SCOPES, new HashSet<String>())));
    }

    public void saveDefaultGoogleSignInAccount(GoogleSignInAccount account) {
        Set<String> scopes = new HashSet<>(account.getGrantedScopes());
        prefs.edit().putString(KEY_EMAIL, account.getEmail()).putStringSet(KEY_SCOPES, scopes).commit();
    }
}
