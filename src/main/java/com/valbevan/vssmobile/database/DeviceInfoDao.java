/*
 * Stores local device records in the DeviceInfo table of the sqlite file under AppState's prefs
 * path, converting between DeviceEntry objects and rows. Each public database method takes the
 * class-wide dbLock, opens the file, runs one statement or query and closes it again, so no
 * connection is held between calls. insertDevice and updateDevice write fields in the same column
 * pairing that cursorToDevice reads back, and every read path turns rows into entries through
 * cursorToDevice. createTables is what creates DeviceInfo and DeviceInfoCloud. Until DeviceInfo
 * exists, the other methods catch the SQL error and fall back to their default results.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoDao {
    /**
     * A freshly constructed String rather than an interned literal, so this monitor belongs to
     * this class alone; DeviceInfoCloudDao locks a different object even though it opens the same
     * file.
     */
    private static String dbLock = new String();
    /**
     * Scratch value for nextDeviceIndex, reset to 0 at the start of each call.
     */
    private static int maxDeviceIndex = 0;

    /**
     * Builds the path from AppState's prefs value plus a fixed file name; DeviceInfoCloudDao
     * builds the identical path, so both classes work on one file.
     */
    private static String getDbPath() {
        String DB_PATH = AppState.getInstance().getPrefsValue()
                + "/zeno_1_2.sqlite";
        LogHelper.i("dbg_20170114", "数据库路径" + DB_PATH);
        return DB_PATH;
    }

    /**
     * Returns the new row's djLsh as text, "0" if an exception occurred, or null for a null entry;
     * Android's insert returns -1 when the row cannot be inserted, so callers then see "-1".
     */
    public static String insertDevice(DeviceEntry deviceInfoN) {
        synchronized (dbLock) {
            long deviceId = 0;
            if (deviceInfoN != null) {
                try {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);
                    ContentValues values = new ContentValues();
                    // Columns are filled from getters whose names differ from the column names
                    // (devName from firmware, IP from MAC, passwd from nick, port from serial and
                    // so on); cursorToDevice reads the same pairs back, so a change here must be
                    // mirrored there and in updateDevice. SQLite column names ignore case, so
                    // devName reaches the devname column.
                    values.put("devName", deviceInfoN.getDeviceFirmware());
                    values.put("uuid", deviceInfoN.getUuid());
                    values.put("IP", deviceInfoN.getDeviceMac());
                    values.put("domain", deviceInfoN.getDomain());
                    values.put("passwd", deviceInfoN.getDeviceNick());
                    values.put("port", deviceInfoN.getDeviceSerial());
                    values.put("online", deviceInfoN.getDevicePort());
                    values.put("userName", deviceInfoN.getUserName());
                    values.put("p2p", deviceInfoN.getDeviceType());
                    values.put("chnNum", deviceInfoN.getDeviceAddress());
                    values.put("photoPath", deviceInfoN.getP2pName());
                    values.put("remark", deviceInfoN.getP2pPassword());
                    values.put("viewType", deviceInfoN.getSourceType());
                    // p2ptype is not among these values; only updateDevice writes it.
                    deviceId = database.insert("DeviceInfo", null, values);
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return deviceId + "";
            }
        }
        return null;
    }

    /**
     * Overwrites every stored field of the row whose djLsh equals getDeviceId(); returns false for
     * null input or on an exception, and true otherwise, including when no row matched.
     */
    public static boolean updateDevice(DeviceEntry deviceInfoItem) {
        synchronized (dbLock) {
            try {
                if (deviceInfoItem != null) {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);
                    // The twelve placeholders are filled in the order they appear, starting with
                    // p2p from getDeviceType, so a new bound column needs its value at the
                    // matching position in the array; String.valueOf turns a null field into the
                    // text "null".
                    String strSql = "update DeviceInfo set p2p = ?";
                    strSql += ",devname = ?";
                    strSql += ",uuid = ?";
                    strSql += ",IP = ?";
                    strSql += ",domain = ?";
                    strSql += ",userName = ?";
                    strSql += ",passwd = ?";
                    strSql += ",port = ?";
                    strSql += ",chnNum = ?";
                    strSql += ",online = ?";
                    strSql += ",photoPath = ?";
                    strSql += ",remark = ?";
                    // p2ptype, viewType and the djLsh key are concatenated into the SQL text
                    // instead of bound, so each must render as a plain number, e.g. type 2, source
                    // 1 and id 7 give ",p2ptype = 2,viewType = 1 where djLsh = 7".
                    strSql += ",p2ptype = " + deviceInfoItem.getP2pType();
                    strSql += ",viewType = " + deviceInfoItem.getSourceType();
                    strSql += " where djLsh = " + deviceInfoItem.getDeviceId();
                    // text fields are bound as parameters instead of being quoted into the SQL
                    database.execSQL(strSql, new Object[] {
                            String.valueOf(deviceInfoItem.getDeviceType()),
                            String.valueOf(deviceInfoItem.getDeviceFirmware()),
                            String.valueOf(deviceInfoItem.getUuid()),
                            String.valueOf(deviceInfoItem.getDeviceMac()),
                            String.valueOf(deviceInfoItem.getDomain()),
                            String.valueOf(deviceInfoItem.getUserName()),
                            String.valueOf(deviceInfoItem.getDeviceNick()),
                            String.valueOf(deviceInfoItem.getDeviceSerial()),
                            String.valueOf(deviceInfoItem.getDeviceAddress()),
                            String.valueOf(deviceInfoItem.getDevicePort()),
                            String.valueOf(deviceInfoItem.getP2pName()),
                            String.valueOf(deviceInfoItem.getP2pPassword()) });
                    database.close();
                } else {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Maps one cursor row to a DeviceEntry using the inverse of the column pairing in
     * insertDevice, with p2ptype and viewType defaulting to 0 through getColumnInt; any exception
     * discards the partial entry and returns null, which the list readers skip.
     */
    private static DeviceEntry cursorToDevice(Cursor cursor) {
        DeviceEntry deviceInfoItem = new DeviceEntry();
        try {
            deviceInfoItem.setDeviceId(MiscUtils.getColumnString(cursor,
                    "djLsh"));
            deviceInfoItem.setDeviceTypeFromString(MiscUtils.getColumnString(cursor, "p2p"));
            deviceInfoItem.setDeviceModel(MiscUtils.getColumnString(cursor,
                    "pushType"));
            deviceInfoItem.setDeviceFirmware(MiscUtils.getColumnString(cursor,
                    "devname"));
            deviceInfoItem
                    .setUuid(MiscUtils.getColumnString(cursor, "uuid"));
            deviceInfoItem.setDeviceMac(MiscUtils.getColumnString(cursor,
                    "IP"));
            deviceInfoItem.setDomain(MiscUtils.getColumnString(cursor,
                    "domain"));
            deviceInfoItem.setUserName(MiscUtils.getColumnString(cursor,
                    "userName"));
            deviceInfoItem.setDeviceNick(MiscUtils
                    .getColumnString(cursor, "passwd"));
            deviceInfoItem.setDeviceSerial(MiscUtils.getColumnString(
                    cursor, "port"));
            deviceInfoItem.setDeviceAddress(MiscUtils.getColumnString(
                    cursor, "chnNum"));
            deviceInfoItem.setDevicePort(MiscUtils.getColumnString(cursor,
                    "online"));
            deviceInfoItem.setP2pName(MiscUtils.getColumnString(cursor,
                    "photoPath"));
            deviceInfoItem.setP2pPassword(MiscUtils.getColumnString(cursor,
                    "remark"));
            deviceInfoItem.setP2pType(MiscUtils.getColumnInt(cursor,
                    "p2ptype", 0));
            deviceInfoItem.setSourceType(MiscUtils.getColumnInt(cursor,
                    "viewType", 0));
        } catch (Exception e) {
            e.printStackTrace();
            deviceInfoItem = null;
        }
        return deviceInfoItem;
    }

    /**
     * Derives the next default index from DeviceManager's in-memory device list, not from the
     * database, and takes no lock. For each firmware string containing "Device", the text after
     * its first occurrence is trimmed and parsed, with unparsable text counting as 0; the largest
     * value plus one is returned, so an empty list gives 1.
     */
    public static int nextDeviceIndex() {
        maxDeviceIndex = 0;
        long curTime = System.currentTimeMillis();
        List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
        for (DeviceEntry item : devices) {
            int nTmpTime = 0;
            if (item.getDeviceFirmware().indexOf("Device") != -1) {
                // Example: "Front Device 12" has "Device" at index 6, the substring from 12 is "
                // 12", trimmed and parsed to 12; with another entry "Device3" the result is
                // max(12, 3) + 1 = 13.
                nTmpTime = MiscUtils.parseIntOrDefault(item.getDeviceFirmware()
                        .substring(item.getDeviceFirmware().indexOf("Device") + 6)
                        .trim(), 0);
                if (nTmpTime > maxDeviceIndex) {
                    maxDeviceIndex = nTmpTime;
                }
            }
        }
        int deviceId = maxDeviceIndex + 1;

        return deviceId;
    }

    /** 根据djLsh删除设备信息 */
    public static boolean deleteDevice(int djLsh) {
        synchronized (dbLock) {
            boolean bRet = true;
            // An id of 0 is rejected without opening the file; an exception also gives false,
            // while a delete that matches no row still returns true.
            if (djLsh != 0) {
                try {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);
                    String strSql = "delete from DeviceInfo where djLsh = "
                            + djLsh;
                    database.execSQL(strSql);
                    database.close();
                } catch (Exception e) {
                    bRet = false;
                    e.printStackTrace();
                }
            } else {
                bRet = false;
            }
            return bRet;
        }
    }

    /** 根据djLsh获取设备信息 */
    public static DeviceEntry getDeviceById(int deviceId) {
        synchronized (dbLock) {
            DeviceEntry device = null;
            // An id of 0 returns null without a query; otherwise only the first matching row is
            // converted, and null comes back when none matches, the conversion fails or an
            // exception is thrown.
            if (deviceId != 0) {
                try {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);
                    String whereClause = "djLsh = " + deviceId;
                    Cursor cursor = database.query("DeviceInfo", null,
                            whereClause, null, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        device = cursorToDevice(cursor);
                    }
                    cursor.close();
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return device;
        }
    }

    /** 根据uuid获取设备信息 */
    public static DeviceEntry getDeviceByUuid(String uuid) {
        synchronized (dbLock) {
            DeviceEntry device = null;
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                // The uuid is bound rather than concatenated; String.valueOf turns a null uuid
                // into the text "null", which matches only rows storing that text.
                String whereClause = "uuid = ?";
                Cursor cursor = database.query("DeviceInfo", null, whereClause,
                        new String[] { String.valueOf(uuid) }, null, null, null, null);
                // The loop visits every match and keeps the last, so with duplicate uuids the
                // result is whichever row the cursor yields last.
                while (cursor != null && cursor.moveToNext()) {
                    device = cursorToDevice(cursor);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return device;
        }
    }

    /**
     * Returns every convertible row and skips rows that cursorToDevice cannot read; on an
     * exception it returns whatever was collected so far, possibly an empty list.
     */
    public static List<DeviceEntry> getAllDevices() {
        synchronized (dbLock) {
            List<DeviceEntry> deviceList = new ArrayList<DeviceEntry>();
            try {
                String DB_PATH = getDbPath();
                LogHelper.i("dbg_20170121", "DeviceInfoDBManager getDeivceInfoList   打开  DB_PATH="+DB_PATH);

                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                Cursor cursor = database.query("DeviceInfo", null, null, null,
                        null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    DeviceEntry item = cursorToDevice(cursor);
                    if (item != null)
                        deviceList.add(item);
                }
                cursor.close();
                database.close();

                LogHelper.i("dbg_20170121", "DeviceInfoDBManager getDeivceInfoList   database.close();");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceList;
        }
    }

    public static List<DeviceEntry> getP2pDevices() {
        synchronized (dbLock) {
            List<DeviceEntry> deviceArray = new ArrayList<DeviceEntry>();
            try {

                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                // p2p is a varchar column, so the filter selects rows whose device type is stored
                // as the text '1'.
                Cursor cursor = database.query("DeviceInfo", null,
                        "p2p = '1'", null, null, null, null,
                        null);
                while (cursor != null && cursor.moveToNext()) {
                    DeviceEntry item = cursorToDevice(cursor);
                    if (item != null)
                        deviceArray.add(item);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return deviceArray;
        }
    }

    // 建立表
    public static void createTables() {
        synchronized (dbLock) {
            try {
                String DB_PATH = getDbPath();

                // The same name:type list, with pairs separated by semicolons, is passed for both
                // tables. It also names scj_id, favorname and viewType, which the CREATE
                // statements lack; viewType is read by cursorToDevice and written by insertDevice
                // and updateDevice.
                String strlastCols = "scj_id:integer;favorname:varchar(20);pushType:varchar;devname:varchar;uuid:varchar;IP:varchar;domain:varchar;userName:varchar;passwd:varchar;port:varchar;chnNum:varchar;online:varchar;photoPath:varchar;remark:varchar;p2ptype:INT(4);viewType:INT(4)";
                String strlastTabSql = "CREATE TABLE DeviceInfo (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,p2p varchar,pushType varchar, devname varchar,uuid varchar,IP varchar,domain varchar,userName varchar,passwd varchar,port varchar,chnNum varchar,online varchar,photoPath varchar,remark varchar,p2ptype integer);";
                MiscUtils.ensureTableColumns(DB_PATH, "DeviceInfo", strlastCols, strlastTabSql);

                // DeviceInfoCloud gets the same layout as DeviceInfo; DeviceInfoCloudDao only
                // clears it.
                String strCloudTabSql = "CREATE TABLE DeviceInfoCloud (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,p2p varchar,pushType varchar, devname varchar,uuid varchar,IP varchar,domain varchar,userName varchar,passwd varchar,port varchar,chnNum varchar,online varchar,photoPath varchar,remark varchar,p2ptype integer);";
                MiscUtils.ensureTableColumns(DB_PATH, "DeviceInfoCloud", strlastCols, strCloudTabSql);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Logged even after a failure, since it sits outside the try.
            LogHelper.i("dbg","DeviceInfoDBManager数据库检测字段");
        }
    }
}
