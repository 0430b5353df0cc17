/*
 * Stores and reads per-day body measurement rows for a role in the cs_role_data_day SQLite table,
 * converting between WeightEntity objects and its fourteen columns. Inserts, deletes and updates
 * go through the shared DBUtil helper. Each local reader locks on that helper, runs a select and
 * copies every cursor row into a WeightEntity by column position, so the column order in the
 * create statement must match indices 0 to 13 used by the readers. Queries over a caller-supplied
 * time window are passed to RoleDataDBUtil along with this table and its weight_time column.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;

public class RoleDataDayDBUtil {

    /**
     * Shared instance, created on the first getInstance call and reused afterwards, so the Context
     * from that first call is the one kept.
     */
    private static RoleDataDayDBUtil instance;
    private DBUtil mDbUtil;
    /**
     * Used only to reach RoleDataDBUtil for the delegated range query.
     */
    private Context mContext;
    private static final String TABLE_NAME = "cs_role_data_day";
    /**
     * The column order here fixes the positions the cursor loops below read back: id is 0, weight
     * 1, weight_time 2, and so on up to sync_time at 13. Adding or reordering a column shifts
     * those indices. The statement has no primary key or unique constraint, so repeated inserts
     * for the same role and day are all kept.
     */
    public static final String CREATE_TABLE_ROLE_DATA_DAY = "create table if not exists "
            + TABLE_NAME
            + "("
            + "id bigint not null, "
            + "weight float null,"
            + "weight_time date null,"
            + "bmi float null,"
            + "axunge float null,"
            + "bone float null,"
            + "muscle float null,"
            + "water float null,"
            + "metabolism float null,"
            + "body_age float null,"
            + "viscera float null,"
            + "account_id integer not null, role_id integer not null,"
            + "sync_time date null"
            + ")";

    /**
     * Builds the instance only when none exists yet; a Context passed on later calls is ignored.
     */
    public static RoleDataDayDBUtil getInstance(Context context) {

        if (instance == null) {
            instance = new RoleDataDayDBUtil(context);
        }
        return instance;
    }

    /**
     * Public, so callers can also build separate instances; each one still takes its DBUtil from
     * DBUtil.getInstance.
     */
    public RoleDataDayDBUtil(Context context) {
        mDbUtil = DBUtil.getInstance(context);
        mContext = context;
    }


    /**
     * 插资料
     */
    public long createRoleDataDay(WeightEntity roleDataDay) {
        // Every one of the fourteen columns is filled from the entity, id included, so the caller
        // must supply the id; the result of DBUtil.insert is returned unchanged.
        ContentValues values = new ContentValues();
        values.put("id", roleDataDay.getId());
        values.put("weight", roleDataDay.getWeight());
        values.put("weight_time", roleDataDay.getWeight_time());
        values.put("bmi", roleDataDay.getBmi());
        values.put("axunge", roleDataDay.getAxunge());
        values.put("bone", roleDataDay.getBone());
        values.put("muscle", roleDataDay.getMuscle());
        values.put("water", roleDataDay.getWater());
        values.put("metabolism", roleDataDay.getMetabolism());
        values.put("body_age", roleDataDay.getBody_age());
        values.put("viscera", roleDataDay.getViscera());
        values.put("account_id", roleDataDay.getAccount_id());
        values.put("role_id", roleDataDay.getRole_id());
        values.put("sync_time", roleDataDay.getSync_time());
        return mDbUtil.insert(TABLE_NAME, values);
    }

    /**
     * @desc 角色资料通过角色删除资料
     */
    public int removeRoleDataDay(int roleId) {
        // Removes every day row of the role, across all dates and accounts, and returns whatever
        // DBUtil.delete reports.
        return mDbUtil.delete(TABLE_NAME, "role_id=?", new String[]{String.valueOf(roleId)});
    }

    /**
     * Deletes rows whose weight_time equals the given text exactly and whose role matches; a time
     * written in a different text form from the stored one matches nothing.
     */
    public int removeRoleDataDayByTimeAndRoleId(String time, int roleId) {
        return mDbUtil.delete(TABLE_NAME, "weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
    }

    /**
     * @desc 按时间和角色更新资料
     */
    public int modifyRoleDataDay(WeightEntity roleDataDay) {
        // Rewrites every column, including id, weight_time and role_id, of the rows matched by the
        // entity's own weight_time and role_id. Because the match values come from the same
        // entity, those key columns keep their values and only the other fields change.
        ContentValues values = new ContentValues();
        values.put("id", roleDataDay.getId());
        values.put("weight", roleDataDay.getWeight());
        values.put("weight_time", roleDataDay.getWeight_time());
        values.put("bmi", roleDataDay.getBmi());
        values.put("axunge", roleDataDay.getAxunge());
        values.put("bone", roleDataDay.getBone());
        values.put("muscle", roleDataDay.getMuscle());
        values.put("water", roleDataDay.getWater());
        values.put("metabolism", roleDataDay.getMetabolism());
        values.put("body_age", roleDataDay.getBody_age());
        values.put("viscera", roleDataDay.getViscera());
        values.put("account_id", roleDataDay.getAccount_id());
        values.put("role_id", roleDataDay.getRole_id());
        values.put("sync_time", roleDataDay.getSync_time());
        return mDbUtil.update(TABLE_NAME, roleDataDay.getWeight_time(), roleDataDay.getRole_id(), values);
    }

    /**
     * @desc 查询该角色的全部日资料
     */
    public ArrayList<WeightEntity> findRoleDataDayAllByRoleId(int roleId) {
        // Locks on the shared DBUtil so this read cannot interleave with the other readers in this
        // class, which lock the same object; the insert, delete and update methods here do not
        // take this lock.
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> roleDataDays = new ArrayList<>();
            Cursor cursor = mDbUtil.query("select * from " + TABLE_NAME + " where role_id=?", new String[]{String.valueOf(roleId)});
            // Each row becomes a new entity filled by column position; an unknown role yields an
            // empty list, not null.
            while (cursor.moveToNext()) {
                WeightEntity roleDataDay = new WeightEntity();
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
                roleDataDays.add(roleDataDay);
            }
            cursor.close();
            return roleDataDays;
        }
    }

    /**
     * 获取最早的数据
     */
    public WeightEntity finEarliestRoleDataByRoleId(int roleId) {
        synchronized (mDbUtil) {
            // Unlike the other single-row lookups, a role with no rows gets back this blank entity
            // rather than null, so a null check cannot detect absence.
            WeightEntity roleDataDay = new WeightEntity();
            // Sorting by weight_time ascending with limit 0,1 keeps only the row with the smallest
            // stored time value. The int role id is concatenated into the SQL, so no argument
            // array is passed.
            Cursor cursor = mDbUtil.query("select * from " + TABLE_NAME + " " +
                    "where role_id=" + roleId + " " +
                    "order by weight_time asc limit 0,1");
            while (cursor.moveToNext()) {
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
            }
            cursor.close();
            return roleDataDay;
        }
    }

    /**
     * @desc 查询一段时间内的数据
     */
    public ArrayList<WeightEntity> findRoleDataDayBetweenTime(int roleId, String startTime, String endTime) {
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> list = new ArrayList<>();
            // Reads through the database object directly rather than DBUtil.query, but still
            // inside the same lock.
            SQLiteDatabase db = mDbUtil.getWritableDatabase();
            // BETWEEN includes both ends and compares the stored values, so rows stored at exactly
            // startTime or endTime are returned. String.valueOf turns a null bound into the text
            // "null", not SQL NULL.
            Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where weight_time Between ? and ? and role_id=" + roleId,
                    new String[]{String.valueOf(startTime), String.valueOf(endTime)});
            while (cursor.moveToNext()) {
                WeightEntity roleDataDay = new WeightEntity();
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
                list.add(roleDataDay);
            }
            cursor.close();
            return list;
        }
    }

    /**
     * 通过RoleDataDBUtil查询一段时间内的数据
     */
    public ArrayList<WeightEntity> findRoleDataBetweenTimeLess(int roleId, String startTime, String endTime) {
        // Passes this table's name and time column so that RoleDataDBUtil runs its query against
        // the day rows; no lock is taken here.
        return RoleDataDBUtil.getInstance(mContext).findRoleDataBetweenTimeLess(TABLE_NAME, "weight_time", roleId, startTime, endTime);
    }

    /**
     * 获取本月的数据
     */
    public ArrayList<WeightEntity> findRoleDataDayInMonth(int roleId) {
        synchronized (mDbUtil) {
            ArrayList<WeightEntity> roleDataDays = new ArrayList<>();
            // SQLite's date('now', 'localtime', 'start of month') gives the first day of the
            // current month in device local time as YYYY-MM-DD text. The comparison has no upper
            // bound, so rows dated after today, including ones in later months, are returned as
            // well.
            Cursor cursor = mDbUtil.query("select * from " + TABLE_NAME + " where weight_time >= date('now', 'localtime', 'start of month') and role_id=" + roleId);
            while (cursor.moveToNext()) {
                WeightEntity roleDataDay = new WeightEntity();
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
                roleDataDays.add(roleDataDay);
            }
            cursor.close();
            return roleDataDays;
        }
    }

    /**
     * @desc 通过角色id找到
     */
    public WeightEntity findRoleDataDayById(int roleId) {
        synchronized (mDbUtil) {
            // Filters on role_id. When the role has several rows, each loop pass replaces this
            // entity, so the method returns the last row the cursor yields, and without ORDER BY
            // that is whichever row SQLite returns last; with no rows it stays null.
            WeightEntity roleDataDay = null;
            Cursor cursor = mDbUtil.query("select * from " + TABLE_NAME + " where role_id=?", new String[]{roleId + ""});
            while (cursor.moveToNext()) {
                roleDataDay = new WeightEntity();
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
            }
            cursor.close();
            return roleDataDay;
        }
    }

    /**
     * @desc 通过时间和角色id找到
     */
    public WeightEntity findRoleDataDay(String weightTime, int roleId) {
        synchronized (mDbUtil) {
            // Returns null when no row matches the exact time and role; when there are duplicates,
            // the last row read wins.
            WeightEntity roleDataDay = null;
            Cursor cursor = mDbUtil.query("select * from " + TABLE_NAME + " where weight_time=? and role_id=?", new String[]{weightTime, String.valueOf(roleId)});
            while (cursor.moveToNext()) {
                roleDataDay = new WeightEntity();
                roleDataDay.setId(cursor.getInt(0));
                roleDataDay.setWeight(cursor.getFloat(1));
                roleDataDay.setWeight_time(cursor.getString(2));
                roleDataDay.setBmi(cursor.getFloat(3));
                roleDataDay.setAxunge(cursor.getFloat(4));
                roleDataDay.setBone(cursor.getFloat(5));
                roleDataDay.setMuscle(cursor.getFloat(6));
                roleDataDay.setWater(cursor.getFloat(7));
                roleDataDay.setMetabolism(cursor.getFloat(8));
                roleDataDay.setBody_age(cursor.getFloat(9));
                roleDataDay.setViscera(cursor.getFloat(10));
                roleDataDay.setAccount_id(cursor.getInt(11));
                roleDataDay.setRole_id(cursor.getInt(12));
                roleDataDay.setSync_time(cursor.getString(13));
            }
            cursor.close();
            return roleDataDay;
        }
    }
}
