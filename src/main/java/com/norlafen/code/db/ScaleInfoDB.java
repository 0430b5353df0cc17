/*
 * Keeps scale device records in the cs_scaleinfo_data table, one row per insert with name, mac,
 * type, product, version and protocol type. creatContentValue maps a ScaleInfo to column values
 * for create, getContentValue maps a cursor row back for findALL, and remove deletes by mac
 * address.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.ScaleInfo;

import java.util.ArrayList;

public class ScaleInfoDB {

	/**
	 * 蓝牙设备数据库
	 */
	public static final String CREATE_TABLE = "create table if not exists cs_scaleinfo_data("
			+ "name text," + "mac text," + "type_id integer not null,"
			+ "product_id integer not null," + "version integer not null,"
			+ "procotalType text not null" + ")";

	private static final String TABLE_NAME = "cs_scaleinfo_data";

	private DBUtil mDBUtil;

	private ScaleInfoDB(Context mContext) {
		mDBUtil = DBUtil.getInstance(mContext.getApplicationContext());
	}

	/**
	 * Returns a fresh wrapper on each call rather than a cached one; the DBUtil it holds is
	 * obtained from the application context, so the Context passed in is not kept by this object.
	 */
	public static ScaleInfoDB getInstance(Context mContext) {
		return new ScaleInfoDB(mContext);
	}

	public void create(ScaleInfo scaleInfo) {
		mDBUtil.insert(TABLE_NAME, creatContentValue(scaleInfo));
	}

	public void remove(ScaleInfo scaleInfo) {
		// Every row with the same mac is deleted, and the other fields of scaleInfo are not used.
		mDBUtil.delete(TABLE_NAME, "mac=?", new String[] { scaleInfo.getMac() });
	}

	public ArrayList<ScaleInfo> findALL() {
		synchronized (mDBUtil) {
			// Reads the whole table with no filter or ordering while holding the DBUtil monitor.
			SQLiteDatabase database = mDBUtil.getReadableDatabase();
			Cursor cursor = database.rawQuery("select * from " + TABLE_NAME,
					null);
			ArrayList<ScaleInfo> list = new ArrayList<ScaleInfo>();
			while (cursor.moveToNext()) {
				list.add(getContentValue(cursor));
			}
			cursor.close();
			return list;
		}

	}

	// 将ScaleInfo封装为ContentValues
	private ContentValues creatContentValue(ScaleInfo scaleInfo) {
		ContentValues values = new ContentValues();
		values.put("name", scaleInfo.getName());
		values.put("mac", scaleInfo.getMac());
		values.put("type_id", scaleInfo.getType_id());
		values.put("product_id", scaleInfo.getProduct_id());
		values.put("version", scaleInfo.getVersion());
		values.put("procotalType", scaleInfo.getProcotalType());
		return values;
	}

	// 将Cursor的数据封装为ScaleInfo
	private ScaleInfo getContentValue(Cursor cursor) {
		ScaleInfo info = new ScaleInfo();
		// Columns are looked up by name, so this mapping does not depend on the column order of
		// CREATE_TABLE.
		info.setName(cursor.getString(cursor.getColumnIndex("name")));
		info.setMac(cursor.getString(cursor.getColumnIndex("mac")));
		info.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
		info.setProduct_id(cursor.getInt(cursor.getColumnIndex("product_id")));
		info.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
		info.setProcotalType(cursor.getString(cursor
				.getColumnIndex("procotalType")));
		return info;
	}

}
