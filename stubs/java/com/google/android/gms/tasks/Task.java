/*
 * Stand-in for com.google.android.gms.tasks.Task of Google Play services (no package registry
 * serves it). The stand-in services finish their work before they return, so a task is always
 * complete: successful with a result, or failed with the exception that says why.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The failure, or null when the task succeeded. */
    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return exception == null ? "Task{success, result=" + result + "}" : "Task{failure, " + exception + "}";
    }
}
