/*
 * Fills a CustomReportView gauge for one body-composition indicator, chosen by its localized
 * display name. The single static method compares the name with string resources in a fixed order
 * and runs the first branch that matches. A name that matches none leaves the view untouched. Each
 * branch reads a measured value from the WeightEntity and gets a standard range from StandardUtil
 * or DataEngine. From these it derives the inner boundaries, their labels, a face index and two
 * end labels, then calls setColors before setContent.
 */
package com.norlafen.btcontrol.logic;

import android.content.Context;
import android.util.TypedValue;

import com.norlafen.btcontrol.R;
import com.norlafen.code.MyAplication;
import com.norlafen.code.algorithm.CsAlgoBuilderNew;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.view.CustomReportView;

import java.text.NumberFormat;
import java.util.List;

public class IndicatorLoader {
    private static final String TAG = "IndicatorLoader";

    /**
     * Most branches share one shape: rule holds the whole scale with its minimum first and maximum
     * last, num keeps only the inner boundaries drawn as ticks, showNums gives one label per tick,
     * and startAndEndNum labels the two ends. The face index handed to setContent is an array
     * index, so levels taken from StandardUtil are reduced by one before lookup while levels
     * counted here start at zero. Each range getter whose ends are trimmed must return at least
     * two entries, or allocating the inner array fails with a negative size.
     */
    public static void setIndexView(Context context, CustomReportView reportView, String name, WeightEntity weightEntity, RoleInfo
            roleInfo) {
        StandardUtil standardUtil = StandardUtil.getInstance(context);
        DataEngine dataEngine = DataEngine.getInstance(context);
        final float COLOR_WIDTH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        // Weight row: the marker is the entity's weight, the scale is the height-dependent
        // standard range, and every tick label goes through getWeightExchangeValue.
        if (name.equals(context.getString(R.string.weight))) {
            float weight = weightEntity.getWeight();
            // The weight row takes its face from the BMI level, so weight and BMI show the same
            // face; the level is one-based and reduced by one at lookup.
            int level = StandardUtil.getBmiLevel(weightEntity);
            float[] rule = standardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo, weightEntity));
            // Drops the first and last rule entries, so a rule of length 5 gives num of length 3
            // holding rule[1] to rule[3].
            float[] num = new float[rule.length - 2];
            for (int i = 0; i < num.length; i++) {
                num[i] = rule[i + 1];
            }
            List<Integer> colors = StandardUtil.weightColors();
            String[] showNums = new String[num.length];
            for (int i = 0; i < num.length; i++) {
                showNums[i] = StandardUtil.getWeightExchangeValue(context, num[i], "", (byte) 5);
            }
            int[] startXs = StandardUtil.StandardSet.WEIGHT.getStandards();
            // End labels use float-to-string concatenation, so a bound of 10 prints as "10.0".
            String[] startAndEndNum = new String[]{rule[0] + "", rule[rule.length - 1] + ""};
            reportView.setColors(colors);
            reportView.setContent("Weight", startAndEndNum, showNums, startXs, num, weight, StandardUtil.StandardSet.WEIGHT.getFace()[level - 1],
                    -1);
        } else if (name.equals(context.getString(R.string.detailBmi))) {
            // BMI row: ticks come from the BMI range and are rounded through getOneFloat, while
            // the face uses the WEIGHT face set.
            float weight = weightEntity.getBmi();
            float[] rule = StandardUtil.getBMIStandardRange1();
            float[] num = new float[rule.length - 2];
            for (int i = 0; i < num.length; i++) {
                num[i] = rule[i + 1];
            }
            int level = StandardUtil.getBmiLevel(weightEntity);
            List<Integer> colors = StandardUtil.weightColors();
            String[] showNums = new String[num.length];
            for (int i = 0; i < num.length; i++) {
                showNums[i] = DecimalFormatUtils.getOneFloat(num[i]) + "";
            }
            int[] startXs = StandardUtil.StandardSet.BMI.getStandards();
            String[] startAndEndNum = new String[]{rule[0] + "", rule[rule.length - 1] + ""};
            reportView.setColors(colors);
            reportView.setContent("BMI", startAndEndNum, showNums, startXs, num, weight, StandardUtil.StandardSet.WEIGHT.getFace()[level - 1],
                    -1);
        } else if (name.equals(context.getString(R.string.trendFatRateRecord))) {
            float weight = weightEntity.getAxunge();
            // Fat-rate row: the range depends on sex and age, both resolved from the role and the
            // entity by StandardUtil.
            float[] rule = StandardUtil.getAxungeStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity),
                    StandardUtil.getCalAge(roleInfo, weightEntity));
            float[] num = new float[rule.length - 2];
            int index = 0;
            for (int i = 1; i < rule.length - 1; i++) {
                num[index] = rule[i];
                index++;
            }
            // Counts the boundaries at or below the value and stops at the first larger one. With
            // num {a, b}, a value under a gives 0, one between gives 1, and one at or above b
            // gives 2. That count indexes the face array directly, without subtracting one.
            int level = 0;
            for (int i = 0; i < num.length; i++) {
                if (weight < num[i]) {
                    break;
                }
                level++;
            }

            List<Integer> colors = StandardUtil.weightColors();
            String[] showNums = new String[num.length];
            // A number instance of the default locale keeps up to one fraction digit and drops
            // trailing zeros, so a tick of 20.0 prints as "20" and 20.5 keeps its digit.
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(1);
            for (int i = 0; i < num.length; i++) {
                showNums[i] = numberFormat.format(num[i]) + "";
            }
            String[] startAndEndNum = new String[]{rule[0] + "", rule[rule.length - 1] + ""};
            int[] startXs = StandardUtil.StandardSet.WEIGHT.getStandards();
            reportView.setColors(colors);
            reportView.setContent("", startAndEndNum, showNums, startXs, num, weight, StandardUtil.StandardSet.WEIGHT.getFace()[level], -1);
        } else if (name.equals(context.getString(R.string.detailFatWeight))) {
            // Fat mass is body weight times the fat percentage over 100: a weight of 70 at 20
            // percent gives 14.
            float weight = weightEntity.getWeight() * weightEntity.getAxunge() / 100;
            float[] rule = StandardUtil.getAxungeWeightStandardRange(roleInfo, weightEntity);
            float[] num = new float[rule.length - 2];
            for (int i = 0; i < num.length; i++) {
                num[i] = rule[i + 1];
            }
            // getAxungeLevel is one-based, so one is subtracted to index the BMI face set.
            int level = StandardUtil.getAxungeLevel(roleInfo, weightEntity) - 1;
            List<Integer> colors = StandardUtil.weightColors();
            String[] showNums = new String[rule.length - 2];
            for (int i = 0; i < showNums.length; i++) {
                float v = rule[i + 1];
                showNums[i] = StandardUtil.getWeightExchangeValue(context, v, "", (byte) 1);
            }
            int[] startXs = StandardUtil.StandardSet.BMI.getStandards();

            // Casting to int truncates the end labels: 45.7 becomes "45".
            String firstNum = (int) rule[0] + "";
            String endNum = (int) rule[rule.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(colors);
            reportView.setContent("", startAndEndNum, showNums, startXs, num, weight, StandardUtil.StandardSet.BMI.getFace()[level],
                    -1);
        } else if (name.equals(context.getString(R.string.detailMuscleWeight))) {
            // Muscle mass is body weight times the muscle percentage over 100: 70 at 40 percent
            // gives 28. The scale comes from DataEngine by sex and height.
            float muscleWeight = weightEntity.getWeight() * weightEntity.getDbMuscle() / 100;
            float[] newMuscleStandardRange = DataEngine.getNewMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity),
                    StandardUtil.getCalHeight(roleInfo, weightEntity));
            float[] startnum = new float[newMuscleStandardRange.length - 2];
            for (int i = 0; i < startnum.length; i++) {
                startnum[i] = newMuscleStandardRange[i + 1];
            }
            // This level is used as the face index as is, without the minus one applied in the
            // other branches.
            int level = DataEngine.getMuscleWeightLevel(roleInfo, weightEntity);
            List<Integer> muColors = StandardUtil.muscleColors();
            String[] showNum = new String[newMuscleStandardRange.length - 2];
            for (int i = 0; i < showNum.length; i++) {
                float v = newMuscleStandardRange[i + 1];
                showNum[i] = StandardUtil.getWeightExchangeValue(context, v, "", (byte) 1);
            }
            int[] starts = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String s = ((int) newMuscleStandardRange[0]) + "";
            String s1 = ((int) newMuscleStandardRange[newMuscleStandardRange.length - 1]) + "";
            String[] startAndEndNums = new String[]{s, s1};
            reportView.setColors(muColors);
            reportView.setContent("", startAndEndNums, showNum, starts, startnum, muscleWeight, StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()[level], -1);
        } else if (name.equals(context.getString(R.string.detailMuscle))) {
            float dbMuscle = weightEntity.getDbMuscle();
            // The muscle-percentage range from DataEngine takes the entity as well as sex and
            // height.
            float[] muscleStandardRange = DataEngine.getMuscleStandardRange(weightEntity, StandardUtil.getCalSex(roleInfo, weightEntity),
                    StandardUtil.getCalHeight(roleInfo, weightEntity));
            float[] standardNum = new float[muscleStandardRange.length - 2];
            // 左右刻度值
            int index = 0;
            for (int i = 1; i < muscleStandardRange.length - 1; i++) {
                standardNum[index] = muscleStandardRange[i];
                index ++;
            }
            // Same counting as the fat-rate row: the number of boundaries at or below dbMuscle
            // becomes the zero-based face index.
            int level = 0;
            for (int i = 0; i < standardNum.length; i++) {
                if (dbMuscle < standardNum[i]) {
                    break;
                }
                level++;
            }
            String[] showNum = new String[standardNum.length];
            // 刻度下方显示的值
            for (int i = 0; i < standardNum.length; i++) {
                // Tick labels are truncated to whole numbers.
                showNum[i] = (int) standardNum[i] + "";
            }
            int[] stars = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String s = ((int) muscleStandardRange[0]) + "";
            String s1 = ((int) muscleStandardRange[muscleStandardRange.length - 1]) + "";
            String[] startAndEndNum = new String[]{s, s1};
            reportView.setColors(StandardUtil.muscleColors());
            // Tick positions come from NEWMUSCLEWEIGHT while the face comes from GUMUSCLE2.
            reportView.setContent("", startAndEndNum, showNum, stars, standardNum, dbMuscle, StandardUtil.StandardSet.GUMUSCLE2.getFace()[level],
                    -1);
        } else if (name.equals(context.getString(R.string.skeletalMuscleRate))) {
            // Skeletal muscle rate row: the range depends on sex only, and tick labels are raw
            // float strings such as "35.0".
            float dataEngineMuscle = weightEntity.getDataEngineMuscle();
            float[] guMuscleStandardRange = DataEngine.getGuMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity));
            float[] num = new float[guMuscleStandardRange.length - 2];
            for (int i = 0; i < num.length; i++) {
                num[i] = guMuscleStandardRange[i + 1];
            }
            int level = StandardUtil.getGuMuscleLevel(roleInfo, weightEntity) - 1;
            String[] showNums = new String[guMuscleStandardRange.length - 2];
            for (int i = 0; i < showNums.length; i++) {
                float v = guMuscleStandardRange[i + 1];
                showNums[i] = v + "";
            }
            int[] startXs = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String firstNum = (int) guMuscleStandardRange[0] + "";
            String endNum = (int) guMuscleStandardRange[guMuscleStandardRange.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(StandardUtil.muscleColors());
            reportView.setContent("", startAndEndNum, showNums, startXs, num, dataEngineMuscle, StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()
                    [level], -1);
        } else if (name.equals(context.getString(R.string.skeletalMuscleWeight))) {
            // The marker is body weight times the skeletal muscle rate over 100.
            float muscleWeight = weightEntity.getWeight() * weightEntity.getDataEngineMuscle() / 100;
            float[] skeletalMuscleWeight = DataEngine.getGuMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity));
            // Before the ends are trimmed, the rate range is passed through
            // getSkeletalMuscleWeight together with the entity.
            skeletalMuscleWeight = DataEngine.getSkeletalMuscleWeight(skeletalMuscleWeight, weightEntity);
            float[] startnum = new float[skeletalMuscleWeight.length - 2];
            for (int i = 0; i < startnum.length; i++) {
                startnum[i] = skeletalMuscleWeight[i + 1];
            }
            // Uses the same one-based getGuMuscleLevel as the rate row, so both rows show the same
            // face.
            int level = StandardUtil.getGuMuscleLevel(roleInfo, weightEntity) - 1;
            String[] showNumName = new String[skeletalMuscleWeight.length - 2];
            for (int i = 0; i < showNumName.length; i++) {
                float v = skeletalMuscleWeight[1 + i];
                showNumName[i] = StandardUtil.getWeightExchangeValue(context, v, "", (byte) 1);
            }
            int[] startXs = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String[] startAndEndNum = new String[]{((int) skeletalMuscleWeight[0]) + "", ((int) skeletalMuscleWeight[skeletalMuscleWeight
                    .length - 1]) + ""};
            reportView.setColors(StandardUtil.muscleColors());
            reportView.setContent("", startAndEndNum, showNumName, startXs, startnum, muscleWeight, StandardUtil.StandardSet
                    .NEWMUSCLEWEIGHT.getFace()[level], -1);
        } else if (name.equals(context.getString(R.string.detailWater))) {
            float weight = weightEntity.getWater();
            // Water row: the range depends on sex and age, and the level is counted locally as in
            // the fat-rate row.
            float[] rule = StandardUtil.getWaterStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity),
                    StandardUtil.getCalAge(roleInfo, weightEntity));
            float[] num = new float[rule.length - 2];
            int index = 0;
            for (int i = 1; i < rule.length - 1; i++) {
                num[index] = rule[i];
                index ++;
            }
            int level = 0;
            for (int i = 0; i < num.length; i++) {
                if (weight < num[i]) {
                    break;
                }
                level++;
            }
            String[] showNums = new String[num.length];
            for (int i = 0; i < showNums.length; i++) {
                showNums[i] = DecimalFormatUtils.getOneFloat(num[i]) + "";
            }
            int[] stars = StandardUtil.StandardSet.GUMUSCLE2.getStandards();
            String firstNum = rule[0] + "";
            String endNum = rule[rule.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(StandardUtil.muscleColors());
            // The order of checks matters. A water value of zero or less shows the "water" label
            // with face -1. Otherwise, a positive R1 together with an age under 17 shows value 0
            // with face -1. Only the remaining case uses the counted level.
            if (weight <= 0) {
                reportView.setContent("water", startAndEndNum, showNums, stars, num, weight, -1, -1);
            } else if (weightEntity.getR1() > 0 && weightEntity.getAge() < 17) {
                reportView.setContent("water", startAndEndNum, showNums, stars, num, 0, -1, -1);
            } else {
                reportView.setContent("", startAndEndNum, showNums, stars, num, weight, StandardUtil.StandardSet.GUMUSCLE2.getFace()[level],
                        -1);
            }

        } else if (name.equals(context.getString(R.string.detailWaterPercent))) {
            // The marker here is built from DataEngine's current role, whereas the scale and level
            // use the roleInfo argument.
            DataEngine instance = DataEngine.getInstance(MyAplication.context);
            RoleInfo curRole = instance.getCurRole();
            // getWaterWeight converts this value using body weight, the current role's height, age
            // from its birthday, and R1. Sex is passed as 1 when the role's sex string equals the
            // literal it is compared with, and 0 otherwise.
            float water = weightEntity.getWater();
            // 真实水量
            float weight1 = CsAlgoBuilderNew.getWaterWeight(water, weightEntity.getWeight(), curRole.getHeight(),
                    TimeUtil.getAgeThroughBirthday(curRole.getBirthday()), curRole.getSex().equals("男") ? 1 : 0,
                    weightEntity.getR1());
            float[] rule = StandardUtil.getWaterWeightStandardRange(roleInfo, weightEntity);

            float[] num = new float[rule.length - 2];
            for (int i = 0; i < num.length; i++) {
                num[i] = rule[i + 1];
            }
            //水量等级
            int level = StandardUtil.getWaterLevel(roleInfo, weightEntity, weight1, true) - 1;
            String[] showNums = new String[rule.length - 2];
            for (int i = 0; i < showNums.length; i++) {
                float v = rule[i + 1];
                showNums[i] = StandardUtil.getWeightExchangeValue(context, v, "", (byte) 1);
            }
            int[] startXs = StandardUtil.StandardSet.GUMUSCLE1.getStandards();
            String firstNum = (int) rule[0] + "";
            String s = (int) rule[rule.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, s};
            reportView.setColors(StandardUtil.muscleColors());
            reportView.setContent("", startAndEndNum, showNums, startXs, num, weight1, StandardUtil.StandardSet.GUMUSCLE1.getFace()[level],
                    -1);
        } else if (name.equals(context.getString(R.string.detailViscera))) {
            float weight = weightEntity.getViscera();
            // Visceral row uses fixed boundaries and fixed end labels "0" and "30", independent of
            // the role. A value of 10 passes 1 and 9 and stops at 14, giving level 2. A value of
            // 0.5 gives level 0.
            float[] rule = new float[]{1, 9, 14};
            int level = 0;
            for (int i = 0; i < rule.length; i++) {
                if (weight < rule[i]) {
                    break;
                }
                level++;
            }

            String[] showNums = new String[rule.length];
            for (int i = 0; i < showNums.length; i++) {
                float v = rule[i];
                showNums[i] = (int) v + "";
            }
            int[] stars = StandardUtil.StandardSet.VISCERA.getStandards();
            String firstNum = "0";
            String endNum ="30";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(StandardUtil.weightColors());
            // Only exactly zero shows no face (-1); any other value uses the counted level.
            if (weight == 0) {
                reportView.setContent("Viscera", startAndEndNum, showNums, stars, rule, weight, -1, -1);
            } else {
                reportView.setContent("Viscera", startAndEndNum, showNums, stars, rule, weight, StandardUtil.StandardSet.WEIGHT.getFace()[level],
                        -1);
            }
        } else if (name.equals(context.getString(R.string.detailBone))) {
            float weight = weightEntity.getBone();
            // Bone row: every tick is converted through getWeightExchangeValue, and positions and
            // faces come from the BONE set.
            float[] rule = StandardUtil.getBoneStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity),
                    StandardUtil.getCalAge(roleInfo, weightEntity));
            float[] num = new float[rule.length - 2];
            int index = 0;
            for (int i = 1; i < rule.length - 1; i++) {
                num[index] = rule[i];
                index ++;
            }
            int level = 0;
            for (int i = 0; i < num.length; i++) {
                if (weight < num[i]) {
                    break;
                }
                level++;
            }
            String[] showNums = new String[num.length];
            for (int i = 0; i < showNums.length; i++) {
                float v = num[i];
                showNums[i] = StandardUtil.getWeightExchangeValue(context, v, "", (byte) 1);
            }
            int[] stars = StandardUtil.StandardSet.BONE.getStandards();
            String firstNum = rule[0] + "";
            String endNum = rule[rule.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(StandardUtil.muscleColors());
            reportView.setContent("Bone", startAndEndNum, showNums, stars, num, weight, StandardUtil.StandardSet.BONE.getFace()[level], -1);
        } else if (name.equals(context.getString(R.string.detailMetabolism)) || name.equals(context.getString(R.string.reportBodyAge)) ||
                name.equals(context.getString(R.string.detailThinWeight))) {
            // All three names render this same metabolism row.
            float weight = weightEntity.getMetabolism();
            float[] rule = standardUtil.getMetabolismStandardRange(roleInfo, weightEntity);

            int level = StandardUtil.getMetabolismLevel(roleInfo, weightEntity) - 1;
            // The rule is not trimmed, so every entry, including both ends, gets a tick label and
            // is passed as a tick.
            String[] showNums = new String[rule.length];
            for (int i = 0; i < showNums.length; i++) {
                showNums[i] = DecimalFormatUtils.getOne(rule[i]) + "";
            }
            int[] stars = StandardUtil.StandardSet.METABOLISM.getStandards();
            String firstNum = rule[0] + "";
            String endNum = rule[rule.length - 1] + "";
            String[] startAndEndNum = new String[]{firstNum, endNum};
            reportView.setColors(StandardUtil.proteinColors());
            reportView.setContent("Metabolism", startAndEndNum, showNums, stars, rule, weight, StandardUtil.StandardSet.METABOLISM.getFace()
                    [level], -1);
        } else if (name.equals(context.getString(R.string.detailProtein))) {
            // Protein row: the value comes from StandardUtil, with fixed boundaries 16 and 20 and
            // end labels "12" and "24". The loop bound 2 matches the rule length: 15 gives level
            // 0, 18 gives 1, and 20 gives 2.
            float weight = standardUtil.getProtein(weightEntity, roleInfo);
            float[] rule = new float[]{16, 20};
            int level = 0;
            for (int i = 0; i < 2; i++) {
                if (weight < rule[i]) {
                    break;
                }
                level++;
            }

            String[] showNums = new String[2];
            for (int i = 0; i < showNums.length; i++) {
                showNums[i] = "" + ((int) rule[i]);
            }
            int[] stars = StandardUtil.StandardSet.PROTEIN.getStandards();
            String[] startAndEndNum = new String[]{"12", "24"};
            reportView.setColors(StandardUtil.proteinColors());
            // Same order of checks as the water row: a value of zero or less, then a positive R1
            // with an age under 17, then the counted face.
            if (weight <= 0) {
                reportView.setContent("Protein", startAndEndNum, showNums, stars, rule, weight, -1, -1);
            } else if (weightEntity.getR1() > 0 && weightEntity.getAge() < 17) {
                reportView.setContent("Protein", startAndEndNum, showNums, stars, rule, 0, -1, -1);
            } else {
                reportView.setContent("Protein", startAndEndNum, showNums, stars, rule, weight, StandardUtil.StandardSet.PROTEIN.getFace()
                        [level], -1);
            }
        } else if (name.equals(context.getString(R.string.detailCorpulent))) {
            float weight = DataEngine.getOd(weightEntity, roleInfo);
            // Only the displayed value is rounded to one decimal; the level below comes from a
            // fresh, unrounded getOd call.
            weight = DecimalFormatUtils.getOneFloat(weight);
            float[] rule = standardUtil.getCORLevelNums();
            int level = StandardUtil.getCorpulentLevel(DataEngine.getOd(weightEntity, roleInfo));
            String[] showNums = new String[rule.length];
            for (int i = 0; i < showNums.length; i++) {
                showNums[i] = rule[i] + "";
            }
            int[] stars = StandardUtil.StandardSet.CORPULENT.getStandards();
            String[] startAndEndNum = new String[]{"-20.0", "70.0"};
            reportView.setColors(StandardUtil.corpulentColors());
            // getCorpulentLevel is one-based, so one is subtracted to index the CORPULENT face
            // set.
            reportView.setContent("Corpulent", startAndEndNum, showNums, stars, rule, weight, StandardUtil.StandardSet.CORPULENT.getFace()[level -
                    1], -1);
        }
    }

}
