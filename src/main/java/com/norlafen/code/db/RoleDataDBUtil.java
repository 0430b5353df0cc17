/*
 * Stores and reads per-role body measurement records in the SQLite table cs_role_data, mapping
 * each row to and from a WeightEntity. Writes go through instansContentValues, and every read runs
 * a select * whose rows initWeightEntity maps back by column position. Methods lock the shared
 * dbUtil in one of two ways: a synchronized block on it, or its read lock, which they pair with
 * closing the cursor and calling dbUtil.closeDB before unlocking. A single process-wide instance
 * comes from getInstance.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

/**
 * 个人数据结果
 */
public class RoleDataDBUtil {

    /**
     * Lazily created shared instance handed out by getInstance.
     */
    private static RoleDataDBUtil instance;
    private DBUtil dbUtil;
    /**
     * Static, so each construction overwrites the value every instance sees.
     */
    private static PrefsUtil mPrefsUtil;
    private static final String TAG = "RoleDataDBUtil";
    /**
     * Column order here must match the cursor indexes 0 to 23 in initWeightEntity, because every
     * query selects * and maps by position. The key clause means a second row with the same
     * role_id and weight_time replaces the earlier one instead of failing.
     */
    public static final String CREATE_TABLE_ROLE_DATA = "create table if not exists cs_role_data ("
            + "id bigint not null, " +// 从服务器返回回来的id
            "weight float null,"
            + "weight_time date null,"
            + "bmi float null,"
            + "axunge float null,"
            + "bone integer null,"
            + "muscle float null,"
            + "water float null,"
            + "metabolism float null,"
            + "body_age float null,"
            + "viscera float null,"
            + "account_id integer not null, " + "role_id integer not null,"
            + "sync_time date null,"
            + "isdelete integer not null,"
            + "scaleweight varchar(20) null,"
            + "scaleproperty integer null,"
            + "productid integer not null,"
            + "height integer null,"
            + "sex integer null,"
            + "age integer null,"
            + "r1 float null,"
            + "score integer null,"
            + "bw float null,"
            + "primary key(role_id,weight_time) on conflict replace"
            + ")"; // bw目标体重

    /**
     * Takes the DBUtil and PrefsUtil instances for this context; the PrefsUtil lands in the static
     * field.
     */
    public RoleDataDBUtil(Context context) {
        dbUtil = DBUtil.getInstance(context);
        mPrefsUtil = PrefsUtil.getInstance(context);
    }

    /**
     * The context of the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static RoleDataDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDataDBUtil(context);
        }
        return instance;
    }

    public long createRoleData(WeightEntity weightEntity) {
        // Because of the table's replace-on-conflict key, inserting a record whose role_id and
        // weight_time already exist swaps out the stored row.
        return dbUtil.insert("cs_role_data", instansContentValues(weightEntity));
    }

    /**
     * description : 添加多条RoleData
     *
     * @param weightEntity : listWeightEntity控制
     */
    public void createListRoleData(ArrayList<WeightEntity> weightEntity) {
        // Inserts one entity at a time in list order, so of two entries with the same role and
        // time the later one is what remains. A null list throws NullPointerException.
        for (WeightEntity data : weightEntity) {
            createRoleData(data);
        }
    }

    /**
     * Matches the id column, which is not the key, so every row carrying that id goes. For
     * example, passing 0 removes all rows whose id is still 0.
     */
    public int removeRoleData(long weight_id) {
        return dbUtil.delete("cs_role_data", "id=?",
                new String[]{String.valueOf(weight_id)});
    }

    /**
     * Deletes every row of the role, whatever its isdelete value.
     */
    public int removeRoleDataByRoleId(long role_id) {
        return dbUtil.delete("cs_role_data", "role_id=?",
                new String[]{String.valueOf(role_id)});
    }

    /**
     * Compares weight_time as plain text with no datetime() normalisation, so time must match the
     * stored string exactly.
     */
    public int removeRoleData(long role_id, String time) {
        return dbUtil.delete("cs_role_data", "role_id=? and weight_time=?",
                new String[]{String.valueOf(role_id), time});
    }

