/*
 * Stores and reads weigh-in records in the SQLite table cs_role_data, turning each WeightEntity
 * into one row and back. Writes build a ContentValues with instansContentValues and hand it to the
 * shared DBUtil. Reads build SQL, walk a Cursor and turn each row into a WeightEntity with
 * initWeightEntity, which depends on the column order of the create statement. Most queries lock
 * on the DBUtil object itself, while the RoleInfo-based and paged history queries take DBUtil's
 * read lock and call closeDB afterwards. Rows are keyed by role_id plus weight_time, so a second
 * write for the same role and time replaces the first.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.code.util.PrefsUtil;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * One instance is kept in a static field by getInstance and built with the first Context passed
 * in; later calls return that same object whatever Context they pass.
 */
public class RoleDataDBUtil {
    private static final String TAG = "RoleDataDBUtil";
    /**
     * Shared DBUtil singleton; besides running SQL it is the monitor that the synchronized query
     * methods lock on.
     */
    private DBUtil dbUtil;
    private static RoleDataDBUtil instance;
    private static PrefsUtil mPrefsUtil;
    /**
     * The column order here is the order initWeightEntity reads by index (id is 0, bw is 23), so
     * adding or moving a column shifts every index. id is not the key: the key is role_id with
     * weight_time, and "on conflict replace" makes an insert with an existing pair delete the old
     * row and store the new one. Several rows can therefore share an id, for example id 0, which
     * findUnSyncRoleDatasByRoleId treats as not yet synced.
     */
    public static final String CREATE_TABLE_ROLE_DATA = "create table if not exists cs_role_data ("
            + "id bigint not null, "
            + "weight float null,"
            + "weight_time date null,"
            + "bmi float null,"
            + "axunge float null,"
            + "bone integer null,"
            + "muscle float null,"
            + "water float null,"
            + "metabolism float null,"
            + "body_age float null,"
            + "viscera float null,"
            + "account_id integer not null, "
            + "role_id integer not null,"
            + "sync_time date null,"
            + "isdelete integer not null,"
            + "scaleweight varchar(20) null,"
            + "scaleproperty integer null,"
            + "productid integer not null,"//体脂称识别号
            + "height integer null,"
            + "sex integer null,"
            + "age integer null,"
            + "r1 float null,"
            + "score integer null,"
            + "bw float null,"
            +
            "primary key(role_id,weight_time) on conflict replace)";


