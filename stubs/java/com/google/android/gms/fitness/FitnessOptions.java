/*
 * Stand-in for com.google.android.gms.fitness.FitnessOptions of Google Play services (Google Fit;
 * no package registry serves it): the data types and access an app asks for, as OAuth scope URIs.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FitnessOptions {

    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private static final String SCOPE_PREFIX = "https://www.googleapis.com/auth/fitness.";

    private final List<String> scopes;

    private FitnessOptions(Set<String> scopes) {
        this.scopes = new ArrayList<>(scopes);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The OAuth scopes an account must grant for these options. */
    public List<String> getImpliedScopes() {
        return new ArrayList<>(scopes);
    }

    /** True for the scopes of Google Fit (those ConfigClient.disableFit revokes). */
    static boolean isFitnessScope(String scope) {
        return scope.startsWith(SCOPE_PREFIX);
    }

    static String scopeFor(DataType dataType, int access) {
        String category;
        if (DataType.TYPE_WEIGHT.getName().equals(dataType.getName())) {
            category = "body";
        } else {
            throw new IllegalArgumentException("Unsupported data type: " + dataType.getName());
        }
        return SCOPE_PREFIX + category + (access == ACCESS_WRITE ? ".write" : ".read");
    }

    public static final class Builder {
        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder addDataType(DataType dataType, int access) {
            if (access != ACCESS_READ && access != ACCESS_WRITE) {
                throw new IllegalArgumentException("Valid access types are ACCESS_READ or ACCESS_WRITE");
            }
            scopes.add(scopeFor(dataType, access));
            return this;
        }

        public FitnessOptions build() {
            return new FitnessOptions(scopes);
        }
    }
}
