/*
 * Keeps a short history of listened radio stations in one SQLite table, at most recordNum rows.
 * insert first removes any row with the same radio id. If the table is then full, it deletes the
 * row whose _id getFirstID reports, and then appends the new row, so a replayed station moves to
 * the end instead of appearing twice. Reads return the whole list through getListenRecordData or
 * one column of the last row through getLastRadioData. The database handle is static, so every
 * instance shares whichever handle the most recent constructor fetched from RadioDBHelper.
 */
package com.nordedex.tw.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.tw.radio.info.RadioSearchInfo;
import com.nordedex.tw.radio.utils.Logs;

public class RadioListenRecordDB {

    public static final String TABLE_NAME = "radio_listen_record";

    public static final String _ID = "_id";
    public static final String RADIO_ID = "radio_id";
    public static final String DES = "des";
    public static final String NAME = "name";

    // 電台收聽紀錄最多存10筆
    private final int recordNum = 10;

    private final String CLASSNAME = this.getClass().getSimpleName();
    /**
     * Static and reassigned by each constructor, so all instances use the most recently fetched
     * handle.
     */
    private static SQLiteDatabase dataBase;

    /**
     * AUTOINCREMENT means an _id is never reused and each new row gets a larger id than any row
     * before it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS radio_listen_record "
            + "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + RADIO_ID + " VARCHAR(10), "
            + NAME + " VARCHAR(50), "
            + DES + " VARCHAR(50)"
            + ")";


    public RadioListenRecordDB(Context context) {
        dataBase = RadioDBHelper.getDataBase(context);
    }

    /**
     * 取得資料筆數
     *
     * @return 資料筆數
     */
    public int getCount() {
        // Counts by fetching every row and taking the cursor size; stays 0 if the query throws.
        int count = 0;
        String query = "SELECT * FROM " + TABLE_NAME;

        try {
            Cursor cursor = dataBase.rawQuery(query, null);
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getCount", e.toString());
        }

        Logs.d(CLASSNAME, "getCount", "data count=" + String.valueOf(count));
        return count;
    }

    /**
     * 取得第一筆資料的_id
     *
     * @return -1:無資料
     */
    private int getFirstID() {
        // Returns the _id of the first row the query yields, or -1 for an empty table or a failed
        // query; insert uses it to pick the record to evict.
        int index = -1;
        String query = "select _id from " + TABLE_NAME;

        try {
            Cursor cursor = dataBase.rawQuery(query, null);

            if (cursor.getCount() != 0) {// 查詢若有資料
                cursor.moveToFirst();
                index = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getFirstID", e.toString());
        }

        return index;
    }

    /**
     * 取得最後收聽的資料
     *
     * @param type 欄位名稱
     * @return 最後收聽資料的指定欄位值
     */
    public String getLastRadioData(String type) {
        // Returns the requested column of the cursor's last row, or null when the table is empty
        // or the query fails; type is placed straight into the SQL text, so it must be a column
        // name such as RADIO_ID, NAME or DES.
        String query = "select " + type + " from " + TABLE_NAME;
        String resultStr = null;

        try {
            Cursor cursor = dataBase.rawQuery(query, null);

            if (cursor.getCount() != 0) {// 查詢若有資料
                cursor.moveToLast();
                resultStr = cursor.getString(0);
            }

            cursor.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getLastRadioID", e.toString());
        }

        return resultStr;
    }


    /**
     * 設定當前播放的電台資料
     *
     * @param radioId       radio id
     * @param radioName     radio name
     * @param radioListName radio list name
     */
    public boolean insert(String radioId, String radioName, String radioListName) {
        Logs.d(CLASSNAME, "insert", "radio id: " + radioId + " radio name: " + radioName);

        boolean result = false;

        try {
            // 若已存在電台, 刪除舊資料
            int index = existID(radioId);
            // Example: with 10 rows and a new radio id, the count of 10 meets recordNum and one
            // row is evicted, leaving 9, and the insert brings it back to 10; if the id was
            // already stored, this delete drops the count to 9 first, so no other record is
            // evicted.
            if (index != -1) {
                // 資料刪除
                delete(index);
            }

            // 需要刪除收聽資料
            if (getCount() >= recordNum) {
                // 資料刪除
                delete(getFirstID());
            }

            // 寫入新的電台資料
            ContentValues values = new ContentValues();
            values.put(RADIO_ID, radioId);
            values.put(NAME, radioName);
            values.put(DES, radioListName);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so the row id is
            // checked; an exception from the deletes above also leaves the result false.
            long rowID = dataBase.insert(TABLE_NAME, null, values);

            if (rowID != -1) {
                result = true;
            }
        } catch (Exception e) {
            Logs.e(CLASSNAME, "insert", e.toString());
        }

        return result;
    }

    /**
     * 取得指定名稱的_id
     *
     * @param radioId radio Id
     * @return -1:無資料
     */
    private int existID(String radioId) {
        // Returns the _id of the first row holding this radio id, or -1 if there is none; the id
        // is bound as a query argument.
        int index = -1;
        String query = "select _id from " + TABLE_NAME + " where radio_id=?";

        try {
            Cursor cursor = dataBase.rawQuery(query, new String[]{radioId});

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                index = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "existID", e.toString());
        }

        return index;
    }

    /**
     * 刪除指定收聽紀錄
     *
     * @param index index
     */
    private void delete(int index) {
        try {
            // An index of -1 matches no row, because AUTOINCREMENT ids start at 1, so such a
            // delete removes nothing.
            dataBase.delete(TABLE_NAME, _ID + "=" + index, null);
        } catch (Exception e) {
            Logs.e(CLASSNAME, "delete", e.toString());
        }
    }

    public RadioSearchInfo getListenRecordData() {

        String query = "select radio_id," +
                " name," +
                " des from " + TABLE_NAME;

        // Created before the query so callers get a non-null object even when the query throws.
        RadioSearchInfo radioSearchInfo = new RadioSearchInfo();

        try {
            Cursor cursor = dataBase.rawQuery(query, null);

            // Each row appends to the lists, so the result holds every record, oldest first, or
            // an empty object when the table is empty.
            while (cursor.moveToNext()) {
                radioSearchInfo.setId(cursor.getString(cursor.getColumnIndex(RADIO_ID)));
                radioSearchInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                radioSearchInfo.setDes(cursor.getString(cursor.getColumnIndex(DES)));
            }

            cursor.close();
        } catch (Exception e) {
            Logs.e(CLASSNAME, "getListenRecordData", e.toString());
        }

        return radioSearchInfo;
    }

    public void close() {
        // Closes through RadioDBHelper; FavouriteFragment creates one instance per play and closes
        // it right after the insert.
        RadioDBHelper.closeDataBase();
    }
}
