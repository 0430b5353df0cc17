/*
 * Stores push messages in the cs_push_data table through the shared DBUtil singleton. Inserts,
 * updates and deletes go through DBUtil's wrappers, which lock the DBUtil instance. The finders
 * take that same monitor themselves, open the writable database, run a raw select and copy each
 * row into a PushInfo by column position. The listing finders return newest first by ts, the range
 * finder has no ordering, and the single lookup returns null when nothing matches.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.PushInfo;

import java.util.ArrayList;

public class PushDataDBUtil {
    /**
     * Repeats the cs_push_data definition DBUtil runs; the finders depend on this column order,
     * reading id, categories, uri, cover, title, ts and localUrl as positions 0 to 6.
     */
    public static final String CREATE_TABLE_PUSH = "create table if not exists cs_push_data (" +
            "id integer not null, " +
            "categories integer not null, " +
            "uri varchar(32), " +
            "cover varchar(32)," +
            "title varhcar(32)," +
            "ts bigint," +
            "localUrl varchar(32)" +
            ")";
    private DBUtil mDBUtil;
    private static PushDataDBUtil instance;

    private PushDataDBUtil(Context context) {
        mDBUtil = DBUtil.getInstance(context);
    }

    /**
     * Not synchronized, unlike DBUtil.getInstance; any instance it builds wraps the same DBUtil
     * singleton, so all of them reach one database.
     */
    public static PushDataDBUtil getInstance(Context context) {
        if (instance == null)
            instance = new PushDataDBUtil(context);
        return instance;
    }

    /**
     * Always returns 0, because the rowid or -1 from DBUtil.insert is dropped; with no key on the
     * table, a repeated id adds a second row.
     */
    public int createPushInfo(PushInfo pushInfo) {
        ContentValues values = new ContentValues();
        values.put("id", pushInfo.getId());
        values.put("categories", pushInfo.getCategories());
        values.put("uri", pushInfo.getUri());
        values.put("cover", pushInfo.getCover());
        values.put("title", pushInfo.getTitle());
        values.put("ts", pushInfo.getTs());
        values.put("localUrl", pushInfo.getLocalUrl());
        mDBUtil.insert("cs_push_data", values);
        return 0;
    }

    /**
     * Removes every row carrying this id and returns the count, or -1 if the delete throws.
     */
    public int removePushInfo(PushInfo pushInfo) {
        return mDBUtil.delete("cs_push_data", pushInfo.getId());
    }

    /**
     * A null where clause makes DBUtil.delete remove all rows.
     */
    public int clearPushInfo() {
        return mDBUtil.delete("cs_push_data", null, null);
    }

    /**
     * Rows are matched on ts, not id, so every row sharing that ts is overwritten. A null title
     * is stored as a missing value.
     */
    public int modifyPushInfo(PushInfo pushInfo) {
        ContentValues values = new ContentValues();
        values.put("id", pushInfo.getId());
        values.put("categories", pushInfo.getCategories());
        values.put("uri", pushInfo.getUri());
        values.put("cover", pushInfo.getCover());
        values.put("title", pushInfo.getTitle());
        values.put("ts", pushInfo.getTs());
        values.put("localUrl", pushInfo.getLocalUrl());

        // id is overwritten too, so a matching row can take a new id; the result is rows changed,
        // 0 when no row has this ts, or -1 on an error.
        return mDBUtil.update("cs_push_data", values,
                "ts=?", new String[]{String.valueOf(pushInfo.getTs())},
                true);
    }

    public ArrayList<PushInfo> findPushInfoAll() {

        // Holding DBUtil's monitor keeps its insert, update and delete out until the rows are
        // copied and the cursor closed.
        synchronized (mDBUtil) {
            ArrayList<PushInfo> infos = new ArrayList<PushInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " +
                    "cs_push_data" +
                    " order by ts desc";
            // select * yields the table's column order, so the getters below read by fixed index.
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                PushInfo info = new PushInfo();
                info.setId(cursor.getInt(0));
                info.setCategories(cursor.getInt(1));
                info.setUri(cursor.getString(2));
                info.setCover(cursor.getString(3));
                info.setTitle(cursor.getString(4));
                info.setTs(cursor.getLong(5));
                info.setLocalUrl(cursor.getString(6));
                infos.add(info);
            }
            cursor.close();

            return infos;
        }
    }

    public ArrayList<PushInfo> findPushInfoWithCount(int offset, int count) {
        synchronized (mDBUtil) {
            ArrayList<PushInfo> infos = new ArrayList<PushInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            // SQLite reads LIMIT a,b as skip a, then take b: offset 20 and count 10 return the
            // 21st to 30th newest rows.
            String sql = "select * from " +
                    "cs_push_data" +
                    " order by ts desc limit " +
                    offset + "," + count;
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                PushInfo info = new PushInfo();
                info.setId(cursor.getInt(0));
                info.setCategories(cursor.getInt(1));
                info.setUri(cursor.getString(2));
                info.setCover(cursor.getString(3));
                info.setTitle(cursor.getString(4));
                info.setTs(cursor.getLong(5));
                info.setLocalUrl(cursor.getString(6));
                infos.add(info);
            }
            cursor.close();

            return infos;
        }
    }

    public ArrayList<PushInfo> findPushInfoByCategorie(ArrayList<String> categories, int offset, int count) {
        synchronized (mDBUtil) {
            ArrayList<PushInfo> infos = new ArrayList<PushInfo>();
            // one bound placeholder per category
            StringBuffer categoriesBuffer = new StringBuffer();
            categoriesBuffer.append("(");
            // Builds one placeholder per category, e.g. three categories give (?,?,?), so the
            // values arrive through bound arguments, not in the SQL text.
            for (int i = 0; i < categories.size(); i++) {
                categoriesBuffer.append("?");
                if (i != categories.size() - 1) {
                    categoriesBuffer.append(",");
                }
            }
            categoriesBuffer.append(")");
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " +
                    "cs_push_data" +
                    " where categories in " + categoriesBuffer.toString() +
                    " order by ts desc limit " +
                    offset + "," + count;
            // The strings are bound in list order, matching the placeholders one for one.
            Cursor cursor = db.rawQuery(sql, categories.toArray(new String[0]));

            while (cursor.moveToNext()) {
                PushInfo info = new PushInfo();
                info.setId(cursor.getInt(0));
                info.setCategories(cursor.getInt(1));
                info.setUri(cursor.getString(2));
                info.setCover(cursor.getString(3));
                info.setTitle(cursor.getString(4));
                info.setTs(cursor.getLong(5));
                info.setLocalUrl(cursor.getString(6));
                infos.add(info);
            }
            cursor.close();

            return infos;
        }
    }

    public ArrayList<PushInfo> findPushInfoBetweenTime(long endTime, long startTime) {
        synchronized (mDBUtil) {
            ArrayList<PushInfo> infos = new ArrayList<PushInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            // The window is half-open and the parameters come end first: endTime 200 and startTime
            // 100 match ts 101 through 200 but not 100, in no guaranteed order.
            String sql = "select * from " +
                    "cs_push_data" +
                    " where ts<=" + endTime + " and ts>" + startTime;
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                PushInfo info = new PushInfo();
                info.setId(cursor.getInt(0));
                info.setCategories(cursor.getInt(1));
                info.setUri(cursor.getString(2));
                info.setCover(cursor.getString(3));
                info.setTitle(cursor.getString(4));
                info.setTs(cursor.getLong(5));
                info.setLocalUrl(cursor.getString(6));
                infos.add(info);
            }
            cursor.close();

            return infos;
        }
    }

    public PushInfo findPushInfoByTime(long time) {
        synchronized (mDBUtil) {
            PushInfo info = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String sql = "select * from " +
                    "cs_push_data" +
                    " where ts=?";
            Cursor cursor = db.rawQuery(sql,
                    new String[]{time + ""});

            // Each matching row replaces info, so with several rows sharing this ts the last one
            // read is returned; no match leaves null.
            while (cursor.moveToNext()) {
                info = new PushInfo();
                info.setId(cursor.getInt(0));
                info.setId(cursor.getInt(0));
                info.setCategories(cursor.getInt(1));
                info.setUri(cursor.getString(2));
                info.setCover(cursor.getString(3));
                info.setTitle(cursor.getString(4));
                info.setTs(cursor.getLong(5));
                info.setLocalUrl(cursor.getString(6));
            }
            cursor.close();

            return info;
        }
    }
}
