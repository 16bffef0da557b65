/*
 * Keeps the user's favourite radios, keyed by radio_id with a name and description, in the shared
 * database. Callers can check, add and remove a single id, and getFavouriteData gathers all rows
 * into one RadioSearchInfo. As in the other table classes, the constructor sets the static
 * dataBase and each instance should call close once.
 */
package com.nordedex.tw.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.tw.radio.info.RadioSearchInfo;
import com.nordedex.tw.radio.utils.Logs;

public class RadioFavouriteDB
{
	private final String CLASSNAME = getClass().getSimpleName();
	
	private static SQLiteDatabase dataBase;

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS radio_favourite (radio_id VARCHAR(10) PRIMARY KEY, name VARCHAR(50), des VARCHAR(30))";
	public static final String TABLE_NAME = "radio_favourite";
	public static final String RADIO_ID = "radio_id";
	public static final String NAME = "name";
	public static final String DES = "des";

	/**
	 * 最愛電台的設定
	 */
	public RadioFavouriteDB(Context context)
	{
		dataBase = RadioDBHelper.getDataBase(context);
	}

	public boolean isMyFavourite(String radioId)//從我的最愛裡檢查
	{
		String selectCMD = "select " + NAME + " from " + TABLE_NAME + " where " + RADIO_ID + "=?";
		boolean result = false;
		try
		{
			// Only whether any row exists matters; the selected name is never read.
			Cursor cursor = dataBase.rawQuery(selectCMD, new String[] { radioId });
			if (cursor.getCount() != 0)
			{
				result = true;
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "isMyFavorite", e.toString());
		}
		return result;
	}

	public void delete(String radioId)//從我的最愛刪除
	{
		try
		{
			// The id is bound as an argument; an id not in the table deletes nothing and raises no
			// error.
			dataBase.delete(TABLE_NAME, RADIO_ID + "=?", new String[] { radioId });
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "delete", e.toString());
		}
	}

	public boolean insert(String radioId, String name, String des)//加到我的最愛
	{
		boolean result = false;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(RADIO_ID, radioId);
			cv.put(NAME, name);
			cv.put(DES, des);
			// radio_id is the primary key, so adding an id that is already present makes insert
			// return -1, and this method returns false.
			if(dataBase.insert(TABLE_NAME, null, cv) != -1)
			{
				result = true;
			}
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "insert", e.toString());
		}
		return result;
	}

	public RadioSearchInfo getFavouriteData()//取得我的最愛資料
	{
		RadioSearchInfo favouriteData = new RadioSearchInfo();
		try
		{
			// Each row's id, name and des go to the three setters in cursor order; reverseAllList
			// is then called once, after the cursor is closed.
			Cursor cursor = dataBase.rawQuery("select " + RADIO_ID + ", " + NAME + ", " + DES + " from " + TABLE_NAME, null);
			while (cursor.moveToNext())
			{
				favouriteData.setId(cursor.getString(cursor.getColumnIndex(RADIO_ID)));
				favouriteData.setName(cursor.getString(cursor.getColumnIndex(NAME)));
				favouriteData.setDes(cursor.getString(cursor.getColumnIndex(DES)));
			}
			cursor.close();
			favouriteData.reverseAllList();//倒序
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getFavouriteData", e.toString());
		}
		return favouriteData;
	}

	public int getCount()
	{
		Cursor cursor;
		// Returns 0 for an empty table and also when the query throws.
		int count = 0;
		try
		{
			cursor = dataBase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
			count = cursor.getCount();
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getCount", e.toString());
		}
		Logs.d(CLASSNAME, "getCount", "data count=" + String.valueOf(count));
		return count;
	}

	/**
	 * 將DB關閉
	 */
	public void close()
	{
		RadioDBHelper.closeDataBase();
	}
}
