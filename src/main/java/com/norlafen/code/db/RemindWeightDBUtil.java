package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.RemindeWeightTimeInfo;

import java.util.ArrayList;

/**
 * Weigh-in reminders in cs_weight_remind (created by DBUtil). Each account has its reminders
 * numbered by id (the defaults are 1, 2 and 3), so a row is identified by id and account_id.
 */
public class RemindWeightDBUtil {

    private static final String TABLE = "cs_weight_remind";
    /**
     * Column order read by readInfo.
     */
    private static final String COLUMNS = "id, account_id, remind_time, is_open, mon_open, tue_open, "
            + "wed_open, thu_open, fri_open, sat_open, sun_open, once_open";

    private static RemindWeightDBUtil instance;
    private DBUtil mDBUtil;

    private RemindWeightDBUtil(Context context) {
        mDBUtil = DBUtil.getInstance(context);
    }

    public static RemindWeightDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RemindWeightDBUtil(context);
        }
        return instance;
    }

    /**
     * Stores the reminder. A stored reminder with the same id and account is replaced, so
     * storing the login reminders again does not duplicate them. Returns the new rowid, or -1.
     */
    public long createWeightRemind(RemindeWeightTimeInfo info) {
        synchronized (mDBUtil) {
            mDBUtil.delete(TABLE, "id=? and account_id=?",
                    new String[]{String.valueOf(info.getId()), String.valueOf(info.getAccount_id())});
            return mDBUtil.insert(TABLE, toValues(info));
        }
    }

    /**
     * Writes every field of the reminder over the stored row with its id and account. Returns
     * the number of rows changed (0 when there is no such reminder), or -1 on error.
     */
    public int modifyWeightRemind(RemindeWeightTimeInfo info) {
        return mDBUtil.update(TABLE, toValues(info), "id=? and account_id=?",
                new String[]{String.valueOf(info.getId()), String.valueOf(info.getAccount_id())}, true);
    }

    /**
     * The account's reminders ordered by id; empty when it has none.
     */
    public ArrayList<RemindeWeightTimeInfo> findWeightRemindAllByAccountId(int accountId) {
        synchronized (mDBUtil) {
            ArrayList<RemindeWeightTimeInfo> infos = new ArrayList<RemindeWeightTimeInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select " + COLUMNS + " from " + TABLE
                    + " where account_id=? order by id asc", new String[]{String.valueOf(accountId)});
            while (cursor.moveToNext()) {
                infos.add(readInfo(cursor));
            }
            cursor.close();
            return infos;
        }
    }

    /**
     * The reminder with this id, or null. A login clears the previous account's reminders, so
     * normally only the signed-in account's rows are stored and the id is enough; should several
     * accounts' rows exist, the one stored last wins.
     */
    public RemindeWeightTimeInfo findWeightRemindById(int id) {
        synchronized (mDBUtil) {
            RemindeWeightTimeInfo info = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select " + COLUMNS + " from " + TABLE
                    + " where id=? order by rowid desc limit 1", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                info = readInfo(cursor);
            }
            cursor.close();
            return info;
        }
    }

    private static ContentValues toValues(RemindeWeightTimeInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("account_id", info.getAccount_id());
        values.put("remind_time", info.getRemind_time());
        values.put("is_open", info.getIs_open());
        values.put("mon_open", info.getMon_open());
        values.put("tue_open", info.getTue_open());
        values.put("wed_open", info.getWed_open());
        values.put("thu_open", info.getThu_open());
        values.put("fri_open", info.getFri_open());
        values.put("sat_open", info.getSat_open());
        values.put("sun_open", info.getSun_open());
        values.put("once_open", info.getOnce_open());
        return values;
    }

    /**
     * Positions follow COLUMNS.
     */
    private static RemindeWeightTimeInfo readInfo(Cursor cursor) {
        RemindeWeightTimeInfo info = new RemindeWeightTimeInfo();
        info.setId(cursor.getInt(0));
        info.setAccount_id(cursor.getInt(1));
        info.setRemind_time(cursor.getString(2));
        info.setIs_open(cursor.getInt(3));
        info.setMon_open(cursor.getInt(4));
        info.setTue_open(cursor.getInt(5));
        info.setWed_open(cursor.getInt(6));
        info.setThu_open(cursor.getInt(7));
        info.setFri_open(cursor.getInt(8));
        info.setSat_open(cursor.getInt(9));
        info.setSun_open(cursor.getInt(10));
        info.setOnce_open(cursor.getInt(11));
        return info;
    }
}
