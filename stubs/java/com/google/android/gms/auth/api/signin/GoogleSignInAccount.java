/*
 * Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play services
 * (Google sign-in; no package registry serves it). An account is an e-mail address and the OAuth
 * scopes (as URI strings) it has granted to this app.
 */
package com.google.android.gms.auth.api.signin;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInAccount {

    private final String email;
    private final Set<String> grantedScopes;

    public GoogleSignInAccount(String email, Set<String> grantedScopes) {
        this.email = email;
        this.grantedScopes = Collections.unmodifiableSet(new LinkedHashSet<>(grantedScopes));
    }

    public String getEmail() {
        return email;
    }

    public Set<String> getGrantedScopes() {
        return grantedScopes;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount{" + email + ", scopes=" + grantedScopes + "}";
    }
}
