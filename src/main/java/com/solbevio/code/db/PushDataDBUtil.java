/*
 * Stores and reads push messages in the cs_push_data table of the shared DBUtil database. Writes
 * go through DBUtil's insert, update and delete, which take its monitor. Reads synchronize on the
 * same DBUtil object, run raw SQL and map each row to a PushInfo by column position. Most listings
 * come newest first by ts, some with paging by offset and count.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.PushInfo;

import java.util.ArrayList;

public class PushDataDBUtil {

    /**
     * Created by the first getInstance call, and later calls ignore the context.
     */
    private static PushDataDBUtil instance;
    private DBUtil mDBUtil;
    /**
     * The same statement DBUtil runs. The readers below depend on its column order, from id at
     * index 0 to localUrl at index 6.
     */
    public static final String CREATE_TABLE_PUSH = "create table if not exists cs_push_data (id integer not null, categories integer not null," +
            " uri varchar(32), cover varchar(32),title varhcar(32),ts bigint,localUrl varchar(32))";
    
    private PushDataDBUtil(Context mContext){
    	// Shares the DBUtil singleton, so this class and DBUtil use the same database and monitor.
    	mDBUtil = DBUtil.getInstance(mContext);
    }
    
    public static PushDataDBUtil getInstance(Context mContext) {
    	if(instance == null){
    		instance = new PushDataDBUtil(mContext);
    	}
		return instance;
	}
    
    /**
     * Always returns 0, and the row id from insert is discarded. The table has no key, so
     * inserting the same message twice stores two rows.
     */
    public int createPushInfo(PushInfo mPushInfo){
    	
    	ContentValues values = new ContentValues();
    	values.put("id", mPushInfo.getId());
    	values.put("categories", mPushInfo.getCategories());
    	values.put("uri", mPushInfo.getUri());
    	values.put("cover", mPushInfo.getCover());
    	values.put("title", mPushInfo.getTitle());
    	values.put("ts", mPushInfo.getTs());
    	values.put("localUrl", mPushInfo.getLocalUrl());
    	mDBUtil.insert("cs_push_data", values);
    	return 0;
    }
    
    public int removePushInfo(PushInfo mPushInfo){
    	// Deletes every row with this id, because id is not unique in the table.
    	return mDBUtil.delete("cs_push_data",  mPushInfo.getId());
    }
    
    public int clearPushInfo(){
    	// A null where clause deletes all rows. Returns the count, or -1 on error.
    	return mDBUtil.delete("cs_push_data",  null, null);
    }
    
    /**
     * Rows are matched by ts, not id, so every row with that ts is overwritten. A null title is
     * stored as null.
     */
    public int modifyPushInfo(PushInfo mPushInfo){
    	ContentValues values = new ContentValues();
    	values.put("id", mPushInfo.getId());
    	values.put("categories", mPushInfo.getCategories());
    	values.put("uri", mPushInfo.getUri());
    	values.put("cover", mPushInfo.getCover());
    	values.put("title", mPushInfo.getTitle());
    	values.put("ts", mPushInfo.getTs());
    	values.put("localUrl", mPushInfo.getLocalUrl());
    	return mDBUtil.update("cs_push_data", values, "ts=?", new String[]{String.valueOf(mPushInfo.getTs())},true);
    }
    
    public ArrayList<PushInfo> findPushInfoAll(){
    	// Locks the same DBUtil monitor that its write methods use, so this read does not
    	// interleave with them.
    	synchronized (mDBUtil) {
    		ArrayList<PushInfo> mInfoList = new ArrayList<PushInfo>();
    		PushInfo mPushInfo;
	    	SQLiteDatabase db = mDBUtil.getWritableDatabase();
	    	// Columns are read by index in creation order, newest ts first.
	    	Cursor c=db.rawQuery("select * from cs_push_data order by ts desc", null);
	    	while(c.moveToNext()){
	    		mPushInfo = new PushInfo();
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setCategories(c.getInt(1));
	    		mPushInfo.setUri(c.getString(2));
		    	mPushInfo.setCover(c.getString(3));
		    	mPushInfo.setTitle(c.getString(4));
		    	mPushInfo.setTs(c.getLong(5));
		    	mPushInfo.setLocalUrl(c.getString(6));
		    	mInfoList.add(mPushInfo);
	    	}
	    	c.close();
    		return mInfoList;
    	}
    	
    }
    
    public ArrayList<PushInfo> findPushInfoWithCount(int offset , int count){
    	synchronized (mDBUtil) {
    		ArrayList<PushInfo> mInfoList = new ArrayList<PushInfo>();
    		PushInfo mPushInfo;
	    	SQLiteDatabase db = mDBUtil.getWritableDatabase();
	    	// Uses SQLite's limit offset,count form. For example, offset 20 and count 10 return
	    	// the 21st to 30th newest rows.
	    	Cursor c=db.rawQuery("select * from cs_push_data order by ts desc limit "+offset+","+count, null);
	    	while(c.moveToNext()){
	    		mPushInfo = new PushInfo();
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setCategories(c.getInt(1));
	    		mPushInfo.setUri(c.getString(2));
		    	mPushInfo.setCover(c.getString(3));
		    	mPushInfo.setTitle(c.getString(4));
		    	mPushInfo.setTs(c.getLong(5));
		    	mPushInfo.setLocalUrl(c.getString(6));
		    	mInfoList.add(mPushInfo);
	    	}
	    	c.close();
    		return mInfoList;
    	}
    }
    
    public ArrayList<PushInfo> findPushInfoByCategorie(ArrayList<String> categories , int offset , int count){
    	synchronized (mDBUtil) {
    		ArrayList<PushInfo> mInfoList = new ArrayList<PushInfo>();
    		PushInfo mPushInfo;
	    	SQLiteDatabase db = mDBUtil.getWritableDatabase();
	    	// one bound placeholder per category
	    	StringBuffer sbf = new StringBuffer();
	    	sbf.append("(");
	    	for(int i=0 ; i<categories.size() ; i++){
	    		sbf.append("?");
	    		if(i!=categories.size() - 1){
	    			sbf.append(",");
	    		}
	    	}
	    	sbf.append(")");
	    	// Each category string is bound to one placeholder. For example, three categories give
	    	// in (?,?,?) with three arguments.
	    	Cursor c=db.rawQuery("select * from cs_push_data where categories in "+sbf.toString()+" order by ts desc limit "+offset+","+count, categories.toArray(new String[0]));
	    	while(c.moveToNext()){
	    		mPushInfo = new PushInfo();
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setCategories(c.getInt(1));
	    		mPushInfo.setUri(c.getString(2));
		    	mPushInfo.setCover(c.getString(3));
		    	mPushInfo.setTitle(c.getString(4));
		    	mPushInfo.setTs(c.getLong(5));
		    	mPushInfo.setLocalUrl(c.getString(6));
		    	mInfoList.add(mPushInfo);
	    	}
	    	c.close();
    		return mInfoList;
    	}
    }
    
    /**
     * start is the inclusive upper bound and end the exclusive lower bound. For example, start
     * 1000 and end 500 match ts 501 to 1000, and a start below end matches nothing. Results are
     * not ordered.
     */
    public ArrayList<PushInfo> findPushInfoBetweenTime(long start , long end) {
    	synchronized (mDBUtil) {
    		ArrayList<PushInfo> mInfoList = new ArrayList<PushInfo>();
    		PushInfo mPushInfo;
	    	SQLiteDatabase db = mDBUtil.getWritableDatabase();
	    	Cursor c=db.rawQuery("select * from cs_push_data where ts<="+start+" and ts>"+end, null);
	    	while(c.moveToNext()){
	    		mPushInfo = new PushInfo();
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setCategories(c.getInt(1));
	    		mPushInfo.setUri(c.getString(2));
		    	mPushInfo.setCover(c.getString(3));
		    	mPushInfo.setTitle(c.getString(4));
		    	mPushInfo.setTs(c.getLong(5));
		    	mPushInfo.setLocalUrl(c.getString(6));
		    	mInfoList.add(mPushInfo);
	    	}
	    	c.close();
    		return mInfoList;
    	}
    	
	}
            
    /**
     * Returns null when no row has this ts. If several rows do, the last one read is returned.
     */
    public PushInfo findPushInfoByTime(long time_id){
    	synchronized (mDBUtil) {
    		PushInfo mPushInfo = null;
	    	SQLiteDatabase db = mDBUtil.getWritableDatabase();
	    	Cursor c=db.rawQuery("select * from cs_push_data where ts=?" ,  new String[]{time_id+""});
	    	while(c.moveToNext()){
	    		mPushInfo = new PushInfo();
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setId(c.getInt(0));
	    		mPushInfo.setCategories(c.getInt(1));
	    		mPushInfo.setUri(c.getString(2));
		    	mPushInfo.setCover(c.getString(3));
		    	mPushInfo.setTitle(c.getString(4));
		    	mPushInfo.setTs(c.getLong(5));
		    	mPushInfo.setLocalUrl(c.getString(6));
	    	}
	    	c.close();
    		return mPushInfo;
    	}
    }

}
