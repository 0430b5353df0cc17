/*
 * Estimates body-composition figures from weight, height high, age, sex and a further input r,
 * using fixed per-sex linear and polynomial formulas with clamps. getAxunge gives a percentage
 * that getFatWeight applies to weight. Together with getMusleWeight, getBW, getBMI and
 * getVisceral, it feeds the derived values: lean weight, bone, protein, target gaps, shape class
 * and overall score. sex equal to 1 picks one coefficient set and any other value picks the other.
 * All methods are static and keep no state, so each call recomputes its inputs from the raw
 * readings and calls may come in any order.
 */
package com.norlafen.code.algorithm;

import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.LogUtil;

import java.math.BigDecimal;

/**
 * 算法
 */

public class CsAlgoBuilderNew {
    /**
     * Tag passed to LogUtil by getProten.
     */
    private static final String TAG = "CsAlgoBuilderNew";

    /**
     * Turns the getAxunge percentage into a weight: with sex 1, weight 70, high 175, age 30 and r
     * 500, getAxunge gives about 17.65, so the result is 17.65*70/100 ≈ 12.35.
     */
    public static float getFatWeight(float weight, float high, int age, int sex, float r) {
        return (getAxunge(weight, high, age, sex, r) * weight) / 100;
    }

    /**
     * Difference between 0.17 times the getBW value and the estimated fat weight; for the sample
     * inputs 66.5*0.17 − 12.35 ≈ −1.05, and a negative result means the fat weight is above that
     * target.
     */
    public static float getFatConrtol(float weight, float high, int age, int sex, float r) {
        return getBW(sex, high) * 0.17f - getFatWeight(weight, high, age, sex, r);
    }

    /**
     * Same sign convention: high 175 with sex 1 gives a getBW of 66.5, so weight 70 yields −3.5.
     */
    public static float getWeightConrtol(float weight, float high, int sex) {
        return getBW(sex, high) - weight;
    }

    /**
     * Compares a per-sex fraction of weight with estimated muscle: 0.77*70 − 54.07 ≈ −0.17 for the
     * sample inputs.
     */
    public static float getMusleConrtol(float weight, float high, int age, int sex, float r) {
        return (sex == 1 ? 0.77f : 0.735f) * weight - getMusleWeight(weight, high, age, sex, r);
    }

    /**
     * Expresses getBoneMusleWeight as a percentage of weight; the sample 30.97 at weight 70 gives
     * about 44.2. A weight of zero yields a non-finite float instead of an exception.
     */
    public static float getBoneMusleRange(float weight, float high, int age, int sex, float r) {
        return 100 * (getBoneMusleWeight(weight, high, age, sex, r) / weight);
    }

    /**
     * Picks one of three formulas by the getAxunge value: a fixed fraction of weight below 5, the
     * per-sex regression from 5 to 45, and another fraction above 45.
     */
    public static float getMusleWeight(float weight, float high, int age, int sex, float r) {
        float axunge = getAxunge(weight, high, age, sex, r);
        float temp;
        if (axunge < 5) {
            temp = weight - (weight * 0.05f) - 1;
        } else if (axunge <= 45) {
            // Sample sex 1, high 175, weight 70, age 30, r 500: 502075 + 270480 − 12240 − 62000 −
            // 157665 = 540650, divided by 10000 gives 54.07.
            temp = sex == 1 ? (((2869 * high + 3864 * weight - 408 * age - 124 * r) - 157665.0f) / 10000) : (((3186 * high + 1904 * weight - 408 * age - 124 * r) - 164556.0f) / 10000);
            // only the regression result is clamped to the 20..70 range
            if (temp > 70)
                temp = 70;
            if (temp < 20)
                temp = 20;
        } else {
            temp = weight - (weight * 0.45f) - 4;
        }
        return temp;
    }

    /**
     * Muscle share of weight: 54.07/70*100 ≈ 77.2 for the sample inputs.
     */
    public static float getMusleRange(float weight, float high, int age, int sex, float r) {
        return (getMusleWeight(weight, high, age, sex, r) / weight) * 100;
    }

