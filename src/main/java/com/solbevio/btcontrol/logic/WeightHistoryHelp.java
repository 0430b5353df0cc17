/*
 * Holds one weight-history entry as ready-made text: the measurement time, weight and fat values,
 * each with a comparison string, plus header data, a bottom-view flag and the source WeightEntity.
 * HeadEntity pairs a date with a comparison text. Every value is stored and returned exactly as
 * passed, with no checking or formatting.
 */
package com.solbevio.btcontrol.logic;

import com.solbevio.mode.WeightEntity;

public class WeightHistoryHelp {
      private String weightTime;
      private String weight;
      private String compareWeight;
      private String axunge;
      private String compareAxunge;
      /**
       * There are two header slots. headEntity is set by the full constructor or setHeadEntity,
       * and helpHead only through setHelpHead; neither slot reads the other.
       */
      private WeightHistoryHelp.HeadEntity headEntity;
      private boolean haveBottomView;
      /**
       * Neither constructor sets this, so it stays null until setWeightEntity is called.
       */
      private WeightEntity weightEntity;
      private HeadEntity helpHead;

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
       * Leaves every string and reference null and haveBottomView false until the setters are
       * called.
       */
      public WeightHistoryHelp() {
      }

      /**
       * Sets the text fields, headEntity and the flag, but leaves weightEntity and helpHead null.
       */
      public WeightHistoryHelp(String weightTime, String weight, String compareWeight, String axunge, String compareAxunge, WeightHistoryHelp.HeadEntity headEntity, boolean haveBottomView) {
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

      public WeightHistoryHelp.HeadEntity getHeadEntity() {
            return headEntity;
      }

      public void setHeadEntity(WeightHistoryHelp.HeadEntity headEntity) {
            this.headEntity = headEntity;
      }

      public boolean isHaveBottomView() {
            return haveBottomView;
      }

      public void setHaveBottomView(boolean haveBottomView) {
            this.haveBottomView = haveBottomView;
      }

      /**
       * Declared static, so instances need no enclosing WeightHistoryHelp. Its only constructor
       * takes both fields.
       */
      public static class HeadEntity {
            /**
             * 日期
             */
            private String date;
            /**
             * 比较说明文字
             */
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
