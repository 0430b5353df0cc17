/*
 * Stores and reads per-role measurement rows in the cs_role_data_week table through the shared
 * DBUtil helper. WeightEntity objects are flattened into ContentValues with one key per column for
 * insert and update. The two queries rebuild entities from select * cursors by column position, so
 * the column order in CREATE_TABLE_ROLE_DATA_WEEK and the cursor indices must stay in step. Rows
 * are addressed by role_id, alone or together with weight_time, and the id column is written but
 * not used to find a row here. Writes go straight to DBUtil, while reads hold the DBUtil object's
 * monitor for the whole query.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;

/**
 * 非用户周期数据操作类
 */
public class RoleDataWeekDBUtil {

	/**
	 * 创建用户周期数据表
	 */
	public static final String CREATE_TABLE_ROLE_DATA_WEEK = "create table if not exists cs_role_data_week ("
			+ "id bigint not null, " + "weight float null,"
			+ "weight_time date null," + "bmi float null," + "axunge float null,"
			+ "bone float null," + "muscle float null," + "water float null,"
			+ "metabolism float null," + "body_age float null,"
			+ "viscera float null,"+ "account_id integer not null," + "role_id integer not null,"
			+ "sync_time date null" + ")";

	private static RoleDataWeekDBUtil instance;
	private Context context;
	private DBUtil mDBUtil;

	private RoleDataWeekDBUtil(Context context) {
		this.context = context;
		mDBUtil = DBUtil.getInstance(context);
	}

	/**
	 * The instance is created on the first call and reused afterwards, so only the first Context
	 * passed is kept and later arguments are ignored.
	 */
	public static RoleDataWeekDBUtil getInstance(Context context) {
		if (instance == null) {
			instance = new RoleDataWeekDBUtil(context);
		}
		return instance;
	}

	/**
	 * 插入用户周期数据
	 * @param entity
	 *            - 用户周期数据实体对象
	 */
	public long createRoleDataWeek(WeightEntity entity) {
		// Every table column is filled, including id, which comes from the entity because the
		// table does not generate it; the method returns whatever DBUtil.insert returns.
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", entity.getId());
		initialValues.put("weight", entity.getWeight());
		initialValues.put("weight_time", entity.getWeight_time());
		initialValues.put("bmi", entity.getBmi());
		initialValues.put("axunge", entity.getAxunge());
		initialValues.put("bone", entity.getBone());
		initialValues.put("muscle", entity.getMuscle());
		initialValues.put("water", entity.getWater());
		initialValues.put("metabolism", entity.getMetabolism());
		initialValues.put("body_age", entity.getBody_age());
		initialValues.put("viscera", entity.getViscera());
		initialValues.put("account_id", entity.getAccount_id());
		initialValues.put("role_id", entity.getRole_id());
		initialValues.put("sync_time", entity.getSync_time());
		return mDBUtil.insert("cs_role_data_week", initialValues);
	}

	/**
	 * 删除指定角色的测量数据
	 * @param role_id
	 *            - 指定角色ID
	 */
	public int removeRoleDataWeekByRoleId(int role_id) {
		// Deletes every row for the role regardless of weight_time and hands back DBUtil.delete's
		// result.
		return mDBUtil.delete("cs_role_data_week", "role_id=?",
				new String[] { String.valueOf(role_id) });
	}
	
	/**
	 * 删除指定角色的时间相同的测量数据
	 */
	public void removeRoleDataWeekByTimeAndRoleId(String time, int role_id) {
		// A row is removed only when both weight_time and role_id match, and the result of the
		// delete is discarded.
		mDBUtil.delete("cs_role_data_week", "weight_time=? and role_id=?",
				new String[] { time, String.valueOf(role_id) });
	}

	/**
	 * 修改角色测量数据
	 */
	public int modifyRoleDataWeek(WeightEntity entity) {
		// Builds the same full set of column values as createRoleDataWeek, so every column, id
		// included, is rewritten.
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
		return mDBUtil.update("cs_role_data_week", entity.getWeight_time(),
				entity.getRole_id(), values);
	}

