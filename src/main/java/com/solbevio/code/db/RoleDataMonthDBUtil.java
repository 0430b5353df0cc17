/*
 * Stores and reads monthly body-measurement records in the SQLite table cs_role_data_month, using
 * the same fourteen-column layout and WeightEntity mapping as the daily table. Writes fill
 * ContentValues from a WeightEntity and go through DBUtil. Most reads lock the DBUtil object,
 * query the database from getWritableDatabase, copy rows by column position, close the cursor and
 * return. The date-range lookup is passed to RoleDataDBUtil with this table's name.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

/**
 * Role数据表操作类
 */
public class RoleDataMonthDBUtil {

    /**
     * Every method here writes the table name "cs_role_data_month" as its own literal, so a rename
     * has to touch each method as well as this string. Columns 0 to 13 here are the cursor indexes
     * the reads depend on.
     */
    public static final String CREATE_TABLE_ROLE_DATA_MONTH = "create table if not exists cs_role_data_month (" +
            "id bigint not null, " +
            "weight float null," +
            "weight_time date null," +
            "bmi float null," +
            "axunge float null," +
            "bone float null," +
            "muscle float null," +
            "water float null," +
            "metabolism float null," +
            "body_age float null," +
            "viscera float null," +
            "account_id integer not null, " +
            "role_id integer not null," +
            "sync_time date null" +
            ")";

    private Context context;
    private DBUtil mDBUtil;
    /**
     * Set on the first getInstance call and returned on every later call.
     */
    private static RoleDataMonthDBUtil instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private RoleDataMonthDBUtil(Context context) {
        this.context = context;
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Only the first caller's context is kept. Later arguments are ignored.
     */
    public static RoleDataMonthDBUtil getInstance(Context context) {
        if (instance == null)
            instance = new RoleDataMonthDBUtil(context);
        return instance;
    }

    /**
     * There is no uniqueness check, so inserting the same month for a role twice stores two rows.
     */
    public long createRoleDataMonth(WeightEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("weight", entity.getWeight());
        values.put("weight_time", entity.getWeight_time());
        values.put("bmi", entity.getBmi());
        values.put("axunge", entity.getAxunge());
        values.put("bone", entity.getBone());
        values.put("muscle", entity.getMuscle());
        values.put("water", entity.getWater());
        values.put("metabolism", entity.getMetabolism());
        values.put("body_age", entity.getBody_age());
        values.put("viscera", entity.getViscera());
        values.put("account_id", entity.getAccount_id());
        values.put("role_id", entity.getRole_id());
        values.put("sync_time", entity.getSync_time());
        long ret = mDBUtil.insert("cs_role_data_month", values);
        return ret;
    }

    /**
     * Removes every monthly row for the role.
     */
    public int removeRoleDataMonth(int roleId) {
        int ret = mDBUtil.delete("cs_role_data_month",
                "role_id=?", new String[]{String.valueOf(roleId)});
        return ret;
    }

    /**
     * Matches only weight_time, so it deletes that month's rows for all roles at once.
     */
    public int removeRoleDataMonthByTime(String time) {
        int ret = mDBUtil.delete("cs_role_data_month",
                "weight_time=?", new String[]{time});
        return ret;
    }

    /**
     * Uses the DBUtil.update overload that takes the entity's id, unlike
     * modifyRoleDataMonthByTime, which matches on weight_time and role_id. Both rewrite every
     * column.
     */
    public int modifyRoleDataMonth(WeightEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("weight", entity.getWeight());
        values.put("weight_time", entity.getWeight_time());
        values.put("bmi", entity.getBmi());
        values.put("axunge", entity.getAxunge());
        values.put("bone", entity.getBone());
        values.put("muscle", entity.getMuscle());
        values.put("water", entity.getWater());
        values.put("metabolism", entity.getMetabolism());
        values.put("body_age", entity.getBody_age());
        values.put("viscera", entity.getViscera());
        values.put("account_id", entity.getAccount_id());
        values.put("role_id", entity.getRole_id());
        values.put("sync_time", entity.getSync_time());

        int ret = mDBUtil.update("cs_role_data_month", entity.getId(), values);
        return ret;
    }

    /**
     * Because the match uses the entity's own weight_time and role_id, this overwrites rows
     * already stored under that pair. It cannot move a record to another month or role.
     */
    public int modifyRoleDataMonthByTime(WeightEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.getId());
        values.put("weight", entity.getWeight());
        values.put("weight_time", entity.getWeight_time());
        values.put("bmi", entity.getBmi());
        values.put("axunge", entity.getAxunge());
        values.put("bone", entity.getBone());
        values.put("muscle", entity.getMuscle());
        values.put("water", entity.getWater());
        values.put("metabolism", entity.getMetabolism());
        values.put("body_age", entity.getBody_age());
        values.put("viscera", entity.getViscera());
        values.put("account_id", entity.getAccount_id());
        values.put("role_id", entity.getRole_id());
        values.put("sync_time", entity.getSync_time());

        int ret = mDBUtil.update("cs_role_data_month", entity.getWeight_time(), entity.getRole_id(), values);
        return ret;
    }