    /**
     * A null entity writes nothing and yields 0. Otherwise the row's key pair, weight_time and
     * role_id, goes to dbUtil.update together with the full value set, and its result is returned.
     */
    public int modifyRoleDataByTime(WeightEntity weightEntity) {
        if (weightEntity == null) {
            return 0;
        }
        return dbUtil.update("cs_role_data", weightEntity.getWeight_time(),
                weightEntity.getRole_id(),
                instansContentValues(weightEntity));
    }

    /**
     * Builds one value per table column, with the names matching CREATE_TABLE_ROLE_DATA.
     */
    public ContentValues instansContentValues(WeightEntity weightEntity) {
        ContentValues contentValues = new ContentValues();
        // id and productid are boxed as Long before they are stored.
        contentValues.put("id", Long.valueOf(weightEntity.getId()));
        contentValues.put("weight", weightEntity.getWeight());
        contentValues.put("weight_time", weightEntity.getWeight_time());
        contentValues.put("bmi", weightEntity.getBmi());
        contentValues.put("axunge", weightEntity.getAxunge());
        contentValues.put("bone", weightEntity.getBone());
        contentValues.put("muscle", weightEntity.getMuscle());
        contentValues.put("water", weightEntity.getWater());
        contentValues.put("metabolism", weightEntity.getMetabolism());
        contentValues.put("body_age", weightEntity.getBody_age());
        contentValues.put("viscera", weightEntity.getViscera());
        contentValues.put("account_id", weightEntity.getAccount_id());
        contentValues.put("role_id", weightEntity.getRole_id());
        contentValues.put("sync_time", weightEntity.getSync_time());
        contentValues.put("isdelete", weightEntity.getIsdelete());
        contentValues.put("scaleweight", weightEntity.getScaleWeight());
        contentValues.put("scaleproperty", weightEntity.getScaleProperty());
        contentValues.put("productid", Long.valueOf(weightEntity.getProductid()));
        contentValues.put("height", weightEntity.getHeight());
        contentValues.put("sex", weightEntity.getSex());
        contentValues.put("age", weightEntity.getAge());
        contentValues.put("r1", weightEntity.getR1());
        contentValues.put("score", weightEntity.getScore());
        // A bw of 0 counts as unset. When StandardUtil has a current role, it is replaced by
        // StandardUtil.getBW computed from this record's sex (narrowed to byte) and height.
        // Otherwise the stored value stays 0.
        if (weightEntity.getBw() == 0) {
            if (StandardUtil.getRoleInfo() != null) {
                contentValues.put("bw", StandardUtil.getBW((byte) weightEntity.getSex(), weightEntity.getHeight()));
            } else {
                contentValues.put("bw", weightEntity.getBw());
            }
        } else {
            contentValues.put("bw", weightEntity.getBw());
        }

        return contentValues;
    }


    /**
     * description : 根据时间和角色id查找RoleEntity
     *
     * @param role_id     rolr的id
     * @param weight_time 时间
     * @return
     */
    public WeightEntity findRoleDataByRoleIdAndTime(int role_id, String weight_time) {
        // The parameter passes through SQLite datetime(), so the stored weight_time must equal
        // datetime's normalised text. If the argument can't be parsed, datetime gives NULL,
        // nothing matches and null is returned. Since role_id and weight_time form the key, at
        // most one row can match, so the loop sets entity at most once.
        synchronized (dbUtil) {
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            String sql = "select * from cs_role_data where role_id=" + role_id + " and weight_time=datetime(?)";
            WeightEntity entity = null;
            Cursor cursor = db.rawQuery(sql, new String[]{weight_time});
            while (cursor.moveToNext()) {
                entity = initWeightEntity(cursor);
            }
            cursor.close();
            return entity;
        }
    }

