/*
 * Records sync progress per role in the cs_sync_log table through the shared DBUtil helper. Each
 * row holds a role's account, a start value, an end value and a last-sync value. The role_id
 * primary key with on-conflict replace keeps at most one row per role, so a second insert for the
 * same role replaces the earlier row. The finders lock the helper and read rows by column
 * position. The two account-wide queries return the smallest start or lastsync across that
 * account's roles, or 0 when the account has no rows.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.SyncDataInfo;

public class SyncDataDBUtil {
	public static final String CREATE_TABLE_SYNC = "create table if not exists cs_sync_log ("
			+ "role_id integer not null, account_id integer not null, start bigint,end bigint,lastsync bigint,primary key(role_id) on conflict replace)";

	public static final String DROP_TABLE_SYNC = "DROP TABLE cs_sync_log";
	private DBUtil mDBUtil;
	private static SyncDataDBUtil instance;

	private SyncDataDBUtil(Context context) {
		mDBUtil = DBUtil.getInstance(context);
	}

	public static SyncDataDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SyncDataDBUtil(context);
		}

		return instance;
	}

	/**
	 * The helper's insert result is discarded and the method returns 0 in every case.
	 */
	public int createSyncDataInfo(SyncDataInfo syncDataInfo) {
		ContentValues values = new ContentValues();
		values.put("account_id", (long) syncDataInfo.getAccount_id());
		values.put("role_id", (long) syncDataInfo.getRole_id());
		values.put("start", syncDataInfo.getStart());
		values.put("end", syncDataInfo.getEnd());
		values.put("lastsync", syncDataInfo.getLastsync());
		mDBUtil.insert("cs_sync_log", values);
		return 0;
	}

	/**
	 * Matches on lastsync only, so every row with that value is deleted, whatever role or account
	 * it belongs to.
	 */
	public int removeSyncDataInfo(SyncDataInfo syncDataInfo) {
		return mDBUtil.delete("cs_sync_log", "lastsync=?", new String[] { String.valueOf(syncDataInfo.getLastsync()) });
	}

	/**
	 * A null selection applies no row filter, so the whole log is targeted.
	 */
	public int clearSyncDataInfo() {
		int i = mDBUtil.delete("cs_sync_log", null, null);
		return i;
	}

	/**
	 * Because role_id is the key, at most one row can match. Null is returned when the pair has no
	 * row.
	 */
	public SyncDataInfo findSyncDataInfoById(long account_id, long role_id) {
		SyncDataInfo syncDataInfo = null;
		synchronized (mDBUtil) {
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from cs_sync_log where account_id=? and role_id=?",
					new String[] { "" + account_id, "" + role_id });
			while (cursor.moveToNext()) {
				syncDataInfo = new SyncDataInfo();
				syncDataInfo.setRole_id(cursor.getInt(0));
				syncDataInfo.setAccount_id(cursor.getInt(1));
				syncDataInfo.setStart(cursor.getLong(2));
				syncDataInfo.setEnd(cursor.getLong(3));
				syncDataInfo.setLastsync(cursor.getLong(4));
			}
			cursor.close();
		}
		return syncDataInfo;
	}

	public void modifySyncDataInfoById(SyncDataInfo syncDataInfo) {
		ContentValues values = new ContentValues();
		values.put("account_id", (long) syncDataInfo.getAccount_id());
		values.put("role_id", (long) syncDataInfo.getRole_id());
		values.put("start", syncDataInfo.getStart());
		values.put("end", syncDataInfo.getEnd());
		values.put("lastsync", syncDataInfo.getLastsync());
		// Writes all five columns, using account_id and role_id as the where clause and its
		// arguments.
		mDBUtil.update("cs_sync_log", values, "account_id=? and role_id=?",
				new String[] { String.valueOf(syncDataInfo.getAccount_id()), String.valueOf(syncDataInfo.getRole_id()) },true);
	}

	public long findSyncStartMinByAccountId(int Account_id) {
		SyncDataInfo syncDataInfo = null;
		synchronized (mDBUtil) {
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			// Ascending order with limit 1 yields the row with the smallest start. For example,
			// starts of 500 and 200 under account 7 give 200. With no rows the method returns 0L,
			// the same value a real start of 0 would give.
			Cursor cursor = db.rawQuery("select * from cs_sync_log where account_id=? order by start asc limit 1",
					new String[] { "" + Account_id });
			while (cursor.moveToNext()) {
				syncDataInfo = new SyncDataInfo();
				syncDataInfo.setRole_id(cursor.getInt(0));
				syncDataInfo.setAccount_id(cursor.getInt(1));
				syncDataInfo.setStart(cursor.getLong(2));
				syncDataInfo.setEnd(cursor.getLong(3));
				syncDataInfo.setLastsync(cursor.getLong(4));
			}
			cursor.close();
		}

		return syncDataInfo != null ? syncDataInfo.getStart() : 0L;
	}

	public long findSyncLastSyncMinByAccountId(int Account_id) {
		SyncDataInfo syncDataInfo = null;
		synchronized (mDBUtil) {
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			// Works like the start query but orders by lastsync, so it returns the oldest
			// last-sync value among the account's roles, or 0L when the account has no rows.
			Cursor cursor = db.rawQuery("select * from cs_sync_log where account_id=? order by lastsync asc limit 1",
					new String[] { "" + Account_id });
			while (cursor.moveToNext()) {
				syncDataInfo = new SyncDataInfo();
				syncDataInfo.setRole_id(cursor.getInt(0));
				syncDataInfo.setAccount_id(cursor.getInt(1));
				syncDataInfo.setStart(cursor.getLong(2));
				syncDataInfo.setEnd(cursor.getLong(3));
				syncDataInfo.setLastsync(cursor.getLong(4));
			}
			cursor.close();
		}

		return syncDataInfo != null ? syncDataInfo.getLastsync() : 0L;
	}

}