    /**
     * Estimates water in weight units by a per-sex linear formula, then rescales it to a
     * percentage of weight before clamping. Sample sex 1: 26.306 + 16.4325 − 0.096 − 3.4625 +
     * 0.097 = 39.277.
     */
    public static float getWater(float weight, float high, int age, int sex, float r) {
        float water = sex == 1 ? ((0.3758f * weight
                + 0.0939f * high - 0.0032f * (age * 1.0f)
                - 0.006925f * r) + 0.097f) : ((0.2973f * weight
                + 0.0877f * high + 0.0128f * (age * 1.0f)
                - 0.00603f * r) + 0.5175f);
        // 39.277/70*100 ≈ 56.11, which already lies inside the 20..85 clamp below.
        water = water / weight * 100;
        if (water < 20)
            water = 20;
        if (water > 85)
            water = 85;
        // A BigDecimal built from the float keeps its exact binary value, and setScale with
        // HALF_UP rounds that to two decimals before converting back.
        BigDecimal b = new BigDecimal(water);
        return b.setScale(2, BigDecimal.ROUND_HALF_UP)
                .floatValue();
    }

    /**
     * Bone is whatever weight remains after fat and muscle, limited to 1..4; the sample gives 70 −
     * 12.35 − 54.07 ≈ 3.58, kept as is.
     */
    public static float getBone(float weight, float high, int age, int sex, float r) {

        float bone = weight
                - getFatWeight(weight, high, age, sex, r) - getMusleWeight(weight, high, age, sex, r);
        if (bone < 1) {
            bone = 1;
        }
        return bone > 4 ? 4 : bone;
    }

    /**
     * The water argument is a percentage, as returned by getWater; getWaterWeight turns it into a
     * weight before the comparison.
     */
    public static float getProten(float water, float weight, float high, int age, int sex, float r) {
        float muscle = getMusleWeight(weight, high, age, sex, r);
        float waterWeight = getWaterWeight(water, weight, high, age, sex, r);
        LogUtil.i(TAG, "weight:" + weight);
        LogUtil.i(TAG, "musleWeight:" + muscle);
        LogUtil.i(TAG, "waterWeight:" + waterWeight);
        // Both weights go through DecimalFormatUtils.getOneFloat before subtracting, and Math.abs
        // keeps the result non-negative; the sample 54.07 and 39.28 give roughly 14.8/70*100 ≈ 21.
        float result = Math.abs(DecimalFormatUtils.getOneFloat(muscle) - DecimalFormatUtils.getOneFloat(waterWeight)) / weight * 100;
        LogUtil.i(TAG, "result:" + result);
        return result;
    }

    /**
     * Weight minus estimated fat weight: 70 − 12.35 ≈ 57.65 for the sample.
     */
    public static float getThinWeight(float weight, float high, int age, int sex, float r) {
        return weight - getFatWeight(weight, high, age, sex, r);
    }

    /**
     * Scales age by BMI over a per-sex reference of 23 or 21.5.
     */
    public static int getBodyAge(float weight, float high, int age, int sex) {
        int result;
        if (sex == 1) {
            // With age 30 and BMI 22.86, 30*22.86/23 ≈ 29.8, and the int cast truncates it to 29
            // before the 18..80 clamp.
            result = (int) (((age) * (getBMI(weight, high))) / 23);
        } else {
            result = (int) (((age) * (getBMI(weight, high))) / 21.5f);
        }
        if (result < 18)
            result = 18;
        if (result > 80)
            result = 80;
        return result;

    }

    /**
     * Percentage above or below getBW: (70 − 66.5)/66.5*100 ≈ 5.26. A height that makes getBW zero
     * (80 for sex 1, 70 otherwise) gives a non-finite float.
     */
    public static float getFatOp(float weight, float high, int age, int sex) {
        float bw = getBW(sex, high);
        return (weight - bw) / bw * 100;
    }

    /**
     * getScoreWithAge takes high before weight, the reverse of this method's order.
     */
    public static float getScore(float weight, float high, int age, int sex, float r) {
        return getScoreWithAge(high, weight, sex, age, getAxunge(weight, high, age, sex, r), getMusleWeight(weight, high, age, sex, r), getVisceral(weight, high, age, sex, r));
    }

    private static float getScoreWithAge(float high, float weight, int sex, int age, float fatRatio, float muscle, float visceralGrade) {
        // Ages 17 and below score 0 without running the formula.
        return age > 17 ? calScore(high, weight, sex, age, fatRatio, muscle, visceralGrade) : 0;
    }

