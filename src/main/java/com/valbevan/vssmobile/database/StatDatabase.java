/*
 * Keeps local usage statistics in date_collection.db, which has two tables: stat_geo and
 * stat_click. Click counts are tallied per user, function and date. The read methods map rows onto
 * DeviceDetail and DeviceInfo objects through setters whose names differ from the column names.
 * Every method takes the shared lock, opens the database, works, and closes it before returning.
 * helper is static and is set only by the constructor, so getInstance must run before the static
 * recordClick can reach the database.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.model.DeviceDetail;
import com.valbevan.vssmobile.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class StatDatabase {

	private static StatDatabase instance = null;
	/**
	 * Static so the static recordClick can use it; it stays null until the first getInstance call
	 * constructs the instance.
	 */
	private static DateCollectionHelper helper = null;

	private static String lock = new String();

	public static StatDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new StatDatabase(context);
		}

		return instance;
	}

	private StatDatabase(Context context) {

		helper = new DateCollectionHelper(context);
	}

	public void clearStats() {
		synchronized (lock) {
			try {
				// Only rows are deleted; both tables stay in place. Any exception is printed and
				// the method returns normally.
				SQLiteDatabase db = helper.getWritableDatabase();
				String sql = "";
				
				sql = "delete from stat_geo";
				db.execSQL(sql);
				
				sql = "delete from stat_click";
				db.execSQL(sql);
				
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public static void recordClick(String sessionId, String userId,
			String functionId, String functionName, String statDate) {

		synchronized (lock) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();

				ContentValues values = new ContentValues();

				// Looks for an existing row for this user, function and date.
				Cursor cursor = db.query("stat_click", new String[] {
						"click_count"
				}, "user_id=? and function_id=? and stat_date=?", new String[] {
						userId, functionId, statDate
				}, null, null, null);

				// When a row exists, its count is incremented, e.g. 3 becomes 4. session_id and
				// function_name keep the values stored by the first click of that day. If several
				// rows match, all of them are set to the first row's count plus one.
				if (cursor.moveToFirst()) {

					int fieldId = cursor.getColumnIndex("click_count");

					int clickCount = cursor.getInt(cursor
							.getColumnIndex("click_count"));
					clickCount++;

					values.put("click_count", clickCount);

					db.update("stat_click", values,
							"user_id=? and function_id=? and stat_date=?",
							new String[] {
									userId, functionId, statDate
							});
				} else {
					// The first click for this user, function and date inserts a row with a count
					// of 1.
					values.put("session_id", sessionId);
					values.put("user_id", userId);
					values.put("function_id", functionId);
					values.put("function_name", functionName);
					values.put("stat_date", statDate);

					values.put("click_count", 1);

					db.insert("stat_click", null, values);
				}

				cursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public List<DeviceDetail> getGeoStats() {
		synchronized (lock) {

			List<DeviceDetail> items = new ArrayList<DeviceDetail>();

			try {

				SQLiteDatabase db = helper.getReadableDatabase();

				Cursor cursor = db.query("stat_geo", null, null, null, null,
						null, null, null);

				// An empty table yields an empty list; if a lookup throws partway through, the
				// rows read so far are still returned.
				while (cursor != null && cursor.moveToNext()) {
					DeviceDetail item = new DeviceDetail();

					item.setId(cursor.getInt(cursor.getColumnIndex("id")));
					// Columns land in differently named fields: app_name to model, user_id to
					// devName, mob_model to serial, mob_os to mac, continent to firmware, evt_type
					// to port, evt_time to ownerName, session_id to devId.
					item.setModel(cursor.getString(cursor
							.getColumnIndex("app_name")));
					item.setVersion(cursor.getString(cursor
							.getColumnIndex("version")));
					item.setDevName(cursor.getString(cursor
							.getColumnIndex("user_id")));
					item.setSerial(cursor.getString(cursor
							.getColumnIndex("mob_model")));
					item.setMac(cursor.getString(cursor
							.getColumnIndex("mob_os")));
					item.setLongitude(cursor.getDouble(cursor
							.getColumnIndex("longitude")));
					item.setLatitude(cursor.getDouble(cursor
							.getColumnIndex("latitude")));
					item.setFirmware(cursor.getString(cursor
							.getColumnIndex("continent")));
					item.setCountry(cursor.getString(cursor
							.getColumnIndex("country")));
					item.setAddress(cursor.getString(cursor
							.getColumnIndex("address")));
					item.setPort(cursor.getInt(cursor
							.getColumnIndex("evt_type")));
					item.setOwnerName(cursor.getString(cursor
							.getColumnIndex("evt_time")));
					item.setDevId(cursor.getString(cursor
							.getColumnIndex("session_id")));

					items.add(item);
				}

				cursor.close();
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}
	}
	

	public List<DeviceInfo> getClickStats() {
		synchronized (lock) {

			List<DeviceInfo> items = new ArrayList<DeviceInfo>();

			try {

				SQLiteDatabase db = helper.getReadableDatabase();

				Cursor cursor = db.query("stat_click", null, null, null, null,
						null, null, null);

				while (cursor != null && cursor.moveToNext()) {
					DeviceInfo item = new DeviceInfo();

					// Mapping: session_id to devId, user_id to devName, function_id to devIp,
					// function_name to devPort, stat_date to devUser, click_count to devType.
					item.setDevId(cursor.getString(cursor
							.getColumnIndex("session_id")));
					item.setDevName(cursor.getString(cursor
							.getColumnIndex("user_id")));
					item.setDevIp(cursor.getString(cursor
							.getColumnIndex("function_id")));
					item.setDevPort(cursor.getString(cursor
							.getColumnIndex("function_name")));
					item.setDevUser(cursor.getString(cursor
							.getColumnIndex("stat_date")));
					item.setDevType(cursor.getInt(cursor
							.getColumnIndex("click_count")));

					items.add(item);
				}

				cursor.close();
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return items;
		}

	}

	/**
	 * Creates both tables only when the file is first made; with version 1 and an empty onUpgrade,
	 * changes to these statements do not reach an existing database file.
	 */
	private class DateCollectionHelper extends SQLiteOpenHelper {

		public DateCollectionHelper(Context context) {
			super(context, "date_collection.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "";
			
			// id autoincrements; every other column is filled by whoever inserts the row.
			sql = "create table if not exists stat_geo (id integer primary key autoincrement,app_name varchar(30),version varchar(20),user_id\tvarchar(30),mob_model varchar(20),mob_os varchar(20),longitude double,latitude\tdluble,continent varchar(20),country varchar(30),address varchar(200),evt_type integer,evt_time varchar(20),session_id varchar(32))";
			db.execSQL(sql);

			// clk_id is the row key; rows are matched by user_id, function_id and stat_date.
			sql = "create table if not exists stat_click (clk_id integer primary key autoincrement,session_id varchaer(32),user_id\tvarchar(30),function_id varchar(4),function_name varchar(30),stat_date varchar(12),click_count integer)" ;
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
