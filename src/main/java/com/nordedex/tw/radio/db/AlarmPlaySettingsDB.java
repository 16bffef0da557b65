/*
 * Stores alarm-play settings, one row per alarm, in the alarm_play_settings table of the shared
 * database, and converts them to and from AlarmPlaySettingsInfo. Writes go through
 * pubAlarmPlaySettingsInfo, which turns an item into column values. Reads go through
 * setAlarmPlaySettingsInfo, which fills an item from the current cursor row. The constructor must
 * run first because it sets the static dataBase that the queries use, and each instance should
 * call close once so the helper's shared open count can return to zero. The query methods catch
 * exceptions, log them and return a default value.
 */
package com.nordedex.tw.radio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordedex.tw.radio.info.AlarmPlaySettingsInfo;
import com.nordedex.tw.radio.utils.Logs;

import java.util.ArrayList;

public class AlarmPlaySettingsDB
{
	/**
	 * Simple class name, used as the tag for every log call here.
	 */
	private final String CLASSNAME = getClass().getSimpleName();
	
	/**
	 * Static, so each new instance overwrites it with the helper's current database and all
	 * instances share it.
	 */
	private static SQLiteDatabase dataBase;

	/**
	 * Executed by RadioDBHelper.onCreate. Boolean settings are stored as INTEGER 0 or 1, and
	 * AUTOINCREMENT keeps ids of deleted rows from being reused.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS alarm_play_settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "hour INTEGER, minute INTEGER, enable_recording INTEGER, not_play_enable_recording INTEGER, "
			+ "repeat_mon INTEGER, repeat_tue INTEGER, repeat_wed INTEGER, repeat_thu INTEGER, "
			+ "repeat_fri INTEGER, repeat_sat INTEGER, repeat_sun INTEGER, radio_id VARCHAR(10), radio_name VARCHAR(50), radio_des VARCHAR(50), long_time_minute INTEGER, volume INTEGER, enable INTEGER)";
	public static final String TABLE_NAME = "alarm_play_settings";
	public static final String ID = "_id";
	public static final String HOUR = "hour";
	public static final String MINUTE = "minute";
	public static final String ENABLE_RECORDING = "enable_recording";
	public static final String NOT_PLAY_ENABLE_RECORDING = "not_play_enable_recording";
	public static final String REPEAT_MON = "repeat_mon";
	public static final String REPEAT_TUE = "repeat_tue";
	public static final String REPEAT_WED = "repeat_wed";
	public static final String REPEAT_THU = "repeat_thu";
	public static final String REPEAT_FRI = "repeat_fri";
	public static final String REPEAT_SAT = "repeat_sat";
	public static final String REPEAT_SUN = "repeat_sun";
	public static final String RADIO_ID = "radio_id";
	public static final String RADIO_NAME = "radio_name";
	public static final String RADIO_DES = "radio_des";
	public static final String LONG_TIME_M = "long_time_minute";
	public static final String VOLUME = "volume";
	public static final String ENABLE = "enable";
	
	public AlarmPlaySettingsDB(Context context) //建構式
	{
		// Each call raises the helper's open count by one, and close lowers it again.
		dataBase = RadioDBHelper.getDataBase(context);// 初始化db
	}
	
	/**
	 * Counts by loading every row. It returns 0 both for an empty table and when the query throws,
	 * and logs the value in either case.
	 */
	public int getCount()
	{
		Cursor cursor;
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
	
	public boolean insert(AlarmPlaySettingsInfo alarmSettingsItem)//根據傳入的值來新增資料
	{
		boolean flag = false;
		try
		{
			ContentValues cv = pubAlarmPlaySettingsInfo(alarmSettingsItem);
			// The database assigns _id because the values leave it out; the new row id is only
			// checked against -1 and is not stored back into the item.
			if (dataBase.insert(TABLE_NAME, null, cv) != -1)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			Logs.d(CLASSNAME, "insert", e.toString());
		}
		return flag;
	}
	
	public boolean update(AlarmPlaySettingsInfo alarmSettingsItem)
	{
		boolean flag = false;
		try
		{
			ContentValues cv = pubAlarmPlaySettingsInfo(alarmSettingsItem);
			// update returns the number of affected rows, so an id that matches no row gives
			// false.
			if (dataBase.update(TABLE_NAME, cv, ID + "=" + String.valueOf(alarmSettingsItem.id), null) > 0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "update", e.toString());
		}
		
		return flag;
	}
	
	public void delete(int id)//根據傳入的id來刪除資料
	{
		try
		{
			// Builds a clause such as _id='5'. Nothing is returned, so deleting an id with no row
			// is silent.
			dataBase.delete(TABLE_NAME, ID + "='" + String.valueOf(id) + "'", null);
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "delete", e.toString());
		}
	}
	