    /**
     * Mixes four sub-scores (BMI, fat, muscle and visceral) in a weighted sum that is truncated to
     * an int and clamped to 45..100.
     */
    private static float calScore(float high, float weight, int sex, int age, float fatRatio, float muscle, float visceralGrade) {
        int score = 0;
        float bmiGrade = getBMI(weight, high);
        float fatGrade = 0;
        float muscleGrade = 0;
        // Quadratic in BMI clamped to 55..96; BMI 22.86 gives −2470 + 5525.3 − 2971.4 ≈ 83.9.
        float bmiScore = -2470 + 241.7f * bmiGrade - 5.686f * bmiGrade * bmiGrade;
        if (bmiScore < 55)
            bmiScore = 55;
        if (bmiScore > 96)
            bmiScore = 96;
        // Fat percentage is raised by 0.03 per year of age before the per-sex quartic, whose
        // result has only a lower bound of 55.
        fatGrade = fatRatio + age * 0.03f;
        float fatScore = 0;
        if (sex == 1) {
            fatScore = 0.4248f + 10.85f * fatGrade - 0.2952f
                    * (fatGrade * fatGrade) - 0.003181f
                    * (fatGrade * fatGrade * fatGrade) + 0.0001085f
                    * (fatGrade * fatGrade * fatGrade * fatGrade);
            if (fatScore < 55)
                fatScore = 55;
            // 90 plus the gap between estimated muscle and a per-sex fraction of weight; only the
            // upper bound of 100 applies.
            muscleGrade = 90 + muscle - 0.77f * weight;
        } else {
            fatScore = 80.42f - 10.02f * fatGrade + 0.9597f * (fatGrade * fatGrade)
                    - 0.02788f * (fatGrade * fatGrade * fatGrade) + 0.0002469f
                    * (fatGrade * fatGrade * fatGrade * fatGrade);
            if (fatScore < 55)
                fatScore = 55;
            muscleGrade = 90 + muscle - 0.735f * weight;
        }
        if (muscleGrade > 100)
            muscleGrade = 100;
        float visceralFatScore = 0;
        // Grades of 15 or more skip the quintic and take the floor value −50 directly; grade 7
        // gives 89.35 + 212.66 − 1091.23 + 1341.82 − 678.28 + 121.21 ≈ −4.5.
        if (visceralGrade < 15) {
            visceralFatScore = 89.35f + 30.38f * (visceralGrade) - 22.27f
                    * (visceralGrade * visceralGrade) + 3.912f * (visceralGrade
                    * visceralGrade * visceralGrade) - 0.2825f
                    * (visceralGrade * visceralGrade * visceralGrade * visceralGrade)
                    + 0.007212f
                    * (visceralGrade * visceralGrade * visceralGrade * visceralGrade * visceralGrade);
        } else
            visceralFatScore = -50;
        if (visceralFatScore < -50)
            visceralFatScore = -50;
        float weight_bodyfat = 0, weight_muscle = 0, weight_visceralfat = 0, weight_bmi = 0;
        // Both weight sets sum to 0.98; with a grade of 0 the visceral weight drops out and BMI
        // gets 0.48 instead of 0.40.
        if (visceralGrade == 0) {
            weight_bmi = 0.48f;
            weight_bodyfat = 0.40f;
            weight_muscle = 0.10f;
            weight_visceralfat = 0;
        } else {
            weight_bmi = 0.40f;
            weight_bodyfat = 0.40f;
            weight_muscle = 0.10f;
            weight_visceralfat = 0.08f;
        }
        score = (int) (bmiScore * weight_bmi + fatScore * weight_bodyfat + weight_muscle * muscleGrade + weight_visceralfat * visceralFatScore);
        if (score < 45)
            score = 45;
        if (score > 100)
            score = 100;
        return score;
    }

    /**
     * Feeds fat percentage and BMI into the private classifier; the sample 17.65 and 22.86 with
     * sex 1, age 30 fall in bands 1 and 1, giving shape 0.
     */
    public static float getShape(float weight, float high, int age, int sex, float r) {
        return getShape(getAxunge(weight, high, age, sex, r), getBMI(weight, high), sex, age);
    }

