package com.norlafen.code.util;

import android.content.Context;

import com.norlafen.btlib.model.device.CsFatScale;
import com.norlafen.btlib.protocal.ScaleFrame;
import com.norlafen.code.R;
import com.norlafen.code.algorithm.CsAlgoBuilderNew;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The body-index rules every measurement screen uses: standard ranges by sex, age and height,
 * levels, the colours, band names and faces that go with them, and the weight unit exchange.
 *
 * Levels: a value that reaches a threshold belongs to the band above it (the counting
 * IndicatorLoader does for its bars), so a level and the face a bar shows always agree.
 * Weights are stored in kg and shown in the account unit (PrefsUtil: 1400 kg, 1401 lb, 1402 jin,
 * 1403 st; st is written "st:lb", e.g. "9:6.3").
 * scaleProperty says how a value was shown, as btlib's ScaleFrame lays it out: the unit, and one
 * or two decimals.
 */
public class StandardUtil {
    public static final String MALE = "男";
    public static final String FEMALE = "女";

    private static final double KG_PER_LB = 0.45359237;
    private static final int LB_PER_ST = 14;
    private static final double KG_PER_JIN = 0.5;
    private static final double CM_PER_INCH = 2.54;
    private static final double CM_PER_FOOT = 30.48;

    /** BMI bar: its two ends and the thresholds 18.5 / 24 / 28 (as CsAlgoBuilderNew.getShape). */
    private static final float[] BMI_RANGE = {10f, 18.5f, 24f, 28f, 40f};
    /** Visceral fat grade thresholds, the ones IndicatorLoader draws. */
    private static final float[] VISCERA_LEVELS = {1, 9, 14};
    /** Protein percentage thresholds, the ones IndicatorLoader draws. */
    private static final float[] PROTEIN_LEVELS = {16, 20};
    /** Obesity degree ((weight - standard weight) / standard weight, %) thresholds. */
    private static final float[] COR_LEVELS = {-10, 10, 20, 50};
    /**
     * getCorpulentLevel by band (thin, standard, overweight, obese, severely obese): the level
     * numbers follow corState1..5 (1 standard, 2 thin, ...), as DataEngine.onStandardCorpulent5.
     */
    private static final int[] COR_BAND_LEVEL = {2, 1, 3, 4, 5};
    /** Fat-free mass index (kg/m²) thresholds of the lean-mass levels. */
    private static final float[] FFMI_MALE = {18, 20, 22};
    private static final float[] FFMI_FEMALE = {15, 17, 19};

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
    private static final Pattern NAME = Pattern.compile("^[\\p{L}\\p{M}\\p{N}_\\-.' ]+$");

    private static StandardUtil instance;
    /** The role whose data is being synced (SyncBusiness), read by RoleDataDBUtil. */
    private static RoleInfo roleInfo;
    private final Context context;

