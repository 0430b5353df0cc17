/*
 * Owns the app's single SQLite database. A singleton, built on first use, creates the schema on
 * first open, migrates older schemas step by step, and routes inserts, updates, deletes and raw
 * queries through methods that lock on the instance monitor. Helpers such as PushDataDBUtil get
 * the same instance and may also synchronize on it. Updates and deletes log a failure and return
 * -1 instead of throwing. Queries return open cursors, which the caller must close.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbevio.code.util.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DBUtil extends SQLiteOpenHelper {
	public static final String TAG = "DBUtil";
	/**
	 * Android compares this with the stored version and calls onUpgrade when it is higher. A
	 * schema change needs a new number plus a matching step in onUpgrade and in onCreate.
	 */
	public static final int DB_VERSION = 9;
	/**
	 * 新数据库抽取后名称
	 */
	public static final String DB_NAME = "solbevio.db";
	/**
	 * Built by the first getInstance call and reused after that.
	 */
	private static DBUtil instance;
	private Context context;
	/**
	 * Handed out through getReadLock and getWriteLock for callers that coordinate their own
	 * access. The methods of this class lock on the instance monitor instead.
	 */
	private ReentrantReadWriteLock mReentrantReadWriteLock = new ReentrantReadWriteLock();
	private Lock mReadLock = mReentrantReadWriteLock.readLock();
	private Lock mWriteLock = mReentrantReadWriteLock.writeLock();

	private DBUtil(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// Keeps only the application context, so the long-lived singleton does not hold on to an
		// activity.
		this.context = context.getApplicationContext();
	}

	public Lock getReadLock(){
	  return mReadLock;
	}

	public Lock getWriteLock(){
	  return mWriteLock;
	}

	/**
	 * Runs once on a fresh install and builds the version-9 schema directly. Every table and
	 * column that onUpgrade adds must also appear here. The if-not-exists clauses make a repeated
	 * run harmless.
	 */
	@Override
	public void onCreate(SQLiteDatabase dataBase) {
	 	String createUserInfoTable = "create table if not exists cs_role "
	 			+"(id integer not null, "
	 			+"account_id integer not null, " 
	 			+"nickname varchar(20) not null, "
	 			+"height integer not null,"
	 			+"sex varchar(2) not null," 
	 			+"birthday date not null,"
	 			+ "create_time varchar(32),"
	 			+"modify_time varhcar(32),"
	 			+"current_state tinyint,"
	 			+"period_time varhcar(32)," 
	 			+"icon_image_path varhcar(32)," 
	 			+"icon_image_create_time varhcar(32),"
	 			+"sync_time varhcar(32),"
	 			+"weight_goal float null)";
 
		// The composite key with on conflict replace means a second insert for the same role and
		// weight_time replaces the earlier row instead of failing.
		String createWeightDataTable = "create table if not exists cs_role_data "
	 			+"(id bigint not null, "
	 			+"weight float null,weight_time date null,"
	 			+"bmi float null," 
	 			+"axunge float null,"
	 			+"bone integer null,"
	 			+"muscle float null," 
	 			+"water float null,"
	 			+"metabolism float null,"
	 			+"body_age float null,"
	 			+"viscera float null," 
	 			+"account_id integer not null, "
	 			+"role_id integer not null,"
	 			+"sync_time date null,isdelete integer not null,"
				+"scaleweight varchar(20) null,"
				+"scaleproperty integer null,"
				+"productid integer not null,"
				+"height integer null,"
				+"sex integer null,"
				+"age integer null,"
				+"r1 float null,"
				+"score integer null,"
				+"bw float null,"
	 			+"primary key(role_id,weight_time) on conflict replace)";
		// The day, week and month tables share one column layout.
		String createDailyDataTable = "create table if not exists cs_role_data_day"
			 		+"(id bigint not null, "
			 		+"weight float null,weight_time date null,"
			 		+"bmi float null," 
			 		+"axunge float null,"
			 		+"bone float null,"
			 		+"muscle float null," 
			 		+"water float null,"
			 		+"metabolism float null,"
			 		+"body_age float null,"
			 		+"viscera float null," 
			 		+"account_id integer not null, "
			 		+"role_id integer not null,"
			 		+"sync_time date null)";
		
		String createWeekDataTable = "create table if not exists cs_role_data_week " 
					+"(id bigint not null, "
					+"weight float null,weight_time date null,"
					+"bmi float null," 
					+"axunge float null,"
					+"bone float null,"
					+"muscle float null," 
					+"water float null,"
					+"metabolism float null,"
					+"body_age float null,"
					+"viscera float null," 
					+"account_id integer not null, "
					+"role_id integer not null,"
					+"sync_time date null)";
		String createMonthDataTable = "create table if not exists cs_role_data_month " 
					+"(id bigint not null, "
					+"weight float null,weight_time date null,"
					+"bmi float null," 
					+"axunge float null,"
					+"bone float null,"
					+"muscle float null," 
					+"water float null,"
					+"metabolism float null,"
					+"body_age float null,"
					+"viscera float null," 
					+"account_id integer not null, "
					+"role_id integer not null,"
					+"sync_time date null)";
		String createCSWeightRemindTable = "create table if not exists cs_weight_remind"
					+ "(id integer not null, account_id integer not null, remind_time varchar(20) null, is_open integer not null, "
					+ "mon_open integer, tue_open integer, wed_open integer, thu_open integer, fri_open integer, sat_open integer, "
					+ "sun_open integer, once_open integer)";
		
		
		String create_table_push = "create table if not exists cs_push_data (id integer not null, categories integer not null, uri varchar(32), cover varchar(32),title varhcar(32),ts bigint,localUrl varchar(32))";

		// Holds one row per role_id, and writing a role again replaces its row.
		String create_table_synlog = "create table if not exists cs_sync_log (role_id integer not null, account_id integer not null, start bigint,end bigint,lastsync bigint,primary key(role_id) on conflict replace)";
		// id is an integer primary key, so SQLite assigns it when it is omitted. A second reading
		// with the same weight_time replaces the first.
		String create_table_tmp_weight_data = "create table if not exists cs_tmp_weight_data(id integer primary key, weight float null,weight_time date not null,impedance float null,scaleweight varchar(20) null,scaleproperty integer null,account_id bigint not null, unique(weight_time) on conflict replace)";
		String create_table_scale_info = "create table if not exists cs_scaleinfo_data(name text,mac text,type_id integer not null,product_id integer not null,version integer not null,procotalType text not null)";
	 	 // Creates all ten tables in turn.
	 	 dataBase.execSQL(createUserInfoTable);
		 dataBase.execSQL(createWeightDataTable);
		 dataBase.execSQL(createDailyDataTable);
		 dataBase.execSQL(createWeekDataTable);
		 dataBase.execSQL(createMonthDataTable);
		 dataBase.execSQL(createCSWeightRemindTable);

		 dataBase.execSQL(create_table_push);
 	 	 dataBase.execSQL(create_table_synlog);
 	 	 dataBase.execSQL(create_table_tmp_weight_data);
		dataBase.execSQL(create_table_scale_info);
	}
    
	
	/**
	 * Steps are cumulative and run in ascending order, each when oldVersion is below its
	 * threshold. For example, an upgrade from 5 skips the first two blocks and runs the blocks for
	 * below 6, 7, 8 and 9.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion,
			int newVersion) {
		 LogUtil.i(TAG, "onUpgrade from "+oldVersion+" to " + newVersion);
		 if(oldVersion <=3){
			 String create_table_push = "create table if not exists cs_push_data (id integer not null, categories integer not null, uri varchar(32), cover varchar(32),title varhcar(32),ts bigint,localUrl varchar(32))";
			 dataBase.execSQL(create_table_push);
		 }
		 if(oldVersion <=4){
			 // Existing rows get '0' in the new isdelete column.
			 dataBase.execSQL("ALTER TABLE cs_role_data ADD isdelete DEFAULT '0'");
			 String create_table_synlog = "create table if not exists cs_sync_log (role_id integer not null, account_id integer not null, start bigint,end bigint,lastsync bigint,primary key(role_id) on conflict replace)";
			 dataBase.execSQL(create_table_synlog);
		 }
		 	if(oldVersion<6){
				// Existing measurements get an empty scaleweight, scaleproperty 1 and productid 0.
				dataBase.execSQL("ALTER TABLE cs_role_data ADD scaleweight VARCHAR(20) DEFAULT ''");
				dataBase.execSQL("ALTER TABLE cs_role_data ADD scaleproperty INT DEFAULT 1");
				dataBase.execSQL("ALTER TABLE cs_role_data ADD productid INT DEFAULT 0");

		 	}
			if(oldVersion<7){
				String create_table_tmp_weight_data = "create table if not exists cs_tmp_weight_data(id integer primary key, weight float null,weight_time date not null,impedance float null,scaleweight varchar(20) null,scaleproperty integer null,account_id bigint not null, unique(weight_time) on conflict replace)";
				dataBase.execSQL(create_table_tmp_weight_data);

				//增加用户信息字段
				dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN  height integer DEFAULT 0");
				dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN  sex integer DEFAULT 0");
				dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN  age integer DEFAULT 0");
				dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN r1 float DEFAULT 0");
			}
		if(oldVersion<8){
			//增加分数，bw
			dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN  score integer DEFAULT 0");
			dataBase.execSQL("ALTER TABLE cs_role_data ADD COLUMN  bw float DEFAULT 0");
		}
		// Dropping and recreating the table discards every stored sync record, so all roles start
		// again with no sync history.
		if(oldVersion<9){
			//重建同步记录表
			String create_table_synlog = "DROP TABLE cs_sync_log";
			dataBase.execSQL(create_table_synlog);
			String create_table_synlog_rebuild = "create table if not exists cs_sync_log (role_id integer not null, account_id integer not null, start bigint,end bigint,lastsync bigint,primary key(role_id) on conflict replace)";
			dataBase.execSQL(create_table_synlog_rebuild);
			//增加表scaleinfo
			String create_table_scale_relation = "create table if not exists cs_scaleinfo_data(name text,mac text,type_id integer not null,product_id integer not null,version integer not null,procotalType text not null)";
			dataBase.execSQL(create_table_scale_relation);
		}
	}
    
	/**
	 * Closes under the instance monitor. getWritableDatabase opens the database first if needed,
	 * and any exception is logged, not thrown.
	 */
	@Override
	public void close() {
		synchronized (this) {
			try{
				getWritableDatabase().close();
			}catch(Exception e){
				LogUtil.e("DBUtil", e.getMessage());
			}
		}
	}

	public void closeDB() {
	}
	
	/**
	 * Later calls ignore ctx and return the first instance.
	 */
	public static DBUtil getInstance(Context ctx){
		if(instance==null){
			instance = new DBUtil(ctx.getApplicationContext());
		}
		return instance;
	}
	
	/**
	 * Returns the new row id, or -1 if SQLite rejected the row. The database is left open because
	 * cursors from query may still be reading from it.
	 */
	public long insert(String tableName,ContentValues values){
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			long id = db.insert(tableName, null, values);
			return id;
		}

	}

	/**
	 * Matches on the id column. Returns the number of changed rows, or -1 after a logged
	 * exception.
	 */
	public int update(String tableName,long key,ContentValues values){
		synchronized (this) {
			return update(tableName,values,"id=?",new String[]{String.valueOf(key)}, true);
		}
	}

	/**
	 * The int argument is bound to role_id, so callers pass a role id here. A row matches only if
	 * both weight_time and role_id are equal.
	 */
	public int update(String tableName,String weightTime,int account_id,ContentValues values){
		synchronized (this) {
			return update(tableName,values,"weight_time=? and role_id=?",new String[]{weightTime , String.valueOf(account_id) },true);
		}
	}
	
	/**
	 * Returns the number of rows changed, or -1 if an exception was logged. The database is left
	 * open, as insert leaves it.
	 */
	public int update(String tableName,ContentValues values,String whereClause,String[] whereArgs , boolean isWriteOperation){
		synchronized (this) {
			try{
				SQLiteDatabase db = getWritableDatabase();
				int id = 	db.update(tableName, values, whereClause, whereArgs);
				return id;
			}catch(Exception e){
				LogUtil.e("DBUtil", e.getMessage());
			}
			// Reached only when the update threw.
			return -1;
		}
	}
	/**
	 * Runs the SQL with no bound arguments.
	 */
	public Cursor query(String sql){
		synchronized (this) {
			 return query(sql ,null);
		}
	}
	
	/**
	 * Returns the cursor still open. Its rows are read after the monitor is released, and the
	 * caller must close it.
	 */
	public Cursor query( String sql,String[] sqlselectArgs){
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			Cursor c = db.rawQuery(sql, sqlselectArgs);
			return c;
		}
	}
	
	/**
	 * Deletes by the id column.
	 */
	public int delete(String tableName,int id){
		synchronized (this) {
			 return delete(tableName,"id=?",new String[]{String.valueOf(id)});
		}
	}
	
	/**
	 * A null whereClause deletes every row of the table and returns that count, which
	 * clearPushInfo relies on. The database is opened outside the try, so a failure to open
	 * propagates.
	 */
	public int delete(String tableName,String whereClause,String[] whereArgs){
		synchronized (this) {
			SQLiteDatabase db = getWritableDatabase();
			try{
				int id = 	db.delete(tableName, whereClause, whereArgs);
				return id;
			}catch(Exception e){
				LogUtil.e("DBUtil",e.getMessage());
			}
			return -1;
		}
	}
	
	/**
	 * Removes every row whose account_id equals the argument.
	 */
	public int deleteWithAccoutId(String tableName,int account_id){
		synchronized (this) {
			return delete(tableName,"account_id=?",new String[]{String.valueOf(account_id)});
		}
	}
	
	/**
	 * Clears only the role and reminder tables for this account. Weight data, sync log and push
	 * tables keep their rows.
	 */
	public void clearTables(int account_id){
		synchronized (this) {
			deleteWithAccoutId("cs_role",account_id);
			deleteWithAccoutId("cs_weight_remind",account_id);
		}
	}
	
}
