/*
 * Deletes every row of the DeviceInfoCloud table in the same sqlite file that DeviceInfoDao uses,
 * opening and closing the database on each call under a lock private to this class. The table is
 * created by DeviceInfoDao.createTables.
 */
package com.valbevan.vssmobile.database;

import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.i.Logger;

// 专门操作云端设备的数据库
public class DeviceInfoCloudDao {
    private static String dbLock = new String();

    private static String getDbPath(){
        String DB_PATH = AppState.getInstance().getPrefsValue() + "/zeno_1_2.sqlite";
        Logger.info("dbg_20170114","数据库路径"+DB_PATH);
        return DB_PATH;
    }

    //清空
    public static boolean clearCloudDevices(){
        synchronized (dbLock) {
            try {
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(
                        getDbPath(), null);
                String strSql = "delete from DeviceInfoCloud";
                database.execSQL(strSql);
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns true even when opening or deleting failed, because the exception is only
        // printed.
        return true;
    }
}