    /**
     * Per-sex linear formula divided by ten times weight, then clamped to 5..45. Sample sex 1:
     * 43512 + 549 − 58012.5 + 3750 + 22554 = 12352.5, over 700 gives about 17.65.
     */
    public static float getAxunge(float weight, float high, int age, int sex, float r) {
        float axunge = 0;
        if (sex == 1)
            axunge = (((621.6f * weight + 18.3f * age - 331.5f * high) + 7.5f * r) + 22554.0f)
                    / (weight * 10.0f);
        else
            axunge = (((750.9f * weight + 19.6f * age - 333.2f * high) + 6.2f * r) + 22719.3f)
                    / (weight * 10.0f);
        if (axunge < 5)
            axunge = 5;
        if (axunge > 45)
            axunge = 45;
        return axunge;

    }

    public static float getBMI(float weight, float high) {
        // Scaling by 100*100 takes high in centimetres: weight 70 and high 175 give 70/30625*10000
        // ≈ 22.86. A high of zero yields a non-finite float.
        float bmi = (weight / (high * high)) * 100 * 100;
        return bmi;
    }

    public static float getBMR(float weight, float high, int age, int sex, float r) {
        float step;

        // Negative ages fail every listed range and fall to the last step.
        if (sex == 1) {
            if (age >= 0 && age <= 17) {
                step = 27;
            } else if (age >= 18 && age <= 29) {
                step = 24;
            } else if (age >= 30 && age <= 49) {
                step = 22.3f;
            } else {
                step = 21.5f;
            }
        } else {
            if (age >= 0 && age <= 17) {
                step = 25.3f;
            } else if (age >= 18 && age <= 29) {
                step = (float) 23.6;
            } else if (age >= 30 && age <= 49) {
                step = (float) 21.7;
            } else {
                step = 20.7f;
            }
        }
        // The step is kcal per kg of weight a day: sex 1, age 25, weight 70 gives 24*70 = 1680.
        return step * weight;
    }

    /**
     * Linear in height with a per-sex offset and slope: high 175 with sex 1 gives (175 − 80)*0.7 =
     * 66.5; high 160 otherwise gives (160 − 70)*0.6 = 54.
     */
    public static float getBW(int sex, float high) {
        float bw = 0;
        if (sex == 1)
            bw = (high - 80) * 0.7f;
        else {
            bw = (high - 70) * 0.6f;
        }
        return bw;

    }


    /**
     * Per-sex linear formula, and only sex 1 adds the extra 24269. Sample: 450275 + 122150 − 4830
     * − 80000 − 202165 + 24269 = 309699, over 10000 gives about 30.97.
     */
    public static float getBoneMusleWeight(float weight, float high, int age, int sex, float r) {
        if (sex == 1) {
            return ((2573 * high + 1745 * weight - 161 * age - 160 * r - 202165.0f) + 24269) / 10000;
        } else {
            return ((2573 * high + 1745 * weight - 206 * age - 122 * r - 202165.0f)) / 10000;

        }
    }

