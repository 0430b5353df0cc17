/*
 * Stand-in for com.google.android.gms.fitness.data.Value of Google Play services (Google Fit; no
 * package registry serves it): the float value of one field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Value {

    private boolean set;
    private float value;

    Value() {
    }

    public void setFloat(float value) {
        this.value = value;
        this.set = true;
    }

    public boolean isSet() {
        return set;
    }

    public float asFloat() {
        if (!set) {
            throw new IllegalStateException("Value is not set");
        }
        return value;
    }

    @Override
    public String toString() {
        return set ? Float.toString(value) : "unset";
    }
}
