/*
 * Keeps app settings in one SQLite table in appinfo.db. Of its columns, only the P2P user name and
 * password are read or written here, and deletes remove whole rows by _id. A lazily created
 * singleton owns one open helper. Each of the three data methods takes the shared lock, opens the
 * database through that helper, does its work and closes it. Credentials are always saved to row
 * _id 1, so reading with id 1 returns them, and any exception is printed and swallowed.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppInfoDBManager {
	/**
	 * Static, so the helper built on the first getInstance call is the one every later call uses.
	 */
	private static AppInfoOpenHelper dbHelper;
	private static AppInfoDBManager instance;
	/**
	 * A fresh String object used only as the monitor that serialises the three data methods
	 * against each other.
	 */
	private static String lock = new String();

	private AppInfoDBManager(Context context) {
		dbHelper = new AppInfoOpenHelper(context);
	}

	/**
	 * Creates the manager on the first call only; the helper keeps that first context, and
	 * contexts passed later are ignored.
	 */
	public static AppInfoDBManager getInstance(Context context) {
		if (instance == null) {
			instance = new AppInfoDBManager(context);
		}
		return instance;
	}


    //p2p登录密码
    public void saveP2pCredentials(String userName, String password) {
        synchronized (lock) {
            try {
                String state_seq = "_id=1";

                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Probes for row 1 to choose between update and insert, giving an upsert: the
                // first save inserts _id 1, and later saves overwrite its two columns.
                Cursor c = db.query("appinfo", new String[]{"p2pusername", "p2ppassword"}, state_seq, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ContentValues cv = new ContentValues();
                        cv.put("p2pusername", userName);
                        cv.put("p2ppassword", password);
                        db.update("appinfo", cv, state_seq, null);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("p2pusername", userName);
                        cv.put("p2ppassword", password);
                        cv.put("_id", 1);
                        db.insert("appinfo", null, cv);
                    }
                }
                c.close();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //删除用户信息
    public void deleteAppInfo(int id) {
        synchronized (lock){
            try {
                // The id is concatenated into the where clause; if no row has that id, nothing is
                // deleted.
                String state_seq = "_id=" + id;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.delete("appinfo", state_seq, null);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //获取登录密码
    public String[] getP2pCredentials(int id) {
        synchronized (lock) {
            try {
                String state_seq = "_id=" + id;

                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query("appinfo", new String[]{"p2pusername", "p2ppassword"}, state_seq, null, null, null, null);
                // Stays null when no row has this id, which callers cannot tell apart from a
                // failed read.
                String[] result = null;
                if (c != null) {
                    if (c.moveToFirst()) {
                        // The pair is ordered user name first, password second.
                        result = new String[]{c.getString(c.getColumnIndex("p2pusername")), c.getString(c.getColumnIndex("p2ppassword"))};
                    }
                }
                c.close();
                db.close();
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

	private class AppInfoOpenHelper extends SQLiteOpenHelper {

		private final static int version = 1;

		public AppInfoOpenHelper(Context context) {
			// Opens or creates appinfo.db at schema version 1.
			super(context, "appinfo" + ".db", null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists appinfo("
					+ "_id Integer parmary key,"
					+ "devicename varchar(20),"
					+ "deviceversion varchar(20),"
					+ "devicetype varchar(10),"
					+ "devicetoken text,"
					+ "apsaddress text,"
					+ "apsimageurl text,"
					+ "p2ploginstate varchar(1),"
					+ "p2pusername varchar(20),"
					+ "p2ppassword varchar(20),"
					+ "p2papitoken text,"
					+ "p2plogindate varchar(20),"
					+ "p2pcurrentstate varchar(1),"
					+ "p2pisonlinedevices varchar(1))");
		}

		/**
		 * Empty, so raising version leaves an existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}

}
