/*
 * Keeps saved real-time play entries in fav_realplay.db through a SQLiteOpenHelper that creates
 * the fav_realplay table on first open. getInstance must run once with a Context before any other
 * call, because it sets the static helper every method uses; before that, getRealPlayList fails
 * inside its try and returns an empty list. Each method takes the class lock, gets a database from
 * the helper, reads or deletes rows chosen by ntype plus uuid or djlsh, and closes it again.
 */
package com.valbevan.vssmobile.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.model.DeviceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 云平台实时播放数据库
 */
public class RealPlayDBManager {
	/**
	 * Created on the first getInstance call. The Context from that call is kept in the helper, and
	 * Contexts passed later are ignored.
	 */
	private static RealPlayDBManager instance = null;
	private static DbHelper dbHelper = null;
	private static String lock = new String();
	public static RealPlayDBManager getInstance(Context context) 
	{
		if (instance == null)
        {
			instance = new RealPlayDBManager(context);
		}
		return instance;
	}
	
	private RealPlayDBManager(Context context) 
	{
		dbHelper = new DbHelper(context);
	}
	
	private class DbHelper extends SQLiteOpenHelper 
	{

		public DbHelper(Context context) 
		{
			// Database version 1 with an empty onUpgrade, so onCreate runs only when the file does
			// not exist yet and changes to the table definition reach only new files.
			super(context, "fav_realplay.db", null, 1);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists fav_realplay(" +
					"real_id integer," +
					"real_name varchar(30)," +
					"ntype integer," +
					"win_num\tinteger," +
					"the_num integer," +
					"djlsh integer," +
					"uuid varchar(20)," +
					"channel\tinteger," +
					"stream integer" +
					")");
			}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	 /**
	  * 获取指定ntype下实时播放的信息
	  * @param ntype	云平台和设备的实时播放表
	  * @return
	  */
	public static List<DeviceConfig> getRealPlayList(int ntype)
    {
        synchronized (lock)
        {
            List<DeviceConfig> recordList = new ArrayList<DeviceConfig>();
            try
            {
                SQLiteDatabase queryDatabase = dbHelper.getReadableDatabase();
                // The filter's "nType" matches the ntype column because SQLite column names are
                // case-insensitive. ntype is concatenated in as a number.
                Cursor cursor = queryDatabase.query("fav_realplay", 
                                                    null, 
                                                    "nType = "+ntype, 
                                                    null, 
                                                    null,
                                                    null,
                                                    null,
                                                    null);
                while (cursor != null 
                        && cursor.moveToNext())
                {
                	DeviceConfig selectinfo = new DeviceConfig();
                    // DeviceConfig fields carry the columns: deviceType holds real_id,
                    // deviceAddress real_name, port ntype, httpPort win_num, streamType the_num,
                    // bitrate djlsh, then uuid, channel, and frameRate stream.
                    selectinfo.setDeviceType(cursor.getInt(cursor.getColumnIndex("real_id")));
                    selectinfo.setDeviceAddress(cursor.getString(cursor.getColumnIndex("real_name")));
                    selectinfo.setPort(cursor.getInt(cursor.getColumnIndex("ntype")));
                    selectinfo.setHttpPort(cursor.getInt(cursor.getColumnIndex("win_num")));
                    selectinfo.setStreamType(cursor.getInt(cursor.getColumnIndex("the_num")));
                    selectinfo.setBitrate(cursor.getInt(cursor.getColumnIndex("djlsh")));
                    selectinfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    selectinfo.setChannel(cursor.getInt(cursor.getColumnIndex("channel")));
                    selectinfo.setFrameRate(cursor.getInt(cursor.getColumnIndex("stream")));
                    recordList.add(selectinfo);
                }
                cursor.close();
                queryDatabase.close();
            }
            catch (Exception e)
            {
				e.printStackTrace();
            }
            return recordList;
        }
        
    }
	
	 /**
	  * 通过uuid和ntype删除数据
	  * @param uuid	设备的uuid
	  * @param ntype	云平台和设备的实时播放表
	  */
	public void deleteByUuid(String uuid,int ntype)
	{
		synchronized (lock) 
		{
			try 
			{
				SQLiteDatabase database = dbHelper.getReadableDatabase();
				// Both values are bound as strings. SQLite converts the ntype text to a number
				// when comparing it with the integer column, so "1" matches 1.
				database.delete("fav_realplay", "uuid=? and ntype=?", new String[]{uuid,Integer.toString(ntype)});
				database.close();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	 /**
	  * 通过djlsh和ntype删除数据
	  * @param djlsh	记录流水号
	  * @param ntype	云平台和设备的实时播放表
	  */
	public void deleteByDjlsh(int djlsh,int ntype)
	{
		synchronized (lock) 
		{
			try 
			{
				SQLiteDatabase database = dbHelper.getReadableDatabase();
				// Deletes only rows matching both djlsh and ntype. After close, the helper opens
				// the database again on the next call.
				database.delete("fav_realplay", "djlsh=? and ntype=?", new String[]{Integer.toString(djlsh),Integer.toString(ntype)});
				database.close();
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
