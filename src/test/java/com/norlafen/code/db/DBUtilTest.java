/*
 * Exercises the DBUtil singleton on Robolectric's SQLite: the set of cs_ tables in the schema, an
 * insert that replaces a row with the same key, and the return counts of the update and delete
 * helpers. Singletons.reset() runs before each test, so getInstance does not hand back an instance
 * created for an earlier test.
 */
package com.norlafen.code.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlafen.Singletons;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBUtilTest {

    @Before
    public void freshState() throws Exception {
        Singletons.reset();
    }

    private static List<String> names(Cursor c) {
        // Collects column 0 of every row and closes the cursor, so any single-column query can be
        // compared as a list of strings.
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    @Test
    public void createsEveryTable() {
        DBUtil db = DBUtil.getInstance(RuntimeEnvironment.getApplication());
        // In LIKE, the underscore matches any one character, so the pattern matches any name
        // starting with "cs" and one more character. The sorted list must hold exactly these ten
        // tables.
        assertEquals(Arrays.asList("cs_push_data", "cs_role", "cs_role_data", "cs_role_data_day",
                        "cs_role_data_month", "cs_role_data_week", "cs_scaleinfo_data", "cs_sync_log",
                        "cs_tmp_weight_data", "cs_weight_remind"),
                names(db.query("select name from sqlite_master where type='table' and name like 'cs_%' order by name")));
    }

    @Test
    public void aSecondReadingOfTheSameRoleAndTimeReplacesTheFirst() {
        DBUtil db = DBUtil.getInstance(RuntimeEnvironment.getApplication());
        // Both rows share id, role and weigh time; only 71.5 is read back, so the second insert
        // replaced the first.
        for (float weight : new float[]{70.5f, 71.5f}) {
            ContentValues v = new ContentValues();
            v.put("id", 1);
            v.put("weight", weight);
            v.put("weight_time", "2026-12-01 08:00:00");
            v.put("account_id", 9);
            v.put("role_id", 3);
            v.put("isdelete", 0);
            v.put("productid", 0);
            db.insert("cs_role_data", v);
        }
        assertEquals(Arrays.asList("71.5"), names(db.query("select weight from cs_role_data where role_id=?", new String[]{"3"})));

        ContentValues v = new ContentValues();
        v.put("isdelete", 1);
        // update by weigh time and role id returns the number of rows changed: 1 for role 3, and 0
        // for role 4, which has no row.
        assertEquals(1, db.update("cs_role_data", "2026-12-01 08:00:00", 3, v));
        assertEquals(0, db.update("cs_role_data", "2026-12-01 08:00:00", 4, v));
        // A table that does not exist gives -1 rather than an exception.
        assertEquals(-1, db.update("no_such_table", 1, v));
        // Deleting by account 9 removes the single remaining row.
        assertEquals(1, db.deleteWithAccoutId("cs_role_data", 9));
    }
}