    /**
     * temp1 is the fat percentage and temp2 the BMI, as passed by the public getShape. The fat
     * value goes into band a from 0 to 3 using per-sex cut points that rise at ages 40 and 60, and
     * BMI goes into band b split at 18.5, 24 and 28. A lookup then maps the pair to a shape code.
     */
    private static float getShape(float temp1, float temp2, int sex, int age) {

        int a = -1;
        if (sex == 1) {
            if (age <= 39) {
                if (temp1 < 11) {
                    a = 0;
                } else if (temp1 >= 11 && temp1 < 22) {
                    a = 1;
                } else if (temp1 >= 22 && temp1 < 27) {
                    a = 2;
                } else {
                    a = 3;
                }
            } else if (age <= 59) {
                if (temp1 < 12) {
                    a = 0;
                } else if (temp1 >= 12 && temp1 < 23) {
                    a = 1;
                } else if (temp1 >= 23 && temp1 < 28) {
                    a = 2;
                } else {
                    a = 3;
                }
            } else {
                if (temp1 < 14) {
                    a = 0;
                } else if (temp1 >= 14 && temp1 < 25) {
                    a = 1;
                } else if (temp1 >= 25 && temp1 < 30) {
                    a = 2;
                } else {
                    a = 3;
                }
            }
        } else {
            if (age <= 39) {
                if (temp1 < 21) {
                    a = 0;
                } else if (temp1 >= 21 && temp1 < 35) {
                    a = 1;
                } else if (temp1 >= 35 && temp1 < 40) {
                    a = 2;
                } else {
                    a = 3;
                }
            } else if (age <= 59) {
                if (temp1 < 22) {
                    a = 0;
                } else if (temp1 >= 22 && temp1 < 36) {
                    a = 1;
                } else if (temp1 >= 36 && temp1 < 41) {
                    a = 2;
                } else {
                    a = 3;
                }
            } else {
                if (temp1 < 23) {
                    a = 0;
                } else if (temp1 >= 23 && temp1 < 37) {
                    a = 1;
                } else if (temp1 >= 37 && temp1 < 42) {
                    a = 2;
                } else {
                    a = 3;
                }
            }
        }
        int b = -1;
        if (temp2 < 18.5) {
            b = 0;
        } else if (temp2 >= 18.5 && temp2 < 24) {
            b = 1;
        } else if (temp2 >= 24 && temp2 < 28) {
            b = 2;
        } else {
            b = 3;
        }
        /*
         * 1.模特：BMI;脂肪18.5~23.9;24.0~27.9;大于等于28 偏瘦型On_Shape最瘦
         * 2.苗条：BMI;脂肪18.5~23.9;24.0~27.9;大于等于28 标准末On_Shape
         * 3.肥胖：BMI;脂肪18.5~23.9;24.0~27.9;大于等于28 肥胖型On_Shape
         */
        int shape = -1;
        // Fat bands 0 and 1 behave alike, as do bands 2 and 3: the lower fat bands give −1, 0, 2,
        // 2 across BMI bands 0 to 3, and the upper ones give 1, 1, 3, 3.
        switch (a) {
            case 0:
                switch (b) {
                    case 0:
                        shape = -1;
                        break;
                    case 1:
                        shape = 0;
                        break;
                    case 2:
                        shape = 2;
                        break;
                    case 3:
                        shape = 2;
                        break;
                }
                break;
            case 1:
                switch (b) {
                    case 0:
                        shape = -1;
                        break;
                    case 1:
                        shape = 0;
                        break;
                    case 2:
                        shape = 2;
                        break;
                    case 3:
                        shape = 2;
                        break;
                }
                break;
            case 2:
                switch (b) {
                    case 0:
                        shape = 1;
                        break;
                    case 1:
                        shape = 1;
                        break;
                    case 2:
                        shape = 3;
                        break;
                    case 3:
                        shape = 3;
                        break;
                }
                break;
            case 3:
                switch (b) {
                    case 0:
                        shape = 1;
                        break;
                    case 1:
                        shape = 1;
                        break;
                    case 2:
                        shape = 3;
                        break;
                    case 3:
                        shape = 3;
                        break;
                }
                break;
            default:
                shape = 0;
                break;
        }
        return shape;

    }

    /**
     * Per-sex linear formula over 10000. Sample sex 1: 294000 + 43860 − 468125 + 61000 + 139871 =
     * 70606, so x is about 7.06 and becomes 7.
     */
    public static float getVisceral(float weight, float high, int age, int sex,
                                    float r) {
        float x;
        if (sex == 1) {
            x = (4200 * weight + 1462 * age - 2675 * high + 122 * r + 139871.0f) / 10000;
        } else {
            x = (2628 * weight + 649 * age - 1651 * high + 23 * r + 123445.0f) / 10000;
        }
        // round down to the nearest half step
        if (x - (int) x < 0.5f) {
            // The int cast truncates toward zero, so a negative x moves up, but the clamp below
            // still lifts anything under 1 to 1.
            x = (int) x;
        } else {
            x = (int) x + 0.5f;
        }
        if (x < 1) {
            x = 1;
        }
        return x;
    }


    /**
     * Converts a percentage to a weight: 56.11 at weight 70 gives about 39.28; only water and
     * weight enter the result.
     */
    public static float getWaterWeight(float water, float weight, float high, int age, int sex, float r) {
        return (water * weight / 100);
    }
}
