/*
 * Stores per-role body-composition readings in the cs_role_data_week SQLite table through the
 * shared DBUtil helper. Writes go through the helper's insert, delete and update calls. The two
 * finders lock the helper object, run a raw select, and map each row by column position into
 * WeightEntity objects. In practice rows are addressed by weight_time plus role_id: the single-row
 * finder, the time-based delete and the update all use that pair. Because the mapping is
 * positional, every reader depends on the column order declared in the create statement.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;

public class RoleDataWeekDBUtil {
	private static RoleDataWeekDBUtil instance;
	private Context context;
	private DBUtil mDBUtil;
	/**
	 * The column order fixes the cursor indexes used by both finders: id 0, weight 1, weight_time
	 * 2, bmi 3 through viscera 10, account_id 11, role_id 12, sync_time 13. Inserting a column in
	 * the middle shifts every later index. The table declares no key or unique constraint, so the
	 * schema does not reject duplicate weight_time and role_id pairs.
	 */
	public final static String CREATE_TABLE_ROLE_DATA_WEEK = "create table if not exists cs_role_data_week (id bigint not null, weight float null,"
	+ "weight_time date null,bmi float null,axunge float null,bone float null,muscle float null,water float null,metabolism float null,body_age float null,viscera float null,account_id integer not null, role_id integer not null,sync_time date null)";

	private RoleDataWeekDBUtil(Context context) {
		this.context = context;
		mDBUtil = DBUtil.getInstance(context);
	}

	/**
	 * Creates the instance on the first call and reuses it afterwards; any context passed to a
	 * later call is ignored.
	 */
	public static RoleDataWeekDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RoleDataWeekDBUtil(context);
		}

		return instance;
	}

	/**
	 * Copies each entity field into the column of the same name, widening id to long for the
	 * bigint column, and returns the helper's insert result. Nothing here checks for an existing
	 * row with the same weight_time and role_id, so repeated calls can store duplicates.
	 */
	public long createRoleDataWeek(WeightEntity weightEntity) {
		ContentValues values = new ContentValues();
		values.put("id", (long) weightEntity.getId());
		values.put("weight", weightEntity.getWeight());
		values.put("weight_time", weightEntity.getWeight_time());
		values.put("bmi", weightEntity.getBmi());
		values.put("axunge", weightEntity.getAxunge());// 脂肪
		values.put("bone", weightEntity.getBone());// 骨量
		values.put("muscle", weightEntity.getMuscle());// 肌肉
		values.put("water", weightEntity.getWater());// 水分
		values.put("metabolism", weightEntity.getMetabolism());// 基础代谢
		values.put("body_age", weightEntity.getBody_age());// 身体年龄
		values.put("viscera", weightEntity.getViscera());
		values.put("account_id", weightEntity.getAccount_id());
		values.put("role_id", weightEntity.getRole_id());
		values.put("sync_time", weightEntity.getSync_time());
		return mDBUtil.insert("cs_role_data_week", values);
	}

	/**
	 * Deletes every row for the role, whatever its weight_time, and returns the helper's delete
	 * result.
	 */
	public int removeRoleDataWeekByRoleId(int roleId) {
		return mDBUtil.delete("cs_role_data_week", "role_id=?", new String[] { String.valueOf(roleId) });
	}

	/**
	 * Matches weight_time by exact text equality, so the caller must pass the same format that was
	 * stored. The helper's result is discarded.
	 */
	public void removeRoleDataWeekByTimeAndRoleId(String weightTime, int roleId) {
		mDBUtil.delete("cs_role_data_week", "weight_time=? and role_id=?",
				new String[] { weightTime, String.valueOf(roleId) });
	}

	/**
	 * Builds the same full column set as createRoleDataWeek, including id and both keys. It then
	 * passes that set to the helper's update together with the entity's weight_time and role_id,
	 * the pair this class selects on elsewhere.
	 */
	public int modifyRoleDataWeek(WeightEntity weightEntity) {
		ContentValues values = new ContentValues();
		values.put("id", (long) weightEntity.getId());
		values.put("weight", weightEntity.getWeight());
		values.put("weight_time", weightEntity.getWeight_time());
		values.put("bmi", weightEntity.getBmi());
		values.put("axunge", weightEntity.getAxunge());// 脂肪
		values.put("bone", weightEntity.getBone());// 骨量
		values.put("muscle", weightEntity.getMuscle());// 肌肉
		values.put("water", weightEntity.getWater());// 水分
		values.put("metabolism", weightEntity.getMetabolism());// 基础代谢
		values.put("body_age", weightEntity.getBody_age());// 身体年龄
		values.put("viscera", weightEntity.getViscera());
		values.put("account_id", weightEntity.getAccount_id());
		values.put("role_id", weightEntity.getRole_id());
		values.put("sync_time", weightEntity.getSync_time());
		return mDBUtil.update("cs_role_data_week", weightEntity.getWeight_time(), weightEntity.getRole_id(),
				values);
	}

	public WeightEntity findRoleDataWeekByTimeAndRoleId(String weightTime, int roleId) {

		WeightEntity weightEntity = null;
		// Locks the shared helper so this read does not overlap with other code that synchronizes
		// on the same object.
		synchronized (mDBUtil) {
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from cs_role_data_week where weight_time=? and role_id=?",
					new String[] { weightTime, String.valueOf(roleId) });
			// Each matching row overwrites weightEntity, so with several matches the method
			// returns the last row the cursor yields. With no match it returns null.
			while (cursor.moveToNext()) {

				weightEntity = new WeightEntity();
				weightEntity.setId(cursor.getInt(0));
				weightEntity.setWeight(cursor.getFloat(1));
				weightEntity.setWeight_time(cursor.getString(2));
				weightEntity.setBmi(cursor.getFloat(3));
				weightEntity.setAxunge(cursor.getFloat(4));
				weightEntity.setBone(cursor.getFloat(5));
				weightEntity.setMuscle(cursor.getFloat(6));
				weightEntity.setWater(cursor.getFloat(7));
				weightEntity.setMetabolism((float) cursor.getFloat(8));
				weightEntity.setBody_age(cursor.getFloat(9));
				weightEntity.setViscera(cursor.getFloat(10));
				weightEntity.setAccount_id(cursor.getInt(11));
				weightEntity.setRole_id(cursor.getInt(12));
				weightEntity.setSync_time(cursor.getString(13));
			}
			cursor.close();
		}

		return weightEntity;
	}

	/**
	 * Returns an empty list, not null, when nothing matches.
	 */
	public ArrayList<WeightEntity> findRoleDataWeekBetweenTime(int roleId, String start, String end) {
		ArrayList<WeightEntity> mWeightEntitys = null;
		synchronized (mDBUtil) {
			mWeightEntitys = new ArrayList<>();
			SQLiteDatabase db = mDBUtil.getWritableDatabase();
			// BETWEEN includes both ends and compares the weight_time text. The range therefore
			// works only if the stored strings sort in time order, such as a zero-padded
			// year-month-day form. A start later than end yields no rows. String.valueOf turns a
			// null bound into the text "null".
			Cursor cursor = db.rawQuery("select * from cs_role_data_week where weight_time Between ? and ? and role_id=?",
					new String[] { String.valueOf(start), String.valueOf(end), String.valueOf(roleId) });
			while (cursor.moveToNext()) {

				WeightEntity weightEntity = new WeightEntity();
				weightEntity.setId(cursor.getInt(0));
				weightEntity.setWeight(cursor.getFloat(1));
				weightEntity.setWeight_time(cursor.getString(2));
				weightEntity.setBmi(cursor.getFloat(3));
				weightEntity.setAxunge(cursor.getFloat(4));
				weightEntity.setBone(cursor.getFloat(5));
				weightEntity.setMuscle(cursor.getFloat(6));
				weightEntity.setWater(cursor.getFloat(7));
				weightEntity.setMetabolism((float) cursor.getFloat(8));
				weightEntity.setBody_age(cursor.getFloat(9));
				weightEntity.setViscera(cursor.getFloat(10));
				weightEntity.setAccount_id(cursor.getInt(11));
				weightEntity.setRole_id(cursor.getInt(12));
				weightEntity.setSync_time(cursor.getString(13));
				mWeightEntitys.add(weightEntity);
			}
			cursor.close();
		}
		return mWeightEntitys;
	}

}
