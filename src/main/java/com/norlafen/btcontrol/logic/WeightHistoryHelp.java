/*
 * Holds the display data for one entry of a weight history list: preformatted time, weight and fat
 * strings with their comparison texts, optional headers and a bottom-view flag. Values are stored
 * exactly as given, with no parsing or checks.
 */
package com.norlafen.btcontrol.logic;

import com.norlafen.mode.WeightEntity;

public class WeightHistoryHelp {
    /**
     * The measurement behind this row; neither constructor sets it, so it stays null until
     * setWeightEntity is called.
     */
    private WeightEntity weightEntity;
    /**
     * A second header slot, separate from headEntity; neither constructor sets it.
     */
    private HeadEntity helpHead;
    private String weightTime;
    private String weight;
    private String compareWeight;
    private String axunge;
    private String compareAxunge;
    private HeadEntity headEntity;
    private boolean haveBottomView;

    public WeightEntity getWeightEntity() {
        return weightEntity;
    }

    public void setWeightEntity(WeightEntity weightEntity) {
        this.weightEntity = weightEntity;
    }

    public HeadEntity getHelpHead() {
        return helpHead;
    }

    public void setHelpHead(HeadEntity helpHead) {
        this.helpHead = helpHead;
    }

    /**
     * Leaves every reference null and haveBottomView false, so the row is filled through the
     * setters.
     */
    public WeightHistoryHelp() {
    }

    /**
     * Sets every display field except weightEntity and helpHead.
     */
    public WeightHistoryHelp(String weightTime, String weight, String compareWeight, String axunge, String compareAxunge, HeadEntity
            headEntity, boolean haveBottomView) {
        this.weightTime = weightTime;
        this.weight = weight;
        this.compareWeight = compareWeight;
        this.axunge = axunge;
        this.compareAxunge = compareAxunge;
        this.headEntity = headEntity;
        this.haveBottomView = haveBottomView;
    }


    public String getWeightTime() {
        return weightTime;
    }

    public void setWeightTime(String weightTime) {
        this.weightTime = weightTime;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getCompareWeight() {
        return compareWeight;
    }

    public void setCompareWeight(String compareWeight) {
        this.compareWeight = compareWeight;
    }

    public String getAxunge() {
        return axunge;
    }

    public void setAxunge(String axunge) {
        this.axunge = axunge;
    }

    public String getCompareAxunge() {
        return compareAxunge;
    }

    public void setCompareAxunge(String compareAxunge) {
        this.compareAxunge = compareAxunge;
    }

    public HeadEntity getHeadEntity() {
        return headEntity;
    }

    public void setHeadEntity(HeadEntity headEntity) {
        this.headEntity = headEntity;
    }

    public boolean isHaveBottomView() {
        return haveBottomView;
    }

    public void setHaveBottomView(boolean haveBottomView) {
        this.haveBottomView = haveBottomView;
    }

    /**
     * Header data: a date string and a compreStr text, both stored as passed and changeable
     * through the setters.
     */
    public static class HeadEntity {
        private String date;
        private String compreStr;

        public HeadEntity(String date, String compreStr) {
            this.date = date;
            this.compreStr = compreStr;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getCompreStr() {
            return compreStr;
        }

        public void setCompreStr(String compreStr) {
            this.compreStr = compreStr;
        }
    }
}
