/*
 * Plain holder that pairs a color and display text, set by the constructor, with a weight, a scale
 * weight string and a scale property byte set later through setters. It has no logic of its own.
 */
package com.norlafen.btcontrol.widget;

public class WeightCalendarHelp {
    private byte Scaleproperty;
    private String Scaleweight;
    private float weight;
    /**
     * color and textStr have package access, so classes in this package can read them without the
     * getters.
     */
    int color;
    String textStr;
    public WeightCalendarHelp(int color, String textStr) {
        this.color = color;
        this.textStr = textStr;
    }
    public String getScaleweight() {
        return Scaleweight;
    }
    public void setScaleweight(String scaleweight) {
        Scaleweight = scaleweight;
    }
    public byte getScaleproperty() {
        return Scaleproperty;
    }
    public void setScaleproperty(byte scaleproperty) {
        Scaleproperty = scaleproperty;
    }

    public float getWeight() {
        return weight;
    }
    public void setWeight(float weight) {
        this.weight = weight;
    }
    public int getColor() {
        return color;
    }
    public void setColor(int color) {
        this.color = color;
    }
    public String getTextStr() {
        return textStr;
    }
    public void setTextStr(String textStr) {
        this.textStr = textStr;
    }
}
