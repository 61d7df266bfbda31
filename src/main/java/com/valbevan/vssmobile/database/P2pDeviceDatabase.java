/*
 * Keeps P2P device records in the SQLite table p2pdevice and mirrors them in an in-memory list,
 * with a map from uuid to list position for lookups. Most public operations first load the list
 * from the table through ensureLoaded, then change the list, rebuild the map with rebuildIndex,
 * and finally write the same change to the table through the private row helpers. Every database
 * and cache step runs inside blocks synchronized on the shared static lock object. Java monitors
 * are reentrant, so the public methods can call each other and the row helpers while holding it.
 * createTableIfNeeded and nextDeviceNo are static and work without an instance.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class P2pDeviceDatabase {
	private static P2pDeviceDatabase instance = null;
	/**
	 * Shared monitor for every method of the class; being static, it makes the static
	 * createTableIfNeeded and all instance methods wait on the same object.
	 */
	private static String lock = new String();

	private P2pDbHelper dbHelper;
	/**
	 * Cached rows in the order loadAllDevices returns them, sorted by devname; null means not yet
	 * loaded, which is the only case where ensureLoaded reads the table.
	 */
	private List<DeviceEntry> devices = null;
	private static boolean loaded = false;
	private static int dbVersion = 1;
	/**
	 * Maps each uuid to its entry's position in devices, stored as a decimal string; positions
	 * shift on removal, so rebuildIndex must run after any change to the list before the map is
	 * used again.
	 */
	private HashMap<String, String> indexByUuid = new HashMap<String, String>();

	/**
	 * Scratch value for nextDeviceNo only, reset to 0 on every call.
	 */
	private static int	maxDeviceNo	= 0;

	/**
	 * Returns one more than the highest number found after "Device" in the firmware names from
	 * DeviceManager's list, or 1 when no name matches. Example: names "Device 3" and "Device12"
	 * give 3 and 12, so 13 is returned; a name whose text after "Device" does not parse counts as
	 * 0.
	 */
	public static int nextDeviceNo() {

		maxDeviceNo = 0;

		long begin = System.currentTimeMillis();
		List<DeviceEntry> list = DeviceManager.getInstance().getDevices2();
		for (DeviceEntry deviceEntry : list) {
			String deviceName = deviceEntry.getDeviceFirmware();
			if (deviceName.indexOf("Device") != -1) // 只根据固件名中含有"Device"母字符串的固件名来获取编号
			{
				// indexOf finds the first "Device"; adding 6, its length, skips past it, and trim
				// drops the spaces before the number.
				int deviceNo = MiscUtils.parseIntOrDefault(deviceName.substring(deviceName.indexOf("Device") + 6).trim(), 0);

				if (deviceNo > maxDeviceNo) {
					maxDeviceNo = deviceNo;
				}
			}

		}

		long end = System.currentTimeMillis();

		// Logs how long the scan took in milliseconds.
		LogHelper.i("jhk_20180302", "时间 = " + (end - begin));

		return (maxDeviceNo + 1);
	}

	/**
	 * File path given to the column check in createTableIfNeeded; it joins the stored prefs value
	 * with the same file name that P2pDbHelper opens.
	 */
	private static String getDbPath() {
		return AppState.getInstance().getPrefsValue() + "/p2p.db";
	}

	private P2pDeviceDatabase(Context context) {
		dbHelper = new P2pDbHelper(context);
	}

	/**
	 * Creates the single instance lazily; the context matters only on the first call, and later
	 * calls ignore it and return the existing instance.
	 */
	public static P2pDeviceDatabase getInstance(Context context) {
		if (instance == null)
			instance = new P2pDeviceDatabase(context);

		return instance;
	}

	/**
	 * Returns null until getInstance has run once.
	 */
	public static P2pDeviceDatabase getCachedInstance() {
		return instance;
	}

	/**
	 * Removes every row; clearAll calls it after emptying the cache.
	 */
	private void deleteAllDevices() {
		synchronized (lock) {
			try {

				SQLiteDatabase db = dbHelper.getWritableDatabase();

				db.delete("p2pdevice", null, null);
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Deletes the rows whose p2ptype column is 1; this is the table side of
	 * removeDevicesOfP2pType1.
	 */
	private void deleteDevicesOfP2pType() {
		synchronized (lock) {
			try {

				SQLiteDatabase db = dbHelper.getWritableDatabase();

				String whereClause = "p2ptype=1";
				db.delete("p2pdevice", whereClause, null);
				db.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Inserts the entry when no row has its uuid and returns the new row id as a string; otherwise
	 * it updates that row and returns the row's stored djLsh, read back through loadDeviceByUuid.
	 * An exception before the insert returns "-1".
	 */
	private String saveDevice(DeviceEntry entry) {
		synchronized (lock) {
			long result = -1;
			SQLiteDatabase db;
			Cursor cursor;

			try {

				db = dbHelper.getWritableDatabase();

				cursor = db.query("p2pdevice", new String[] { "uuid" },
						"uuid=?", new String[] { entry.getUuid() }, null, null, null);
				if (cursor != null) {
					if (!cursor.moveToFirst()) {

						// This field-to-column mapping (nick into passwd, port into online, type
						// into p2p, address into chnNum, P2P name into photoPath, enabled into
						// isower as 1 or 0) must match the reads in loadAllDevices and
						// loadDeviceByUuid, or saved values come back in the wrong fields.
						ContentValues values1 = new ContentValues();

						values1.put("devname", entry.getDeviceFirmware());
						values1.put("uuid", entry.getUuid());
						values1.put("passwd", entry.getDeviceNick());
						values1.put("online", entry.getDevicePort());
						values1.put("userName", entry.getUserName());
						values1.put("p2p", entry.getDeviceType());
						values1.put("chnNum", entry.getDeviceAddress());
						values1.put("p2ptype", entry.getP2pType());
						values1.put("photoPath", entry.getP2pName());
						values1.put("isower", entry.isEnabled() ? 1 : 0);
						// insert returns the new row id, or -1 when the insert fails.
						result = db.insert("p2pdevice", null, values1);

					} else {

						ContentValues values1 = new ContentValues();

						values1.put("devname", entry.getDeviceFirmware());
						values1.put("passwd", entry.getDeviceNick());
						values1.put("online", entry.getDevicePort());
						values1.put("userName", entry.getUserName());
						values1.put("p2p", entry.getDeviceType());
						values1.put("chnNum", entry.getDeviceAddress());
						values1.put("p2ptype", entry.getP2pType());
						values1.put("photoPath", entry.getP2pName());
						values1.put("isower", entry.isEnabled() ? 1 : 0);

						String whereClause = "uuid=?";
						db.update("p2pdevice", values1, whereClause, new String[] { entry.getUuid() });

						// Keeping -1 here sends the method to the uuid lookup below, which fetches
						// the existing id.
						result = -1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return result + "";
			}

			// The connection is closed before the lookup opens its own; loadDeviceByUuid re-enters
			// the same lock without blocking.
			try {
				cursor.close();
				db.close();

				if (result != -1) {
					return result + "";
				} else {
					// row already existed (or insert failed): return the stored id
					return loadDeviceByUuid(entry.getUuid()).getDeviceId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result + "";
		}
	}

	/**
	 * Writes every mapped column of the entry to the row with the same uuid; when no such row
	 * exists it does nothing and never inserts.
	 */
	private void updateDeviceRow(DeviceEntry entry) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				Cursor cursor = db.query("p2pdevice", new String[] { "uuid" }, "uuid=?",
						new String[] { entry.getUuid() }, null, null, null);

				if (cursor != null && cursor.moveToFirst()) {

					ContentValues values = new ContentValues();

					values.put("devname", entry.getDeviceFirmware());
					values.put("passwd", entry.getDeviceNick());
					values.put("online", entry.getDevicePort());
					values.put("userName", entry.getUserName());
					values.put("p2p", entry.getDeviceType());
					values.put("chnNum", entry.getDeviceAddress());
					values.put("p2ptype", entry.getP2pType());
					values.put("photoPath", entry.getP2pName());
					values.put("isower", entry.isEnabled() ? 1 : 0);

					String whereClause = "uuid=?";
					db.update("p2pdevice", values, whereClause, new String[] { entry.getUuid() });
				}

				cursor.close();

				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void deleteDeviceByNo(int djLsh) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// djLsh is an int, so concatenation builds a clause such as "djLsh=42".
				String whereClause = "djLsh=" + djLsh;
				db.delete("p2pdevice", whereClause, null);
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads all rows, sorted by devname, into new entries and skips rows whose uuid is blank after
	 * trimming. A failure before any row is read returns an empty list; a failure partway through
	 * returns the rows gathered so far.
	 */
	private List<DeviceEntry> loadAllDevices() {
		synchronized (lock) {
			List<DeviceEntry> devices2 = new ArrayList<DeviceEntry>();

			try {
				SQLiteDatabase db = dbHelper.getReadableDatabase();

				Cursor dbCursor = db.query("p2pdevice", null, null, null, null, null, "devname");
				if (dbCursor != null && dbCursor != null) {
					if (dbCursor.moveToFirst()) {
						do {
							DeviceEntry deviceEntry = new DeviceEntry();
							deviceEntry.setDeviceId(dbCursor.getInt(dbCursor.getColumnIndex("djLsh")) + "");
							deviceEntry.setDeviceType(dbCursor.getInt(dbCursor.getColumnIndex("p2p")));
							deviceEntry.setDeviceFirmware(dbCursor.getString(dbCursor.getColumnIndex("devname")));
							deviceEntry.setUuid(dbCursor.getString(dbCursor.getColumnIndex("uuid")));
							deviceEntry.setUserName(dbCursor.getString(dbCursor.getColumnIndex("userName")));
							deviceEntry.setDeviceNick(dbCursor.getString(dbCursor.getColumnIndex("passwd")));
							deviceEntry.setDeviceAddress(dbCursor.getString(dbCursor.getColumnIndex("chnNum")));
							deviceEntry.setDevicePort(dbCursor.getString(dbCursor.getColumnIndex("online")));
							deviceEntry.setP2pType(dbCursor.getInt(dbCursor.getColumnIndex("p2ptype")));
							deviceEntry.setP2pName(dbCursor.getString(dbCursor.getColumnIndex("photoPath")));
							deviceEntry.setEnabled(dbCursor.getInt(dbCursor.getColumnIndex("isower")) == 1 ? true : false);

							if (deviceEntry.getUuid().trim().length() > 0) {
								devices2.add(deviceEntry);
							}

						} while (dbCursor != null && dbCursor.moveToNext());
					}
				}
				dbCursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return devices2;
		}
	}

	/**
	 * Returns the entry for the first row with this uuid, or null when no row matches. If an
	 * exception occurs before the row is read, a blank DeviceEntry is returned instead of null.
	 */
	private DeviceEntry loadDeviceByUuid(String uuid) {
		synchronized (lock) {
			DeviceEntry deviceEntry = new DeviceEntry();
			try {

				SQLiteDatabase db = dbHelper.getReadableDatabase();
				String whereClause = "uuid=?";

				Cursor dbCursor = db.query("p2pdevice", null, whereClause, new String[] { uuid }, null, null, null);

				if (dbCursor != null && dbCursor.moveToFirst()) {
					deviceEntry.setDeviceId(dbCursor.getInt(dbCursor.getColumnIndex("djLsh")) + "");
					deviceEntry.setDeviceType(dbCursor.getInt(dbCursor.getColumnIndex("p2p")));
					deviceEntry.setDeviceFirmware(dbCursor.getString(dbCursor.getColumnIndex("devname")));
					deviceEntry.setUuid(dbCursor.getString(dbCursor.getColumnIndex("uuid")));
					deviceEntry.setUserName(dbCursor.getString(dbCursor.getColumnIndex("userName")));
					deviceEntry.setDeviceNick(dbCursor.getString(dbCursor.getColumnIndex("passwd")));
					deviceEntry.setDeviceAddress(dbCursor.getString(dbCursor.getColumnIndex("chnNum")));
					deviceEntry.setDevicePort(dbCursor.getString(dbCursor.getColumnIndex("online")));
					deviceEntry.setP2pType(dbCursor.getInt(dbCursor.getColumnIndex("p2ptype")));
					deviceEntry.setP2pName(dbCursor.getString(dbCursor.getColumnIndex("photoPath")));
					deviceEntry.setEnabled(dbCursor.getInt(dbCursor.getColumnIndex("isower")) == 1 ? true : false);

				} else {
					deviceEntry = null;
				}

				db.close();
				dbCursor.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			return deviceEntry;
		}
	}

	/**
	 * Deletes the table row only and leaves the cache and index as they are; removeDevice calls it
	 * after updating both.
	 */
	public void deleteDeviceByUuid(String uuid) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				String whereClause = "uuid=?";
				db.delete("p2pdevice", whereClause, new String[] { uuid });
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*****
	 * 创建表
	 ****/
	private class P2pDbHelper extends SQLiteOpenHelper {

		/**
		 * Opens p2p.db at dbVersion. onCreate runs only when the database is first created, and
		 * onUpgrade is empty, so raising dbVersion does not by itself change the table.
		 */
		public P2pDbHelper(Context context) {
			super(context, "p2p.db", null, dbVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This column list must stay in step with both strings passed in createTableIfNeeded.
			db.execSQL("create table if not exists p2pdevice(djLsh integer primary key autoincrement,p2p varchar(1),pushType varchar(1),devname varchar(20),uuid varchar(8),userName varchar(20),passwd varchar(20),chnNum varchar(2),online varchar(1),photoPath varchar(20),remark varchar(20),p2ptype integer,isower integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
		}

	}
	
	/**
	 * Passes MiscUtils.ensureTableColumns the database file from getDbPath, the table name, the
	 * expected columns as name:type pairs separated by semicolons, and the create statement.
	 * Failures are logged and swallowed, and the second log line is written whether or not the
	 * check succeeded.
	 */
	public static synchronized void createTableIfNeeded() {
		synchronized (lock) {
			try {

				MiscUtils.ensureTableColumns(getDbPath(), "p2pdevice",
						"djLsh:integer;p2p:varchar(1);pushType:varchar(1);devname:varchar(20);uuid:varchar(8);userName:varchar(20);passwd:varchar(20);chnNum:varchar(2);online:varchar(1);photoPath:varchar(20);remark:varchar(20);p2ptype:integer;isower:integer",
						"create table if not exists p2pdevice(djLsh integer primary key autoincrement,p2p varchar(1),pushType varchar(1),devname varchar(20),uuid varchar(8),userName varchar(20),passwd varchar(20),chnNum varchar(2),online varchar(1),photoPath varchar(20),remark varchar(20),p2ptype integer,isower integer)");

			} catch (Exception e) {
				LogHelper.i("jhk", "打开数据库出现异常  P2PDBManger upVersion:" + e.toString());
				e.printStackTrace();
			}
			LogHelper.i("jhk", "P2PDBManger数据库检测字段");
		}
	}

	/**
	 * Returns the cached list itself, not a copy, so changes made through it bypass the table and
	 * leave indexByUuid stale until the next rebuildIndex.
	 */
	public synchronized List<DeviceEntry> getDevices() {
		ensureLoaded();
		return devices;
	}

	/**
	 * Loads only while devices is null. loadAllDevices always returns a list, even for an empty
	 * table, so the table is read at most once per instance.
	 */
	public void ensureLoaded() {
		synchronized (lock) {
			try {
				if (devices == null) {
					devices = new ArrayList<DeviceEntry>();
					devices = loadAllDevices();
					rebuildIndex();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds the map from scratch: entries A, B, C map to "0", "1", "2". If two entries share a
	 * uuid, the later position wins.
	 */
	private void rebuildIndex() {
		synchronized (lock) {
			try {

				indexByUuid.clear();

				int i = 0;
				for (DeviceEntry entry : devices) {
					indexByUuid.put(entry.getUuid(), i + "");

					i++;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void removeDevice(String deviceUuid) {
		synchronized (lock) {
			try {
				ensureLoaded();

				// Removing by position shifts every later entry down one place, which is why the
				// index is rebuilt right after.
				if (indexByUuid.containsKey(deviceUuid)) {
					String rowIndex = indexByUuid.get(deviceUuid);
					int index = MiscUtils.parseIntOrDefault(rowIndex, -1);
					if ((index >= 0) && (index < devices.size()))
						devices.remove(index);
				}

				rebuildIndex();
				// The row is deleted even when the uuid was not in the cache.
				deleteDeviceByUuid(deviceUuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Leaves devices as an empty list rather than null, so ensureLoaded will not read the table
	 * again afterwards.
	 */
	public void clearAll() {
		synchronized (lock) {
			try {
				if (devices != null)
					devices.clear();

				indexByUuid.clear();

				deleteAllDevices();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeDevicesOfP2pType1() {
		synchronized (lock) {
			try {
				ensureLoaded();

				// Matches are gathered first and removed in a second loop, because removing from
				// devices inside its own for-each loop throws ConcurrentModificationException.
				List<DeviceEntry> deviceToDelete = new ArrayList<DeviceEntry>();
				for (DeviceEntry entry : devices) {
					if (entry.getP2pType() == 1) {
						deviceToDelete.add(entry);
					}
				}

				for (DeviceEntry entry : deviceToDelete) {
					// List.remove(Object) removes the first element equal to entry.
					devices.remove(entry);
				}

				rebuildIndex();

				deleteDevicesOfP2pType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For a new uuid it appends the entry, rebuilds the index and returns the row id from
	 * saveDevice; for a known uuid it updates the cached and stored copies and returns an empty
	 * string. An exception also returns "".
	 */
	public String addDevice(DeviceEntry entry) {
		synchronized (lock) {
			try {
				ensureLoaded();
				if (indexByUuid.containsKey(entry.getUuid())) {
					updateDevice(entry);
					return "";
				} else {
					devices.add(entry);

					rebuildIndex();

					return saveDevice(entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * Needs the cache already loaded, since it does not call ensureLoaded; with an empty index
	 * nothing changes. The cached entry receives only the P2P type, firmware, group name, nick,
	 * address and port, while updateDeviceRow writes every mapped column taken from the passed
	 * entry.
	 */
	public void updateDevice(DeviceEntry entry) {
		synchronized (lock) {
			try {
				boolean canUpdate = false;
				int index = 0;
				if (indexByUuid.containsKey(entry.getUuid())) {
					index = MiscUtils.parseIntOrDefault(indexByUuid.get(entry.getUuid()), -1);
					if ((index >= 0) && (index < devices.size()))
						canUpdate = true;
				}

				if (canUpdate) {
					devices.get(index).setP2pType(entry.getP2pType());
					devices.get(index).setDeviceFirmware(entry.getDeviceFirmware());
					devices.get(index).setGroupName(entry.getGroupName());
					devices.get(index).setDeviceNick(entry.getDeviceNick());
					devices.get(index).setDeviceAddress(entry.getDeviceAddress());
					devices.get(index).setDevicePort(entry.getDevicePort());
					updateDeviceRow(entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds the first cached entry whose deviceId string equals the number, so 42 matches "42";
	 * the row is deleted only when such an entry is in the cache.
	 */
	public void removeDeviceByNo(int djLsh) {
		synchronized (lock) {
			try {

				ensureLoaded();
				boolean found = false;
				int foundIndex = 0;
				int i = 0;

				for (DeviceEntry entry : devices) {

					if (entry.getDeviceId().equals(djLsh + "")) {
						foundIndex = i;
						found = true;
						break;
					}

					i++;
				}

				if (found) {
					devices.remove(foundIndex);
					rebuildIndex();

					deleteDeviceByNo(djLsh);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each entry is routed by whether its uuid is already indexed; addDevice loads the cache on
	 * first use and checks the uuid again itself.
	 */
	public synchronized void syncDevices(List<DeviceEntry> deviceToSync) {
		synchronized (lock) {
			try {
				for (DeviceEntry entry : deviceToSync) {
					String uuid = entry.getUuid();
					if (indexByUuid.containsKey(uuid))
						updateDevice(entry);
					else
						addDevice(entry);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the cached object itself, not a copy. It does not load the cache, so it returns null
	 * before ensureLoaded has run.
	 */
	public DeviceEntry findDeviceByUuid(String uuid) {
		synchronized (lock) {
			try {
				if (!indexByUuid.containsKey(uuid))
					return null;

				int index = MiscUtils.parseIntOrDefault(indexByUuid.get(uuid), -1);
				if (index == -1)
					return null;

				return devices.get(index);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}
}
