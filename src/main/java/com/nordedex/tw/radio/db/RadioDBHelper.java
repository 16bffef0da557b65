/*
 * Keeps one SQLiteOpenHelper and one writable database for the whole app and hands it to every
 * table class through getDataBase. It counts callers so that closeDataBase shuts the database only
 * after the last one closes. onCreate creates all five tables when the file is first made.
 */
package com.nordedex.tw.radio.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nordedex.tw.radio.utils.Logs;

public class RadioDBHelper extends SQLiteOpenHelper// 建立db
{
	private final String CLASSNAME = getClass().getSimpleName();
	
	/**
	 * Raised by each getDataBase call and lowered by each closeDataBase call. Both methods are
	 * synchronized, so updates don't interleave.
	 */
	private static int openCounter;
	
	private static SQLiteDatabase database;
	private static RadioDBHelper radioDBHelper = null;
	
	public static final String DATABASE_NAME = "radio.db";
	public static final int VERSION = 1;
	
	public RadioDBHelper(Context context, String DATABASE_NAME, SQLiteDatabase.CursorFactory cursorfactory, int VERSION) //建構式
	{
		super(context, DATABASE_NAME, cursorfactory, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)//表格創建
	{
		Logs.d(CLASSNAME, "onCreate", "create database");
		String SQL_CREATE_TABLE_RADIO_DATA_IN_CONTERY = RadioDataDB.CREATE_TABLE;
		String SQL_CREATE_TABLE_RADIO_FOR_SEARCH = RadioForSearchDB.CREATE_TABLE;
		String SQL_CREATE_TABLE_RADIO_LISTENED = RadioListenRecordDB.CREATE_TABLE;
		String SQL_CREATE_TABLE_RADIO_FAVOURITE = RadioFavouriteDB.CREATE_TABLE;
		String SQL_CREATE_TABLE_RADIO_ALARM_PLAY_SETTINGS = AlarmPlaySettingsDB.CREATE_TABLE;
		db.execSQL(SQL_CREATE_TABLE_RADIO_DATA_IN_CONTERY);
		db.execSQL(SQL_CREATE_TABLE_RADIO_FOR_SEARCH);
		db.execSQL(SQL_CREATE_TABLE_RADIO_LISTENED);
		db.execSQL(SQL_CREATE_TABLE_RADIO_FAVOURITE);
		db.execSQL(SQL_CREATE_TABLE_RADIO_ALARM_PLAY_SETTINGS);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) //版本更新
	{
	}
	
	/**
	 * 打開或創建資料庫
	 */
	public synchronized static SQLiteDatabase getDataBase(Context context)
	{
		openCounter++;
		if (radioDBHelper == null)// 若為空就新建
		{
			radioDBHelper = new RadioDBHelper(context, DATABASE_NAME, null, VERSION);
		}
		
		// Reopens the database after closeDataBase has closed it, so a later caller again gets a
		// live database.
		if (database == null || !database.isOpen())// 若新建的資料為空或是沒開就開啟
		{
			// 打开或創建資料庫,如果指定名稱的資料庫不存在,创建指定名稱的資料庫；如果已經存在,則打開該資料庫,
			database = radioDBHelper.getWritableDatabase();// 可寫入的型態
		}
		return database;
	}
	
	/**
	 * 將DB關閉
	 */
	public synchronized static void closeDataBase()
	{
		openCounter--;
		if (openCounter == 0)
		{
			RadioDBHelper.database.close();
		}
	}
}
