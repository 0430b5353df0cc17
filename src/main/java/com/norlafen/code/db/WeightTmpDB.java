package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.json.WeightTmpEntity;

import java.util.ArrayList;

/**
 * Scale readings that no family member has claimed yet, in cs_tmp_weight_data (created by
 * DBUtil). The table keeps one reading per weight_time: storing the same time again replaces
 * the earlier row.
 */
public class WeightTmpDB {

    private static final String TABLE = "cs_tmp_weight_data";

    private static WeightTmpDB instance;
    private DBUtil mDBUtil;

    private WeightTmpDB(Context context) {
        mDBUtil = DBUtil.getInstance(context);
    }

    public static WeightTmpDB getInstance(Context context) {
        if (instance == null) {
            instance = new WeightTmpDB(context);
        }
        return instance;
    }

    /**
     * Stores the reading; the id column is assigned by the database. Returns the new rowid, or -1.
     */
    public long create(WeightTmpEntity entity) {
        ContentValues values = new ContentValues();
        values.put("weight", entity.getWeight());
        values.put("weight_time", entity.getWeight_time());
        values.put("impedance", entity.getImpedance());
        values.put("scaleweight", entity.getScaleweight());
        values.put("scaleproperty", entity.getScaleproperty());
        values.put("account_id", entity.getAccount_id());
        return mDBUtil.insert(TABLE, values);
    }

    /**
     * Number of unclaimed readings stored for the account.
     */
    public int getCount(int accountId) {
        synchronized (mDBUtil) {
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select count(*) from " + TABLE + " where account_id=?",
                    new String[]{String.valueOf(accountId)});
            int count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            cursor.close();
            return count;
        }
    }

    /**
     * The account's unclaimed readings, newest first.
     */
    public ArrayList<WeightTmpEntity> findAll(int accountId) {
        synchronized (mDBUtil) {
            ArrayList<WeightTmpEntity> list = new ArrayList<WeightTmpEntity>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select id, weight, weight_time, impedance, scaleweight, scaleproperty,"
                    + " account_id from " + TABLE + " where account_id=? order by weight_time desc",
                    new String[]{String.valueOf(accountId)});
            while (cursor.moveToNext()) {
                WeightTmpEntity entity = new WeightTmpEntity();
                entity.setId(cursor.getInt(0));
                entity.setWeight(cursor.getFloat(1));
                entity.setWeight_time(cursor.getString(2));
                entity.setImpedance(cursor.getFloat(3));
                entity.setScaleweight(cursor.getString(4));
                entity.setScaleproperty((byte) cursor.getInt(5));
                entity.setAccount_id(cursor.getInt(6));
                list.add(entity);
            }
            cursor.close();
            return list;
        }
    }

    /**
     * Removes one reading, once it has been claimed or discarded. Returns the number of rows
     * removed.
     */
    public int delete(int id) {
        return mDBUtil.delete(TABLE, id);
    }
}
