/*
 * Owns the app's SQLite schema and the single helper every caller goes through. On first open,
 * onCreate builds all tables at once. On an older file, onUpgrade runs guarded steps from the
 * stored version up to DB_VERSION. Callers pass table names, ContentValues and where clauses to
 * the insert, update, query and delete wrappers; each opens the writable database under the
 * instance monitor, and the nested overloads re-enter that monitor rather than block. Update and
 * delete report errors as -1 instead of throwing, while query hands an open cursor back to the
 * caller.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlafen.code.util.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * One helper per process over solbevio.db. Every public method locks this instance, and
 * PushDataDBUtil locks the same monitor, so their calls never interleave.
 */
public class DBUtil extends SQLiteOpenHelper {
    public static final String TAG = "DBUtil";
    public static final String DB_NAME = "solbevio.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as old, so each
     * bump needs a matching guarded step there and the same schema change in onCreate.
     */
    public static final int DB_VERSION = 9;//数据库版本

    /**
     * Holds the application context rather than the caller's, so an Activity passed to getInstance
     * is not kept by the singleton.
     */
    private Context context;
    private ReentrantReadWriteLock mReentrantReadWriteLock = new ReentrantReadWriteLock();
    private Lock mReadLock = mReentrantReadWriteLock.readLock();
    private Lock mWriteLock = mReentrantReadWriteLock.writeLock();
    

    /**
     * The read and write locks come from one ReentrantReadWriteLock but are separate from the
     * monitor this class's methods take, so holding either lock does not keep those methods out.
     */
    public Lock getReadLock(){
        return mReadLock;
    }

    public Lock getWriteLock(){
        return mWriteLock;
    }

    private static DBUtil instance;

