/*
 * Stores and reads daily body-measurement records in the SQLite table cs_role_data_day, converting
 * between table rows and WeightEntity objects. Writes put all fourteen columns from a WeightEntity
 * into ContentValues and hand them to DBUtil. Reads run a query, copy each cursor row into a
 * WeightEntity by column position, close the cursor and return the result. Every read holds a lock
 * on the DBUtil object for its whole run; the insert, delete and update methods do not take that
 * lock. Callers pick rows by role_id, often combined with weight_time.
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
public class RoleDataDayDBUtil {
    /**
     * Used by most methods here, but CREATE_TABLE_ROLE_DATA_DAY spells the name out separately, so
     * a rename has to change both.
     */
    private static final String TABLE_NAME = "cs_role_data_day";

    /**
     * Column order here fixes the cursor indexes 0 to 13 that every read method uses with "select
     * *". Inserting a column anywhere but the end shifts those indexes. No primary key or unique
     * constraint exists, so several rows can share the same weight_time and role_id.
     */
    public static final String CREATE_TABLE_ROLE_DATA_DAY = "create table if not exists cs_role_data_day(" +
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

    private Context mContext;
    private DBUtil mDbUtil;
    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static RoleDataDayDBUtil instance;

    /**
     * Public, so code can also build separate instances outside getInstance. Each instance takes
     * its DBUtil from DBUtil.getInstance.
     */
    public RoleDataDayDBUtil(Context context){
        mDbUtil = DBUtil.getInstance(context);
        mContext = context;
    }

    /**
     * Only the first call's context is used. Later calls return that same object and ignore their
     * argument.
     */
    public static RoleDataDayDBUtil getInstance(Context context){
        if(instance == null)
            instance = new RoleDataDayDBUtil(context);
        return instance;
    }

    /**
     * Inserts without checking for an existing row. Because the table has no unique key, calling
     * this twice for the same day and role leaves two rows. The result comes straight from
     * DBUtil.insert.
     */
    public long createRoleDataDay(WeightEntity entity){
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
        values.put("sync_time",entity.getSync_time());
        long ret = mDbUtil.insert(TABLE_NAME, values);
        return ret;
    }

    /**
     * Deletes every daily row for the role, whatever its date, and returns DBUtil.delete's result.
     */
    public  int removeRoleDataDay(int roleId){
        int ret = mDbUtil.delete(TABLE_NAME, "role_id=?", new String[]{String.valueOf(roleId)});
        return ret;
    }


    /**
     * weight_time has to match the stored text exactly; a different date format matches nothing.
     */
    public int removeRoleDataDayByTimeAndRoleId(String time,int roleId){
        int ret = mDbUtil.delete(TABLE_NAME, "weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
        return ret;
    }

    /**
     * Every column is rewritten, including id. The target rows are chosen by the entity's own
     * weight_time and role_id, so this cannot move a record to another date or role. It only
     * overwrites rows already stored under that pair.
     */
    public int modifyRoleDataDay(WeightEntity entity){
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

        int ret = mDbUtil.update(TABLE_NAME, entity.getWeight_time(), entity.getRole_id(), values);
       return ret;
    }

    /**
     * 获取所有的数据
     */
    public ArrayList<WeightEntity> findRoleDataDayAllByRoleId(int roleId){
        // The lock is held until the cursor is closed and the list is built. Other code that locks
        // the same DBUtil object has to wait for it.
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> weightDatas = new ArrayList<WeightEntity>();
            String sql_querry = "select * from " + TABLE_NAME + " where role_id=?";
            Cursor cursor = mDbUtil.query(sql_querry, new String[]{String.valueOf(roleId)});
            // With no matching rows the loop never runs, and the caller gets an empty list rather
            // than null.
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

    /**
     * 获取最早的一条数据
     */
    public WeightEntity finEarliestRoleDataByRoleId(int roleId){
        // Unlike findRoleDataDay, this never returns null. If the role has no rows, it returns a
        // new WeightEntity with default field values.
        synchronized (mDbUtil) {
            WeightEntity ret = new WeightEntity();
            // weight_time is ordered as text, so this finds the earliest day only when dates are
            // stored in a fixed-width, year-first format. "limit 0,1" means offset 0, one row.
            String sql_querry = "select * from " + TABLE_NAME + " where role_id=" + roleId + " order by weight_time asc limit 0,1";
            Cursor cursor = mDbUtil.query(sql_querry);
            // Because of the limit, this loop runs at most once.
            while (cursor.moveToNext()) {
                ret.setId(cursor.getInt(0));
                ret.setWeight(cursor.getFloat(1));
                ret.setWeight_time(cursor.getString(2));
                ret.setBmi(cursor.getFloat(3));
                ret.setAxunge(cursor.getFloat(4));
                ret.setBone(cursor.getFloat(5));
                ret.setMuscle(cursor.getFloat(6));
                ret.setWater(cursor.getFloat(7));
                ret.setMetabolism(cursor.getFloat(8));
                ret.setBody_age(cursor.getFloat(9));
                ret.setViscera(cursor.getFloat(10));
                ret.setAccount_id(cursor.getInt(11));
                ret.setRole_id(cursor.getInt(12));
                ret.setSync_time(cursor.getString(13));
            }
            cursor.close();

            return ret;
        }
    }

    public ArrayList<WeightEntity> findRoleDataDayBetweenTime(int roleId, String startTime, String endTime) {
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> ret = new ArrayList<WeightEntity>();

            // Runs the query directly on the database from getWritableDatabase instead of going
            // through mDbUtil.query.
            SQLiteDatabase mReadableDatabase = mDbUtil.getWritableDatabase();
            // BETWEEN includes both ends, so rows dated exactly startTime or endTime are returned.
            String querySql = "select * from " + TABLE_NAME + " where weight_time Between ? and ? and role_id=" + roleId;
            // String.valueOf turns a null bound into the text "null", not an SQL NULL.
            Cursor cursor = mReadableDatabase.rawQuery(querySql, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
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

                ret.add(weightData);
            }
            cursor.close();

            return ret;
        }
    }

    public ArrayList<WeightEntity> findRoleDataBetweenTimeLess(int roleId,String startTime,String endTime){
        // Passes this table's name and its time column, so the shared query in RoleDataDBUtil runs
        // against the daily table.
        return RoleDataDBUtil.getInstance(mContext).findRoleDataBetweenTimeLess(TABLE_NAME, "weight_time", roleId, startTime, endTime);
    }


    public ArrayList<WeightEntity> findRoleDataDayInMonth(int roleId) {
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> weightDatas = new ArrayList<WeightEntity>();
            // date('now', 'localtime', 'start of month') gives the first day of the current month
            // in device local time. With no upper bound, any later-dated row also matches.
            String sql_query = "select * from " + TABLE_NAME+" where weight_time >= date('now', 'localtime', 'start of month') and role_id="+roleId;
            Cursor cursor = mDbUtil.query(sql_query);
            while(cursor.moveToNext()) {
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

    /**
     * Filters on role_id, not id. When the role has several rows, each pass overwrites weightData,
     * so the method returns whichever row the cursor yields last, in no defined order. It returns
     * null when there are none.
     */
    public WeightEntity findRoleDataDayById(int roleId){
        synchronized (mDbUtil) {
            WeightEntity weightData = null;

            String sql_querry = "select * from " + TABLE_NAME + " where role_id=?";
            Cursor cursor = mDbUtil.query(sql_querry, new String[]{roleId + ""});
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

    public WeightEntity findRoleDataDay(String time,int roleId){
        synchronized (mDbUtil) {
            WeightEntity weightData = null;
            String sql_querry = "select * from " + TABLE_NAME + " where weight_time=? and role_id=?";
            Cursor cursor = mDbUtil.query(sql_querry, new String[]{time, String.valueOf(roleId)});

            // If duplicate rows exist for this day and role, only the last one the cursor yields
            // is returned. It returns null when no row matches.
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
}
