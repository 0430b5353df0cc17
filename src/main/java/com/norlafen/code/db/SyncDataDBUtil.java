/*
 * Keeps one sync-log row per role in cs_sync_log, holding start, end and lastsync values as longs,
 * through the shared DBUtil helper. The primary key on role_id with on conflict replace makes an
 * insert for an existing role replace its row, even when account_id differs. Lookups rebuild
 * SyncDataInfo from select * cursors by position. The two min queries reduce an account's rows to
 * the smallest start or lastsync, returning 0 when the account has none.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.SyncDataInfo;

public class SyncDataDBUtil {

	public static final String CREATE_TABLE_SYNC = "create table if not exists cs_sync_log "
			+ "(role_id integer not null, "
			+ "account_id integer not null, "
			+ "start bigint,"
			+ "end bigint,"
			+ "lastsync bigint,"
			+ "primary key(role_id) on conflict replace"
			+ ")";
	public static final String DROP_TABLE_SYNC = "DROP TABLE cs_sync_log";

	private static SyncDataDBUtil instance;

	private DBUtil mDBUtil;

	private SyncDataDBUtil(Context mContext) {
		mDBUtil = DBUtil.getInstance(mContext);
	}

	public static SyncDataDBUtil getInstance(Context mContext) {
		if (instance == null) {
			instance = new SyncDataDBUtil(mContext);
		}
		return instance;
	}

	/**
	 * 插入用户同步数据记录
	 * @param logs
	 *            - 实体对象
	 */
	public int createSyncDataInfo(SyncDataInfo logs) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("account_id", logs.getAccount_id());
		initialValues.put("role_id", logs.getRole_id());
		initialValues.put("start", logs.getStart());
		initialValues.put("end", logs.getEnd());
		initialValues.put("lastsync", logs.getLastsync());
		mDBUtil.insert("cs_sync_log", initialValues);
		// Always returns 0, so the insert's own result is not passed on to the caller.
		return 0;
	}

	/**
	 * 删除日志
	 * @param logs
	 *            - 实体对象
	 */
	public int removeSyncDataInfo(SyncDataInfo logs) {
		// Matches on lastsync alone, so every row with that value is deleted, whatever its role or
		// account.
		return mDBUtil.delete("cs_sync_log", "lastsync=?",
				new String[] { String.valueOf(logs.getLastsync()) });
	}

	/**
	 * 清空所有同步数据记录
	 */
	public int clearSyncDataInfo() {
		return mDBUtil.delete("cs_sync_log", null, null);
	}

	/**
	 * 根据账户id和角色id查询记录
	 * @param id - 账户ID
	 */
	public SyncDataInfo findSyncDataInfoById(long id, long role_id) {
		synchronized (mDBUtil) {
			SyncDataInfo data = null;
			SQLiteDatabase database = mDBUtil.getWritableDatabase();
			Cursor cursor = database
					.rawQuery(
							"select * from cs_sync_log where account_id=? and role_id=?",
							new String[] { id + "", role_id + "" });
			// role_id is the primary key, so at most one row matches and the loop runs at most
			// once; null means no row was found.
			while (cursor.moveToNext()) {
				data = new SyncDataInfo();
				// Positions follow the create statement: 0 role_id, 1 account_id, 2 start, 3 end,
				// 4 lastsync.
				data.setRole_id(cursor.getInt(0));
				data.setAccount_id(cursor.getInt(1));
				data.setStart(cursor.getLong(2));
				data.setEnd(cursor.getLong(3));
				data.setLastsync(cursor.getLong(4));
			}
			cursor.close();
			return data;
		}
	}

	/**
	 * 修改实体对象
	 */
	public void modifySyncDataInfoById(SyncDataInfo entity) {
		ContentValues values = new ContentValues();
		values.put("account_id", entity.getAccount_id());
		values.put("role_id", entity.getRole_id());
		values.put("start", entity.getStart());
		values.put("end", entity.getEnd());
		values.put("lastsync", entity.getLastsync());
		// The row is matched on the account_id and role_id taken from the entity itself, so those
		// two keys cannot be changed through this call.
		mDBUtil.update("cs_sync_log", values, "account_id=? and role_id=?",
				new String[] { String.valueOf(entity.getAccount_id()),
						String.valueOf(entity.getRole_id()) }, true);
	}

	/**
	 * 获取同步数据的最小开始时间
	 */
	public long findSyncStartMinByAccountId(int account_id) {
		synchronized (mDBUtil) {
			SyncDataInfo min = null;
			SQLiteDatabase database = mDBUtil.getWritableDatabase();
			// Ascending order with limit 1 yields the row with the smallest start; in SQLite, null
			// values sort first in ascending order.
			Cursor cursor = database
					.rawQuery(
							"select * from cs_sync_log where account_id=? order by start asc limit 1",
							new String[] { account_id + "" });
			while (cursor.moveToNext()) {
				min = new SyncDataInfo();
				min.setRole_id(cursor.getInt(0));
				min.setAccount_id(cursor.getInt(1));
				min.setStart(cursor.getLong(2));
				min.setEnd(cursor.getLong(3));
				min.setLastsync(cursor.getLong(4));
			}
			cursor.close();
			// With no row for the account, 0 is returned, which callers cannot tell apart from a
			// stored start of 0.
			return min != null ? min.getStart() : 0;
		}
	}
	/**
	 * 获取上次同步时间最小值
	 */
	public long findSyncLastSyncMinByAccountId(int account_id) {
		synchronized (mDBUtil) {
			SyncDataInfo min = null;
			SQLiteDatabase database = mDBUtil.getWritableDatabase();
			// Same shape as findSyncStartMinByAccountId but ordered by lastsync, again returning 0
			// when the account has no rows.
			Cursor cursor = database
					.rawQuery(
							"select * from cs_sync_log where account_id=? order by lastsync asc limit 1",
							new String[] { account_id + "" });
			while (cursor.moveToNext()) {
				min = new SyncDataInfo();
				min.setRole_id(cursor.getInt(0));
				min.setAccount_id(cursor.getInt(1));
				min.setStart(cursor.getLong(2));
				min.setEnd(cursor.getLong(3));
				min.setLastsync(cursor.getLong(4));
			}
			cursor.close();
			return min != null ? min.getLastsync() : 0;
		}
	}
}
