/*
 * Stores the window layout of multi-window playback in a SQLite file under the app's prefs path,
 * in two parallel tables: cloud rows keyed by uuid and channelNum, and local rows keyed by djLsh
 * and channelNum, each with a window index and window count. Every public method takes the shared
 * class lock, opens the database, does one operation and closes it again, so no connection is kept
 * between calls. Inserts first delete the row with the same key, so repeating an insert replaces
 * the earlier layout entry. The list readers map each row onto DeviceInfo2 fields. upgradeDatabase
 * adds the wincount and winindex columns to both tables through addMissingColumns. Failures are
 * printed and turned into false, 0 or a partial list instead of being thrown.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.DeviceInfo2;
import com.valbevan.vssmobile.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 实时解码的数据库多窗口显示信息
 */
public class RealPlayInfoDBManager {
    /**
     * Single monitor for every method of this class. Java monitors are reentrant, so insertCloud,
     * insertLocal and upgradeDatabase can call other locked methods while holding it. Because it
     * is created with new String() it is a distinct object, and SettingDBManager's lock is a
     * separate one, so the two managers do not block each other.
     */
    private static String lock = new String();
    /**
     * 获取数据库路径
     *
     * @return
     */
    private static String getDbPath() {
        // Built fresh on every call from the current prefs value, so a change in AppState moves
        // later calls to a new file.
        String DB_PATH = AppState.getInstance().getPrefsValue()
                + "/zeno_realplayinfo_1_0.sqlite";
        LogHelper.i("jhk_20170114", "数据库路径" + DB_PATH);
        return DB_PATH;
    }

