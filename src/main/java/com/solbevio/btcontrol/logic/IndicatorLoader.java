/*
 * Fills a CustomReportView ring chart for one body-composition indicator, chosen by comparing the
 * given title against localized string resources. Each branch follows the same steps. It reads the
 * indicator's current value from the WeightEntity. It gets range bounds from StandardUtil or
 * DataEngine, often from the sex, age or height resolved from the RoleInfo and the entity. It then
 * moves the outermost bounds into a two-string array, formats the inner bounds as marker labels,
 * and works out a level that picks a face. Every branch calls setColors before setContent, and
 * StandardUtil and DataEngine instances are fetched on each call.
 */
package com.solbevio.btcontrol.logic;

import android.content.Context;
import android.util.TypedValue;

import com.solbevio.btcontrol.R;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.mode.utls.DecimalFormatUtils;
import com.solbevio.view.CustomReportView;

import java.text.NumberFormat;
import java.util.List;

/**
 * 指标页面显示
 */
public class IndicatorLoader
{

    private static final String TAG = "IndicatorLoader";

    /**
     * Branches are tested in order with String.equals against resource text, so the first matching
     * title wins and a title that matches none leaves the view untouched; name must not be null.
     * Each face index is read straight out of a face array, so a level outside that array's bounds
     * throws ArrayIndexOutOfBoundsException.
     */
    public static void setIndexView(Context context, CustomReportView view, String name, WeightEntity weightEntity, RoleInfo roleInfo)
    {
        StandardUtil standardUtil = StandardUtil.getInstance(context);
        DataEngine dataEngine = DataEngine.getInstance(context);
        int mUnit = TypedValue.COMPLEX_UNIT_DIP;
        float mUnitValue = 1;
        float siderToopHeight = TypedValue.applyDimension(mUnit, mUnitValue, context.getResources().getDisplayMetrics());

        if (name.equals(context.getString(R.string.weight)))
        {
            //标题--体重
            float weight = weightEntity.getWeight();
            // The level is later used as weightLevel - 1 to index the face array, so it must be 1
            // or more.
            int weightLevel = StandardUtil.getBmiLevel(weightEntity);
            // The range is computed from the height that StandardUtil resolves from the role and
            // the entity.
            float temp[] = standardUtil.getWeightStandardRange1(StandardUtil.getCalHeight(roleInfo, weightEntity));//体重值
            // Drops the first and last bound: a range {a, b, c, d} gives value {b, c}, while a and
            // d go into temperature. The range needs at least two entries, or the array size is
            // negative and the allocation throws.
            float value[] = new float[temp.length - 2];
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            List<Integer> weightColors = StandardUtil.weightColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, value[i], "", (byte) 5);
            }
            int[] ints = StandardUtil.StandardSet.WEIGHT.getStandards();
            // The outer bounds become text by float concatenation, so a bound of 10 reads "10.0".
            String[] temperature = new String[]{temp[0] + "", temp[temp.length - 1] + ""};
            view.setColors(weightColors);