    /**
     * description : 查找角色在一段时间内的平均体重
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param role_id   rolr的id
     * @return
     */
    public float findLastRoleDataByTimeAndRoleId(String startDate, String endDate, int role_id) {
        // Averages only positive weights whose weight_time lies between startDate and endDate
        // inclusive, compared as text. The bounds therefore need the same format as the stored
        // values.
        synchronized (dbUtil) {
            float weight = 0;
            Cursor cursor = dbUtil.query("select avg(weight) from cs_role_data where weight_time >= '" +
                    startDate + "'" + " and weight_time <='" + endDate + "'" + " and role_id=" + role_id + " and " +
                    "weight>0 ");
            // An aggregate query yields one row, so this loop runs once and reads the average from
            // column 0.
            while (cursor.moveToNext()) {
                weight = cursor.getFloat(0);
            }
            cursor.close();
            return weight;
        }
    }

    /**
     * 根据时间和角色id查找该时间之前最新一条RoleEntity
     */
    public WeightEntity findLastRoleDataByTimeAndRoleId(String weight_time, int role_id) {
        // Picks the newest row strictly earlier than weight_time: descending order with limit 0,1
        // keeps only the first. Rows flagged isdelete are included, and null comes back when
        // nothing is earlier.
        synchronized (dbUtil) {
            WeightEntity weightEntity = null;
            Cursor cursor = dbUtil.query("select * from cs_role_data where role_id=" + role_id + " and weight_time" +
                    "<datetime('" + weight_time + "') order by weight_time desc limit 0,1");
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            return weightEntity;
        }
    }

    /**
     * description : 根据roleid查找所有RoleEntity
     *
     * @param role_id
     * @return
     */
    public ArrayList<WeightEntity> findAllRoleDataByRoleId(int role_id) {
        // Returns every row of the role, newest first, including rows flagged isdelete. An unknown
        // role gives an empty list, not null.
        ArrayList<WeightEntity> arrayList = new ArrayList<WeightEntity>();
        synchronized (dbUtil) {
            Cursor cursor = dbUtil.query("select * from cs_role_data where " +
                    "role_id=" + role_id + " order by weight_time desc ");
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            return arrayList;
        }
    }

    /**
     * description : 根据cursor当前行来初始化WeightEntity
     *
     * @param cursor
     * @return
     */
    public WeightEntity initWeightEntity(Cursor cursor) {
        // Reads by column index in table order. Columns added or reordered in
        // CREATE_TABLE_ROLE_DATA shift these indexes and map values to the wrong setters.
        WeightEntity weightEntity = new WeightEntity();
        // id is read with getInt although it is stored from a long.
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
        // scaleproperty is narrowed to byte, so values outside -128 to 127 wrap.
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
     * 根据时间和角色id查找该时间之后的下一条RoleEntity
     */
    public WeightEntity findNextRoleDataByTimeAndRoleId(String weight_time, int role_id) {
        // Mirrors the earlier-record lookup: rows strictly after weight_time, in ascending order,
        // first one only. It also ignores isdelete and returns null when no later row exists.
        synchronized (dbUtil) {
            WeightEntity weightEntity = null;
            Cursor cursor = dbUtil.query("select * from cs_role_data where role_id=" + role_id + " and weight_time>datetime('" +
                    weight_time + "') order by weight_time asc limit 0,1");
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            return weightEntity;
        }
    }

    /**
     * description : 公用方法-通过AccountId来查找所有的记录
     *
     * @param limitStart int   开始偏移,
     * @param maxcount   int   最多多少条
     * @return ArrayList<WeightEntity>
     */
    public ArrayList<WeightEntity> findRoleDataAllByAccountId(int accountId,
                                                              int limitStart, int maxcount) {
        // Pages through the account's non-deleted rows, newest first. LIMIT takes an offset and a
        // count: limitStart 20 with maxcount 10 returns the 21st to 30th newest rows.
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listWeightEntitys = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select * from cs_role_data where isdelete=0 and account_id="
                            + accountId + " order by weight_time desc limit " + limitStart + "," + maxcount, null);
            while (cursor.moveToNext()) {
                listWeightEntitys.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listWeightEntitys;
        }
    }

