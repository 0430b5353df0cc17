/*
 * Covers StandardUtil's rules under Robolectric: level boundaries for BMI, fat, viscera, protein
 * and obesity degree; weight-unit conversion and its text; and fillFatWithImpedance's composition
 * fields. setUp resets the singletons and stores the metric unit in PrefsUtil. The unit-dependent
 * methods read that preference, and unit() changes it partway through a test. Most level methods
 * return 1-based levels that callers turn into indexes into StandardSet arrays, and one test runs
 * extreme inputs through every such lookup.
 */
package com.norlafen.code.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.norlafen.Singletons;
import com.norlafen.code.R;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The body-index rules: level boundaries, unit exchange, body composition. */
@RunWith(RobolectricTestRunner.class)
public class StandardUtilTest {
    private Context context;
    private StandardUtil util;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context = RuntimeEnvironment.getApplication();
        util = StandardUtil.getInstance(context);
        // Each test starts in kg.
        PrefsUtil.getInstance(context).setIntWeightUnit(PrefsUtil.METRIC);
    }

    /** A role of the given sex, height and age (birthday on 1 January). */
    private static RoleInfo role(String sex, int height, int age) {
        // Role id 7 is copied into the entity by fillFatWithImpedance. The birthday is 1 January
        // of the current year minus age, so it has always been reached and the computed age equals
        // the age given.
        RoleInfo role = new RoleInfo();
        role.setId(7);
        role.setSex(sex);
        role.setHeight(height);
        role.setBirthday((Calendar.getInstance().get(Calendar.YEAR) - age) + "-01-01");
        return role;
    }

    private static WeightEntity fat(float axunge) {
        // Weight 70 with the given fat percentage; no other field is set.
        WeightEntity entity = new WeightEntity();
        entity.setWeight(70);
        entity.setAxunge(axunge);
        return entity;
    }

    private static WeightEntity bmi(float bmi) {
        WeightEntity entity = new WeightEntity();
        entity.setBmi(bmi);
        return entity;
    }

    private void unit(int unit) {
        PrefsUtil.getInstance(context).setIntWeightUnit(unit);
    }

    // ------------------------------------------------------------------ levels

    @Test
    public void bmiLevelsChangeAt18_5_24_28() {
        // Bands: under 18.5 is 1, from 18.5 to under 24 is 2, from 24 to under 28 is 3, and 28 and
        // up is 4.
        assertEquals(1, StandardUtil.getBmiLevel(bmi(18.4f)));
        assertEquals(2, StandardUtil.getBmiLevel(bmi(18.5f)));
        assertEquals(2, StandardUtil.getBmiLevel(bmi(23.9f)));
        assertEquals(3, StandardUtil.getBmiLevel(bmi(24f)));
        assertEquals(4, StandardUtil.getBmiLevel(bmi(28f)));
    }

    @Test
    public void fatLevelsFollowSexAndAge() {
        RoleInfo man30 = role(StandardUtil.MALE, 175, 30);
        // For a man of 30: under 11 is 1, from 11 to under 22 is 2, from 22 to under 27 is 3, and
        // 27 and up is 4.
        assertEquals(1, StandardUtil.getAxungeLevel(man30, fat(10.9f)));
        assertEquals(2, StandardUtil.getAxungeLevel(man30, fat(11f)));
        assertEquals(3, StandardUtil.getAxungeLevel(man30, fat(22f)));
        assertEquals(4, StandardUtil.getAxungeLevel(man30, fat(27f)));
        // the bands move up with age: 11.5 % is low from 40 on
        assertEquals(1, StandardUtil.getAxungeLevel(role(StandardUtil.MALE, 175, 45), fat(11.5f)));
        RoleInfo woman30 = role(StandardUtil.FEMALE, 160, 30);
        // For a woman of 30, 20.9 is low and 30 is standard; at 65 the step to level 3 comes at
        // 37.
        assertEquals(1, StandardUtil.getAxungeLevel(woman30, fat(20.9f)));
        assertEquals(2, StandardUtil.getAxungeLevel(woman30, fat(30f)));
        assertEquals(2, StandardUtil.getAxungeLevel(role(StandardUtil.FEMALE, 160, 65), fat(36.9f)));
        assertEquals(3, StandardUtil.getAxungeLevel(role(StandardUtil.FEMALE, 160, 65), fat(37f)));
        // the measurement's own profile wins over the role's: a stored woman reads 30 % as standard
        WeightEntity stored = fat(30f);
        stored.setHeight(160);
        // Sex 0 on the entity maps to FEMALE although the role is MALE, and height 160 replaces
        // 175.
        stored.setSex(0);
        stored.setAge(30);
        assertEquals(StandardUtil.FEMALE, StandardUtil.getCalSex(man30, stored));
        assertEquals(160, StandardUtil.getCalHeight(man30, stored));
        assertEquals(2, StandardUtil.getAxungeLevel(man30, stored));
    }

    @Test
    public void visceraProteinAndObesityDegreeLevels() {
        WeightEntity entity = new WeightEntity();
        entity.setViscera(8.5f);
        // Viscera 8.5 is level 2, 9 is level 3 and 14 is level 4; protein changes level at 16 and
        // 20.
        assertEquals(2, StandardUtil.getVisceraLevel(entity));
        entity.setViscera(9f);
        assertEquals(3, StandardUtil.getVisceraLevel(entity));
        entity.setViscera(14f);
        assertEquals(4, StandardUtil.getVisceraLevel(entity));
        assertEquals(1, StandardUtil.getProteinLevel(15.9f));
        assertEquals(2, StandardUtil.getProteinLevel(16f));
        assertEquals(3, StandardUtil.getProteinLevel(20f));
        // levels follow corState1..5: standard, thin, overweight, obese, severely obese
        assertEquals(2, StandardUtil.getCorpulentLevel(-10.1f));
        assertEquals(1, StandardUtil.getCorpulentLevel(0f));
        assertEquals(3, StandardUtil.getCorpulentLevel(10f));
        assertEquals(4, StandardUtil.getCorpulentLevel(20f));
        assertEquals(5, StandardUtil.getCorpulentLevel(50f));
    }

    @Test
    public void everyLevelIndexesTheArraysItsCallersIndex() {
        // Each extreme value is fed to every level method. A level outside its array's range would
        // throw ArrayIndexOutOfBoundsException before any assertion fails.
        float[] extremes = {-100f, 0f, 1000f};
        RoleInfo man = role(StandardUtil.MALE, 175, 30);
        for (float v : extremes) {
            WeightEntity e = fat(v);
            e.setBmi(v);
            e.setViscera(v);
            e.setBone(v);
            e.setMetabolism(v);
            // IndicatorLoader / DataEngine / DynamicRecyclerAdapter lookups
            int bmiLevel = StandardUtil.getBmiLevel(e);
            assertTrue(StandardUtil.StandardSet.WEIGHT.getFace()[bmiLevel - 1] != 0);
            assertTrue(StandardUtil.StandardSet.WEIGHT.getColor()[bmiLevel - 1] != 0);
            // The weight range is indexed with the BMI level itself, not level - 1, so it has one
            // more entry than there are levels.
            assertTrue(util.getWeightStandardRange1(175)[bmiLevel] > 0);
            int fatLevel = StandardUtil.getAxungeLevel(man, e) - 1;
            assertTrue(StandardUtil.StandardSet.BMI.getFace()[fatLevel] != 0);
            assertTrue(StandardUtil.StandardSet.BMI.getStandards()[fatLevel] != 0);
            assertTrue(StandardUtil.StandardSet.WEIGHT.getFace()[StandardUtil.getVisceraLevel(e) - 1] != 0);
            // The bone level is used unshifted, as a 0-based index.
            assertTrue(StandardUtil.StandardSet.BONE.getFace()[StandardUtil.getBoneLevel(man, e)] != 0);
            assertTrue(StandardUtil.StandardSet.METABOLISM.getFace()[StandardUtil.getMetabolismLevel(man, e) - 1] != 0);
            assertTrue(StandardUtil.StandardSet.GUMUSCLE1.getStandards()[StandardUtil.getWaterLevel(man, e, v, true) - 1] != 0);
            assertTrue(StandardUtil.StandardSet.GUMUSCLE2.getFace()[StandardUtil.getWaterLevel(man, e, v, false) - 1] != 0);
            assertTrue(StandardUtil.StandardSet.PROTEIN.getFace()[StandardUtil.getProteinLevel(v) - 1] != 0);
            assertTrue(StandardUtil.StandardSet.CORPULENT.getFace()[StandardUtil.getCorpulentLevel(v) - 1] != 0);
            int thin = StandardUtil.getThinLevel(v, man, e) - 1;
            // The thin level is only checked to lie between 1 and 4.
            assertTrue(thin >= 0 && thin <= 3);
        }
        // one colour per band of each bar
        assertEquals(util.getWeightStandardRange1(175).length - 1, StandardUtil.weightColors().size());
        assertEquals(util.getCORLevelNums().length + 1, StandardUtil.corpulentColors().size());
        assertEquals(StandardUtil.getWaterStandardRange(StandardUtil.MALE, 30).length - 1, StandardUtil.muscleColors().size());
        assertEquals(util.getMetabolismStandardRange(man, fat(20)).length + 1, StandardUtil.proteinColors().size());
    }

    @Test
    public void weightRangeFollowsBmiThresholdsForHeight() {
        // 1.75 m: 18.5 -> 56.7 kg, 24 -> 73.5 kg, 28 -> 85.8 kg
        float[] range = util.getWeightStandardRange1(175);
        assertEquals(56.7f, range[1], 0.001f);
        assertEquals(73.5f, range[2], 0.001f);
        assertEquals(85.8f, range[3], 0.001f);
        // getWeightStandard returns range entries 1 and 2, the bounds of the standard band.
        assertArrayEquals(new float[]{56.7f, 73.5f}, util.getWeightStandard(175), 0.001f);
        // 70 / 1.75² = 22.857, reported with one decimal as 22.9.
        assertEquals(22.9f, util.getBMI(175, 70), 0.001f);
    }

    // ------------------------------------------------------------------ units

    @Test
    public void kgJinAndPoundTextAndRoundTrips() {
        // With property 1 the text has one decimal (65.25 rounds up to 65.3); with property 5 it
        // has two.
        assertEquals("65.3", StandardUtil.getWeightExchangeValue(context, 65.25f, "", (byte) 1));
        assertEquals("65.25", StandardUtil.getWeightExchangeValue(context, 65.25f, "", (byte) 5));
        assertEquals(R.string.weightUnitKg, util.getWeightExchangeUnit());

        unit(PrefsUtil.INCH);
        assertEquals(R.string.pounds, util.getWeightExchangeUnit());
        // 60 kg × 2.20462 = 132.277 lb, shown as 132.3; the float overload gives 200 kg as 440.9.
        assertEquals("132.3", StandardUtil.getWeightExchangeValue(context, 60f, "", (byte) 1));
        assertEquals(440.9f, StandardUtil.getWeightExchangeValue(context, 200f), 0.001f);
        assertEquals(60f, util.getExchangeWeight(util.getExchangeWeight(60f, "KG", "LB"), "LB", "KG"), 0.0001f);
        assertEquals(60f, util.getExchangeWeight(132.277357f, "LB", "KG"), 0.0001f);

        unit(PrefsUtil.JIN);
        assertEquals(R.string.jin, util.getWeightExchangeUnit());
        // 60 kg is 120 jin, shown with one decimal.
        assertEquals("120.0", StandardUtil.getWeightExchangeValue(context, 60f, "", (byte) 1));
        assertEquals(60f, util.getExchangeWeight(120f, "JIN", "KG"), 0.0001f);
    }

    @Test
    public void stoneTextIsStonesColonPoundsAndReadsBack() {
        unit(PrefsUtil.ST);
        assertEquals(R.string.st, util.getWeightExchangeUnit());
        // 60 kg = 132.28 lb = 9 st 6.3 lb
        String st = StandardUtil.getWeightExchangeValue(context, 60f, "", (byte) 1);
        assertEquals("9:6.3", st);
        String[] parts = st.split(":");
        // Rebuilds pounds as stones × 14 plus the remainder. The remainder was rounded to 0.1 lb,
        // an error of at most 0.05 lb (about 0.023 kg), which fits the 0.05 tolerance.
        float back = util.getExchangeWeight(Integer.parseInt(parts[0]) * 14 + Float.parseFloat(parts[1]), "LB", "KG");
        assertEquals(60f, back, 0.05f);
        // 13.96 lb carries into the next stone instead of showing "0:14.0"
        assertEquals("1:0.0", StandardUtil.onWeight(context, 6.33f, "", (byte) 1));
        // negative changes keep the sign on the parts, as PoundUtil.getChangeValue expects
        assertEquals("0:-3.3", StandardUtil.getWeightExchangeValue(context, -1.5f, "", (byte) 1));
        assertEquals("-1:-3.6", StandardUtil.getWeightExchangeValue(context, -8f, "", (byte) 1));
        // 200 kg is 440.9 lb, and 440.9 / 14 = 31.49 st, shown as 31.5.
        assertEquals(31.5f, StandardUtil.getWeightExchangeValue(context, 200f), 0.001f);
    }

    @Test
    public void scaleTextIsKeptOnlyForTheSameUnitAndValue() {
        unit(PrefsUtil.INCH);
        // shown by the scale in lb (bits 3-4 = 10)
        assertEquals("132.2", StandardUtil.getWeightExchangeValue(context, 60f, "132.2", (byte) 17));
        // shown in kg: converted instead
        assertEquals("132.3", StandardUtil.getWeightExchangeValue(context, 60f, "60.0", (byte) 1));
        // text of another value (a body weight passed with a bone mass): converted
        assertEquals("6.6", StandardUtil.getWeightExchangeValue(context, 3f, "132.2", (byte) 17));
        unit(PrefsUtil.ST);
        // With property 25 and matching stone text, "9:6.2" is kept rather than recomputed as
        // "9:6.3".
        assertEquals("9:6.2", StandardUtil.getWeightExchangeValue(context, 60f, "9:6.2", (byte) 25));
    }

    // ------------------------------------------------------------------ body composition

    @Test
    public void fillFatWithImpedanceComputesFromTheRoleProfile() {
        // 70 kg, 175 cm, 30 years, 500 ohm: the subject of CsAlgoBuilderNewTest
        WeightEntity entity = new WeightEntity();
        entity.setWeight(70);
        entity.setR1(500);
        util.fillFatWithImpedance(entity, role(StandardUtil.MALE, 175, 30));
        assertEquals(7, entity.getRole_id());
        assertEquals(175, entity.getHeight());
        assertEquals(1, entity.getSex());
        assertEquals(30, entity.getAge());
        // The BMI is 22.86 reported with one decimal. Fat, water, bone, viscera, body age and
        // score equal CsAlgoBuilderNewTest's values for the same subject.
        assertEquals(22.9f, entity.getBmi(), 0.001f);
        assertEquals(66.5f, entity.getBw(), 0.001f);
        assertEquals(17.65f, entity.getAxunge(), 0.01f);
        assertEquals(56.11f, entity.getWater(), 0.01f);
        // The muscle mass from the algorithm is turned into a percentage: 54.07 / 70 × 100 =
        // 77.24.
        assertEquals(77.24f, entity.getMuscle(), 0.01f);   // 54.07 kg of 70, in percent
        assertEquals(3.58f, entity.getBone(), 0.01f);
        assertEquals(1561f, entity.getMetabolism(), 0.01f);
        assertEquals(7f, entity.getViscera(), 0f);
        assertEquals(29f, entity.getBody_age(), 0f);
        assertEquals(79, entity.getScore());

        WeightEntity woman = new WeightEntity();
        woman.setWeight(70);
        woman.setR1(500);
        util.fillFatWithImpedance(woman, role(StandardUtil.FEMALE, 175, 30));
        assertEquals(0, woman.getSex());
        assertEquals(29.515f, woman.getAxunge(), 0.01f);
    }

    @Test
    public void withoutImpedanceOrWithTheNoFatMarkerOnlyWeightFieldsAreFilled() {
        WeightEntity entity = new WeightEntity();
        entity.setWeight(70);
        // With no impedance set, only the BMI is filled; composition fields and the score stay 0.
        util.fillFatWithImpedance(entity, role(StandardUtil.MALE, 175, 30));
        assertEquals(22.9f, entity.getBmi(), 0.001f);
        assertEquals(0f, entity.getAxunge(), 0f);
        assertEquals(0f, entity.getWater(), 0f);
        assertEquals(0, entity.getScore());

        WeightEntity marked = new WeightEntity();
        marked.setWeight(70);
        marked.setR1(500);
        // An axunge of -1 set before the call is kept; water also stays 0 although the impedance
        // is 500.
        marked.setAxunge(-1);
        util.fillFatWithImpedance(marked, role(StandardUtil.MALE, 175, 30));
        assertEquals(-1f, marked.getAxunge(), 0f);
        assertEquals(0f, marked.getWater(), 0f);
    }
}