            // The label is fixed as "Weight", and the face comes from the WEIGHT set at
            // weightLevel - 1.
            view.setContent("Weight", temperature, valuetext, ints, value, weight, StandardUtil.StandardSet.WEIGHT.getFace()[weightLevel - 1], -1);

        }
        else if (name.equals(context.getString(R.string.detailBmi)))
        {
            //标题--BMI
            float bmi = weightEntity.getBmi();
            // Unlike the weight range, this range takes no profile data.
            float temp[] = StandardUtil.getBMIStandardRange1();//BMI值
            float value[] = new float[temp.length - 2];
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            int bmiLevel = StandardUtil.getBmiLevel(weightEntity);
            List<Integer> weightColors = StandardUtil.weightColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                // Marker labels go through DecimalFormatUtils.getOneFloat before being turned into
                // text.
                valuetext[i] = DecimalFormatUtils.getOneFloat(value[i]) + "";
            }
            int[] ints = StandardUtil.StandardSet.BMI.getStandards();
            String[] temperature = new String[]{temp[0] + "", temp[temp.length - 1] + ""};
            view.setColors(weightColors);

            // The face is taken from the WEIGHT set, indexed by bmiLevel - 1.
            view.setContent("BMI", temperature, valuetext, ints, value, bmi, StandardUtil.StandardSet.WEIGHT.getFace()[bmiLevel - 1], -1);
        }
        else if (name.equals(context.getString(R.string.trendFatRateRecord)))
        {
            //标题-体脂率
            float axunge = weightEntity.getAxunge();
            // The range depends on the sex and age resolved from the role and the entity.
            float[] temp = StandardUtil.getAxungeStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity), StandardUtil.getCalAge(roleInfo, weightEntity));//体脂值
            float[] value = new float[temp.length - 2];
            int axungeLevel = 0;
            int j = 0;
            // Copies temp[1] through temp[length - 2] into value, with j as the write position.
            // This trims the range the same way as the index-shift loops in the other branches.
            for (int i = 1; i < temp.length - 1; i++)
            {
                value[j] = temp[i];
                j++;
            }

            // Counts how many inner bounds the reading reaches. With value {10, 20, 30}, a reading
            // of 25 passes 10 and 20 and stops at 30, giving level 2. A reading below 10 gives 0,
            // and 30 or more gives 3. A reading equal to a bound counts as past it, so the face
            // array needs value.length + 1 entries.
            for (int i = 0; i < value.length; i++)
            {
                if (axunge < value[i])
                {
                    break;
                }

                axungeLevel++;
            }

            List<Integer> weightColors = StandardUtil.weightColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值

            // Uses the default locale, so separators follow the device. With at most one fraction
            // digit, 24.56 shows as "24.6" and 20.0 shows as "20".
            NumberFormat format = NumberFormat.getNumberInstance();// 格式化数字，最多保留一位小数
            format.setMaximumFractionDigits(1);

            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = format.format(value[i]) + "";
            }
            String[] temperature = new String[]{temp[0] + "", temp[temp.length - 1] + ""};

            int[] ints = StandardUtil.StandardSet.WEIGHT.getStandards();
            view.setColors(weightColors);
            // The counted level already starts at 0, so it indexes the face array without
            // subtracting one.
            view.setContent("", temperature, valuetext, ints, value, axunge, StandardUtil.StandardSet.WEIGHT.getFace()[axungeLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailFatWeight)))
        {
            // The range is built from the whole role and entity instead of from separate sex and
            // age values.
            float[] temp = StandardUtil.getAxungeWeightStandardRange(roleInfo, weightEntity);//脂重值，含头尾
            float[] value = new float[temp.length - 2];//脂重值，去头去尾
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            // The level from StandardUtil is shifted down by one to index the BMI face set.
            int axungeWeightLevel = StandardUtil.getAxungeLevel(roleInfo, weightEntity) - 1;

            List<Integer> weightColors = StandardUtil.weightColors();//圆环颜色
            String valuetext[] = new String[temp.length - 2];//标记值
            for (int i = 0; i < valuetext.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, temp[i + 1], "", (byte) 1);
            }
            int[] ints = StandardUtil.StandardSet.BMI.getStandards();
            // The (int) casts truncate the outer bounds, so 10.9 shows as "10".
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(weightColors);
            // The current value is fat mass, worked out as weight times fat percentage divided by
            // 100: a weight of 80 at 25 gives 20.
            view.setContent("", temperature, valuetext, ints, value, weightEntity.getWeight() * weightEntity.getAxunge() / 100, StandardUtil.StandardSet.BMI.getFace()[axungeWeightLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailMuscleWeight)))
        {
            // The muscle mass range takes sex and height, not age.
            float[] temp = DataEngine.getNewMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity), StandardUtil.getCalHeight(roleInfo, weightEntity));//肌肉值，含头尾
            float[] value = new float[temp.length - 2];//肌肉值，去头去尾
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            // This level is used directly as the face index, without the - 1 applied in the
            // fat-mass branch.
            int muscleWeightLevel = DataEngine.getMuscleWeightLevel(roleInfo, weightEntity);

            List<Integer> weightColors = StandardUtil.muscleColors();//圆环颜色
            String valuetext[] = new String[temp.length - 2];//标记值
            for (int i = 0; i < valuetext.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, temp[i + 1], "", (byte) 1);
            }
            int[] ints = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(weightColors);
            // Muscle mass is weight times getDbMuscle() divided by 100, so a weight of 70 at 40
            // gives 28.
            view.setContent("", temperature, valuetext, ints, value, weightEntity.getWeight() * weightEntity.getDbMuscle() / 100, StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()[muscleWeightLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailMuscle)))
        {
            float muscle = weightEntity.getDbMuscle();
            // Besides sex and height, this range also receives the whole entity.
            float[] temp = DataEngine.getMuscleStandardRange(weightEntity, StandardUtil.getCalSex(roleInfo, weightEntity), StandardUtil.getCalHeight(roleInfo, weightEntity));//肌肉率值，含头尾
            float[] value = new float[temp.length - 2];//肌肉率值，去头去尾
            int muscleLevel = 0;
            int j = 0;
            for (int i = 1; i < temp.length - 1; i++)
            {
                value[j] = temp[i];
                j++;
            }

            // Same counting rule as the fat-rate branch: each inner bound at or below the reading
            // adds one level.
            for (int i = 0; i < value.length; i++)
            {
                if (muscle < value[i])
                {
                    break;
                }

                muscleLevel++;
            }

            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                // Marker labels are truncated to whole numbers.
                valuetext[i] = (int) value[i] + "";
            }
            int[] ints = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(StandardUtil.muscleColors());
            // The face comes from the GUMUSCLE2 set at the counted level, while the standards come
            // from NEWMUSCLEWEIGHT.
            view.setContent("", temperature, valuetext, ints, value, muscle, StandardUtil.StandardSet.GUMUSCLE2.getFace()[muscleLevel], -1);
        }
        //骨骼肌率
        else if (name.equals(context.getString(R.string.skeletalMuscleRate)))
        {
            // The skeletal muscle rate is read from getDataEngineMuscle(), not from getDbMuscle()
            // as in the muscle branches.
            float mSkeletalMuscleRate = weightEntity.getDataEngineMuscle();
            float[] temp = DataEngine.getGuMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity));//骨骼肌率，含头尾
            float[] value = new float[temp.length - 2];//骨骼肌率，去头去尾
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            // The level from StandardUtil is offset by one to index the NEWMUSCLEWEIGHT face set.
            int skeletalMuscleRateLevel = StandardUtil.getGuMuscleLevel(roleInfo, weightEntity) - 1;

            String valuetext[] = new String[temp.length - 2];//标记值
            for (int i = 0; i < valuetext.length; i++)
            {
                valuetext[i] = DecimalFormatUtils.getOneFloat(temp[i + 1]) + "";
            }
            int[] ints = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(StandardUtil.muscleColors());
            view.setContent("", temperature, valuetext, ints, value, mSkeletalMuscleRate, StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()[skeletalMuscleRateLevel], -1);
        }
        //骨骼肌量
        else if (name.equals(context.getString(R.string.skeletalMuscleWeight)))
        {
            // Converts the rate into a mass: a weight of 60 at 40 gives 24.
            float mSkeletalMuscleWeight = weightEntity.getWeight() * weightEntity.getDataEngineMuscle() / 100;

            // The sex-based rate range is converted into mass bounds for this entity before it is
            // trimmed.
            float[] temp = DataEngine.getSkeletalMuscleWeight(DataEngine.getGuMuscleStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity)), weightEntity);//骨骼肌量，含头尾
            float[] value = new float[temp.length - 2];//骨骼肌量，去头去尾
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }
            // Shares the skeletal muscle rate level, offset by one, so both skeletal views show
            // the same face position.
            int skeletalMuscleWeightLevel = StandardUtil.getGuMuscleLevel(roleInfo, weightEntity) - 1;

            List<Integer> weightColors = StandardUtil.muscleColors();//圆环颜色
            String valuetext[] = new String[temp.length - 2];//标记值
            for (int i = 0; i < valuetext.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, temp[i + 1], "", (byte) 1);
            }
            int[] ints = StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards();
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(weightColors);
            view.setContent("", temperature, valuetext, ints, value, mSkeletalMuscleWeight, StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getFace()[skeletalMuscleWeightLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailWater)))
        {
            //标题-水分
            float mWaterWeight = weightEntity.getWater();

            // The range depends on sex and age. mWaterWeight holds getWater() unchanged, unlike
            // the next branch, which scales it by body weight.
            float[] temp = StandardUtil.getWaterStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity), StandardUtil.getCalAge(roleInfo, weightEntity));//水分值
            float[] value = new float[temp.length - 2];
            int waterLevel = 0;
            int j = 0;
            for (int i = 1; i < temp.length - 1; i++)
            {
                value[j] = temp[i];
                j++;
            }

            // Counted the same way as the fat and muscle rates, so a reading equal to a bound
            // moves up a level.
            for (int i = 0; i < value.length; i++)
            {
                if (mWaterWeight < value[i])
                {
                    break;
                }

                waterLevel++;
            }

            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = "" + DecimalFormatUtils.getOneFloat(value[i]);
            }
            int[] ints = StandardUtil.StandardSet.GUMUSCLE2.getStandards();
            String[] temperature = new String[]{temp[0] + "", temp[temp.length - 1] + ""};

            view.setColors(StandardUtil.muscleColors());
            // Zero or negative readings get face -1 and the "water" label. Positive readings from
            // an entity with R1 above 0 and age under 17 are shown as 0, also with face -1. All
            // others get the counted face and an empty label.
            if (mWaterWeight <= 0)
            {

                view.setContent("water", temperature, valuetext, ints, value, mWaterWeight, -1, -1);

            }
            else
            {

                if (weightEntity.getR1() > 0 && weightEntity.getAge() < 17)
                {
                    view.setContent("water", temperature, valuetext, ints, value, 0, -1, -1);
                }
                else
                {
                    view.setContent("", temperature, valuetext, ints, value, mWaterWeight, StandardUtil.StandardSet.GUMUSCLE2.getFace()[waterLevel], -1);
                }
            }
        }
        else if (name.equals(context.getString(R.string.detailWaterPercent)))
        {
            //标题-水分量
            float mWaterWeight = weightEntity.getWeight() * weightEntity.getWater() / 100;

            // The water-mass range is built from the whole role and entity.
            float[] temp = StandardUtil.getWaterWeightStandardRange(roleInfo, weightEntity);//水分量，含头尾
            float[] value = new float[temp.length - 2];//水分量，去头去尾
            for (int i = 0; i < value.length; i++)
            {
                value[i] = temp[i + 1];
            }

            // The level from StandardUtil is offset by one to index the GUMUSCLE1 face set.
            int waterLevel = StandardUtil.getWaterLevel(roleInfo, weightEntity) - 1;

            List<Integer> weightColors = StandardUtil.muscleColors();//圆环颜色
            String valuetext[] = new String[temp.length - 2];//标记值
            for (int i = 0; i < valuetext.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, temp[i + 1], "", (byte) 1);
            }
            int[] ints = StandardUtil.StandardSet.GUMUSCLE1.getStandards();
            String[] temperature = new String[]{(int) temp[0] + "", (int) temp[temp.length - 1] + ""};

            view.setColors(weightColors);
            // The current value is water mass: a weight of 70 at 55 gives 38.5.
            view.setContent("", temperature, valuetext, ints, value, mWaterWeight, StandardUtil.StandardSet.GUMUSCLE1.getFace()[waterLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailViscera)))
        {
            //标题-内脏脂肪
            float visceral = weightEntity.getViscera();
            // These bounds are fixed and do not depend on the profile; the outer bounds below are
            // also fixed at "0" and "30".
            float[] value = new float[]{1, 9, 14};//内脏脂肪分级值
            int visceraLevel = 0;

            // With bounds {1, 9, 14}, a reading of 10 passes 1 and 9 and stops at 14 for level 2.
            // A reading of 0.5 gives 0, and 14 or more gives 3, so the face array needs four
            // entries.
            for (int i = 0; i < value.length; i++)
            {
                if (visceral < value[i])
                {
                    break;
                }

                visceraLevel++;
            }

            List<Integer> weightColors = StandardUtil.weightColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = (int) value[i] + "";
            }
            int[] ints = StandardUtil.StandardSet.VISCERA.getStandards();
            String[] temperature = new String[]{"0", "30"};

            view.setColors(weightColors);
            // Only an exact 0 gets face -1; a positive reading below 1 still gets the level-0
            // face.
            if (visceral == 0)
            {
                view.setContent("Viscera", temperature, valuetext, ints, value, visceral, -1, -1);

            }
            else
            {

                view.setContent("Viscera", temperature, valuetext, ints, value, visceral, StandardUtil.StandardSet.WEIGHT.getFace()[visceraLevel], -1);
            }
        }
        else if (name.equals(context.getString(R.string.detailBone)))
        {
            //标题-骨量
            float boneWeight = weightEntity.getBone();
            // The bone range depends on sex and age, like the fat and water rate ranges.
            float[] temp = StandardUtil.getBoneStandardRange(StandardUtil.getCalSex(roleInfo, weightEntity), StandardUtil.getCalAge(roleInfo, weightEntity));//骨量值
            float[] value = new float[temp.length - 2];
            int boneLevel = 0;
            int j = 0;
            for (int i = 1; i < temp.length - 1; i++)
            {
                value[j] = temp[i];
                j++;
            }

            for (int i = 0; i < value.length; i++)
            {
                if (boneWeight < value[i])
                {
                    break;
                }

                boneLevel++;
            }

            List<Integer> weightColors = StandardUtil.muscleColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = StandardUtil.getWeightExchangeValue(context, value[i], "", (byte) 1);
            }
            int[] ints = StandardUtil.StandardSet.BONE.getStandards();
            String[] temperature = new String[]{temp[0] + "", temp[temp.length - 1] + ""};

            view.setColors(weightColors);
            view.setContent("Bone", temperature, valuetext, ints, value, boneWeight, StandardUtil.StandardSet.BONE.getFace()[boneLevel], -1);
        }

        //基础代谢、身体年龄、去脂体重均按基础代谢显示
        else if (name.equals(context.getString(R.string.detailMetabolism)) || name.equals(context.getString(R.string.reportBodyAge))
                || name.equals(context.getString(R.string.detailThinWeight)))
        {
            //标题-基础代谢
            float metabolism = weightEntity.getMetabolism();
            // The range is used whole, not trimmed, so its first and last entries serve as both
            // outer bounds and marker values.
            float[] value = standardUtil.getMetabolismStandardRange(roleInfo, weightEntity);
            // The level from StandardUtil is offset by one to index the METABOLISM face set.
            int metabolismLevel = StandardUtil.getMetabolismLevel(roleInfo, weightEntity) - 1;
            String[] valueText = new String[value.length];
            for (int i = 0; i < value.length; i++)
            {
                valueText[i] = DecimalFormatUtils.getOne(value[i]);
            }
            int[] ints = StandardUtil.StandardSet.METABOLISM.getStandards();
            String[] temperature = new String[]{value[0] + "", value[value.length - 1] + ""};

            view.setColors(StandardUtil.proteinColors());
            // All three matching titles show getMetabolism() with the "Metabolism" label,
            // whichever title was passed in.
            view.setContent("Metabolism", temperature, valueText, ints, value, metabolism, StandardUtil.StandardSet.METABOLISM.getFace()[metabolismLevel], -1);
        }
        else if (name.equals(context.getString(R.string.detailProtein)))
        {
            // Protein is computed by StandardUtil from the entity and role rather than read as a
            // stored field.
            float protein = standardUtil.getProtein(weightEntity, roleInfo);
            // The bounds are fixed: 18 gives level 1, 20 or more gives level 2, and below 16 gives
            // 0. The outer bounds are the fixed "12" and "24".
            float[] value = new float[]{16, 20};
            int proteinLevel = 0;

            for (int i = 0; i < value.length; i++)
            {
                if (protein < value[i])
                {
                    break;
                }

                proteinLevel++;
            }

            List<Integer> weightColors = StandardUtil.proteinColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                valuetext[i] = (int) value[i] + "";
            }
            int[] proteinStandards = StandardUtil.StandardSet.PROTEIN.getStandards();
            String[] temperature = new String[]{"12", "24"};

            view.setColors(weightColors);
            // Same display rule as water: a reading of 0 or less, or any reading from an entity
            // with R1 above 0 and age under 17, gets face -1.
            if (protein <= 0)
            {

                view.setContent("Protein", temperature, valuetext, proteinStandards, value, protein, -1, -1);
            }
            else
            {

                if (weightEntity.getR1() > 0 && weightEntity.getAge() < 17)
                {
                    view.setContent("Protein", temperature, valuetext, proteinStandards, value, 0, -1, -1);
                }
                else
                {
                    view.setContent("Protein", temperature, valuetext, proteinStandards, value, protein, StandardUtil.StandardSet.PROTEIN.getFace()[proteinLevel], -1);
                }
            }
        }
        else if (name.equals(context.getString(R.string.detailCorpulent)))
        {
            // The value is rounded to one decimal for display, while the level is computed from
            // the unrounded value by a second getOd call.
            float corpulent = DecimalFormatUtils.getOneFloat(DataEngine.getOd(weightEntity, roleInfo));//肥胖度
            float[] temp = standardUtil.getCORLevelNums();//肥胖度分级值
            // value refers to the same array as temp, with no copy and no trimming, so every entry
            // becomes a marker.
            float[] value = temp;
            int corpulentLevel = StandardUtil.getCorpulentLevel(DataEngine.getOd(weightEntity, roleInfo));

            List<Integer> weightColors = StandardUtil.corpulentColors();//圆环颜色
            String valuetext[] = new String[value.length];//标记值
            for (int i = 0; i < value.length; i++)
            {
                // Marker text is plain float concatenation, so 10 shows as "10.0".
                valuetext[i] = value[i] + "";
            }
            int[] ints = StandardUtil.StandardSet.CORPULENT.getStandards();
            String[] temperature = new String[]{"-20.0", "70.0"};

            view.setColors(weightColors);
            // The level is offset by one to index the CORPULENT face set.
            view.setContent("Corpulent", temperature, valuetext, ints, value, corpulent, StandardUtil.StandardSet.CORPULENT.getFace()[corpulentLevel - 1], -1);
        }
    }

}
