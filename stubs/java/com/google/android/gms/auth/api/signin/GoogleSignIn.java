/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services
 * (Google sign-in; no package registry serves it). The signed-in account and its granted scopes
 * are kept on the device (internal.Storage). requestPermissions starts the stand-in consent
 * screen (internal.SignInHubActivity) for a result, so the answer comes back through the calling
 * activity's onActivityResult with the same request code: RESULT_OK once the user has signed in
 * and granted the scopes, RESULT_CANCELED otherwise.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.fitness.FitnessOptions;

import java.util.ArrayList;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /** The account of the last sign-in on this device, or null if nobody has signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    /** True when account is not null and has granted every scope the options need. */
    public static boolean hasPermissions(GoogleSignInAccount account, FitnessOptions options) {
        return account != null && account.getGrantedScopes().containsAll(options.getImpliedScopes());
    }

    /**
     * Asks the user to sign in (account is offered as the default, may be null) and to grant the
     * scopes of options; the result arrives in activity.onActivityResult under requestCode.
     */
    public static void requestPermissions(Activity activity, int requestCode, GoogleSignInAccount account,
                                          FitnessOptions options) {
        Intent intent = new Intent(activity, SignInHubActivity.class);
        intent.putStringArrayListExtra(SignInHubActivity.EXTRA_SCOPES, new ArrayList<>(options.getImpliedScopes()));
        if (account != null) {
            intent.putExtra(SignInHubActivity.EXTRA_ACCOUNT_EMAIL, account.getEmail());
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
