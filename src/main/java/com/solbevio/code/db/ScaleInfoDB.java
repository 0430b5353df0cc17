/*
 * Keeps a list of known scales in the cs_scaleinfo_data table through the shared DBUtil helper.
 * ScaleInfo objects are turned into ContentValues for insert, removed by mac, and read back in
 * full by mapping columns by name.
 */
package com.solbevio.code.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solbevio.mode.ScaleInfo;

import java.util.ArrayList;

public class ScaleInfoDB {
     private final static String TABLE_NAME = "cs_scaleinfo_data";
     /**
      * With no primary key or unique constraint, the same mac can be inserted more than once.
      */
     public final static String CREATE_TABLE = "create table if not exists "+TABLE_NAME+"(" +
              "name text,mac text,type_id integer not null,product_id integer not null,version integer not null,procotalType text not null)";
     private DBUtil mDBUtil;
     private ScaleInfoDB(Context context){
         mDBUtil = DBUtil.getInstance(context.getApplicationContext());
     }

    /**
     * Returns a new wrapper on every call rather than caching one.
     */
    public static ScaleInfoDB getInstance(Context context) {
        return new ScaleInfoDB(context);
    }


    public void create(ScaleInfo scaleInfo){
        mDBUtil.insert(TABLE_NAME,creatContentValue(scaleInfo));
    }

   public void remove(ScaleInfo scaleInfo){
       // Deletes every row whose mac equals the given one, which also clears duplicates left by
       // repeated create calls.
       mDBUtil.delete(TABLE_NAME,"mac=?",new String[]{scaleInfo.getMac()});
   }

    /**
     * Returns an empty list when the table has no rows.
     */
    public ArrayList<ScaleInfo> findALL(){
        ArrayList<ScaleInfo> scaleInfos = null;
        synchronized (mDBUtil) {
            SQLiteDatabase db = mDBUtil.getReadableDatabase();
            Cursor cursor = db.rawQuery("select * from "+TABLE_NAME, null);
            scaleInfos = new ArrayList<>();
            while (cursor.moveToNext()) {
                scaleInfos.add(getContentValue(cursor));
            }
            cursor.close();
        }
        return scaleInfos;
    }


    private ContentValues creatContentValue(ScaleInfo scaleInfo){
        ContentValues values = new ContentValues();
        values.put("name", scaleInfo.getName());
        values.put("mac", scaleInfo.getMac());
        values.put("type_id", scaleInfo.getType_id());
        values.put("product_id", scaleInfo.getProduct_id());
        values.put("version", scaleInfo.getVersion());
        values.put("procotalType", scaleInfo.getProcotalType());
        return values;
    }



    /**
     * Looks up each column by name, so this mapping still works if the columns are reordered. A
     * column absent from the cursor gives index -1 from getColumnIndex.
     */
    private ScaleInfo getContentValue(Cursor cursor){
        ScaleInfo scaleInfo = new ScaleInfo();
        scaleInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
        scaleInfo.setMac(cursor.getString(cursor.getColumnIndex("mac")));
        scaleInfo.setType_id(cursor.getInt(cursor.getColumnIndex("type_id")));
        scaleInfo.setProduct_id(cursor.getInt(cursor.getColumnIndex("product_id")));
        scaleInfo.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
        scaleInfo.setProcotalType((cursor.getString(cursor.getColumnIndex("procotalType"))));
        return scaleInfo;
    }
}
