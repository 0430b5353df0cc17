package com.norlafen.view.utils;

/**
 * One point of a trend line: the value, the x-axis key (the record's weight_time, or "" for the
 * goal line) and the text shown for the value, already in the user's unit.
 */
public class Unit {

    private final float value;
    private final String extX;
    private final String text;

    public Unit(float value, String extX, String text) {
        this.value = value;
        this.extX = extX;
        this.text = text;
    }

    public float getValue() {
        return value;
    }

    public String getExtX() {
        return extX;
    }

    public String getText() {
        return text;
    }
}
