/*
 * Keeps per-month body measurement rows for roles in the cs_role_data_month SQLite table, mapping
 * each row to and from a WeightEntity through fourteen columns. Inserts, deletes and updates go
 * through the shared DBUtil helper, and an update can find its target either by id or by the pair
 * of weight_time and role_id. The lookup methods lock on the helper, query the database object
 * directly and copy cursor columns by position, so their indices must follow the column order in
 * the create statement. Time-window queries are passed to RoleDataDBUtil along with this table and
 * its weight_time column.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;

public class RoleDataMonthDBUtil {

    /**
     * Used only to reach RoleDataDBUtil for the delegated range query.
     */
    private Context context;
    private DBUtil mDBUtil;
    /**
     * The constructor is private, so getInstance is the only way to get an instance. It is created
     * on the first call, and the first caller's Context is the one kept.
     */
    private static RoleDataMonthDBUtil instance;

    /**
     * Builds the instance only when none exists yet; a Context passed on later calls is ignored.
     */
    public static RoleDataMonthDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataMonthDBUtil(context);
        }

        return instance;
    }

    private RoleDataMonthDBUtil(Context ctx) {
        this.context = ctx;
        mDBUtil = DBUtil.getInstance(ctx);
    }

    private static final String TABLE_NAME = "cs_role_data_month";
    /**
     * Same fourteen columns in the same order as the day table, so the positional reads at indices
     * 0 to 13 below apply here too. No key or unique constraint stops two rows from sharing a
     * month and role.
     */
    public static final String CREATE_TABLE_ROLE_DATA_MONTH = "create table if not exists " + TABLE_NAME + " ("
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
     * 插资料
     */
    public long createRoleDataMonth(WeightEntity roleDataMonth) {
        // Copies every field from the entity, id included, and returns the result of DBUtil.insert
        // as it is.
        ContentValues values = new ContentValues();
        values.put("id", roleDataMonth.getId());
        values.put("weight", roleDataMonth.getWeight());
        values.put("weight_time", roleDataMonth.getWeight_time());
        values.put("bmi", roleDataMonth.getBmi());
        values.put("axunge", roleDataMonth.getAxunge());
        values.put("bone", roleDataMonth.getBone());
        values.put("muscle", roleDataMonth.getMuscle());
        values.put("water", roleDataMonth.getWater());
        values.put("metabolism", roleDataMonth.getMetabolism());
        values.put("body_age", roleDataMonth.getBody_age());
        values.put("viscera", roleDataMonth.getViscera());
        values.put("account_id", roleDataMonth.getAccount_id());
        values.put("role_id", roleDataMonth.getRole_id());
        values.put("sync_time", roleDataMonth.getSync_time());
        return mDBUtil.insert(TABLE_NAME, values);
    }

    /**
     * Deletes all monthly rows of the role, whatever their time.
     */
    public int removeRoleDataMonth(int roleId) {
        return mDBUtil.delete(TABLE_NAME, "role_id=?", new String[]{String.valueOf(roleId)});
    }

    /**
     * Matches weight_time exactly with no role filter, so the rows of every role stored under that
     * time are deleted together.
     */
    public int removeRoleDataMonthByTime(String weightTime) {
        return mDBUtil.delete(TABLE_NAME, "weight_time=?", new String[]{weightTime});
    }

    /**
     * Finds the target through DBUtil's id-based update and rewrites every column. weight_time and
     * role_id can therefore change here, unlike in the time-keyed variant below, where they are
     * the match key.
     */
    public int modifyRoleDataMonth(WeightEntity roleDataMonth) {
        ContentValues values = new ContentValues();
        values.put("id", roleDataMonth.getId());
        values.put("weight", roleDataMonth.getWeight());
        values.put("weight_time", roleDataMonth.getWeight_time());
        values.put("bmi", roleDataMonth.getBmi());
        values.put("axunge", roleDataMonth.getAxunge());
        values.put("bone", roleDataMonth.getBone());
        values.put("muscle", roleDataMonth.getMuscle());
        values.put("water", roleDataMonth.getWater());
        values.put("metabolism", roleDataMonth.getMetabolism());
        values.put("body_age", roleDataMonth.getBody_age());
        values.put("viscera", roleDataMonth.getViscera());
        values.put("account_id", roleDataMonth.getAccount_id());
        values.put("role_id", roleDataMonth.getRole_id());
        values.put("sync_time", roleDataMonth.getSync_time());
        return mDBUtil.update(TABLE_NAME, roleDataMonth.getId(), values);
    }

    /**
     * Matches on the entity's weight_time and role_id, so those two columns are written back with
     * the same values they were matched on.
     */
    public int modifyRoleDataMonthByTime(WeightEntity roleDataMonth) {
        ContentValues values = new ContentValues();
        values.put("id", roleDataMonth.getId());
        values.put("weight", roleDataMonth.getWeight());
        values.put("weight_time", roleDataMonth.getWeight_time());
        values.put("bmi", roleDataMonth.getBmi());
        values.put("axunge", roleDataMonth.getAxunge());
        values.put("bone", roleDataMonth.getBone());
        values.put("muscle", roleDataMonth.getMuscle());
        values.put("water", roleDataMonth.getWater());
        values.put("metabolism", roleDataMonth.getMetabolism());
        values.put("body_age", roleDataMonth.getBody_age());
        values.put("viscera", roleDataMonth.getViscera());
        values.put("account_id", roleDataMonth.getAccount_id());
        values.put("role_id", roleDataMonth.getRole_id());
        values.put("sync_time", roleDataMonth.getSync_time());
        return mDBUtil.update(TABLE_NAME, roleDataMonth.getWeight_time(), roleDataMonth.getRole_id(), values);
    }

    public ArrayList<WeightEntity> findRoleDataMonthAllByRoleId(int roleId) {
        // Holds the DBUtil lock while reading; the role id is concatenated into the SQL, so the
        // argument array is null.
        synchronized (mDBUtil) {
            ArrayList<WeightEntity> roleDataMonths = new ArrayList<>();
            SQLiteDatabase sdb = mDBUtil.getWritableDatabase();
            Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where role_id=" + roleId, null);
            // Each row becomes a new entity filled by column position; an unknown role gives an
            // empty list rather than null.
            while (cursor.moveToNext()) {
                WeightEntity roleDataMonth = new WeightEntity();
                roleDataMonth.setId(cursor.getInt(0));
                roleDataMonth.setWeight(cursor.getFloat(1));
                roleDataMonth.setWeight_time(cursor.getString(2));
                roleDataMonth.setBmi(cursor.getFloat(3));
                roleDataMonth.setAxunge(cursor.getFloat(4));
                roleDataMonth.setBone(cursor.getFloat(5));
                roleDataMonth.setMuscle(cursor.getFloat(6));
                roleDataMonth.setWater(cursor.getFloat(7));
                roleDataMonth.setMetabolism(cursor.getFloat(8));
                roleDataMonth.setBody_age(cursor.getFloat(9));
                roleDataMonth.setViscera(cursor.getFloat(10));
                roleDataMonth.setAccount_id(cursor.getInt(11));
                roleDataMonth.setRole_id(cursor.getInt(12));
                roleDataMonth.setSync_time(cursor.getString(13));
                roleDataMonths.add(roleDataMonth);
            }
            cursor.close();
            return roleDataMonths;
        }
    }

    public WeightEntity findRoleDataMonthById(int id) {
        synchronized (mDBUtil) {
            // Matches on the id column. If several rows share that id, the last one read is
            // returned; if none match, the result is null.
            WeightEntity roleDataMonth = null;
            SQLiteDatabase sdb = mDBUtil.getWritableDatabase();
            Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where id=?", new String[]{id + ""});
            while (cursor.moveToNext()) {
                roleDataMonth = new WeightEntity();
                roleDataMonth.setId(cursor.getInt(0));
                roleDataMonth.setWeight(cursor.getFloat(1));
                roleDataMonth.setWeight_time(cursor.getString(2));
                roleDataMonth.setBmi(cursor.getFloat(3));
                roleDataMonth.setAxunge(cursor.getFloat(4));
                roleDataMonth.setBone(cursor.getFloat(5));
                roleDataMonth.setMuscle(cursor.getFloat(6));
                roleDataMonth.setWater(cursor.getFloat(7));
                roleDataMonth.setMetabolism(cursor.getFloat(8));
                roleDataMonth.setBody_age(cursor.getFloat(9));
                roleDataMonth.setViscera(cursor.getFloat(10));
                roleDataMonth.setAccount_id(cursor.getInt(11));
                roleDataMonth.setRole_id(cursor.getInt(12));
                roleDataMonth.setSync_time(cursor.getString(13));
            }
            cursor.close();
            return roleDataMonth;
        }
    }

    public WeightEntity findRoleDataMonthByTime(String time, int roleId) {
        synchronized (mDBUtil) {
            // Exact text match on weight_time plus the role. The result is null when nothing
            // matches and the last row read when several do.
            WeightEntity roleDataMonth = null;
            SQLiteDatabase sdb = mDBUtil.getWritableDatabase();
            Cursor cursor = sdb.rawQuery("select * from " + TABLE_NAME + " where weight_time=? and role_id=?", new String[]{time, String.valueOf(roleId)});
            while (cursor.moveToNext()) {
                roleDataMonth = new WeightEntity();
                roleDataMonth.setId(cursor.getInt(0));
                roleDataMonth.setWeight(cursor.getFloat(1));
                roleDataMonth.setWeight_time(cursor.getString(2));
                roleDataMonth.setBmi(cursor.getFloat(3));
                roleDataMonth.setAxunge(cursor.getFloat(4));
                roleDataMonth.setBone(cursor.getFloat(5));
                roleDataMonth.setMuscle(cursor.getFloat(6));
                roleDataMonth.setWater(cursor.getFloat(7));
                roleDataMonth.setMetabolism(cursor.getFloat(8));
                roleDataMonth.setBody_age(cursor.getFloat(9));
                roleDataMonth.setViscera(cursor.getFloat(10));
                roleDataMonth.setAccount_id(cursor.getInt(11));
                roleDataMonth.setRole_id(cursor.getInt(12));
                roleDataMonth.setSync_time(cursor.getString(13));
            }
            cursor.close();
            return roleDataMonth;
        }
    }

    /**
     * 查询一段时间内的数据
     */
    public ArrayList<WeightEntity> findRoleDataMonthBetweenTime(int roleId, String startTime, String endTime) {
        // Hands this table name and its time column to RoleDataDBUtil, which runs the query; no
        // lock is taken here.
        return RoleDataDBUtil.getInstance(context).findRoleDataBetweenTime(TABLE_NAME, "weight_time", roleId, startTime, endTime);
    }

}
