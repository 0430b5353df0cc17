/*
 * Mutable record of one weighing with plain getters and setters: id, weight, time as text,
 * impedance, the scale's weight text, a byte of scale properties and the owning account id.
 * Nothing here checks or converts values; every setter stores its argument as given.
 */
package com.norlafen.mode.json;

public class WeightTmpEntity {
    private int id;
    private float weight;
    /**
     * The time stays a String; no format is checked here.
     */
    private String weight_time;
    private float impedance;
    /**
     * The scale's reading is kept as text, separate from the float weight.
     */
    private String scaleweight;
    /**
     * A signed byte, so it holds only -128 to 127.
     */
    private byte scaleproperty;
    private int account_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getWeight_time() {
        return weight_time;
    }

    public void setWeight_time(String weight_time) {
        this.weight_time = weight_time;
    }

    public float getImpedance() {
        return impedance;
    }

    public void setImpedance(float impedance) {
        this.impedance = impedance;
    }

    public String getScaleweight() {
        return scaleweight;
    }

    public void setScaleweight(String scaleweight) {
        this.scaleweight = scaleweight;
    }

    public byte getScaleproperty() {
        return scaleproperty;
    }

    public void setScaleproperty(byte scaleproperty) {
        this.scaleproperty = scaleproperty;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }
}