    /**
     * Each call fetches the DBUtil and PrefsUtil singletons; because mPrefsUtil is static, every
     * construction overwrites the shared reference.
     */
    public RoleDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        mPrefsUtil = PrefsUtil.getInstance(context);
    }

    /**
     * Created lazily on the first call; the context argument of any later call is not used.
     */
    public static RoleDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataDBUtil(context);
        }
        return instance;
    }

    /**
     * 新增一条用户日志数据
     *
     * @param weightEntity 数据对象
     * @return id
     */
    public long createRoleData(WeightEntity weightEntity) {
        // Because of the conflict-replace key, a row with the same role_id and weight_time is
        // replaced rather than rejected; the result is whatever DBUtil.insert reports.
        return dbUtil.insert("cs_role_data", instansContentValues(weightEntity));
    }


    /**
     * Inserts entries one at a time, each as its own insert; if two entries share role_id and
     * weight_time, the later one in the list is the row that remains. An empty list writes
     * nothing.
     */
    public void createListRoleData(ArrayList<WeightEntity> weightEntityList) {
        for (WeightEntity weightEntity : weightEntityList) {
            createRoleData(weightEntity);
        }
    }


    /**
     * 删除指定ID用户日志数据
     *
     * @param id 体微ID
     * @return
     */
    public int removeRoleData(long id) {
        // Matches on the id column, not on the key, so it removes every row carrying that id; with
        // id 0 that means all unsynced rows of all roles. Returns the deleted row count.
        return dbUtil.delete("cs_role_data", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * 删除指定ID用户日志数据
     *
     * @param role_id 用户ID
     * @return
     */
    public int removeRoleDataByRoleId(long role_id) {
        // Removes every record of the role, whether isdelete is 0 or 1.
        return dbUtil.delete("cs_role_data", "role_id=?", new String[]{String.valueOf(role_id)});
    }

    /**
     * 通过时间跟 role id 删除 数据
     *
     * @param role_id
     * @param dateTime
     * @return
     */
    public int removeRoleData(long role_id, String dateTime) {
        // dateTime is compared as plain text, so it must match the stored weight_time string
        // exactly; it is not normalized through datetime() as in findRoleDataByRoleIdAndTime.
        return dbUtil.delete("cs_role_data", "role_id=? and weight_time=?", new String[]{String.valueOf(role_id), dateTime});
    }

    /**
     * 更新用户日志数据
     * DB中使用role_id,weight_time作为主键
     * 新增用户日志数据，role_id,weight_time相同时,新增数据会覆盖旧数据
     *
     * @param weightEntity
     * @return
     */
    public int modifyRoleDataByTime(WeightEntity weightEntity) {
        // A null entity touches no row and reports 0 rows changed.
        if (weightEntity == null) {
            return 0;
        }
        // Passes DBUtil the key pair plus the full column set, key columns included.
        return dbUtil.update("cs_role_data", weightEntity.getWeight_time(), weightEntity.getRole_id(), instansContentValues(weightEntity));
    }

    /**
     * Maps every column of cs_role_data; the names here must match CREATE_TABLE_ROLE_DATA or the
     * insert fails on an unknown column.
     */
    public ContentValues instansContentValues(WeightEntity weightEntity) {
        ContentValues cv = new ContentValues();
        cv.put("id", weightEntity.getId());
        cv.put("weight", weightEntity.getWeight());
        cv.put("weight_time", weightEntity.getWeight_time());
        cv.put("bmi", weightEntity.getBmi());
        cv.put("axunge", weightEntity.getAxunge());
        cv.put("bone", weightEntity.getBone());
        cv.put("muscle", weightEntity.getMuscle());
        cv.put("water", weightEntity.getWater());
        cv.put("metabolism", weightEntity.getMetabolism());
        cv.put("body_age", weightEntity.getBody_age());
        cv.put("viscera", weightEntity.getViscera());
        cv.put("account_id", weightEntity.getAccount_id());
        cv.put("role_id", weightEntity.getRole_id());
        cv.put("sync_time", weightEntity.getSync_time());
        cv.put("isdelete", weightEntity.getIsdelete());
        //新秤
        cv.put("scaleweight", weightEntity.getScaleWeight());
        cv.put("scaleproperty", weightEntity.getScaleProperty());
        cv.put("productid", weightEntity.getProductid());
        cv.put("height", weightEntity.getHeight());
        cv.put("sex", weightEntity.getSex());
        cv.put("age", weightEntity.getAge());
        cv.put("r1", weightEntity.getR1());
        cv.put("score", weightEntity.getScore());
        // A bw of 0 counts as unset: when StandardUtil has a current RoleInfo, bw is computed by
        // StandardUtil.getBW from the entity's own sex and height, e.g. sex 1 and height 170 store
        // getBW(1, 170); without a RoleInfo the 0 is stored as is. Any non-zero bw is stored
        // unchanged.
        if (weightEntity.getBw() == 0) {
            if (StandardUtil.getRoleInfo() != null) {
                // sex is narrowed to a byte, so values outside -128..127 wrap around before
                // reaching getBW.
                cv.put("bw", StandardUtil.getBW((byte) weightEntity.getSex(), weightEntity.getHeight()));
            } else {
                cv.put("bw", weightEntity.getBw());
            }
        } else {
            cv.put("bw", weightEntity.getBw());
        }


        return cv;
    }


    /**
     * The time argument goes through SQLite datetime(), so a stored weight_time only matches if it
     * is in the same normalized date-time text form. The key allows at most one row, so the loop
     * yields that row or null; soft-deleted rows are not excluded.
     */
    public WeightEntity findRoleDataByRoleIdAndTime(int role_id, String time) {
        WeightEntity weightEntity = null;
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where role_id=" + role_id + " and weight_time=datetime(?)";
            Cursor cursor = db.rawQuery(sqlWhere, new String[]{String.valueOf(time)});
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
        }
        return weightEntity;
    }

    /**
     * Averages only positive weights, so zero readings do not pull the mean down; both bounds are
     * inclusive and compared as text against weight_time. Soft-deleted rows are counted too.
     * Returns 0 only if the cursor yields no row.
     */
    public float findLastRoleDataByTimeAndRoleId(String time1, String time2, int role_id) {
        float weight = 0;
        synchronized (dbUtil) {
            String sql = "select avg(weight) from cs_role_data where weight_time >= '" + time1 + "' and weight_time <='" + time2 + "' and role_id=" + role_id + " and weight>0 ";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weight = cursor.getFloat(0);
            }
            cursor.close();
        }
        return weight;
    }

    /**
     * Picks the newest record strictly before time by sorting descending and taking one row;
     * returns null when there is none. Soft-deleted rows can be returned.
     */
    public WeightEntity findLastRoleDataByTimeAndRoleId(String time, int role_id) {
        WeightEntity weightEntity = null;
        synchronized (dbUtil) {
            String sql = "select * from cs_role_data where role_id=" + role_id + " and weight_time<datetime('" + time + "') order by weight_time desc limit 0,1";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
        }
        return weightEntity;
    }


    /**
     * Returns every row of the role newest first, soft-deleted ones included; the list is empty,
     * not null, when none exist.
     */
    public ArrayList<WeightEntity> findAllRoleDataByRoleId(int role_id) {
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            String sql = "select * from cs_role_data where role_id=" + role_id + " order by weight_time desc ";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }

    /**
     * Reads by position, so it relies on select * returning columns in table order; queries that
     * select fewer or reordered columns cannot use it. Column 5 (bone) is declared integer but
     * read as a float.
     */
    public WeightEntity initWeightEntity(Cursor cursor) {
        WeightEntity weightEntity = new WeightEntity();
        weightEntity.setId(cursor.getInt(0));
        weightEntity.setWeight(cursor.getFloat(1));
        weightEntity.setWeight_time(cursor.getString(2));
        weightEntity.setBmi(cursor.getFloat(3));
        weightEntity.setAxunge(cursor.getFloat(4));
        weightEntity.setBone(cursor.getFloat(5));
        weightEntity.setMuscle(cursor.getFloat(6));
        weightEntity.setWater(cursor.getFloat(7));
        weightEntity.setMetabolism(cursor.getFloat(8));
        weightEntity.setBody_age(cursor.getFloat(9));
        weightEntity.setViscera(cursor.getFloat(10));
        weightEntity.setAccount_id(cursor.getInt(11));
        weightEntity.setRole_id(cursor.getInt(12));
        weightEntity.setSync_time(cursor.getString(13));
        weightEntity.setIsdelete(cursor.getInt(14));
        weightEntity.setScaleWeight(cursor.getString(15));
        // scaleproperty is narrowed to a byte, keeping only its low eight bits.
        weightEntity.setScaleProperty((byte) cursor.getInt(16));
        weightEntity.setProductid(cursor.getInt(17));
        weightEntity.setHeight(cursor.getInt(18));
        weightEntity.setSex(cursor.getInt(19));
        weightEntity.setAge(cursor.getInt(20));
        weightEntity.setR1(cursor.getFloat(21));
        weightEntity.setScore(cursor.getInt(22));
        weightEntity.setBw(cursor.getFloat(23));
        return weightEntity;
    }


    /**
     * Mirror of the previous-record lookup: the oldest record strictly after time, or null.
     */
    public WeightEntity findNextRoleDataByTimeAndRoleId(String time, int role_id) {
        WeightEntity weightEntity = null;
        synchronized (dbUtil) {
            String sql = "select * from cs_role_data where role_id=" + role_id + " and weight_time>datetime('" + time + "') order by weight_time asc limit 0,1";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
        }
        return weightEntity;
    }


    /**
     * pageIndex is used as a row offset, not a page number: limit 20,10 returns rows 21 to 30 of
     * the account's non-deleted records, newest first, across all of its roles.
     */
    public ArrayList<WeightEntity> findRoleDataAllByAccountId(int account_id, int pageIndex, int pageSize) {
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where isdelete=0 and account_id=" + account_id + " order by weight_time desc limit " + pageIndex + "," + pageSize;
            Cursor cursor = db.rawQuery(sqlWhere, null);
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }


    /**
     * Uses DBUtil's read lock instead of the monitor and closes the database once done. The newest
     * non-deleted record for the role within its account is the single row at offset 0; null when
     * there is none.
     */
    public WeightEntity findLastRoleDataByRoleId(RoleInfo role) {
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        Cursor cursor = null;
        WeightEntity weightEntity = null;
        try {
            String sqlWhere = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 0,1";
            cursor = dbUtil.getReadableDatabase().rawQuery(sqlWhere, new String[]{String.valueOf(role.getAccount_id()), String.valueOf(role.getId())});
            // when the cursor has been closed, it is replaced by a freshly queried cursor
            while ((cursor.isClosed() ? (cursor = getCursor(role)) : cursor).moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
        } finally {
            // The cursor is closed before closeDB and before the lock is released, so no open
            // cursor outlives the database handle.
            cursor.close();
            dbUtil.closeDB();
            lock.unlock();
        }
        return weightEntity;
    }

    /**
     * Must stay the same query as in findLastRoleDataByRoleId, or a requery after a closed cursor
     * would return a different row.
     */
    private Cursor getCursor(RoleInfo role) {
        String sqlWhere = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 0,1";
        return dbUtil.getReadableDatabase().rawQuery(sqlWhere, new String[]{String.valueOf(role.getAccount_id()), String.valueOf(role.getId())});
    }


    /**
     * Returns all non-deleted records for the role within its account, newest first; the cursor
     * and database are closed inside the try, and only the lock release is in finally.
     */
    public ArrayList<WeightEntity> findRoleData(RoleInfo role) {
        ArrayList<WeightEntity> weightEntityArrayList = null;
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        try {
            weightEntityArrayList = new ArrayList<WeightEntity>();
            Cursor cursor = dbUtil.getReadableDatabase().rawQuery("select * from cs_role_data where account_id=? and role_id=? and isdelete=0 order by weight_time desc",
                    new String[]{"" + role.getAccount_id(), "" + role.getId()});
            while (cursor.moveToNext()) {
                weightEntityArrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            dbUtil.closeDB();
        } finally {
            lock.unlock();
        }
        return weightEntityArrayList;
    }

    /**
     * limit 1,1 skips the newest row and returns the next one: with records at 08:00, 09:00 and
     * 10:00 it returns the 09:00 record, and null when fewer than two exist.
     */
    public WeightEntity findReciprocalSecondRoleDataByRoleId(RoleInfo role) {
        WeightEntity weightEntity = null;
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        try {
            String sqlWhere = "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 1,1";
            Cursor cursor = dbUtil.getReadableDatabase().rawQuery(sqlWhere, new String[]{String.valueOf(role.getAccount_id()), String.valueOf(role.getId())});
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            dbUtil.closeDB();
        } finally {
            lock.unlock();
        }
        return weightEntity;
    }


    /**
     * 根据id获取体微信息
     *
     * @param id
     * @return
     */
    public WeightEntity findRoleDataById(long id) {
        // ids are not unique in this table, so if several rows share the id the loop keeps
        // whichever row the cursor returns last.
        WeightEntity weightEntity = null;
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where id=?";
            Cursor cursor = db.rawQuery(sqlWhere, new String[]{"" + id});
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
        }
        return weightEntity;
    }

    /**
     * 根据用户ID获取最新体微一条数据
     *
     * @param role_id
     * @return
     */
    public WeightEntity findLastRoleDataByRoleId(int role_id) {
        // Unlike the RoleInfo overload, this ignores account_id and locks on the DBUtil monitor
        // instead of the read lock.
        WeightEntity weightEntity = null;
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where isdelete=0 and role_id=? order by weight_time desc limit 0,1";
            Cursor cursor = db.rawQuery(sqlWhere, new String[]{"" + role_id});
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
        }
        return weightEntity;
    }

    /**
     * 根据用户ID获取所有已删除的体微
     *
     * @param role_id
     * @return
     */
    public ArrayList<Long> findDeleteRoleDatasByRoleId(int role_id) {
        // Only column 0 (id) of each soft-deleted row is collected; a soft-deleted row that was
        // never synced contributes a 0.
        ArrayList<Long> idList = new ArrayList<Long>();
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where role_id=" + role_id + " and isdelete=1";
            Cursor cursor = db.rawQuery(sqlWhere, null);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                idList.add(id);
            }
            cursor.close();
        }
        return idList;
    }

    /**
     * 根据用户ID查找所有未同步的数据
     *
     * @param role_id
     * @return
     */
    public ArrayList<WeightEntity> findUnSyncRoleDatasByRoleId(int role_id) {
        // A row counts as unsynced while its id is still 0 and it is not soft-deleted.
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where role_id=" + role_id + " and id=0 and isdelete=0";
            Cursor cursor = db.rawQuery(sqlWhere, null);
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }

    /**
     * Pages backwards in time: up to pageSize non-deleted rows strictly older than userTime,
     * newest first. Passing the weight_time of the oldest row from one call as userTime fetches
     * the next older page.
     */
    public ArrayList<WeightEntity> find(long account_id, long role_id, int pageSize, String userTime) {
        ArrayList<WeightEntity> weightEntityArrayList = null;
        Cursor cursor = null;
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        try {
            weightEntityArrayList = new ArrayList<>();
            cursor = dbUtil.getReadableDatabase().rawQuery("select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? order by weight_time desc limit " + pageSize,
                    new String[]{"" + account_id, "" + role_id, userTime});
            // when the cursor has been closed, it is replaced by a freshly queried cursor
            while ((cursor.isClosed() ? (cursor = getfindCursor(account_id, role_id, pageSize, userTime)) : cursor).moveToNext()) {
                weightEntityArrayList.add(initWeightEntity(cursor));
            }
        } finally {
            // cursor stays null if rawQuery threw before assignment, so the close is skipped in
            // that case.
            if (cursor != null) {
                cursor.close();
            }

            dbUtil.closeDB();
            lock.unlock();
        }
        return weightEntityArrayList;
    }

    /**
     * Must match the query in find, since it replaces that cursor when it is found closed.
     */
    private Cursor getfindCursor(long account_id, long role_id, int pageSize, String userTime) {
        return dbUtil.getReadableDatabase().rawQuery("select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? order by weight_time desc limit " + pageSize,
                new String[]{"" + account_id, "" + role_id, userTime});

    }

    /**
     * Limits results to the year-month prefix of userTime and to rows strictly before it: for a
     * userTime shaped "YYYY-MM-DD HH:MM:SS" the LIKE pattern is "YYYY-MM%". A userTime shorter
     * than seven characters makes substring throw.
     */
    public ArrayList<WeightEntity> findHistroyMonthData(long account_id, long role_id, String userTime) {
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        ArrayList<WeightEntity> weightEntityArrayList = null;
        Cursor cursor = null;
        try {
            weightEntityArrayList = new ArrayList<>();
            cursor = dbUtil.getReadableDatabase().rawQuery("select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? "
                            + "and weight_time like ?"
                            + "  order by weight_time desc"
                    , new String[]{"" + account_id, "" + role_id, userTime, userTime.substring(0, 7) + "%"});
            // when the cursor has been closed, it is replaced by a freshly queried cursor
            while ((cursor.isClosed() ? (cursor = getfindHistroyMonthDataCursor(account_id, role_id, userTime)) : cursor).moveToNext()) {
                weightEntityArrayList.add(initWeightEntity(cursor));
            }
        } finally {
            // Closing happens in finally so the database is closed and the read lock released even
            // if mapping a row throws.
            cursor.close();
            dbUtil.closeDB();
            lock.unlock();
        }
        return weightEntityArrayList;
    }

    /**
     * Duplicates the month query of findHistroyMonthData and must be kept in step with it.
     */
    private Cursor getfindHistroyMonthDataCursor(long account_id, long role_id, String userTime) {
        return dbUtil.getReadableDatabase().rawQuery("select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? "
                        + "and weight_time like ?"
                        + "  order by weight_time desc"
                , new String[]{"" + account_id, "" + role_id, userTime, userTime.substring(0, 7) + "%"});
    }


    /**
     * 查询当天数据
     *
     * @param role_id
     * @param time
     * @return
     */
    public ArrayList<WeightEntity> findDayRoleDataAllByRoleIdAndTime(int role_id, String time) {
        // Matches weight_time by prefix: a "YYYY-MM-DD" argument returns that day's non-deleted
        // rows newest first, while a shorter prefix widens the span accordingly.
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from cs_role_data where isdelete=0 and role_id=" + role_id + " and weight_time like ? order by weight_time desc";
            Cursor cursor = db.rawQuery(sqlWhere, new String[]{time + "%"});
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }

    /**
     * The table and column names are inserted into the SQL text, and rows are mapped with
     * initWeightEntity, so the table must share cs_role_data's column layout. BETWEEN includes
     * both bounds, and soft-deleted rows are not filtered out.
     */
    public ArrayList<WeightEntity> findRoleDataBetweenTime(String tableName, String jointData, int role_id, String time1, String time2) {
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sqlWhere = "select * from " + tableName + " where " + jointData + " Between ? and ? and role_id=" + role_id;
            Cursor cursor = db.rawQuery(sqlWhere, new String[]{String.valueOf(time1), String.valueOf(time2)});
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }

    /**
     * Half-open range: the column, normalized through datetime(), must be at or after time1 and
     * strictly before time2. The bounds are compared as text, so they need the same form that
     * datetime() produces.
     */
    public ArrayList<WeightEntity> findRoleDataBetweenTimeLess(String tableName, String jointData, int role_id, String time1, String time2) {
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            String sql = "select * from " + tableName + " where datetime(" + jointData + ")>='" + time1 + "' and datetime(" + jointData + ")<'" + time2 + "' and role_id=" + role_id;
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }

    /**
     * 查询一个月的时间
     *
     * @param role
     * @param ayear
     * @param amon
     * @return
     */

    public ArrayList<WeightEntity> findRoleDataOneMonthSingle(RoleInfo role, String ayear, String amon) {
        // ayear and amon act as the lower and upper weight_time bounds, both inclusive and
        // compared as text. The results come back ordered by weight, heaviest first, not by time.
        ArrayList<WeightEntity> weightEntityList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            String sql = "select * from cs_role_data where weight_time>= '" + ayear + "' and weight_time<= '" + amon + "' and role_id=" + role.getId() + " and account_id=" + role.getAccount_id() + " and isdelete=0 order by weight desc";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                weightEntityList.add(initWeightEntity(cursor));
            }
            cursor.close();
        }
        return weightEntityList;
    }


}
