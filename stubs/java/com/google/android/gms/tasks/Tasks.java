/*
 * Stand-in for com.google.android.gms.tasks.Tasks of Google Play services (no package registry
 * serves it): builds the completed tasks the stand-in services return.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
