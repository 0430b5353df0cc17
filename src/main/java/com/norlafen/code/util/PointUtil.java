/*
 * Holds one chart point: a numeric value, an x position index, two label texts, an optional screen
 * PointF and an animation percent. Ordering and equality compare only value, so sorting a list
 * orders points by value. Two points at different positions with the same value are therefore
 * equal.
 */
package com.norlafen.code.util;

import android.graphics.PointF;

public class PointUtil implements Comparable<PointUtil>,Cloneable{
    /**
     * Shared, non-final default animation duration; changing it affects every user of the class.
     */
    public static  long DURATION = 800;

    private float value;

    private PointF xy;
    private int positon;//x坐标位置
    private String xText;

    private String valueStr;

    public int getPositon() {
        return positon;
    }

    public void setPositon(int positon) {
        this.positon = positon;
    }

    public PointUtil(float value) {
        this.value = value;
    }

    public PointUtil(float value,int positon) {
        this.value = value;
        this.positon = positon;
    }

    public PointUtil(float value,int positon,String xText,String valueStr) {
        this.value = value;
        this.positon = positon;
        this.xText = xText;
        this.valueStr = valueStr;
    }

    public String getValueStr() {
        return valueStr;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getxText() {
        return xText;
    }

    public void setxText(String xText) {
        this.xText = xText;
    }

    public void setXY(PointF xy){
        this.xy = xy;
    }

    public PointF getXY(){
        return xy;
    }

    /**
     * Defaults to 1 until setPercent changes it.
     */
    private float percent = 1;

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public int compareTo(PointUtil pointWrap) {
        // Ascending by value: comparing 3 with 5 gives -1, 5 with 3 gives 1, and equal values give
        // 0.
        return value == pointWrap.value ? 0 : (value > pointWrap.value ? 1 : -1);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PointUtil)) return false;
        PointUtil pointWrap = (PointUtil) obj;
        return value == pointWrap.value;
    }

    @Override
    public String toString() {
        return "PointUtil{" +
                "xy=" + xy +
                '}';
    }

    /**
     * Shallow copy through Object.clone: the copy shares the same PointF and String objects, so
     * moving the copy's getXY() point also moves the original's. The class implements Cloneable,
     * so the catch branch is not reached in practice.
     */
    @Override
    public PointUtil clone() {
        PointUtil pointWrap = null;
        try {
            pointWrap = (PointUtil) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pointWrap;
    }
}
