/*
 * Holds one weighing record, the scale reading plus body values and the member's height, sex and
 * age, and passes it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel handle the same twenty-six fields in the same order. getDataEngineMuscle hands the
 * stored weight, height, age, sex and r1 to CsAlgoBuilderNew to compute a value, and getTypeValue
 * maps a text key to one stored field.
 */
package com.norlafen.mode;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlafen.code.algorithm.CsAlgoBuilderNew;

public class WeightEntity implements Parcelable {
    private int id;
    private float weight;
    private String weight_time;
    private float bmi;
    private float axunge;
    private float bone;
    private float muscle;
    private float water;
    private float metabolism;
    private float body_age;
    private float viscera;
    private int account_id;
    private int role_id;
    private String sync_time;
    private int isdelete;
    private String scaleweight;
    /**
     * scaleproperty is a single byte and productid a long, so the Parcel code uses
     * readByte/writeByte and readLong/writeLong for them. Using the int calls instead would shift
     * every field after them.
     */
    private byte scaleproperty;
    private long productid;
    private int height;
    private int sex;
    private int age;
    private float r1;
    private int score;
    private float bw;
    private String invalid;
    /**
     * isYUNKANGV15 is kept as an int, not a boolean, and nothing here limits it to 0 or 1.
     */
    private int isYUNKANGV15;

    public WeightEntity() {
    }

    /**
     * Reads all fields in the order writeToParcel writes them. A Parcel has no field names, so one
     * value added, removed or reordered on either side makes every later field read from the wrong
     * position.
     */
    protected WeightEntity(Parcel in) {
        id = in.readInt();
        weight = in.readFloat();
        weight_time = in.readString();
        bmi = in.readFloat();
        axunge = in.readFloat();
        bone = in.readFloat();
        muscle = in.readFloat();
        water = in.readFloat();
        metabolism = in.readFloat();
        body_age = in.readFloat();
        viscera = in.readFloat();
        account_id = in.readInt();
        role_id = in.readInt();
        sync_time = in.readString();
        isdelete = in.readInt();
        scaleweight = in.readString();
        scaleproperty = in.readByte();
        productid = in.readLong();
        height = in.readInt();
        sex = in.readInt();
        age = in.readInt();
        r1 = in.readFloat();
        score = in.readInt();
        bw = in.readFloat();
        invalid = in.readString();
        isYUNKANGV15 = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild an entity and newArray for arrays, whose slots
     * start as null.
     */
    public static final Creator<WeightEntity> CREATOR = new Creator<WeightEntity>() {
        @Override
        public WeightEntity createFromParcel(Parcel in) {
            return new WeightEntity(in);
        }

        @Override
        public WeightEntity[] newArray(int size) {
            return new WeightEntity[size];
        }
    };

    /**
     * Returns 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored and fields go out in declaration order. Null strings, such as an unset
     * weight_time, are written and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeFloat(weight);
        dest.writeString(weight_time);
        dest.writeFloat(bmi);
        dest.writeFloat(axunge);
        dest.writeFloat(bone);
        dest.writeFloat(muscle);
        dest.writeFloat(water);
        dest.writeFloat(metabolism);
        dest.writeFloat(body_age);
        dest.writeFloat(viscera);
        dest.writeInt(account_id);
        dest.writeInt(role_id);
        dest.writeString(sync_time);
        dest.writeInt(isdelete);
        dest.writeString(scaleweight);
        dest.writeByte(scaleproperty);
        dest.writeLong(productid);
        dest.writeInt(height);
        dest.writeInt(sex);
        dest.writeInt(age);
        dest.writeFloat(r1);
        dest.writeInt(score);
        dest.writeFloat(bw);
        dest.writeString(invalid);
        dest.writeInt(isYUNKANGV15);
    }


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

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getAxunge() {
        return axunge;
    }

    public void setAxunge(float axunge) {
        this.axunge = axunge;
    }

    public float getBone() {
        return bone;
    }

    public void setBone(float bone) {
        this.bone = bone;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getWater() {
        return water;
    }

    public void setWater(float water) {
        this.water = water;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public float getBody_age() {
        return body_age;
    }

    public void setBody_age(float body_age) {
        this.body_age = body_age;
    }

    public float getViscera() {
        return viscera;
    }

    public void setViscera(float viscera) {
        this.viscera = viscera;
    }

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public String getSync_time() {
        return sync_time;
    }

    public void setSync_time(String sync_time) {
        this.sync_time = sync_time;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    /**
     * getScaleweight and getScaleWeight both return the same field, so either spelling sees what
     * setScaleWeight stored.
     */
    public String getScaleweight() {
        return scaleweight;
    }

    public String getScaleWeight() {
        return scaleweight;
    }

    public void setScaleWeight(String scaleweight) {
        this.scaleweight = scaleweight;
    }

    /**
     * Likewise, both property getters return the one byte set through setScaleProperty.
     */
    public byte getScaleproperty() {
        return scaleproperty;
    }

    public byte getScaleProperty() {
        return scaleproperty;
    }

    public void setScaleProperty(byte scaleproperty) {
        this.scaleproperty = scaleproperty;
    }

    public long getProductid() {
        return productid;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public float getR1() {
        return r1;
    }

    public void setR1(float r1) {
        this.r1 = r1;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public float getBw() {
        return bw;
    }

    public void setBw(float bw) {
        this.bw = bw;
    }

    /**
     * invalid has a getter but no setter, so outside this class it can be read but not written.
     */
    public String getInvalid() {
        return invalid;
    }

    public int getIsYUNKANGV15() {
        return isYUNKANGV15;
    }

    public void setIsYUNKANGV15(int isYUNKANGV15) {
        this.isYUNKANGV15 = isYUNKANGV15;
    }

    /** The muscle rate in percent, as stored in the muscle column. */
    public float getDbMuscle() {
        return muscle;
    }

    /** The skeletal muscle rate in percent, worked out from the stored profile and impedance. */
    public float getDataEngineMuscle() {
        // Without a positive weight and a positive r1 there is nothing to compute from, so 0 is
        // returned. For example, a record with weight 70 and r1 0 gives 0 without calling the
        // algorithm.
        if (weight <= 0 || r1 <= 0) {
            return 0;
        }
        // Height, age and sex are passed as stored, with no check here, so a record whose profile
        // fields were never set sends 0 for each.
        return CsAlgoBuilderNew.getBoneMusleRange(weight, height, age, sex, r1);
    }

    /** The value of one trend type key: weight, fat, muscle, metabolism, bmi, viscera, water or bone. */
    public static float getTypeValue(String type, WeightEntity entity) {
        // Matching is exact and case-sensitive: "Weight" or any unknown key falls to default and
        // returns 0, which looks the same as a stored 0. A null type throws NullPointerException,
        // because a switch on a String dereferences it. A null entity fails only once a known key
        // reads from it.
        switch (type) {
            case "weight":
                return entity.getWeight();
            case "fat":
                return entity.getAxunge();
            // "muscle" returns the stored muscle field, not getDataEngineMuscle, so it never runs
            // the algorithm.
            case "muscle":
                return entity.getMuscle();
            case "metabolism":
                return entity.getMetabolism();
            case "bmi":
                return entity.getBmi();
            case "viscera":
                return entity.getViscera();
            case "water":
                return entity.getWater();
            case "bone":
                return entity.getBone();
            default:
                return 0;
        }
    }
}