    /**
     * 获取所有的数据
     */
    public ArrayList<WeightEntity> findRoleDataMonthAllByRoleId(int roleId) {
        synchronized (mDBUtil) {
            ArrayList<WeightEntity> weightDatas = new ArrayList<WeightEntity>();
            // Reads straight from the database returned by getWritableDatabase. roleId is an int
            // and is joined into the SQL text, so no bind arguments are passed.
            SQLiteDatabase mReadableDatabase = mDBUtil.getWritableDatabase();
            String sql_querry = "select * from cs_role_data_month where role_id=" + roleId;
            Cursor cursor = mReadableDatabase.rawQuery(sql_querry, null);
            // With no matching rows the loop never runs, and an empty list is returned.
            while (cursor.moveToNext()) {
                WeightEntity weightData = new WeightEntity();
                weightData.setId(cursor.getInt(0));
                weightData.setWeight(cursor.getFloat(1));
                weightData.setWeight_time(cursor.getString(2));
                weightData.setBmi(cursor.getFloat(3));
                weightData.setAxunge(cursor.getFloat(4));
                weightData.setBone(cursor.getFloat(5));
                weightData.setMuscle(cursor.getFloat(6));
                weightData.setWater(cursor.getFloat(7));
                weightData.setMetabolism(cursor.getFloat(8));
                weightData.setBody_age(cursor.getFloat(9));
                weightData.setViscera(cursor.getFloat(10));
                weightData.setAccount_id(cursor.getInt(11));
                weightData.setRole_id(cursor.getInt(12));
                weightData.setSync_time(cursor.getString(13));
                weightDatas.add(weightData);
            }
            cursor.close();

            return weightDatas;
        }
    }

    public WeightEntity findRoleDataMonthById(int id) {
        synchronized (mDBUtil) {
            WeightEntity weightData = null;
            SQLiteDatabase mReadableDatabase = mDBUtil.getWritableDatabase();
            // Filters the id column. If several rows share an id, the last one the cursor yields
            // is kept. It returns null when none match.
            String sql_querry = "select * from cs_role_data_month where id=?";
            Cursor cursor = mReadableDatabase.rawQuery(sql_querry, new String[]{id + ""});
            while (cursor.moveToNext()) {
                weightData = new WeightEntity();
                weightData.setId(cursor.getInt(0));
                weightData.setWeight(cursor.getFloat(1));
                weightData.setWeight_time(cursor.getString(2));
                weightData.setBmi(cursor.getFloat(3));
                weightData.setAxunge(cursor.getFloat(4));
                weightData.setBone(cursor.getFloat(5));
                weightData.setMuscle(cursor.getFloat(6));
                weightData.setWater(cursor.getFloat(7));
                weightData.setMetabolism(cursor.getFloat(8));
                weightData.setBody_age(cursor.getFloat(9));
                weightData.setViscera(cursor.getFloat(10));
                weightData.setAccount_id(cursor.getInt(11));
                weightData.setRole_id(cursor.getInt(12));
                weightData.setSync_time(cursor.getString(13));
            }
            cursor.close();

            return weightData;
        }
    }


    public WeightEntity findRoleDataMonthByTime(String time, int roleId) {
        synchronized (mDBUtil) {
            WeightEntity weightData = null;
            SQLiteDatabase mReadableDatabase = mDBUtil.getWritableDatabase();
            String sql_querry = "select * from cs_role_data_month where weight_time=? and role_id=?";
            Cursor cursor = mReadableDatabase.rawQuery(sql_querry, new String[]{time, String.valueOf(roleId)});
            // Returns the last matching row for this month and role, or null if there is none.
            while (cursor.moveToNext()) {
                weightData = new WeightEntity();
                weightData.setId(cursor.getInt(0));
                weightData.setWeight(cursor.getFloat(1));
                weightData.setWeight_time(cursor.getString(2));
                weightData.setBmi(cursor.getFloat(3));
                weightData.setAxunge(cursor.getFloat(4));
                weightData.setBone(cursor.getFloat(5));
                weightData.setMuscle(cursor.getFloat(6));
                weightData.setWater(cursor.getFloat(7));
                weightData.setMetabolism(cursor.getFloat(8));
                weightData.setBody_age(cursor.getFloat(9));
                weightData.setViscera(cursor.getFloat(10));
                weightData.setAccount_id(cursor.getInt(11));
                weightData.setRole_id(cursor.getInt(12));
                weightData.setSync_time(cursor.getString(13));
            }
            cursor.close();

            return weightData;
        }
    }

    public ArrayList<WeightEntity> findRoleDataMonthBetweenTime(int roleId, String startTime, String endTime) {
        // Hands this table's name and its time column to RoleDataDBUtil, which runs the range
        // query.
        return RoleDataDBUtil.getInstance(context).findRoleDataBetweenTime("cs_role_data_month", "weight_time", roleId, startTime, endTime);
    }


}
