/*
 * Holds the searchable radio list (id, country, name, description, stream url and tags) in the
 * shared database. Rows are added by either insert overload, found by name with getSearchResult,
 * resolved to a stream url by getRadioUrlFromId, and wiped by clear. The constructor must run
 * first to set the static dataBase.
 */
package com.nordedex.tw.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.tw.radio.info.RadioSearchInfo;
import com.nordedex.tw.radio.utils.Logs;

public class RadioForSearchDB
{
	private final String CLASSNAME = getClass().getSimpleName();
	
	private static SQLiteDatabase dataBase;

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS radio_search (radio_id VARCHAR(10) PRIMARY KEY, country VARCHAR(3), name VARCHAR(50), des VARCHAR(50), url VARCHAR(500), tag VARCHAR(500))";
	public static final String TABLE_NAME = "radio_search";
	public static final String RadioId = "radio_id";
	public static final String COUNTRY = "country";
	public static final String NAME = "name";
	public static final String DES = "des";
	public static final String URL = "url";
	public static final String TAG = "tag";
	
	/**
	 * 搜尋的DB設定
	 */
	public RadioForSearchDB(Context context)
	{
		dataBase = RadioDBHelper.getDataBase(context); //初始化已建立的db
	}
	
	public boolean insert(String country, String name, String url, String type)//新增資料
	{
		ContentValues cv = new ContentValues();
		cv.put(COUNTRY, country);
		cv.put(NAME, name);
		cv.put(URL, url);
		cv.put(TAG, type);
		return dataBase.insert(TABLE_NAME, null, cv) != -1;
	}
	
	public void insert(String radioId, String country, String name, String des, String url, String tags)//新增資料
	{
		// Positional values must match the column order radio_id, country, name, des, url, tag; a
		// row with an existing radio_id is replaced.
		String insertCMD = "INSERT OR REPLACE INTO radio_search VALUES (?, ?, ?, ?, ?, ?)";
		try
		{
			dataBase.execSQL(insertCMD, new Object[] { radioId, country, name, des, url, tags });
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "insert", e.toString());
		}
		
	}
	
	public RadioSearchInfo getSearchResult(String keyword)//取得搜尋結果
	{
		RadioSearchInfo radioInfo = new RadioSearchInfo();
		try
		{
			// An empty keyword, or one starting with a space, gives an empty result without a
			// query. A null keyword throws inside the try and is logged.
			if (!keyword.startsWith(" ") && !keyword.equals(""))
			{
				String searchCMD = "select " + RadioId + ", " + NAME + ", " + DES + " from " + TABLE_NAME + " where " + NAME + " like ?";//根據關鍵字搜尋名字
				Logs.d(CLASSNAME, "getSearchResult", "query cmd:" + searchCMD);
				// The keyword jazz is bound as %jazz%, matching any name that contains it; a % or
				// _ in the keyword also acts as a wildcard.
				Cursor cursor = dataBase.rawQuery(searchCMD, new String[] { "%" + keyword + "%" });
				while (cursor.moveToNext())
				{
					radioInfo.setId(cursor.getString(cursor.getColumnIndex(RadioId)));
					radioInfo.setName(cursor.getString(cursor.getColumnIndex(NAME)));
					radioInfo.setDes(cursor.getString(cursor.getColumnIndex(DES)));
				}
				cursor.close();
			}
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getSearchResult", e.toString());
		}
		
		return radioInfo;
	}
	
	public String getRadioUrlFromId(String radioId)//取得url透過ID
	{
		String cmd = "select " + URL + " from " + TABLE_NAME + " where " + RadioId + "=?";
		// Returned as the empty string when no row has that id or the query fails.
		String url = "";
		try
		{
			Cursor cursor = dataBase.rawQuery(cmd, new String[] { radioId });
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				url = cursor.getString(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getRadioUrlFromId", e.toString());
		}
		return url;
	}
	
	public void clear()//清除所有資料
	{
		// Deletes every row. There is no try block, so errors reach the caller.
		dataBase.delete(TABLE_NAME, null, null);
	}
	
	/**
	 * 將DB關閉
	 */
	public void close()
	{
		RadioDBHelper.closeDataBase();
	}
}
