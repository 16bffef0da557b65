/*
 * Caches radio data per country. Each row holds a country key, a version number and JSON text in
 * the metadata column. insertOrUpdate writes a whole row, and the getters read the version or the
 * JSON for one country, returning -1 or null when it is absent.
 */
package com.nordedex.tw.radio.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.tw.radio.utils.Logs;

public class RadioDataDB
{
	private final String CLASSNAME = getClass().getSimpleName();
	
	private static SQLiteDatabase dataBase;

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS radio_data (country VARCHAR(10) PRIMARY KEY, version INTEGER, metadata TEXT)";
	public static final String TABLE_NAME = "radio_data";
	public static final String KEY_COUNTRY = "country";
	public static final String JSON_DATA = "metadata";
	public static final String VERSION = "version";
	
	/**
	 * DB Data的設定
	 */
	public RadioDataDB(Context context) //建構式
	{
		dataBase = RadioDBHelper.getDataBase(context);// 初始化db
	}
	
	public void insertOrUpdate(String country, int version, String data)//根據傳入的值來新增/更新資料
	{
		// VALUES is positional, so the arguments must follow the column order country, version,
		// metadata. Because country is the primary key, an existing row is replaced.
		String insertCmd = "INSERT OR REPLACE INTO radio_data VALUES (?, ?, ?)";
		try
		{
			dataBase.execSQL(insertCmd, new Object[] { country, version, data });//執行update
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "insertOrUpdate", e.toString());
		}
		
	}
	
	public int getCount()//取得資料的數量
	{
		// Stays -1 only when the query throws, which separates an error from an empty table's 0.
		int count = -1;
		try
		{
			Cursor cursor = dataBase.rawQuery("SELECT * FROM radio_data", null);
			count = cursor.getCount();
			cursor.close();
			Logs.d(CLASSNAME, "getCount", "data count=" + String.valueOf(count));
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getCount", e.toString());
		}
		return count;
	}
	
	public String getRadioJsonString(String country) //指定的radio_data
	{
		// The country is bound as a parameter, so it is matched as text.
		String cmd = "select " + JSON_DATA + " from radio_data where country=?";
		// Stays null when no row has that country or the query fails.
		String data = null;
		try
		{
			Cursor cursor = dataBase.rawQuery(cmd, new String[] { country });
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				data = cursor.getString(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getRadioJsonString", e.toString());
		}
		
		return data;
	}
	
	public int getRadioVersion(String country)//取得版本
	{
		String cmd = "select " + VERSION + " from radio_data where country=?";
		// -1 means there is no row for the country or the query failed.
		int radioVersion = -1;
		try
		{
			Cursor cursor = dataBase.rawQuery(cmd, new String[] { country });
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				radioVersion = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getRadioVersion", e.toString());
		}
		
		return radioVersion;
	}
	
	/**
	 * 將DB關閉
	 */
	public void close()
	{
		RadioDBHelper.closeDataBase();
	}
}