	/**
	 * 查询某一时间段内的非用户角色数据
	 * @param role_id
	 *            - 特定非用户角色ID
	 * @param min_time
	 *            - 最小时间值
	 * @param max_time
	 *            - 最大时间值
	 */
	public ArrayList<WeightEntity> findRoleDataWeekBetweenTime(int role_id,
			String min_time, String max_time) {
		// Holding the DBUtil monitor keeps this query from interleaving with other blocks that
		// lock the same object.
		synchronized (mDBUtil) {
			ArrayList<WeightEntity> entities = new ArrayList<WeightEntity>();
			SQLiteDatabase database = mDBUtil.getWritableDatabase();
			// BETWEEN includes both bounds, so a row whose weight_time equals min_time or max_time
			// is returned; String.valueOf turns a null bound into the text "null".
			Cursor cursor = database
					.rawQuery(
							"select * from cs_role_data_week where weight_time Between ? and ? and role_id=?",
							new String[] { String.valueOf(min_time),
									String.valueOf(max_time),
									String.valueOf(role_id) });
			while (cursor.moveToNext()) {
				WeightEntity entity = new WeightEntity();
				// Indices follow the column order of the create statement: 0 id, 1 weight, 2
				// weight_time, bmi through viscera at 3 to 10, account_id 11, role_id 12,
				// sync_time 13.
				entity.setId(cursor.getInt(0));
				entity.setWeight(cursor.getFloat(1));
				entity.setWeight_time(cursor.getString(2));
				entity.setBmi(cursor.getFloat(3));
				entity.setAxunge(cursor.getFloat(4));
				entity.setBone(cursor.getFloat(5));
				entity.setMuscle(cursor.getFloat(6));
				entity.setWater(cursor.getFloat(7));
				entity.setMetabolism(cursor.getFloat(8));
				entity.setBody_age(cursor.getFloat(9));
				entity.setViscera(cursor.getFloat(10));
				entity.setAccount_id(cursor.getInt(11));
				entity.setRole_id(cursor.getInt(12));
				entity.setSync_time(cursor.getString(13));
				entities.add(entity);
			}
			// With no matching rows the list comes back empty rather than null.
			cursor.close();
			return entities;
		}
	}
	/**
	 * 查询角色指定时间的测量数据
	 * @param time
	 *            - 时间
	 * @param role_id
	 *            - 角色ID
	 * @return - 测量数据
	 */
	public WeightEntity findRoleDataWeekByTimeAndRoleId(String time, int role_id) {
		synchronized (mDBUtil) {
			WeightEntity entity = null;
			SQLiteDatabase database = mDBUtil.getWritableDatabase();
			Cursor cursor = database
					.rawQuery(
							"select * from cs_role_data_week where weight_time=? and role_id=?",
							new String[] { time, String.valueOf(role_id) });
			// Each row overwrites entity, so if several rows share the time and role the last one
			// read is returned; with no match the method returns null.
			while (cursor.moveToNext()) {
				entity = new WeightEntity();
				entity.setId(cursor.getInt(0));
				entity.setWeight(cursor.getFloat(1));
				entity.setWeight_time(cursor.getString(2));
				entity.setBmi(cursor.getFloat(3));
				entity.setAxunge(cursor.getFloat(4));
				entity.setBone(cursor.getFloat(5));
				entity.setMuscle(cursor.getFloat(6));
				entity.setWater(cursor.getFloat(7));
				entity.setMetabolism(cursor.getFloat(8));
				entity.setBody_age(cursor.getFloat(9));
				entity.setViscera(cursor.getFloat(10));
				entity.setAccount_id(cursor.getInt(11));
				entity.setRole_id(cursor.getInt(12));
				entity.setSync_time(cursor.getString(13));
			}
			cursor.close();
			return entity;
		}
	}
	
	

}