    /**
     * description :找出当前角色中最后一条数据
     *
     * @param roleInfo 当前角色
     * @return
     */
    public WeightEntity findLastRoleDataByRoleId(RoleInfo roleInfo) {
        // Runs under dbUtil's read lock rather than the synchronized block most other readers use.
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        WeightEntity weightEntity = null;
        Cursor cursor = null;
        try {
            // Selects the newest non-deleted row for this account and role, matched by roleInfo's
            // account id and its own id.
            cursor = dbUtil
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 0,1",
                            new String[]{String.valueOf(roleInfo
                                    .getAccount_id()),
                                    String.valueOf(roleInfo.getId())
                            }
                    );
            // If the returned cursor is already closed, the same query is issued again through
            // getCursor before rows are read.
            if (cursor.isClosed()) {
                cursor = getCursor(roleInfo);
            }
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
        } finally {
            // Cursor close, closeDB and unlock all sit in finally, so the lock is released even
            // when the query throws.
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.closeDB();
            lock.unlock();
        }
        return weightEntity;

    }

    /**
     * Same query text and arguments as findLastRoleDataByRoleId, used only as its retry when the
     * first cursor is closed.
     */
    private Cursor getCursor(RoleInfo roleInfo) {
        return dbUtil
                .getReadableDatabase()
                .rawQuery(
                        "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 0,1",
                        new String[]{String.valueOf(roleInfo
                                .getAccount_id()),
                                String.valueOf(roleInfo.getId())
                        });
    }

    /**
     * Lists all non-deleted rows for the account and role, newest first.
     */
    public ArrayList<WeightEntity> findRoleData(RoleInfo roleInfo) {
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        try {
            ArrayList<WeightEntity> arrayList = new ArrayList<WeightEntity>();
            Cursor cursor = dbUtil
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 order by weight_time desc",
                            new String[]{"" + roleInfo.getAccount_id(),
                                    "" + roleInfo.getId()});
            // The cursor is closed and closeDB is called inside try. If the query or mapping
            // throws, only the unlock in finally runs.
            while (cursor.moveToNext()) {
                arrayList.add(initWeightEntity(cursor));
            }
            cursor.close();
            dbUtil.closeDB();
            return arrayList;
        } finally {
            lock.unlock();
        }
    }

    /**
     * description : 找出当前角色中倒数第二条数据
     *
     * @param roleInfo 当前角色
     * @return
     */
    public WeightEntity findReciprocalSecondRoleDataByRoleId(RoleInfo roleInfo) {
        // limit 1,1 skips the newest non-deleted row and returns the second newest. With fewer
        // than two such rows it returns null.
        Lock lock = dbUtil.getReadLock();
        lock.lock();
        WeightEntity weightEntity = null;

        try {
            Cursor cursor = dbUtil
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cs_role_data where isdelete=0 and account_id=? and role_id=? order by weight_time desc limit 1,1",
                            new String[]{String.valueOf(roleInfo
                                    .getAccount_id()),
                                    String.valueOf(roleInfo.getId())
                            }
                    );
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            dbUtil.closeDB();
            return weightEntity;

        } finally {
            lock.unlock();
        }


    }

    /**
     * description : 根据id查找RoleData数据
     *
     * @param weight_id
     * @return
     */
    public WeightEntity findRoleDataById(long weight_id) {
        // Looks up by the id column, which the schema does not make unique. When several rows
        // share the id (for example several with 0), the last one the cursor yields is returned.
        synchronized (dbUtil) {
            WeightEntity weightEntity = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select * from cs_role_data where id=?",
                    new String[]{"" + weight_id});

            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            return weightEntity;
        }
    }

    /**
     * Newest non-deleted row for the role across all accounts, unlike the RoleInfo overload, which
     * also filters by account.
     */
    public WeightEntity findLastRoleDataByRoleId(int role_id) {
        synchronized (dbUtil) {
            WeightEntity weightEntity = null;
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from cs_role_data where isdelete=0 and role_id=? " +
                            "order by weight_time desc limit 0,1",
                    new String[]{"" + role_id});
            while (cursor.moveToNext()) {
                weightEntity = initWeightEntity(cursor);
            }
            cursor.close();
            return weightEntity;
        }
    }

    /**
     * description : 查询角色所有已标记删除记录的id
     *
     * @param user_role_id
     * @return
     */
    public ArrayList<Long> findDeleteRoleDatasByRoleId(int user_role_id) {
        // Collects only column 0 (id) of the role's rows whose isdelete is 1. Rows that share an
        // id appear once per row.
        synchronized (dbUtil) {
            ArrayList<Long> listUserRoleModels = new ArrayList<Long>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from cs_role_data where role_id=" + user_role_id +
                    " and isdelete=1", null);
            while (cursor.moveToNext()) {
                listUserRoleModels.add(cursor.getLong(0));
            }
            cursor.close();
            return listUserRoleModels;
        }
    }

    /**
     * Returns the role's non-deleted rows whose id is still 0.
     */
    public ArrayList<WeightEntity> findUnSyncRoleDatasByRoleId(int user_role_id) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listUserRoleModels = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from cs_role_data where role_id=" + user_role_id +
                    " and id=0 and isdelete=0", null);
            while (cursor.moveToNext()) {
                listUserRoleModels.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listUserRoleModels;
        }
    }

    /**
     * Returns up to count non-deleted rows strictly before time, newest first. For example, count
     * 7 gives at most seven rows. count is spliced into LIMIT, and SQLite treats a negative limit
     * as no limit.
     */
    public ArrayList<WeightEntity> find(long accountId, long roleId,
                                        int count, String time) {
        Lock mLock = dbUtil.getReadLock();
        mLock.lock();
        Cursor cursor = null;
        try {
            ArrayList<WeightEntity> list = new ArrayList<WeightEntity>();
            cursor = dbUtil
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? " +
                                    "order by weight_time desc limit " +
                                    count,
                            new String[]{"" + accountId, "" + roleId, time});
            // Same closed-cursor retry as in findLastRoleDataByRoleId, here through getfindCursor
            // with identical arguments.
            if (cursor.isClosed()) {
                cursor = getfindCursor(accountId, roleId, count, time);
            }
            while (cursor.moveToNext()) {
                list.add(initWeightEntity(cursor));
            }
            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.closeDB();
            mLock.unlock();
        }
    }

    /**
     * Repeats find's query and arguments to produce a fresh cursor for its retry.
     */
    private Cursor getfindCursor(long accountId, long roleId,
                                 int count, String time) {
        return dbUtil
                .getReadableDatabase()
                .rawQuery(
                        "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? " +
                                "order by weight_time desc limit " +
                                count,
                        new String[]{"" + accountId, "" + roleId, time});
    }

    /**
     * Limits results to rows before time whose weight_time shares the first seven characters of
     * time, newest first.
     */
    public ArrayList<WeightEntity> findHistroyMonthData(long accountId, long roleId,
                                                        String time) {

        Lock mLock = dbUtil.getReadLock();
        mLock.lock();
        ArrayList<WeightEntity> list = new ArrayList<WeightEntity>();
        Cursor cursor = null;
        try {
            // The LIKE pattern is the first seven characters of time followed by %. A time shorter
            // than seven characters, or null, throws inside try. The catch prints it, and the
            // caller gets an empty list with the lock still released.
            cursor = dbUtil
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 " +
                                    "and weight_time<? and weight_time like ?" +
                                    "  order by weight_time desc",
                            new String[]{"" + accountId, "" + roleId, time, time.substring(0, 7) + "%"}
                    );
            // Retries once through getfindHistroyMonthDataCursor when the cursor comes back
            // closed.
            if (cursor.isClosed()) {
                cursor = getfindHistroyMonthDataCursor(accountId, roleId, time);
            }
            while (cursor.moveToNext()) {
                list.add(initWeightEntity(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            dbUtil.closeDB();
            mLock.unlock();
        }
        return list;
    }

    /**
     * Same query and seven-character LIKE prefix as findHistroyMonthData, used for its retry.
     */
    private Cursor getfindHistroyMonthDataCursor(long accountId, long roleId,
                                                 String time) {
        return dbUtil
                .getReadableDatabase()
                .rawQuery(
                        "select * from cs_role_data where account_id=? and role_id=? and isdelete=0 and weight_time<? and weight_time like ?  order by weight_time desc",
                        new String[]{"" + accountId, "" + roleId, time, time.substring(0, 7) + "%"});
    }

    /**
     * 通过roleid和日期查询当天所有历史记录
     */
    public ArrayList<WeightEntity> findDayRoleDataAllByRoleIdAndTime(
            int role_id, String day) {
        // day followed by % is a prefix match on the weight_time text, so day must be the leading
        // part of the stored string. The role's non-deleted rows that match come back newest
        // first.
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listWeightEntitys = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery(
                    "select * from cs_role_data where isdelete=0 and role_id="
                            + role_id + " and weight_time like ?"
                            + " order by weight_time desc", new String[]{day + "%"});
            while (cursor.moveToNext()) {
                listWeightEntitys.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listWeightEntitys;
        }
    }

    /**
     * tableName and columnTime are inserted into the SQL text as given. Rows go through
     * initWeightEntity, so the table must have the cs_role_data column layout. BETWEEN includes
     * both bounds, and isdelete is not checked.
     */
    public ArrayList<WeightEntity> findRoleDataBetweenTime(String tableName,
                                                           String columnTime, int roleId, String start_time, String end_time) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listWeightEntitys = new ArrayList<WeightEntity>();
            SQLiteDatabase db = dbUtil.getWritableDatabase();
            Cursor cursor = db.rawQuery("select * from " + tableName
                    + " where " + columnTime + " Between ? and  ? and role_id=" + roleId,
                    new String[]{start_time, end_time});
            while (cursor.moveToNext()) {
                listWeightEntitys.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listWeightEntitys;
        }
    }

    /**
     * Applies datetime() to the column and keeps start_time up to but not including end_time. The
     * bounds are compared as text with datetime's output, so they must be in that format.
     */
    public ArrayList<WeightEntity> findRoleDataBetweenTimeLess(String tableName,
                                                               String columnTime, int roleId, String start_time,
                                                               String end_time) {
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listWeightEntitys = new ArrayList<WeightEntity>();
            String sql = "select * from " + tableName + " where datetime(" +
                    columnTime + ")>='" + start_time + "' and datetime(" + columnTime +
                    ")<'" + end_time + "' and role_id=" + roleId;
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                listWeightEntitys.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listWeightEntitys;
        }
    }

    /**
     * 查找当前角色一段时间内的记录，按体重从大到小排列
     *
     * @param roleInfo   当前角色
     * @param start_time 一段时间的起始时间
     * @param end_time   一段时间的结束时间
     * @return 按体重降序排列的历史记录
     */
    public ArrayList<WeightEntity> findRoleDataOneMonthSingle(RoleInfo roleInfo, String start_time,
                                                              String end_time) {
        // Both bounds are inclusive, compared as text with weight_time. Only non-deleted rows of
        // the role's own account are kept, sorted heaviest first.
        synchronized (dbUtil) {
            ArrayList<WeightEntity> listWeightEntitys = new ArrayList<WeightEntity>();
            String sql = "select * from cs_role_data where weight_time>= '" + start_time + "' and" +
                    " weight_time<= '" + end_time + "' and role_id=" + roleInfo.getId() + " " +
                    "and account_id=" + roleInfo.getAccount_id() + " and isdelete=0 order by " +
                    "weight desc";
            Cursor cursor = dbUtil.query(sql);
            while (cursor.moveToNext()) {
                listWeightEntitys.add(initWeightEntity(cursor));
            }
            cursor.close();
            return listWeightEntitys;
        }
    }

}
