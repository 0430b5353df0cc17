/*
 * Stand-in for com.google.android.gms.fitness.data.Field of Google Play services (Google Fit; no
 * package registry serves it): a named field of a data type.
 */
package com.google.android.gms.fitness.data;

public final class Field {

    /** Body weight in kilograms (float). */
    public static final Field FIELD_WEIGHT = new Field("weight");

    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
