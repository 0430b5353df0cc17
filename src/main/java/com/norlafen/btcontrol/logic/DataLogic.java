/*
 * Keeps one shared object that moves weight records between a remote API client and a local
 * role-data store. upLoadData sends a list to the server and, on success, copies the returned id,
 * role id and time into the same list by index before writing each record back locally.
 * findHistoryWeightByEndTime reads a first batch for the current role up to an end time, then
 * appends a second batch starting at that batch's last time. getTrendWeightData groups the current
 * role's records by calendar day, and calMapAvg turns each day into one record of per-metric
 * averages.
 */
package com.norlafen.btcontrol.logic;

import android.content.Context;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.code.util.DecimalFormatUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataLogic {

    /**
     * Set only inside init; every later init call returns this same object.
     */
    private static DataLogic instance;
    private Context context;

    private HttpsBusiness mApi;
    private RoleDataDBUtil mRoleDataDBUtil;

    /**
     * Only init calls this, always with the application context, so the singleton never holds an
     * Activity.
     */
    private DataLogic(Context context) {
        this.context = context;
        mApi = new HttpsBusiness(context);
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(context);
    }

    /**
     * The first caller's context decides the stored context; the context passed on later calls is
     * not used.
     */
    public static DataLogic init(Context context) {
        if (instance == null) {
            synchronized (DataLogic.class) {
                if (instance == null) {
                    instance = new DataLogic(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The listener is set on the shared mApi before the request so this closure, holding entities,
     * handles the reply. Reply element i updates entities.get(i), so the reply must be in the
     * list's order and no longer than it, or get(i) throws IndexOutOfBoundsException.
     */
    public void upLoadData(final ArrayList<WeightEntity> entities){
        mApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object obj, Type type) {
                if(obj!=null){
                    Gson mGson=new Gson();
                    // obj is only typed Object, so it is serialized back to JSON and re-read as
                    // WeightEntity[] to get typed elements whatever form Gson first produced.
                    String json=mGson.toJson(obj);
                    WeightEntity[] mWeightEntities=mGson.fromJson(json,WeightEntity[].class);
                    for (int i = 0; i < mWeightEntities.length; i++) {
                        entities.get(i).setId(mWeightEntities[i].getId());
                        entities.get(i).setRole_id(mWeightEntities[i].getRole_id());
                        mWeightEntities[i].getWeight_time();
                        entities.get(i).setWeight_time(mWeightEntities[i].getWeight_time());
                        // Each record is written to the local store after its server id, role id
                        // and time are copied in.
                        mRoleDataDBUtil.modifyRoleDataByTime(entities.get(i));
                    }
                }
            }

            @Override
            public void onFailure(String info, int resutl) {

            }
        });
        mApi.updateRoleData(entities);
    }

    /**
     * The value returned is always a List<WeightEntity>, typed as Object, so callers must cast it.
     */
    public Object findHistoryWeightByEndTime(String endTime) {
        RoleInfo role = DataEngine.getInstance(context).getCurRole();
        RoleDataDBUtil mDataDBUtil = RoleDataDBUtil.getInstance(context);

        // getCurRole must not return null here, or getAccount_id throws.
        List<WeightEntity> weightEntities = mDataDBUtil.find(role.getAccount_id(), role.getId(), 15, endTime);
        if (weightEntities.size()>0){
            // The second query starts from the weight_time of the first batch's last element, and
            // its rows are appended after that batch; an empty first batch skips this step and is
            // returned as is.
            List<WeightEntity> weightEntities2 = mDataDBUtil.findHistroyMonthData(role.getAccount_id(), role.getId(), weightEntities.get(weightEntities.size() - 1).getWeight_time());
            weightEntities.addAll(weightEntities2);
        }
        return weightEntities;
    }

    public List<WeightEntity> getTrendWeightData() {
        List<WeightEntity> week15EntityList=  RoleDataDBUtil.getInstance(context).findRoleData(DataEngine.getInstance(context).getCurRole());
        // TreeMap keeps the "yyyy-MM-dd" keys in date order, and so the averaged list.
        Map<String,List<WeightEntity>> map=new TreeMap<String, List<WeightEntity>>();
        for (WeightEntity weightEntity : week15EntityList) {
            // Keeps the text before the first space, so "yyyy-MM-dd HH:mm:ss" becomes the day key
            // "yyyy-MM-dd"; a time with no space keeps its whole string as the key.
            String weightTime=weightEntity.getWeight_time().split(" ")[0];
            if(map.containsKey(weightTime)){
                map.get(weightTime).add(weightEntity);
            }else {
                List<WeightEntity> value = new ArrayList<WeightEntity>();
                value.add(weightEntity);
                map.put(weightTime,value);
            }
        }
       return calMapAvg(map);
    }

    /**
     * Each metric is averaged only over values above zero, so an unmeasured 0 does not pull a day
     * down: weights 60.0, 0 and 61.0 give sum 121.0, count 2, average 60.5. The output list
     * follows the map's iteration order.
     */
    public List<WeightEntity> calMapAvg(Map<String, List<WeightEntity>> map) {
        List<WeightEntity> newList = new ArrayList<>();
        Iterator<Map.Entry<String, List<WeightEntity>>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<WeightEntity>> entry = iterator.next();
            float weight = 0, bmi = 0, axunge = 0, water = 0, viscera = 0, bone = 0, metabolism = 0, muscle = 0;
            int weightCount = 0, bmiCount = 0, axungeCount = 0, waterCount = 0, visceraCount = 0, boneCount = 0, metabolismCount = 0, muscleCount = 0;

            for (WeightEntity weightEntity : entry.getValue()) {
                if (weightEntity.getWeight() > 0) {
                    weight += weightEntity.getWeight();
                    weightCount++;
                }
                if (weightEntity.getBmi() > 0) {
                    bmi += weightEntity.getBmi();
                    bmiCount++;
                }
                if (weightEntity.getAxunge() > 0) {
                    axunge += weightEntity.getAxunge();
                    axungeCount++;
                }
                if (weightEntity.getWater() > 0) {
                    water += weightEntity.getWater();
                    waterCount++;
                }
                if (weightEntity.getViscera() > 0) {
                    viscera += weightEntity.getViscera();
                    visceraCount++;
                }
                if (weightEntity.getMuscle() > 0) {
                    muscle += weightEntity.getMuscle();
                    muscleCount++;
                }
                if (weightEntity.getBone() > 0) {
                    bone += weightEntity.getBone();
                    boneCount++;
                }
                if (weightEntity.getMetabolism() > 0) {
                    metabolism += weightEntity.getMetabolism();
                    metabolismCount++;
                }
            }

            float weightAvg = 0, bmiAvg = 0, axungeAvg = 0, waterAvg = 0, visceraAvg = 0, boneAvg = 0, metabolismAvg = 0, muscleAvg = 0;

            // A positive sum implies a count of at least 1, so no division by zero; a metric with
            // no positive value stays 0. Each average is formatted with DecimalFormatUtils.getOne
            // and parsed back to a float.
            if (weight > 0) weightAvg = Float.parseFloat(DecimalFormatUtils.getOne(weight / weightCount));
            if (bmi > 0) bmiAvg = Float.parseFloat(DecimalFormatUtils.getOne(bmi / bmiCount));
            if (axunge > 0) axungeAvg = Float.parseFloat(DecimalFormatUtils.getOne(axunge / axungeCount));
            if (muscle > 0) muscleAvg = Float.parseFloat(DecimalFormatUtils.getOne(muscle / muscleCount));
            if (water > 0) waterAvg = Float.parseFloat(DecimalFormatUtils.getOne(water / waterCount));
            if (viscera > 0) visceraAvg = Float.parseFloat(DecimalFormatUtils.getOne(viscera / visceraCount));
            if (bone > 0) boneAvg = Float.parseFloat(DecimalFormatUtils.getOne(bone / boneCount));
            if (metabolism > 0) metabolismAvg = Float.parseFloat(DecimalFormatUtils.getOne(metabolism / metabolismCount));

            // The new record carries only the day key and the averages; id and role_id are never
            // set.
            WeightEntity weightEntity = new WeightEntity();
            weightEntity.setWeight_time(entry.getKey());
            weightEntity.setWeight(weightAvg);
            weightEntity.setBmi(bmiAvg);
            weightEntity.setAxunge(axungeAvg);
            weightEntity.setMuscle(muscleAvg);
            weightEntity.setWater(waterAvg);
            weightEntity.setViscera(visceraAvg);
            weightEntity.setBone(boneAvg);
            weightEntity.setMetabolism(metabolismAvg);

            newList.add(weightEntity);
        }
        return newList;
    }
}
