/*
 * Stores and reads person records in the cs_role SQLite table through a shared DBUtil helper. A
 * single lazily created instance wraps that helper. Writes go through DBUtil's insert, update and
 * delete calls, while reads run raw SQL and copy each row into a RoleInfo by column position. The
 * count query holds DBUtil's read lock and closes the database when done, while the three finders
 * synchronize on the DBUtil object instead. The column order in the table definition must match
 * the cursor indexes 0 to 13 that every finder reads.
 */
package com.norlafen.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norlafen.mode.RoleInfo;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;

public class RoleDBUtil {

    /**
     * Column order here fixes the cursor positions the finders use: id is index 0 and weight_goal
     * is index 13. A new column must be appended at the end, or every positional getX call below
     * shifts.
     */
    public static final String CREATE_TABLE_ROLE = "create table if not exists "
            + "cs_role" + " (" + "id integer not null" + ", " +
            "account_id integer not null" + ", " + "nickname varchar(20) not null" + ", " +
            "height integer not null" + "," + "sex varchar(2) not null" + ","
            + "birthday date not null" + "," + "create_time varchar(32)"
            + "," + "modify_time varhcar(32)" + "," + "current_state tinyint" + "," + "period_time varhcar(32)"
            + "," + "icon_image_path varhcar(32)" + "," + "icon_image_create_time varhcar(32)" + "," + "sync_time varhcar(32)" + "," + "weight_goal float null)";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static RoleDBUtil instance;
    /**
     * Supplies database handles, the read lock and the insert, update and delete operations.
     */
    private DBUtil mDBUtil;

    private RoleDBUtil(Context c) {
        mDBUtil = DBUtil.getInstance(c);
    }

    /**
     * Only the Context from the first call reaches DBUtil.getInstance; later contexts are ignored.
     */
    public static RoleDBUtil getInstance(Context context) {
        if (instance == null) {
            instance = new RoleDBUtil(context);
        }
        return instance;
    }

    /**
     * 创建一个人
     */
    public int createRole(RoleInfo info) {
        // Each RoleInfo field goes into the column of the same name, and the id is taken from the
        // caller rather than generated here.
        ContentValues value = new ContentValues();
        value.put("id", info.getId());
        value.put("account_id", info.getAccount_id());
        value.put("nickname", info.getNickname());
        value.put("height", info.getHeight());
        value.put("sex", info.getSex());
        value.put("birthday", info.getBirthday());
        value.put("create_time", info.getCreate_time());
        value.put("modify_time", info.getModify_time());
        value.put("current_state", info.getCurrent_state());
        value.put("period_time", info.getPeriod_time());
        value.put("icon_image_path", info.getIcon_image_path());
        value.put("icon_image_create_time", info.getIcon_image_create_time());
        value.put("sync_time", info.getSync_time());
        /*添加目标体重保存到数据库*/
        value.put("weight_goal", info.getWeight_goal());

        // The insert's result is not read, so this method returns 0 whatever DBUtil.insert
        // reports.
        mDBUtil.insert("cs_role", value);
        return 0;
    }

    /**
     * 移除一个角色
     */
    public int removeRole(RoleInfo info) {
        // Deletes by the role's id, and the returned count comes straight from DBUtil.delete.
        return mDBUtil.delete("cs_role", info.getId());
    }

    /**
     * @param accountID 账号ID
     */
    public int getRoleCount(long accountID) {
        int count = 0;
        // The lock covers both the query and the closeDB call. The unlock sits in finally, so an
        // exception from the query still releases the lock.
        Lock readLock = mDBUtil.getReadLock();
        readLock.lock();
        try {
            String sql = "select count(*) from " + "cs_role" + " where account_id=" + accountID;
            SQLiteDatabase db = mDBUtil.getReadableDatabase();
            Cursor c = db.rawQuery(sql, null);
            // count(*) always yields one row, so moveToFirst followed by getInt(0) reads the
            // total; an account with no roles gives 0.
            c.moveToFirst();
            count = c.getInt(0);
            c.close();
            // Closes the database after counting, which the finders below do not do.
            mDBUtil.closeDB();
        } finally {
            readLock.unlock();
        }

        return count;
    }

    /**
     * 移除所有的user
     */
    public int clearRole() {
        // Passes no where clause or arguments, so no row filter is applied.
        return mDBUtil.delete("cs_role", null, null);
    }

    /**
     * 修改用户数据
     */
    public int modifyRole(RoleInfo info) {
        ContentValues value = new ContentValues();
        value.put("id", info.getId());
        value.put("account_id", info.getAccount_id());
        value.put("nickname", info.getNickname());
        value.put("height", info.getHeight());
        // Adding an empty string stores sex as text, which matches the finders reading it back
        // with getString.
        value.put("sex", info.getSex() + "");
        value.put("birthday", info.getBirthday());
        value.put("create_time", info.getCreate_time());
        value.put("modify_time", info.getModify_time());
        value.put("current_state", info.getCurrent_state());
        value.put("period_time", info.getPeriod_time());
        value.put("icon_image_path", info.getIcon_image_path());
        value.put("icon_image_create_time", info.getIcon_image_create_time());
        value.put("sync_time", info.getSync_time());
        /*添加目标体重保存到数据库*/
        value.put("weight_goal", info.getWeight_goal());

        // Updates the row matched by the role's id. The id is also in the values, so that column
        // is rewritten with the same number.
        return mDBUtil.update("cs_role", info.getId(), value);
    }