    /**
     * Bands of each bar. getStandards(): the band names (string ids) from the lowest value up;
     * getColor(): the band colours (colour ids) in the same order; getFace(): the face drawable
     * of each level, indexed the way the callers index it.
     */
    public enum StandardSet {
        WEIGHT(new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3, R.drawable.standard_face_4},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3, R.color.corState_4}),
        BMI(new int[]{R.string.reportSlim, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3, R.drawable.standard_face_4},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3, R.color.corState_4}),
        VISCERA(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExtraBaggage, R.string.reportObesity},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3, R.drawable.standard_face_4},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3, R.color.corState_4}),
        NEWMUSCLEWEIGHT(new int[]{R.string.reportInsufficient, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.drawable.standard_face_4, R.drawable.standard_face_1, R.drawable.standard_face_2},
                new int[]{R.color.corState_4, R.color.corState_1, R.color.corState_2}),
        GUMUSCLE1(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.drawable.standard_face_4, R.drawable.standard_face_1, R.drawable.standard_face_2},
                new int[]{R.color.corState_4, R.color.corState_1, R.color.corState_2}),
        GUMUSCLE2(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.drawable.standard_face_4, R.drawable.standard_face_1, R.drawable.standard_face_2},
                new int[]{R.color.corState_4, R.color.corState_1, R.color.corState_2}),
        BONE(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportExcellent_1},
                new int[]{R.drawable.standard_face_4, R.drawable.standard_face_1, R.drawable.standard_face_2},
                new int[]{R.color.corState_4, R.color.corState_1, R.color.corState_2}),
        METABOLISM(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportHigh},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3}),
        PROTEIN(new int[]{R.string.reportLow, R.string.reportStandard, R.string.reportHigh},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3}),
        // Bands thin, standard, overweight, obese, severely obese; faces by level 1..5 (standard,
        // thin, overweight, obese, severely obese).
        CORPULENT(new int[]{R.string.corState2, R.string.corState1, R.string.corState3, R.string.corState4, R.string.corState5},
                new int[]{R.drawable.standard_face_2, R.drawable.standard_face_1, R.drawable.standard_face_3, R.drawable.standard_face_4, R.drawable.standard_face_7},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3, R.color.corState_4, R.color.corState7}),
        // Body types by getBodilyLevel (CsAlgoBuilderNew.getShape + 1).
        BODILY(new int[]{R.string.bodilyThin, R.string.bodilyStandard, R.string.bodilyHiddenObese, R.string.bodilyMuscular, R.string.bodilyObese},
                new int[]{R.drawable.standard_face_1, R.drawable.standard_face_2, R.drawable.standard_face_3, R.drawable.standard_face_2, R.drawable.standard_face_4},
                new int[]{R.color.corState_1, R.color.corState_2, R.color.corState_3, R.color.corState_2, R.color.corState_4});

        private final int[] standards;
        private final int[] face;
        private final int[] color;

        StandardSet(int[] standards, int[] face, int[] color) {
            this.standards = standards;
            this.face = face;
            this.color = color;
        }

        public int[] getStandards() {
            return standards;
        }

        public int[] getFace() {
            return face;
        }

        public int[] getColor() {
            return color;
        }
    }

    private StandardUtil(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public static StandardUtil getInstance(Context context) {
        if (instance == null) {
            instance = new StandardUtil(context);
        }
        return instance;
    }

    public static RoleInfo getRoleInfo() {
        return roleInfo;
    }

    public static void setRoleInfo(RoleInfo role) {
        roleInfo = role;
    }

    // ------------------------------------------------------------------ weight units

    private static int weightUnit(Context context) {
        return PrefsUtil.getInstance(context).getIntWeightUnit();
    }

    /** The unit a scaleProperty says the value was shown in, as a PrefsUtil unit code. */
    private static int scaleUnit(byte scaleProperty) {
        switch (ScaleFrame.propertyUnit(scaleProperty)) {
            case 1:
                return PrefsUtil.JIN;
            case 2:
                return PrefsUtil.INCH;
            case 3:
                return PrefsUtil.ST;
            default:
                return PrefsUtil.METRIC;
        }
    }

    private static int decimals(byte scaleProperty) {
        return ScaleFrame.propertyDecimals(scaleProperty);
    }

    /** The float as its shortest decimal text, so 65.25f is 65.25 and not 65.2499... */
    private static double exact(float value) {
        return Double.parseDouble(Float.toString(value));
    }

    private static String scale(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static float round(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(decimals, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** kg in a unit other than st. */
    private static double fromKg(double kg, int unit) {
        if (unit == PrefsUtil.INCH) {
            return kg / KG_PER_LB;
        } else if (unit == PrefsUtil.JIN) {
            return kg / KG_PER_JIN;
        }
        return kg;
    }

    /**
     * Pounds as "st:lb" with one decimal of pounds. Stones and pounds are cut toward zero, so a
     * negative weight reads "0:-3.3" or "-1:-3.6" (the form PoundUtil.getChangeValue expects).
     */
    private static String toStoneText(double lb) {
        long tenths = Math.round(Math.abs(lb) * 10);
        if (lb < 0) {
            tenths = -tenths;
        }
        long st = tenths / (LB_PER_ST * 10);
        long rest = tenths % (LB_PER_ST * 10);
        long abs = Math.abs(rest);
        return st + ":" + (rest < 0 ? "-" : "") + (abs / 10) + "." + (abs % 10);
    }

    /** True when a scale's text reads (within one display unit) the value about to be shown. */
    private static boolean sameReading(String text, double shown, int unit) {
        try {
            double read;
            if (unit == PrefsUtil.ST) {
                String[] parts = text.split(":");
                if (parts.length != 2) {
                    return false;
                }
                read = Integer.parseInt(parts[0].trim()) * LB_PER_ST + Double.parseDouble(parts[1].trim());
            } else {
                read = Double.parseDouble(text);
            }
            return Math.abs(read - shown) <= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * kg as text in unit. The scale's own text is kept when it was shown in the same unit and reads
     * this value, so a reading looks as the scale showed it.
     */
    private static String exchange(float kg, String scaleWeight, byte scaleProperty, int unit) {
        double value = unit == PrefsUtil.ST ? exact(kg) / KG_PER_LB : fromKg(exact(kg), unit);
        if (scaleWeight != null && scaleWeight.trim().length() > 0 && scaleUnit(scaleProperty) == unit
                && sameReading(scaleWeight.trim(), value, unit)) {
            return scaleWeight.trim();
        }
        if (unit == PrefsUtil.ST) {
            return toStoneText(value);
        }
        return scale(value, decimals(scaleProperty));
    }

    /**
     * kg as text in the account's weight unit ("65.3", "143.9", "130.6", "10:4.0").
     */
    public static String getWeightExchangeValue(Context context, float kg, String scaleWeight, byte scaleProperty) {
        return exchange(kg, scaleWeight, scaleProperty, weightUnit(context));
    }

    /**
     * kg as a number in the account's weight unit, to one decimal (st as decimal stones).
     */
    public static float getWeightExchangeValue(Context context, float kg) {
        int unit = weightUnit(context);
        double value = unit == PrefsUtil.ST ? exact(kg) / (KG_PER_LB * LB_PER_ST) : fromKg(exact(kg), unit);
        return round(value, 1);
    }

    public String getWeightExchangeValue(float kg, String scaleWeight, byte scaleProperty) {
        return getWeightExchangeValue(context, kg, scaleWeight, scaleProperty);
    }

    public float getWeightExchangeValue(float kg) {
        return getWeightExchangeValue(context, kg);
    }

    /**
     * kg as "st:lb" whatever the account unit (the stone wheels).
     */
    public static String onWeight(Context context, float kg, String scaleWeight, byte scaleProperty) {
        return exchange(kg, scaleWeight, scaleProperty, PrefsUtil.ST);
    }

    /**
     * The string id of the account's weight unit.
     */
    public int getWeightExchangeUnit() {
        switch (weightUnit(context)) {
            case PrefsUtil.INCH:
                return R.string.pounds;
            case PrefsUtil.JIN:
                return R.string.jin;
            case PrefsUtil.ST:
                return R.string.st;
            default:
                return R.string.weightUnitKg;
        }
    }

    private static double kgPer(String unit) {
        if ("LB".equalsIgnoreCase(unit)) {
            return KG_PER_LB;
        } else if ("JIN".equalsIgnoreCase(unit)) {
            return KG_PER_JIN;
        } else if ("ST".equalsIgnoreCase(unit)) {
            return KG_PER_LB * LB_PER_ST;
        }
        return 1;
    }

    /**
     * value from one weight unit to another: "KG", "LB", "JIN", "ST" (decimal stones).
     */
    public float getExchangeWeight(float value, String from, String to) {
        return (float) (exact(value) * kgPer(from) / kgPer(to));
    }

    private static double cmPer(String unit) {
        if ("feet".equalsIgnoreCase(unit)) {
            return CM_PER_FOOT;
        } else if ("inch".equalsIgnoreCase(unit)) {
            return CM_PER_INCH;
        }
        return 1;
    }

    /**
     * value from one length unit to another: "cm", "feet", "inch".
     */
    public float getExchangeLength(float value, String from, String to) {
        return (float) (exact(value) * cmPer(from) / cmPer(to));
    }

    /**
     * cm as whole feet and inches ({5, 5} for 165), the inches rounded and carried into feet.
     */
    public int[] ExchangeUnitCmToFeetAndInch(float cm) {
        int inches = (int) Math.round(exact(cm) / CM_PER_INCH);
        return new int[]{inches / 12, inches % 12};
    }

    // ------------------------------------------------------------------ profile of a measurement

    /**
     * The height a measurement is computed with: its own when it carries one, else the role's.
     */
    public static int getCalHeight(RoleInfo role, WeightEntity entity) {
        return entity.getHeight() > 0 ? entity.getHeight() : role.getHeight();
    }

    /**
     * The sex ("男"/"女") a measurement is computed with: its own when it carries a profile (a
     * height), else the role's.
     */
    public static String getCalSex(RoleInfo role, WeightEntity entity) {
        if (entity.getHeight() > 0) {
            return entity.getSex() == 1 ? MALE : FEMALE;
        }
        return role.getSex();
    }

    /**
     * The age a measurement is computed with: its own when set, else the role's from its birthday.
     */
    public static int getCalAge(RoleInfo role, WeightEntity entity) {
        return entity.getAge() > 0 ? entity.getAge() : TimeUtil.getAgeThroughBirthday(role.getBirthday());
    }

    private static int sexCode(String sex) {
        return MALE.equals(sex) ? 1 : 0;
    }

    /** How many thresholds value has reached (0..thresholds.length). */
    private static int reached(float value, float[] thresholds) {
        int n = 0;
        for (float t : thresholds) {
            if (value < t) {
                break;
            }
            n++;
        }
        return n;
    }

    private static float[] inner(float[] range) {
        float[] t = new float[range.length - 2];
        System.arraycopy(range, 1, t, 0, t.length);
        return t;
    }

    private static float[] times(float[] range, float factor) {
        float[] r = new float[range.length];
        for (int i = 0; i < range.length; i++) {
            r[i] = round(exact(range[i]) * exact(factor), 1);
        }
        return r;
    }

    // ------------------------------------------------------------------ weight and BMI

    public float getBMI(int height, float weight) {
        if (height <= 0) {
            return 0;
        }
        return round(CsAlgoBuilderNew.getBMI(weight, height), 1);
    }

    public static float getBW(byte sex, float height) {
        return CsAlgoBuilderNew.getBW(sex, height);
    }

    public static float[] getBMIStandardRange1() {
        return BMI_RANGE.clone();
    }

    /** 1 thin (BMI < 18.5), 2 standard (< 24), 3 overweight (< 28), 4 obese. */
    public static int getBmiLevel(WeightEntity entity) {
        return 1 + reached(entity.getBmi(), inner(BMI_RANGE));
    }

    /** The weights (kg) of the BMI bar for a height: ends and the 18.5 / 24 / 28 thresholds. */
    public float[] getWeightStandardRange1(float height) {
        return times(BMI_RANGE, (height / 100f) * (height / 100f));
    }

    /** The standard weight span (BMI 18.5 to 24) for a height, kg. */
    public float[] getWeightStandard(int height) {
        return times(new float[]{BMI_RANGE[1], BMI_RANGE[2]}, (height / 100f) * (height / 100f));
    }

    /**
     * [status text id, colour id] of value against [low, high]: below is thin with colors[0],
     * within (both ends included) standard with colors[1], above overweight with colors[2].
     */
    public List<Integer> getHealthStatus(float low, float high, float value, List<Integer> colors) {
        List<Integer> status = new ArrayList<>();
        if (value < low) {
            status.add(R.string.reportSlim);
            status.add(colors.get(0));
        } else if (value > high) {
            status.add(R.string.reportExtraBaggage);
            status.add(colors.get(2));
        } else {
            status.add(R.string.reportStandard);
            status.add(colors.get(1));
        }
        return status;
    }

    // ------------------------------------------------------------------ fat

    /**
     * Fat percentage bar: ends 5 and 45 (CsAlgoBuilderNew.getAxunge's limits) and the thresholds
     * of standard / high / very high by sex and age, the bands CsAlgoBuilderNew.getShape uses.
     */
    public static float[] getAxungeStandardRange(String sex, int age) {
        if (MALE.equals(sex)) {
            if (age < 40) {
                return new float[]{5, 11, 22, 27, 45};
            } else if (age < 60) {
                return new float[]{5, 12, 23, 28, 45};
            }
            return new float[]{5, 14, 25, 30, 45};
        }
        if (age < 40) {
            return new float[]{5, 21, 35, 40, 45};
        } else if (age < 60) {
            return new float[]{5, 22, 36, 41, 45};
        }
        return new float[]{5, 23, 37, 42, 45};
    }

    /** The fat percentage bar as fat mass (kg) of this measurement. */
    public static float[] getAxungeWeightStandardRange(RoleInfo role, WeightEntity entity) {
        return times(getAxungeStandardRange(getCalSex(role, entity), getCalAge(role, entity)), entity.getWeight() / 100f);
    }

    /** 1 low, 2 standard, 3 high, 4 very high. */
    public static int getAxungeLevel(RoleInfo role, WeightEntity entity) {
        float[] range = getAxungeStandardRange(getCalSex(role, entity), getCalAge(role, entity));
        return 1 + reached(entity.getAxunge(), inner(range));
    }

    // ------------------------------------------------------------------ muscle

    /** Skeletal muscle rate: 1 insufficient, 2 standard, 3 excellent. */
    public static int getGuMuscleLevel(RoleInfo role, WeightEntity entity) {
        return 1 + reached(entity.getDataEngineMuscle(), inner(DataEngine.getGuMuscleStandardRange(getCalSex(role, entity))));
    }

    // ------------------------------------------------------------------ water

    /**
     * Water percentage bar: ends 37.8 and 66 and the standard span by sex and age (the table of
     * DataEngine.getWaterContainStandardRange).
     */
    public static float[] getWaterStandardRange(String sex, int age) {
        if (MALE.equals(sex)) {
            return age <= 30 ? new float[]{37.8f, 53.6f, 57.0f, 66.0f} : new float[]{37.8f, 52.3f, 55.6f, 66.0f};
        }
        return age <= 30 ? new float[]{37.8f, 49.5f, 52.9f, 66.0f} : new float[]{37.8f, 48.1f, 51.5f, 66.0f};
    }

    /** The water bar as water mass (kg) of this measurement. */
    public static float[] getWaterWeightStandardRange(RoleInfo role, WeightEntity entity) {
        return times(getWaterStandardRange(getCalSex(role, entity), getCalAge(role, entity)), entity.getWeight() / 100f);
    }

    /**
     * 1 low, 2 standard, 3 excellent: value is water mass (kg) when isWeight, else the percentage.
     */
    public static int getWaterLevel(RoleInfo role, WeightEntity entity, float value, boolean isWeight) {
        float[] range = isWeight ? getWaterWeightStandardRange(role, entity)
                : getWaterStandardRange(getCalSex(role, entity), getCalAge(role, entity));
        return 1 + reached(value, inner(range));
    }

    // ------------------------------------------------------------------ bone, viscera, protein

    /**
     * Bone mass bar (kg): ends 1 and 4 (CsAlgoBuilderNew.getBone's limits) and the standard span
     * by sex (adult reference: 2.5-3.2 kg for men, 1.8-2.5 kg for women; age does not move it).
     */
    public static float[] getBoneStandardRange(String sex, int age) {
        return MALE.equals(sex) ? new float[]{1.0f, 2.5f, 3.2f, 4.0f} : new float[]{1.0f, 1.8f, 2.5f, 4.0f};
    }

    /** 0 low, 1 standard, 2 excellent. */
    public static int getBoneLevel(RoleInfo role, WeightEntity entity) {
        return reached(entity.getBone(), inner(getBoneStandardRange(getCalSex(role, entity), getCalAge(role, entity))));
    }

    /** 1 below 1, 2 standard (1 to 9), 3 high (9 to 14), 4 very high (14 and up). */
    public static int getVisceraLevel(WeightEntity entity) {
        return 1 + reached(entity.getViscera(), VISCERA_LEVELS);
    }

    /** Protein percentage of this measurement; 0 without body composition. */
    public float getProtein(WeightEntity entity, RoleInfo role) {
        if (entity.getWater() <= 0 || entity.getWeight() <= 0) {
            return 0;
        }
        return CsAlgoBuilderNew.getProten(entity.getWater(), entity.getWeight(), getCalHeight(role, entity),
                getCalAge(role, entity), sexCode(getCalSex(role, entity)), entity.getR1());
    }

    /** 1 low (< 16 %), 2 standard (< 20 %), 3 high. */
    public static int getProteinLevel(float protein) {
        return 1 + reached(protein, PROTEIN_LEVELS);
    }

    // ------------------------------------------------------------------ metabolism

    /**
     * The basal metabolism (CsAlgoBuilderNew.getBMR, the same measure fillFatWithImpedance stores)
     * of a body of standard weight (BMI 18.5 and 24) at this height, age and sex.
     */
    private static float[] metabolismRange(RoleInfo role, WeightEntity entity) {
        int height = getCalHeight(role, entity);
        int age = getCalAge(role, entity);
        int sex = sexCode(getCalSex(role, entity));
        float square = (height / 100f) * (height / 100f);
        return new float[]{
                round(CsAlgoBuilderNew.getBMR(BMI_RANGE[1] * square, height, age, sex, entity.getR1()), 1),
                round(CsAlgoBuilderNew.getBMR(BMI_RANGE[2] * square, height, age, sex, entity.getR1()), 1)};
    }

    public float[] getMetabolismStandardRange(RoleInfo role, WeightEntity entity) {
        return metabolismRange(role, entity);
    }

    /** 1 low, 2 standard, 3 high. */
    public static int getMetabolismLevel(RoleInfo role, WeightEntity entity) {
        return 1 + reached(entity.getMetabolism(), metabolismRange(role, entity));
    }

    // ------------------------------------------------------------------ obesity degree, body type, lean mass

    /** Obesity degree thresholds (%): thin | standard | overweight | obese | severely obese. */
    public float[] getCORLevelNums() {
        return COR_LEVELS.clone();
    }

    /** 1 standard, 2 thin, 3 overweight, 4 obese, 5 severely obese (corState1..5). */
    public static int getCorpulentLevel(float od) {
        return COR_BAND_LEVEL[reached(od, COR_LEVELS)];
    }

    /**
     * Index into StandardSet.BODILY: 0 thin, 1 standard, 2 hidden obesity (high fat, BMI under 24),
     * 3 muscular (fat not high, BMI 24 and up), 4 obese.
     */
    public static int getBodilyLevel(Context context, RoleInfo role, WeightEntity entity) {
        int shape = (int) CsAlgoBuilderNew.getShape(entity.getWeight(), getCalHeight(role, entity),
                getCalAge(role, entity), sexCode(getCalSex(role, entity)), entity.getR1());
        return shape + 1;
    }

    /**
     * Lean (fat-free) mass level by fat-free mass index: 1 below average, 2 average, 3 above
     * average, 4 excellent (men 18 / 20 / 22, women 15 / 17 / 19 kg/m²).
     */
    public static int getThinLevel(float thinWeight, RoleInfo role, WeightEntity entity) {
        int height = getCalHeight(role, entity);
        if (height <= 0) {
            return 1;
        }
        float ffmi = thinWeight / ((height / 100f) * (height / 100f));
        return 1 + reached(ffmi, MALE.equals(getCalSex(role, entity)) ? FFMI_MALE : FFMI_FEMALE);
    }

    // ------------------------------------------------------------------ colours

    private static List<Integer> list(int[] ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            list.add(id);
        }
        return list;
    }

    /** Four bands: thin, standard, high, very high. */
    public static List<Integer> weightColors() {
        return list(StandardSet.WEIGHT.getColor());
    }

    /** Three bands: low, standard, excellent. */
    public static List<Integer> muscleColors() {
        return list(StandardSet.NEWMUSCLEWEIGHT.getColor());
    }

    /** Three bands: low, standard, high. */
    public static List<Integer> proteinColors() {
        return list(StandardSet.PROTEIN.getColor());
    }

    /** Five bands: thin, standard, overweight, obese, severely obese. */
    public static List<Integer> corpulentColors() {
        return list(StandardSet.CORPULENT.getColor());
    }

    // ------------------------------------------------------------------ comparisons

    /**
     * The change from compareWeight (kg) to this measurement in the account unit, signed "+" / "-";
     * a change that shows as zero has no sign.
     */
    public String getCompare(WeightEntity entity, float compareWeight) {
        float diff = entity.getWeight() - compareWeight;
        String value = getWeightExchangeValue(Math.abs(diff), "", (byte) 1);
        if (value.replaceAll("[0:.]", "").isEmpty()) {
            return value;
        }
        return (diff > 0 ? "+" : "-") + value;
    }

    /**
     * The role's highest (mode 0) or lowest (mode 1) weight of the 30 days up to this measurement,
     * in the account unit; this measurement's own weight when none is stored.
     */
    public String getThirtyDayBestWeight(int mode, WeightEntity entity, RoleInfo role) {
        long end = TimeUtil.getTimestamp(entity.getWeight_time());
        if (end == 0) {
            end = System.currentTimeMillis();
        }
        String endTime = TimeUtil.parseTimes(end);
        String startTime = TimeUtil.parseTimes(end - 30L * 24 * 60 * 60 * 1000);
        // heaviest first
        ArrayList<WeightEntity> month = RoleDataDBUtil.getInstance(context).findRoleDataOneMonthSingle(role, startTime, endTime);
        WeightEntity best = month.isEmpty() ? entity : month.get(mode == 0 ? 0 : month.size() - 1);
        return getWeightExchangeValue(best.getWeight(), best.getScaleWeight(), best.getScaleProperty());
    }

    /**
     * A scale's measurement as a record of the current account: weight as the scale showed it,
     * impedance, and the member the scale matched it to (0 for none); body indices come later
     * from fillFatWithImpedance.
     */
    public WeightEntity csDeviceDataToRoleDataInfo(CsFatScale fatScale) {
        PrefsUtil prefs = PrefsUtil.getInstance(context);
        WeightEntity entity = new WeightEntity();
        entity.setAccount_id(prefs.getAccountInfo().getId());
        entity.setRole_id(Math.max(fatScale.getRoleId(), 0));
        entity.setWeight((float) fatScale.getWeight());
        entity.setScaleWeight(fatScale.getScaleWeight());
        entity.setScaleProperty(fatScale.getScaleProperty());
        entity.setR1(fatScale.getR1());
        entity.setProductid(prefs.getScale().getProduct_id());
        float bmi = getBMI(prefs.getRoleInfo().getHeight(), entity.getWeight());
        entity.setBmi(bmi > 40 ? 40 : bmi);
        entity.setWeight_time(TimeUtil.parseTimes(fatScale.getWeighingDate().getTime()));
        entity.setSync_time("0000-00-00 00:00:00");
        return entity;
    }

    // ------------------------------------------------------------------ body composition

    /**
     * Fills a measurement for role: the role id and profile it is computed with (height, sex with
     * 1 = male, age), BMI (capped at 40 as elsewhere) and standard weight; then, with an impedance
     * (r1 > 0) and no "no fat" marker (axunge < 0), fat %, water %, muscle %, bone (kg), basal
     * metabolism, visceral grade, body age and score from CsAlgoBuilderNew.
     */
    public void fillFatWithImpedance(WeightEntity entity, RoleInfo role) {
        int height = getCalHeight(role, entity);
        int sex = sexCode(getCalSex(role, entity));
        int age = getCalAge(role, entity);
        float weight = entity.getWeight();
        entity.setRole_id(role.getId());
        entity.setHeight(height);
        entity.setSex(sex);
        entity.setAge(age);
        float bmi = getBMI(height, weight);
        entity.setBmi(bmi > 40 ? 40 : bmi);
        if (height > 0) {
            entity.setBw(round(CsAlgoBuilderNew.getBW(sex, height), 2));
        }
        float r = entity.getR1();
        if (r <= 0 || entity.getAxunge() < 0 || weight <= 0 || height <= 0) {
            return;
        }
        entity.setAxunge(round(CsAlgoBuilderNew.getAxunge(weight, height, age, sex, r), 2));
        entity.setWater(round(CsAlgoBuilderNew.getWater(weight, height, age, sex, r), 2));
        entity.setMuscle(round(CsAlgoBuilderNew.getMusleRange(weight, height, age, sex, r), 2));
        entity.setBone(round(CsAlgoBuilderNew.getBone(weight, height, age, sex, r), 2));
        entity.setMetabolism(round(CsAlgoBuilderNew.getBMR(weight, height, age, sex, r), 2));
        entity.setViscera(CsAlgoBuilderNew.getVisceral(weight, height, age, sex, r));
        entity.setBody_age(CsAlgoBuilderNew.getBodyAge(weight, height, age, sex));
        entity.setScore((int) CsAlgoBuilderNew.getScore(weight, height, age, sex, r));
    }

    // ------------------------------------------------------------------ text

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** Letters (any script), digits, spaces and _ - . ' only. */
    public static boolean isNameOk(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /** True when text has more than limit characters. */
    public static boolean isTextLengthLimitOver(String text, int limit) {
        return text != null && text.codePointCount(0, text.length()) > limit;
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
