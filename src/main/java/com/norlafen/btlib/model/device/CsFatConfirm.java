package com.norlafen.btlib.model.device;

import java.util.ArrayList;

/**
 * A scale's question "which of these members is weighing?": the locked weight (kg), what the
 * scale showed, and the role ids it considers possible.
 */
public class CsFatConfirm {
    private double weight;
    private String scaleWeight;
    private byte scaleProperty;
    private ArrayList<Integer> matchedRoleList;

    public CsFatConfirm(double weight, String scaleWeight, byte scaleProperty, ArrayList<Integer> matchedRoleList) {
        this.weight = weight;
        this.scaleWeight = scaleWeight;
        this.scaleProperty = scaleProperty;
        this.matchedRoleList = matchedRoleList;
    }

    public double getWeight() {
        return weight;
    }

    public String getScaleWeight() {
        return scaleWeight;
    }

    public byte getScaleProperty() {
        return scaleProperty;
    }

    public ArrayList<Integer> getMatchedRoleList() {
        return matchedRoleList;
    }

    @Override
    public String toString() {
        return "CsFatConfirm{weight=" + weight + ", scaleWeight='" + scaleWeight + "', scaleProperty=" + scaleProperty
                + ", matchedRoleList=" + matchedRoleList + "}";
    }
}
