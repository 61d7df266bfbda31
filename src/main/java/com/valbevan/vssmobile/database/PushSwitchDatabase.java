/*
 * Stores one push on/off value per device serial in the table push of push.db, through a lazily
 * created singleton. setPushOpen inserts or updates the value, isPushOpen reads it with 1 as the
 * default, and deleteByDeviceSn removes it. Each call opens and closes its own connection inside a
 * block synchronized on the static lock.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushSwitchDatabase
{
	private static PushSwitchDatabase instance = null;
	private static String lock = new String();

	/**
	 * Static, but assigned only in the constructor, which runs once because getInstance creates a
	 * single instance.
	 */
	private static PushDbHelper dbHelper;
	

	
	/**
	 * Only the first call's context is used.
	 */
	public static PushSwitchDatabase getInstance(Context context)
	{
		if (instance == null)
			instance = new PushSwitchDatabase(context);

		return instance;
	}
	

	
	private PushSwitchDatabase(Context context)
	{
		dbHelper = new PushDbHelper(context);
	}

	
	
	
	
	/**
	 * Looks the serial up first so each serial keeps one row: a miss inserts a new row, a hit
	 * updates only isopen.
	 */
	public void setPushOpen(String deviceSn,int isOpen)
	{
		synchronized (lock)
		{			
			try
			{	
				
				
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				
				Cursor cursor = db.query("push", 
										new String[]{ "devicesn" }, 		
										"devicesn=?",
										new String[]{deviceSn},
										null,
										null,
										null);
				if (cursor != null)
				{
					if(cursor.moveToFirst()==false)
					{
						// cursor为空时 执行插入操作
						ContentValues values = new ContentValues();
						
						values.put("devicesn", deviceSn);
						values.put("isopen", isOpen);
						
						db.insert("push",  null,
								  values);  
					}
					else 
					{
						// 有记录  直接修改					
						ContentValues values = new ContentValues();
						values.put("isopen", isOpen);
						
						// 更新这个表
						String whereClause = "devicesn=?";
						db.update("push", values, 
								          whereClause,
								          new String[]{deviceSn});
						
					}
				}
				
				cursor.close(); // 关闭游标
				
				db.close();//关闭当前数据库
							
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}		
		
		
	}

	
	/**
	 * Returns 1 when the serial has no row or the read fails, so push counts as on until
	 * setPushOpen stores another value.
	 */
	public int isPushOpen(String deviceSn)
	{		
		synchronized (lock)
		{	
			int isOpen = 1;
			try
			{	
				
				
				SQLiteDatabase db = dbHelper.getReadableDatabase();
				
			
				Cursor cursor = db.query("push", 
										new String[]{ "isopen" }, 		
										"devicesn=?",
										new String[]{deviceSn},
										null,
										null,
										null);
				
				if (cursor != null && cursor.moveToFirst())
				{
					isOpen = cursor.getInt(cursor.getColumnIndex("isopen"));
	            }
				
				cursor.close(); // 关闭游标
				
				db.close();//关闭当前数据库
							
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return isOpen;
			
		}
	}
	
		
	/**
	 * Afterwards, isPushOpen falls back to 1 for this serial.
	 */
	public void deleteByDeviceSn(String deviceSn)
	{
		synchronized (lock)
		{
			try
			{
				SQLiteDatabase db =  dbHelper.getWritableDatabase();
			
				String whereClause = "devicesn=?";
				db.delete("push", whereClause, new String[]{deviceSn});	
				db.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
		
	
	private class PushDbHelper extends SQLiteOpenHelper{
		 
		    public PushDbHelper(Context context)  {
		        // Schema version 1 with an empty onUpgrade; onCreate runs only when the database
		        // is first created.
		        super(context, "push.db", null, 1);
		        
		    }
		 
		    @Override
		    public void onCreate(SQLiteDatabase db) {
		        db.execSQL("create table if not exists push(_id integer primary key autoincrement,devicesn varchar(10),isopen integer(1))");
		    }
		 
		    @Override
		    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    	
		    }
		   
	}

	

}