    /**
     * 通过用户id查找角色数据
     */
    public ArrayList<RoleInfo> findRoleByIdList(ArrayList<Integer> idList) {
        // Builds the IN list. For ids [3, 7, 9] the loop yields "3,7,9", adding a comma after
        // every element but the last; an empty list leaves the string empty.
        String str_id = "";
        for (int i = 0; i < idList.size(); i++) {
            str_id = str_id + idList.get(i).toString();
            if (i != (idList.size() - 1)) {
                str_id = str_id + ",";
            }
        }
        // Guards on the DBUtil object itself rather than on its read lock, so these finders do not
        // use the same guard as getRoleCount.
        synchronized (mDBUtil) {
            ArrayList<RoleInfo> roleInfoList = new ArrayList<RoleInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String SQL = "select * from " + "cs_role" + " where id in (" + str_id + ")";

            Cursor cursor = db.rawQuery(SQL, null);
            // Each row maps by index in the order of CREATE_TABLE_ROLE, and the rows come back in
            // whatever order the query returns them.
            while (cursor.moveToNext()) {
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setId(cursor.getInt(0));
                roleInfo.setAccount_id(cursor.getInt(1));
                roleInfo.setNickname(cursor.getString(2));
                roleInfo.setHeight(cursor.getInt(3));
                roleInfo.setSex(cursor.getString(4));
                roleInfo.setBirthday(cursor.getString(5));
                roleInfo.setCreate_time(cursor.getString(6));
                roleInfo.setModify_time(cursor.getString(7));
                roleInfo.setCurrent_state(cursor.getInt(8));
                roleInfo.setPeriod_time(cursor.getString(9));
                roleInfo.setIcon_image_path(cursor.getString(10));
                roleInfo.setIcon_image_create_time(cursor.getString(11));
                roleInfo.setSync_time(cursor.getString(12));
                /*取出存放在数据库中的目标体重*/
                roleInfo.setWeight_goal(cursor.getFloat(13));
                roleInfoList.add(roleInfo);
            }
            // Only the cursor is closed here; the database handle stays open.
            cursor.close();
            return roleInfoList;
        }
    }

    /**
     * 通过帐号查找相应的所有数据
     */
    public ArrayList<RoleInfo> findRoleAllByAccountId(int accountId) {
        // Returns an empty list, never null, when the account has no roles.
        synchronized (mDBUtil) {
            ArrayList<RoleInfo> roleInfoList = new ArrayList<RoleInfo>();
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            String SQL = "select * from " + "cs_role" + " where account_id=" + accountId;

            Cursor cursor = db.rawQuery(SQL, null);
            while (cursor.moveToNext()) {
                RoleInfo roleInfo = new RoleInfo();
                roleInfo.setId(cursor.getInt(0));
                roleInfo.setAccount_id(cursor.getInt(1));
                roleInfo.setNickname(cursor.getString(2));
                roleInfo.setHeight(cursor.getInt(3));
                roleInfo.setSex(cursor.getString(4));
                roleInfo.setBirthday(cursor.getString(5));
                roleInfo.setCreate_time(cursor.getString(6));
                roleInfo.setModify_time(cursor.getString(7));
                roleInfo.setCurrent_state(cursor.getInt(8));
                roleInfo.setPeriod_time(cursor.getString(9));
                roleInfo.setIcon_image_path(cursor.getString(10));
                roleInfo.setIcon_image_create_time(cursor.getString(11));
                roleInfo.setSync_time(cursor.getString(12));
                /*取出存放在数据库中的目标体重*/
                roleInfo.setWeight_goal(cursor.getFloat(13));
                roleInfoList.add(roleInfo);
            }
            cursor.close();
            return roleInfoList;
        }
    }

    public RoleInfo findRoleById(int roleId) {
        synchronized (mDBUtil) {
            // Stays null when no row matches, so callers must check for null.
            RoleInfo roleInfo = null;
            SQLiteDatabase db = mDBUtil.getWritableDatabase();
            // The id is bound as a query argument here instead of being placed into the SQL text.
            String SQL = "select * from " + "cs_role" + " where id=?";

            Cursor cursor = db.rawQuery(SQL, new String[]{roleId + ""});
            // Each matching row overwrites roleInfo, so if several rows share the id, the last one
            // read is returned.
            while (cursor.moveToNext()) {
                roleInfo = new RoleInfo();
                roleInfo.setId(cursor.getInt(0));
                roleInfo.setAccount_id(cursor.getInt(1));
                roleInfo.setNickname(cursor.getString(2));
                roleInfo.setHeight(cursor.getInt(3));
                roleInfo.setSex(cursor.getString(4));
                roleInfo.setBirthday(cursor.getString(5));
                roleInfo.setCreate_time(cursor.getString(6));
                roleInfo.setModify_time(cursor.getString(7));
                roleInfo.setCurrent_state(cursor.getInt(8));
                roleInfo.setPeriod_time(cursor.getString(9));
                roleInfo.setIcon_image_path(cursor.getString(10));
                roleInfo.setIcon_image_create_time(cursor.getString(11));
                roleInfo.setSync_time(cursor.getString(12));
                /*取出存放在数据库中的目标体重*/
                roleInfo.setWeight_goal(cursor.getFloat(13));
            }
            cursor.close();
            return roleInfo;
        }
    }
}