	/**
	 * Returns rows in cursor order and never null; an empty table gives an empty list, and rows
	 * read before an exception stay in the list.
	 */
	public ArrayList<AlarmPlaySettingsInfo> getAlarmPlaySettings()//整理出結果
	{
		ArrayList<AlarmPlaySettingsInfo> list = new ArrayList<AlarmPlaySettingsInfo>();
		try
		{
			String sql = "select * from " + TABLE_NAME;
			Cursor cursor = dataBase.rawQuery(sql, null);
			while (cursor.moveToNext())
			{
				AlarmPlaySettingsInfo alarmPlaySettingsInfo = setAlarmPlaySettingsInfo(cursor, new AlarmPlaySettingsInfo());
				list.add(alarmPlaySettingsInfo);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getAlarmPlaySettings", e.toString());
		}
		return list;
	}
	
	/**
	 * Always returns an object. When no row matches, or on error, it is a freshly constructed
	 * AlarmPlaySettingsInfo with that class's defaults. For id 7 the query is select * from
	 * alarm_play_settings where _id='7'.
	 */
	public AlarmPlaySettingsInfo getAlarmPlaySetting(int id)
	{
		AlarmPlaySettingsInfo alarmSettingsItem = new AlarmPlaySettingsInfo();
		String sql = "select * from " + TABLE_NAME + " where " + ID + "='" + id + "'";
		try
		{
			Cursor cursor = dataBase.rawQuery(sql, null);
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				alarmSettingsItem = setAlarmPlaySettingsInfo(cursor, alarmSettingsItem);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getRadioUrlFromId", e.toString());
		}
		return alarmSettingsItem;
	}
	
	/**
	 * MAX always yields one row, so the -1 default survives only if the query throws. On an empty
	 * table that row holds NULL, which is read through getInt.
	 */
	public int getMaxID()
	{
		int maxID = -1;
		String maxIdString = "select MAX(" + ID + ") from " + TABLE_NAME;
		try
		{
			Cursor cursor = dataBase.rawQuery(maxIdString, null);
			if (cursor.getCount() != 0)
			{
				cursor.moveToFirst();
				maxID = cursor.getInt(0);
			}
			cursor.close();
		}
		catch (Exception e)
		{
			Logs.e(CLASSNAME, "getMaxID", e.toString());
		}
		return maxID;
	}
	
	/**
	 * 將DB關閉
	 */
	public void close()
	{
		// Lowers the shared open count; the database itself closes only when the count reaches
		// zero, so other open instances stay usable.
		RadioDBHelper.closeDataBase();
	}
	
	/**
	 * Reads by column name from the row the cursor is on, so the caller must position the cursor
	 * first. Any nonzero integer becomes true.
	 */
	private AlarmPlaySettingsInfo setAlarmPlaySettingsInfo(Cursor cursor, AlarmPlaySettingsInfo alarmSettingsItem)
	{
		alarmSettingsItem.id = cursor.getInt(cursor.getColumnIndex(ID));
		alarmSettingsItem.hour = cursor.getInt(cursor.getColumnIndex(HOUR));
		alarmSettingsItem.minute = cursor.getInt(cursor.getColumnIndex(MINUTE));
		alarmSettingsItem.enableRecording = cursor.getInt(cursor.getColumnIndex(ENABLE_RECORDING)) == 0 ? false : true;
		alarmSettingsItem.notPlayEnableRecording = cursor.getInt(cursor.getColumnIndex(NOT_PLAY_ENABLE_RECORDING)) == 0 ? false : true;
		alarmSettingsItem.repeatMon = cursor.getInt(cursor.getColumnIndex(REPEAT_MON)) == 0 ? false : true;
		alarmSettingsItem.repeatTue = cursor.getInt(cursor.getColumnIndex(REPEAT_TUE)) == 0 ? false : true;
		alarmSettingsItem.repeatWed = cursor.getInt(cursor.getColumnIndex(REPEAT_WED)) == 0 ? false : true;
		alarmSettingsItem.repeatThu = cursor.getInt(cursor.getColumnIndex(REPEAT_THU)) == 0 ? false : true;
		alarmSettingsItem.repeatFri = cursor.getInt(cursor.getColumnIndex(REPEAT_FRI)) == 0 ? false : true;
		alarmSettingsItem.repeatSat = cursor.getInt(cursor.getColumnIndex(REPEAT_SAT)) == 0 ? false : true;
		alarmSettingsItem.repeatSun = cursor.getInt(cursor.getColumnIndex(REPEAT_SUN)) == 0 ? false : true;
		alarmSettingsItem.radioID = cursor.getString(cursor.getColumnIndex(RADIO_ID));
		alarmSettingsItem.radioName = cursor.getString(cursor.getColumnIndex(RADIO_NAME));
		alarmSettingsItem.radioDes = cursor.getString(cursor.getColumnIndex(RADIO_DES));
		alarmSettingsItem.longtimeMinute = cursor.getInt(cursor.getColumnIndex(LONG_TIME_M));
		alarmSettingsItem.volume = cursor.getInt(cursor.getColumnIndex(VOLUME));
		alarmSettingsItem.enable = cursor.getInt(cursor.getColumnIndex(ENABLE)) == 0 ? false : true;
		return alarmSettingsItem;
	}
	
	/**
	 * Leaves _id out, so insert lets the database pick it and update never changes it. Booleans
	 * become 1 or 0; for example, repeatMon true is stored as 1.
	 */
	private ContentValues pubAlarmPlaySettingsInfo(AlarmPlaySettingsInfo alarmSettingsItem)
	{
		ContentValues cv = new ContentValues();
		cv.put(HOUR, alarmSettingsItem.hour);
		cv.put(MINUTE, alarmSettingsItem.minute);
		cv.put(ENABLE_RECORDING, alarmSettingsItem.enableRecording ? 1 : 0);
		cv.put(NOT_PLAY_ENABLE_RECORDING, alarmSettingsItem.notPlayEnableRecording ? 1 : 0);
		cv.put(REPEAT_MON, alarmSettingsItem.repeatMon ? 1 : 0);
		cv.put(REPEAT_TUE, alarmSettingsItem.repeatTue ? 1 : 0);
		cv.put(REPEAT_WED, alarmSettingsItem.repeatWed ? 1 : 0);
		cv.put(REPEAT_THU, alarmSettingsItem.repeatThu ? 1 : 0);
		cv.put(REPEAT_FRI, alarmSettingsItem.repeatFri ? 1 : 0);
		cv.put(REPEAT_SAT, alarmSettingsItem.repeatSat ? 1 : 0);
		cv.put(REPEAT_SUN, alarmSettingsItem.repeatSun ? 1 : 0);
		cv.put(RADIO_ID, alarmSettingsItem.radioID);
		cv.put(RADIO_NAME, alarmSettingsItem.radioName);
		cv.put(RADIO_DES, alarmSettingsItem.radioDes);
		cv.put(LONG_TIME_M, alarmSettingsItem.longtimeMinute);
		cv.put(VOLUME, alarmSettingsItem.volume);
		cv.put(ENABLE, alarmSettingsItem.enable ? 1 : 0);
		return cv;
	}
}