    /**
     * 表增加字段
     *
     * @param DB_PATH
     * @param tableName
     * @param columns
     */
    public static void addMissingColumns(String DB_PATH, String tableName,
                                         String columns) {
        synchronized (lock) {
            try {
                // Expected format is "name:type;name:type", for example
                // "wincount:integer;winindex:integer" becomes {wincount=integer,
                // winindex=integer}.
                String[] fields = columns.split(";");
                if (fields == null || fields.length == 0) {
                    return;
                }
                // Keyed by column name, so if a name is listed twice the last type given wins.
                HashMap<String, String> dllFields = new HashMap<String, String>();
                for (String field : fields) {
                    // Blank entries, such as the one left by a trailing ";", are skipped.
                    if (field.trim().length() > 0) {
                        String[] sColNameType = field.split(":");
                        String sColName = "";
                        String sColType = "";
                        if (sColNameType != null && sColNameType.length > 0) {
                            // A bare name with no ":type" part defaults to varchar, so "note" is
                            // added as note varchar.
                            if (sColNameType.length == 1) {
                                sColName = sColNameType[0];
                                sColType = "varchar";
                            } else {
                                sColName = sColNameType[0];
                                sColType = sColNameType[1];
                            }
                        }
                        dllFields.put(sColName, sColType);
                    }
                }
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        DB_PATH, null);
                // The unfiltered query is only used to read the table's column names. It throws if
                // the table does not exist, which lands in the catch below.
                Cursor cusor = database.query(tableName, null, null, null,
                        null, null, null, null);
                for (Map.Entry<String, String> entry : dllFields.entrySet()) {
                    int fieldindex = cusor.getColumnIndex(entry.getKey());
                    // getColumnIndex returns -1 for an absent column, so only missing columns are
                    // altered in and existing ones are left untouched; running this twice is
                    // harmless.
                    if (fieldindex == -1) {
                        String sql = "ALTER TABLE " + tableName + " ADD '"
                                + entry.getKey() + "' " + entry.getValue()
                                + ";\n";
                        database.execSQL(sql);
                    }
                }
                cusor.close();
                database.close();
            } catch (Exception e) {
                // Errors are only printed; callers get no signal that a column was not added.
                e.printStackTrace();
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------
    //-------------------------------------------------------------云回放---------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------

    /**
     * 新增云回放界面布局记录
     *
     * @param wincount
     * @param winindex
     * @param uuid
     * @param channelNum
     * @return
     */
    public static boolean insertCloud(int wincount, int winindex, String uuid,
                                      int channelNum) {
        synchronized (lock) {
            try {
                // Removes any previous row for this uuid and channel so one key keeps a single
                // layout entry. Its boolean result is ignored, so the insert is attempted even if
                // the delete failed.
                deleteCloud(uuid, channelNum);
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Numeric values are concatenated into the SQL while uuid is bound as a parameter.
                // String.valueOf turns a null uuid into the text "null".
                String sql = "insert into cloud (wincount,winindex,uuid,channelNum) VALUES ("
                        + wincount + ","
                        + winindex + ",?,"
                        + channelNum + ")";
                database.execSQL(sql, new Object[]{String.valueOf(uuid)});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing table, is reported only as false.
                return false;
            }
            return true;
        }
    }

    /**
     * 清除表
     *
     * @return
     */
    public static boolean clearCloud() {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                String sql = "delete from cloud";
                database.execSQL(sql);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 删除数据
     *
     * @param uuid
     * @param channelNum
     * @return
     */
    public static boolean deleteCloud(String uuid, int channelNum) {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                // channelNum is bound as text; SQLite's type affinity still matches it against an
                // integer column.
                database.delete("cloud", "uuid=? and channelNum=?",
                        new String[]{uuid, channelNum + ""});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 删除数据
     *
     * @param uuid
     * @return
     */
    public static boolean deleteCloudByUuid(String uuid) {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                database.delete("cloud", "uuid=?", new String[]{uuid});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * 获取分屏信息
     *
     * @return
     */
    public static List<DeviceInfo2> getCloudList() {
        List<DeviceInfo2> list = new ArrayList<DeviceInfo2>();
        DeviceInfo2 data = null;
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Sorted by winindex ascending, so list position follows window order.
                Cursor cursor = database.query("cloud", null, null, null, null, null, "winindex", null);
                while (cursor != null && cursor.moveToNext()) {
                    data = new DeviceInfo2();
                    data.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    // Columns are stored in DeviceInfo2 fields with unrelated names: channelNum
                    // goes to deviceType, winindex to timeout and wincount to retryCount. Callers
                    // must read them back through the same mapping.
                    data.setDeviceType(cursor.getInt(cursor.getColumnIndex
                            ("channelNum")));
                    data.setTimeout(cursor.getInt(cursor.getColumnIndex
                            ("winindex")));
                    data.setRetryCount(cursor.getInt(cursor.getColumnIndex
                            ("wincount")));
                    list.add(data);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Never null. On failure it holds the rows read before the exception, possibly none.
            return list;
        }
    }

    public static int getCloudCount() {
        int nresult = 0;
        synchronized (lock) {
            try {
                String DB_PATH = getDbPath();
                LogHelper.i("jhk_20170121", "RealPlayInfoDBManager getCursorCloud   打开  DB_PATH=" + DB_PATH);
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        DB_PATH, null);
                Cursor cursor = database.query("cloud", null, null, null, null, null,
                        null, null);
                // Counts every row in cloud. The result stays 0 if opening or querying fails.
                nresult = cursor.getCount();
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LogHelper.i("jhk_20170121", "RealPlayInfoDBManager getCursorCloud   打开   database.close()");
        return nresult;
    }
    //----------------------------------------------------------------------------------------------------------------------------------
    //-------------------------------------------------------------本地回放---------------------------------------------------------------
    //----------------------------------------------------------------------------------------------------------------------------------

    public static boolean insertLocal(int wincount, int winindex, String djLsh, int channelNum) {
        synchronized (lock) {
            try {
                // Same replace-by-key step as insertCloud, keyed on djLsh and channelNum.
                deleteLocal(djLsh, channelNum);
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The column list is in a different order from the cloud insert, and the values
                // follow that order: djLsh is bound, then channelNum, wincount and winindex.
                String sql = "insert into local (djLsh,channelNum,wincount,winindex) VALUES (?,"
                        + channelNum + ","
                        + wincount + ","
                        + winindex + ")";
                database.execSQL(sql, new Object[]{String.valueOf(djLsh)});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }


    /**
     * 清除表
     *
     * @return
     */
    public static boolean clearLocal() {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                String sql = "delete from local";
                database.execSQL(sql);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 删除数据
     *
     * @param djLsh
     * @return
     */
    public static boolean deleteLocal(String djLsh, int channelNum) {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                database.delete("local", "djLsh=? and channelNum=?", new String[]{djLsh, Integer.toString(channelNum)});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    public static boolean deleteLocalByDjLsh(String djLsh) {
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                database.delete("local", "djLsh=?", new String[]{djLsh});
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    /**
     * 获取分屏信息
     *
     * @return
     */
    public static List<DeviceInfo2> getLocalList() {
        List<DeviceInfo2> list = new ArrayList<DeviceInfo2>();
        DeviceInfo2 data = null;
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Ordered by winindex like the cloud list.
                Cursor cursor = database.query("local", null, null, null, null, null, "winindex", null);
                while (cursor != null && cursor.moveToNext()) {
                    data = new DeviceInfo2();
                    // djLsh is bound as text on insert but read here with getInt into pageSize, so
                    // callers get it back as an int rather than the original string.
                    data.setPageSize(cursor.getInt(cursor.getColumnIndex("djLsh")));
                    data.setDeviceType(cursor.getInt(cursor.getColumnIndex("channelNum")));
                    data.setTimeout(cursor.getInt(cursor.getColumnIndex("winindex")));
                    data.setRetryCount(cursor.getInt(cursor.getColumnIndex("wincount")));
                    list.add(data);
                }
                cursor.close();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }
    }

    public static int getLocalCount() {
        // Stays 0 when the query fails, and is reset to 0 in the catch.
        int nresult = 0;
        synchronized (lock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = database.query("local", null, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                }
                cursor.close();
                database.close();
                if (null != cursor) {
                    nresult = cursor.getCount();
                }
            } catch (Exception e) {
                e.printStackTrace();
                nresult = 0;
            }
        }
        return nresult;
    }

    public static void upgradeDatabase() {
        synchronized (lock) {
            try {
                String dbPath = RealPlayInfoDBManager.getDbPath();
                // Adds wincount and winindex as integer columns to both tables only where they are
                // absent. addMissingColumns takes the same lock again and swallows its own errors.
                RealPlayInfoDBManager
                        .addMissingColumns(
                                dbPath,
                                "cloud",
                                "wincount:integer;winindex:integer");
                RealPlayInfoDBManager
                        .addMissingColumns(
                                dbPath,
                                "local",
                                "wincount:integer;winindex:integer");
            } catch (Exception e) {
                LogHelper.i("jhk", "打开数据库出现异常  RealPlayInfoDBManager upVersion:"
                        + e.toString());
                e.printStackTrace();
            }
            LogHelper.i("jhk", "RealPlayInfoDBManager数据库检测字段");
        }
    }

}
