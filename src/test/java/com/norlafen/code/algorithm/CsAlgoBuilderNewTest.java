/*
 * Pins CsAlgoBuilderNew's static body-composition functions to fixed outputs for one reference
 * subject, and to their bounds for extreme inputs. Every call takes weight, height, age, sex flag
 * and impedance in that order. StandardUtilTest fills an entity from the same subject and expects
 * the same fat, water, bone, viscera, body age and score, so a change here moves both.
 */
package com.norlafen.code.algorithm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The body-composition rules every measurement rests on. Subject: 70 kg, 175 cm, 30 years, 500 ohm. */
@RunWith(RobolectricTestRunner.class)
public class CsAlgoBuilderNewTest {
    /**
     * Units are kg, cm and ohm, per the class comment.
     */
    private static final float W = 70, H = 175, R = 500;
    /**
     * Sex is passed as an int: 1 for male, 0 for female.
     */
    private static final int AGE = 30, MALE = 1, FEMALE = 0;

    @Test
    public void fatRatioFollowsSexAndStaysWithin5And45() {
        assertEquals(17.646f, CsAlgoBuilderNew.getAxunge(W, H, AGE, MALE, R), 0.01f);
        assertEquals(29.515f, CsAlgoBuilderNew.getAxunge(W, H, AGE, FEMALE, R), 0.01f);
        // A heavy, short subject with low impedance pushes the estimate past the cap; a tall,
        // light subject with zero impedance falls below the floor.
        assertEquals(45f, CsAlgoBuilderNew.getAxunge(200, 150, 60, MALE, 300), 0f);
        assertEquals(5f, CsAlgoBuilderNew.getAxunge(60, 220, 18, MALE, 0), 0f);
    }

    @Test
    public void bodyAgeTruncatesAndIsKeptWithin18And80() {
        // BMI 22.86: 30 * 22.86 / 23 and / 21.5
        assertEquals(29, CsAlgoBuilderNew.getBodyAge(W, H, AGE, MALE));
        // The results are 29.81 and 31.89, and both truncate rather than round.
        assertEquals(31, CsAlgoBuilderNew.getBodyAge(W, H, AGE, FEMALE));
        // Age 10 gives a raw value under 18, which is raised to the floor.
        assertEquals(18, CsAlgoBuilderNew.getBodyAge(W, H, 10, MALE));
        // 120 kg at 1.75 m is BMI 39.18, and 70 × 39.18 / 21.5 = 127.6, which is capped at 80.
        assertEquals(80, CsAlgoBuilderNew.getBodyAge(120, H, 70, FEMALE));
    }

    @Test
    public void scoreIsWeightedByBranchAndBounded() {
        assertEquals(79f, CsAlgoBuilderNew.getScore(W, H, AGE, MALE, R), 0f);
        assertEquals(80f, CsAlgoBuilderNew.getScore(W, H, AGE, FEMALE, R), 0f);
        // visceral grade 15 and up scores the floor; the total is raised to 45
        assertEquals(45f, CsAlgoBuilderNew.getScore(200, 150, 60, MALE, 300), 0f);
        assertEquals(0f, CsAlgoBuilderNew.getScore(W, H, 17, MALE, R), 0f);
    }

    @Test
    public void muscleWaterBoneAndVisceralClamps() {
        assertEquals(54.065f, CsAlgoBuilderNew.getMusleWeight(W, H, AGE, MALE, R), 0.01f);
        assertEquals(45.203f, CsAlgoBuilderNew.getMusleWeight(W, H, AGE, FEMALE, R), 0.01f);
        assertEquals(20f, CsAlgoBuilderNew.getMusleWeight(30, 110, AGE, FEMALE, R), 0f);
        assertEquals(56.11f, CsAlgoBuilderNew.getWater(W, H, AGE, MALE, R), 0.001f);
        // Water is capped at 85, and bone (below) is floored at 1; muscle above is floored at 20.
        assertEquals(85f, CsAlgoBuilderNew.getWater(30, 200, AGE, MALE, 0), 0f);
        assertEquals(3.58f, CsAlgoBuilderNew.getBone(W, H, AGE, MALE, R), 0.01f);
        assertEquals(1f, CsAlgoBuilderNew.getBone(30, 110, AGE, FEMALE, R), 0f);
        // 7.06 rounds down to 7, 4.945 to 4.5; a negative estimate becomes 1
        assertEquals(7f, CsAlgoBuilderNew.getVisceral(W, H, AGE, MALE, R), 0f);
        assertEquals(4.5f, CsAlgoBuilderNew.getVisceral(W, H, AGE, FEMALE, R), 0f);
        assertEquals(1f, CsAlgoBuilderNew.getVisceral(40, 200, 18, MALE, 0), 0f);
    }

    @Test
    public void standardWeightAndShape() {
        assertEquals(66.5f, CsAlgoBuilderNew.getBW(MALE, H), 0.001f);
        assertEquals(63f, CsAlgoBuilderNew.getBW(FEMALE, H), 0.001f);
        // 70 / 1.75² = 70 / 3.0625 = 22.857.
        assertEquals(22.86f, CsAlgoBuilderNew.getBMI(W, H), 0.01f);
        // basal metabolism: kcal per kg a day by age band, 24 for a man of 25
        assertEquals(1680f, CsAlgoBuilderNew.getBMR(W, H, 25, MALE, R), 0.01f);
        // For a woman of 60 the rate is 20.7 kcal per kg, so the expected value is written as 20.7
        // × 70.
        assertEquals(20.7f * W, CsAlgoBuilderNew.getBMR(W, H, 60, FEMALE, R), 0.01f);
        // fat 17.6 (band 1), BMI 22.9 (band 1): standard
        assertEquals(0f, CsAlgoBuilderNew.getShape(W, H, AGE, MALE, R), 0f);
        // fat 29.5 is band 1 for a woman under 40, and band 3 for a man
        assertEquals(0f, CsAlgoBuilderNew.getShape(W, H, AGE, FEMALE, R), 0f);
        assertEquals(3f, CsAlgoBuilderNew.getShape(95, 170, 45, MALE, 600), 0f);
    }
}
