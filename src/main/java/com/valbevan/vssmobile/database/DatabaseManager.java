/*
 * Finds the app's database directory from the location of a throwaway helper database. On first
 * use it makes sure each of five SQLite files exists in that directory, copying a bundled raw
 * resource into place when one is missing. It then runs schema and data upgrades through the
 * favorites, favorite-channel, device and real-play helpers, and opens a handle per file. All of
 * this, along with closing, runs under one shared lock. The constructor must set dbDirectory
 * before any open method builds a path from it.
 */
package com.valbevan.vssmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.utils.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class DatabaseManager {

	/**
	 * Set only inside getInstance, so every caller shares one manager, and the Context of later
	 * calls is ignored.
	 */
	private static DatabaseManager instance = null;
	/**
	 * Shared monitor for every synchronized block here; the open methods lock it again while
	 * openDatabases already holds it, which works because Java monitors are re-entrant.
	 */
	private static String lock = "";

	public static String PACKAGE_NAME;
	/**
	 * Null until the first constructor runs; every database path is this directory plus a file
	 * name.
	 */
	public static String dbDirectory;

	private Context context;
	private com.valbevan.vssmobile.utils.AppPreferences settings;

	private SQLiteDatabase dbZeno; // 主数据库
	private SQLiteDatabase dbFavorites; // 收藏夹数据库
	private SQLiteDatabase dbSetting; // 设置数据库
	private SQLiteDatabase dbFavoriteChainInfo; // 收藏数据库
	private SQLiteDatabase dbRealPlayInfo;

	/**
	 * Replaced in the constructor by the preferences' default view value and passed to every
	 * favorites and favorite-channel upgrade call.
	 */
	private int userId = 0;

	public DatabaseManager(Context context) {

		synchronized (lock) {
			PACKAGE_NAME = context.getPackageName();

			// 从TempDB中获取应用程序所在的目录，
			TempDatabaseHelper tempDbHelp = new TempDatabaseHelper(context);
			// Opening the helper forces the framework to create temp.db, so getPath returns the
			// real location of the app's database folder.
			SQLiteDatabase tempDB = tempDbHelp.getReadableDatabase();

			String path = tempDB.getPath();
			if (path != null && path.equals("") != true) {
				// Keeps everything before the last slash, e.g. "/a/b/temp.db" gives "/a/b", the
				// folder the five database files go into.
				int pos = path.lastIndexOf("/");
				String ret = path.substring(0, pos);
				if (ret != null)
					dbDirectory = ret;
			}

			this.context = context;
			settings = AppPreferences.getInstance(context);
			userId = settings.getDefaultView();
			AppState.getInstance().saveAccount(dbDirectory);

			// Makes sure the folder exists before any FileOutputStream tries to create a database
			// file inside it.
			File appDir = new File(dbDirectory);
			if (!appDir.exists())
				appDir.mkdirs();
		}
	}

	// 获取数据库管理实例
	public static DatabaseManager getInstance(Context context) {
		synchronized (lock) {
			if (instance == null) {
				instance = new DatabaseManager(context);
				// 升级数据库

				instance.openDatabases();
				// Opening once runs the copy and upgrade steps a single time; closing right away
				// means the handle fields are closed until openDatabases is called again.
				instance.closeDatabases();
			}
			return instance;
		}
	}

	// 打开数据库
	public void openDatabases() {
		synchronized (lock) {
			// Each open is independent: a failed one leaves its own field null while the rest
			// still open.
			dbZeno = openMainDatabase(dbDirectory + "/zeno_1_2.sqlite");
			dbFavorites = openFavoritesDatabase(dbDirectory
					+ "/zeno_favorites_1_0.sqlite");
			dbFavoriteChainInfo = openFavoriteChainDatabase(dbDirectory
					+ "/zeno_favortiechainfo_1_0.sqlite");
			dbSetting = openSettingDatabase(dbDirectory
					+ "/zeno_setting_1_0.sqlite");
			dbRealPlayInfo = openRealPlayDatabase(dbDirectory
					+ "/zeno_realplayinfo_1_0.sqlite");
		}
	}

	// 打开主数据库
	private SQLiteDatabase openMainDatabase(String dbPath) {

		SQLiteDatabase sqliteDb = null;
		synchronized (lock) {

			File testFile = new File(dbPath);
			try {
				// The bundled template is copied only when the file is absent, so an existing file
				// and its data are never overwritten.
				if (!testFile.exists()) {
					InputStream fis = context.getResources().openRawResource(
							R.raw.zeno_1_2);
					FileOutputStream fos = new FileOutputStream(dbPath);

					byte[] buf = new byte[BUFFER_SIZE];
					int i = 0;
					// read returns -1 at end of stream, which ends the loop; each pass writes only
					// the i bytes actually read.
					while ((i = fis.read(buf)) > 0) {
						fos.write(buf, 0, i);
					}

					fos.close();
					fis.close();
				}

				// Runs on every open, whether the file was just copied or already existed.
				DeviceInfoDao.createTables();
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			} catch (FileNotFoundException e) {
				Log.i("Database", "DB_Devices File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i("Database", "DB_Devices IO exception");
				e.printStackTrace();
			}

		}
		// Null when the copy threw a FileNotFoundException or IOException; closeDatabases checks
		// for this.
		return sqliteDb;
	}

	// 打开收藏夹数据库

	private SQLiteDatabase openFavoritesDatabase(String dbPath) {

		SQLiteDatabase sqliteDb = null;
		synchronized (lock) {

			try {
				File testFile = new File(dbPath);
				if (!testFile.exists()) // 该文件不存在 ,新建数据库
				{
					InputStream fis = context.getResources().openRawResource(
							R.raw.zeno_favorites_1_0);
					FileOutputStream fos = new FileOutputStream(dbPath);

					byte[] buf = new byte[BUFFER_SIZE];
					int i = 0;
					while ((i = fis.read(buf)) > 0) {
						fos.write(buf, 0, i);
					}
					fos.close();
					fis.close();
					FavoriteDBManager.createTables();
				} else//如果数据库已经存在，则升级 
				{
					// Tables are ensured before any column is inspected, so the index lookups
					// below run against an existing schema.
					FavoriteDBManager.createTables();
					//升级数据库，把旧的设置拿回来 
					List<RecordInfo> oldFavorites = FavoriteDBManager
							.getAllFavorites(this.userId);
					//检查是否需要更新数据库 
					int scjIdIndex = FavoriteDBManager
							.getScjIdColumnIndex(this.userId);
					// A result of -1 means the column is absent; the old rows were read beforehand
					// so they can be written back after the table is cleared.
					int uUidIndex = FavoriteDBManager.getColumnIndex(
							this.userId, "uuid");
					if (scjIdIndex == -1) { //更新中间版本数据到新版本 

						FavoriteDBManager.clearFavorites(this.userId); //清除所有的老数据 
						FavoriteDBManager.addScjIdColumn(this.userId);
						FavoriteDBManager
								.addColumn(this.userId, "uuid"); //添加uuid字段 
						// Each saved row is written back with 1 as the second argument, plus its
						// record type, start offset, file size and uuid; no other field of the old
						// row is carried over.
						for (RecordInfo item : oldFavorites) {
							FavoriteDBManager.replaceFavorite(this.userId,
									1, item
											.getRecordType(), item
											.getStartOffset(), item
											.getFileSize(), item.getUuid()); //更新所有的老数据 
						}
					} else if (scjIdIndex != -1 && uUidIndex == -1) { //只更新新版uuid字段 
						FavoriteDBManager.clearFavorites(this.userId); //清除所有的老数据 
						FavoriteDBManager
								.addColumn(this.userId, "uuid"); //添加uuid字段 
						for (RecordInfo item : oldFavorites) {
							FavoriteDBManager.replaceFavorite(this.userId,
									1, item
											.getRecordType(), item
											.getStartOffset(), item
											.getFileSize(), item.getUuid()); //更新所有的老数据 
						}
					}
				}
				// The handle is opened only after any migration has finished.
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			} catch (FileNotFoundException e) {
				Log.e("Database", "DB_Favorite File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "DB_Favorite IO exception");
				e.printStackTrace();
			}

		}
		return sqliteDb;
	}

	// 打开收藏的通道数据库
	private SQLiteDatabase openFavoriteChainDatabase(String dbPath) {
		SQLiteDatabase sqliteDb = null;
		synchronized (lock) {

			try {
				File testFile = new File(dbPath);
				if (!testFile.exists()) {
					InputStream fis = context.getResources().openRawResource(
							R.raw.zeno_favortiechainfo_1_0);
					FileOutputStream fos = new FileOutputStream(dbPath);

					byte[] buf = new byte[BUFFER_SIZE];
					int i = 0;
					while ((i = fis.read(buf)) > 0) {
						fos.write(buf, 0, i);
					}

					fos.close();
					fis.close();
					FavoriteChannelDBManager.createTables();
				} else {
					FavoriteChannelDBManager.createTables();

					// When the uuid column is missing, all channels are read, the table is
					// cleared, the column is added, and every channel is added back.
					int uuidIndex = FavoriteChannelDBManager.getColumnIndex(userId,
							"uuid");
					if(uuidIndex == -1){
						List<SensorInfo> channels = FavoriteChannelDBManager
								.getAllChannels(userId);
						FavoriteChannelDBManager.clearChannels(userId);
						FavoriteChannelDBManager.addColumn(userId,
								"uuid");
						for (SensorInfo sensorInfo : channels) {
							FavoriteChannelDBManager.addChannel(userId, sensorInfo);
						}
					}
				}
				
				// Reached both after a fresh copy and after the optional migration.
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			} catch (FileNotFoundException e) {
				Log.e("Database", "DB_Favoriteinfo File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "DB_Favoriteinfo IO exception");
				e.printStackTrace();
			}

		}
		return sqliteDb;
	}

	// 打开设置数据库
	private SQLiteDatabase openSettingDatabase(String dbPath) {
		SQLiteDatabase sqliteDb = null;
		synchronized (lock) {

			try {
				File testFile = new File(dbPath);
				// This file has no schema or migration step; it is used exactly as copied from the
				// bundled resource.
				if (!testFile.exists()) {
					InputStream fis = context.getResources().openRawResource(
							R.raw.zeno_setting_1_0);
					FileOutputStream fos = new FileOutputStream(dbPath);

					byte[] buf = new byte[BUFFER_SIZE];
					int i = 0;
					while ((i = fis.read(buf)) > 0) {
						fos.write(buf, 0, i);
					}

					fos.close();
					fis.close();
				}

				sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			} catch (FileNotFoundException e) {
				Log.e("Database", "DB_Setting File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "DB_Setting IO exception");
				e.printStackTrace();
			}

		}
		return sqliteDb;
	}

	// 打开实时播放相关地信息数据库
	private SQLiteDatabase openRealPlayDatabase(String dbPath) {
		SQLiteDatabase sqliteDb = null;
		synchronized (lock) {

			try {
				File testFile = new File(dbPath);
				if (!testFile.exists()) {
					InputStream fis = context.getResources().openRawResource(
							R.raw.zeno_realplayinfo_1_0);
					FileOutputStream fos = new FileOutputStream(dbPath);

					byte[] buf = new byte[BUFFER_SIZE];
					int i = 0;
					while ((i = fis.read(buf)) > 0) {
						fos.write(buf, 0, i);
					}

					fos.close();
					fis.close();
				}
				// Called on every open before the handle is created, whether or not the file was
				// just copied.
				RealPlayInfoDBManager.upgradeDatabase();
				sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			} catch (FileNotFoundException e) {
				Log.e("Database", "DB_RealPlayInfo File not found");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("Database", "DB_RealPlayInfo IO exception");
				e.printStackTrace();
			}

		}
		return sqliteDb;
	}

	// 关闭所有数据库
	public void closeDatabases() {
		synchronized (lock) {
			// Null checks cover databases that were never opened or whose open method failed.
			if (dbZeno != null)
				dbZeno.close();
			if (dbFavorites != null)
				dbFavorites.close();
			if (dbFavoriteChainInfo != null)
				dbFavoriteChainInfo.close();
			if (dbSetting != null)
				dbSetting.close();
			if (dbRealPlayInfo != null)
				dbRealPlayInfo.close();
		}
	}

	/**
	 * Exists only so the framework creates a database file whose path reveals the app's database
	 * folder; its single table holds nothing.
	 */
	private class TempDatabaseHelper extends SQLiteOpenHelper {

		public TempDatabaseHelper(Context context) {
			super(context, "temp.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "create table if not exists temp(id int)";
			db.execSQL(sql);
		}

		/**
		 * Version stays 1, so this is never called.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Byte size of the buffer each raw-resource copy allocates; a copy of a larger file simply
	 * takes several read/write passes.
	 */
	private final int BUFFER_SIZE = 400000;
}