    private DBUtil(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Class-level synchronization makes concurrent first calls build only one helper; once it
     * exists, the context argument is ignored.
     */
    public static synchronized DBUtil getInstance(Context context) {
        if (instance == null)
            instance = new DBUtil(context.getApplicationContext());
        return instance;
    }


    /**
     * Runs only when the database file does not yet exist and creates the version 9 schema
     * directly. Fresh installs never pass through onUpgrade, so a column added by a new upgrade
     * step must be added here as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists cs_role (" +
                "id integer not null, " +
                "account_id integer not null, " +
                "nickname varchar(20) not null, " +
                "height integer not null," +
                "sex varchar(2) not null," +
                "birthday date not null," +
                "create_time varchar(32)," +
                "modify_time varhcar(32)," +
                "current_state tinyint," +
                "period_time varhcar(32)," +
                "icon_image_path varhcar(32)," +
                "icon_image_create_time varhcar(32)," +
                "sync_time varhcar(32)," +
                "weight_goal float null" +
                ")";
        db.execSQL(sql);

        // The composite key with on conflict replace keeps one row per role and timestamp: two
        // inserts with role_id 5 and the same weight_time leave only the later row, and the insert
        // reports success instead of a constraint error.
        sql = "create table if not exists cs_role_data (" +
                "id bigint not null, " +
                "weight float null," +
                "weight_time date null," +
                "bmi float null," +
                "axunge float null," +
                "bone integer null," +
                "muscle float null," +
                "water float null," +
                "metabolism float null," +
                "body_age float null," +
                "viscera float null," +
                "account_id integer not null, " +
                "role_id integer not null," +
                "sync_time date null," +
                "isdelete integer not null," +
                "scaleweight varchar(20) null," +
                "scaleproperty integer null," +
                "productid integer not null," +
                "height integer null," +
                "sex integer null," +
                "age integer null," +
                "r1 float null," +
                "score integer null," +
                "bw float null," +
                "primary key(role_id,weight_time) on conflict replace" +
                ")";
        db.execSQL(sql);


        // The day, week and month tables share one layout and have no key, so repeated inserts add
        // duplicate rows.
        sql = "create table if not exists cs_role_data_day" +
                "(id bigint not null, weight float null,weight_time date null," +
                "bmi float null," +
                "axunge float null," +
                "bone float null," +
                "muscle float null," +
                "water float null," +
                "metabolism float null," +
                "body_age float null," +
                "viscera float null," +
                "account_id integer not null, " +
                "role_id integer not null," +
                "sync_time date null" +
                ")";
        db.execSQL(sql);


        sql = "create table if not exists cs_role_data_week" +
                "(id bigint not null, weight float null,weight_time date null," +
                "bmi float null," +
                "axunge float null," +
                "bone float null," +
                "muscle float null," +
                "water float null," +
                "metabolism float null," +
                "body_age float null," +
                "viscera float null," +
                "account_id integer not null, " +
                "role_id integer not null," +
                "sync_time date null" +
                ")";
        db.execSQL(sql);


        sql = "create table if not exists cs_role_data_month" +
                "(id bigint not null, weight float null,weight_time date null," +
                "bmi float null," +
                "axunge float null," +
                "bone float null," +
                "muscle float null," +
                "water float null," +
                "metabolism float null," +
                "body_age float null," +
                "viscera float null," +
                "account_id integer not null, " +
                "role_id integer not null," +
                "sync_time date null" +
                ")";
        db.execSQL(sql);

        sql = "create table if not exists cs_weight_remind(" +
                "id integer not null, " +
                "account_id integer not null, " +
                "remind_time varchar(20) null, " +
                "is_open integer not null, " +
                "mon_open integer, " +
                "tue_open integer, " +
                "wed_open integer, " +
                "thu_open integer, " +
                "fri_open integer, " +
                "sat_open integer, " +
                "sun_open integer, " +
                "once_open integer" +
                ")";
        db.execSQL(sql);

        // No key on id or ts; PushDataDBUtil deletes by id and updates by ts, so every row sharing
        // that value is affected.
        sql = "create table if not exists cs_push_data (" +
                "id integer not null, " +
                "categories integer not null, " +
                "uri varchar(32), " +
                "cover varchar(32)," +
                "title varhcar(32)," +
                "ts bigint," +
                "localUrl varchar(32)" +
                ")";
        db.execSQL(sql);
        
        // Keyed on role_id with replace, so each role holds one sync row and a later insert for
        // the same role overwrites it.
        sql = "create table if not exists cs_sync_log (" +
                "role_id integer not null, " +
                "account_id integer not null, " +
                "start bigint," + 
                "end bigint,"+ 
                "lastsync bigint,"+
                "primary key(role_id) on conflict replace" +
                ")";
        db.execSQL(sql);

        // id is an integer primary key, so SQLite assigns it when omitted; the unique weight_time
        // with replace keeps one row per timestamp even across different account_id values.
        sql = "create table if not exists cs_tmp_weight_data(" +
        		"id integer primary key, " +
        		"weight float null,"+
        		"weight_time date not null,"+
        		"impedance float null," +
        		"scaleweight varchar(20) null,"+
        		"scaleproperty integer null,"+
        		"account_id bigint not null," +
        		 "unique(weight_time) on conflict replace"+
        		")";
        db.execSQL(sql);

        sql = "create table if not exists cs_scaleinfo_data(" +
                "name text," +
                "mac text," +
                "type_id integer not null," +
                "product_id integer not null," +
                "version integer not null," +
                "procotalType text not null" +
                ")";
        db.execSQL(sql);
    }


    /**
     * Steps are independent ifs, not else-ifs, so they chain: a version 5 file skips the first two
     * blocks and runs the <6, <7, <8 and <9 steps in that order, while a version 3 file runs all
     * six.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int old, int newVersion) {
    	LogUtil.i(TAG, "onUpgrade from " + old + " to " + newVersion);
    	if(old<=3)
    	{
    		String sql = "create table if not exists cs_push_data (" +
                    "id integer not null, " +
                    "categories integer not null, " +
                    "uri varchar(32), " +
                    "cover varchar(32)," +
                    "title varhcar(32)," +
                    "ts bigint," +
                    "localUrl varchar(32)" +
                    ")";
    		db.execSQL(sql);
    	}
    	if(old<=4)
    	{
    		// The column is declared without a type, which SQLite allows; existing rows read the
    		// default '0'.
    		String sql = "ALTER TABLE cs_role_data ADD isdelete DEFAULT '0'";
    		db.execSQL(sql);
    		
    		// For databases at version 4 or older this creates the sync log; the old<9 step below
    		// then drops and recreates it, leaving it empty.
    		sql = "create table if not exists cs_sync_log (" +
                    "role_id integer not null, " +
                    "account_id integer not null, " +
                    "start bigint," + 
                    "end bigint,"+ 
                    "lastsync bigint,"+
                    "primary key(role_id) on conflict replace" +
                    ")";
            db.execSQL(sql);
    	}

    	// SQLite's ALTER TABLE adds one column per statement, hence three calls; rows written
    	// before the upgrade get the defaults, such as scaleproperty 1 and productid 0.
    	if(old<6)
    	{
    		String sql = "ALTER TABLE cs_role_data ADD scaleweight VARCHAR(20) DEFAULT ''";
    		db.execSQL(sql);
    		
    		sql = "ALTER TABLE cs_role_data ADD scaleproperty INT DEFAULT 1";
    		db.execSQL(sql);

    		sql = "ALTER TABLE cs_role_data ADD productid INT DEFAULT 0";
    		db.execSQL(sql);

    	}

    	if(old<7)
    	{
    		String sql = "create table if not exists cs_tmp_weight_data(" +
            		"id integer primary key, " +
            		"weight float null,"+
            		"weight_time date not null,"+
            		"impedance float null," +
            		"scaleweight varchar(20) null,"+
            		"scaleproperty integer null,"+
            		"account_id bigint not null," +
            		 "unique(weight_time) on conflict replace"+
            		")";
            db.execSQL(sql);
    		
    		// Defaults of 0 mean older measurements read height, sex, age and r1 as 0 rather than
    		// null.
    		sql = "ALTER TABLE cs_role_data ADD COLUMN  height integer DEFAULT 0";
    		db.execSQL(sql);
    		sql = "ALTER TABLE cs_role_data ADD COLUMN  sex integer DEFAULT 0";
    		db.execSQL(sql);
    		sql = "ALTER TABLE cs_role_data ADD COLUMN  age integer DEFAULT 0";
    		db.execSQL(sql);
    		sql = "ALTER TABLE cs_role_data ADD COLUMN r1 float DEFAULT 0";
    		db.execSQL(sql);
    	}
    	
    	if(old<8)
    	{
	    	String sql = "ALTER TABLE cs_role_data ADD COLUMN  score integer DEFAULT 0";
			db.execSQL(sql);
			sql = "ALTER TABLE cs_role_data ADD COLUMN  bw float DEFAULT 0";
			db.execSQL(sql);
    	}
    	
    	if(old<9)
    	{
	    	// DROP TABLE has no IF EXISTS, so this step relies on cs_sync_log being present, which
	    	// the old<=4 step provides for files older than version 5; every upgrade from version
	    	// 8 or lower therefore empties the sync log.
	    	String sql = "DROP TABLE cs_sync_log";
			db.execSQL(sql);
			sql = "create table if not exists cs_sync_log (" +
	                   "role_id integer not null, " +
	                   "account_id integer not null, " +
	                   "start bigint," + 
	                   "end bigint,"+ 
	                   "lastsync bigint,"+
	                   "primary key(role_id) on conflict replace" +
	                   ")";
	        db.execSQL(sql);

			sql = "create table if not exists cs_scaleinfo_data(" +
	                "name text," +
	                "mac text," +
	                "type_id integer not null," +
	                "product_id integer not null," +
        			"version integer not null," +
	                "procotalType text not null" +
	                ")";
	        db.execSQL(sql);
    	}
    }

    /**
     * Closes the database returned by getWritableDatabase, which opens it first if it was not
     * open. A failure is only logged, and the next getWritableDatabase call on this helper opens
     * it again.
     */
    @Override
    public void close() {
        synchronized (this){
            try {
                getWritableDatabase().close();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
    }

    public void closeDB()
    {
    }
    
    /**
     * SQLiteDatabase.insert returns the new rowid, or -1 on failure. The database is left open
     * because cursors from query may still be reading from it.
     */
    public long insert(final String tablename,final ContentValues initialValues) {
        synchronized (this){
            SQLiteDatabase db = getWritableDatabase();
            // SQLiteDatabase.insert catches SQL errors such as a NOT NULL violation and returns -1
            // rather than throwing; with cs_role_data's replace key a duplicate still returns a
            // new rowid.
            long cv = db.insert(tablename, null, initialValues);
            return cv;
        }
    }
    
    /**
     * Matches on the id column; the call re-enters this instance's monitor through the
     * five-argument update, which Java's reentrant monitors allow.
     */
    public int update(final String table,final long id,final ContentValues initialValues) {
        synchronized (this){
            return update(table, initialValues, "id=?", new String[]{String.valueOf(id)}, true);
        }
    }
    
    /**
     * Matches weight_time and role_id together, the same pair as cs_role_data's key, so on that
     * table it changes at most one row.
     */
    public int update(final String table,final String weight_time,final int role_id,final ContentValues initialValues) {
        synchronized (this){
            return update(table, initialValues, "weight_time=? and role_id=?", new String[]{weight_time, String.valueOf(role_id)}, true);
        }
    }
    
    /**
     * Returns the number of rows changed, 0 when the clause matches nothing, or -1 when opening
     * the database or the update itself throws.
     */
    public int update(final String table,final ContentValues initialValues, final String clause, final String[] args, final boolean isWrite) {
        synchronized (this){
            try{
                SQLiteDatabase db = getWritableDatabase();
                int cv = db.update(table, initialValues, clause, args);
                return cv;
            }catch (Exception ex){
                LogUtil.e(TAG, ex.getMessage());
                return -1;
            }
        }
    }
    public  Cursor query(final String paramString){
        synchronized (this){
            return query(paramString, null);
        }
    }

    /**
     * The cursor leaves the monitor still open and unread. The caller owns it and must close it,
     * and its rows are fetched as the caller moves through it, outside this lock.
     */
    public  Cursor query(final String paramString,final String[] paramArrayOfString){
        synchronized (this){
            SQLiteDatabase db = getWritableDatabase();
            Cursor cursor = db.rawQuery(paramString, paramArrayOfString);
            return cursor;
        }
    }

    /**
     * Deletes by the id column through the three-argument delete, so the result has the same
     * meaning: rows removed, or -1 on a failed delete.
     */
    public int delete(final String table,final int id) {
        synchronized (this){
            return delete(table, "id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * A null whereClause removes every row and still returns the count. Only db.delete is inside
     * the try, so a failure to open the database propagates to the caller instead of becoming -1.
     */
    public int delete(final String table,final String whereClause,final String[] whereArgs) {
        synchronized (this){
            SQLiteDatabase db = getWritableDatabase();
            int cv = -1;
            try{
                cv = db.delete(table, whereClause, whereArgs);
            }catch (Exception ex){
                LogUtil.e(TAG, ex.getMessage());
            }

            return cv;
        }
    }

    /**
     * Only meaningful for tables with an account_id column; on any other table the delete fails
     * and returns -1.
     */
    public int deleteWithAccoutId(final String tablename,final int id) {
        synchronized (this){
            return delete(tablename, "account_id=?", new String[]{String.valueOf(id)});
        }
    }

    /**
     * Removes the roles and weight reminders of the given account.
     */
    public void clearTables(int accountid){
        // Both deletes run under one hold of the monitor, so no other DBUtil call lands between
        // them. They are separate statements with no transaction, though: if the second fails, the
        // first stays done and this void method gives no sign of it.
        synchronized (this){
            deleteWithAccoutId("cs_role", accountid);
            deleteWithAccoutId("cs_weight_remind", accountid);
        }
    }
}
