/*
 * Keeps the app's settings in a separate SQLite file, in a Setting table whose column names do not
 * match the TimeSchedule fields that carry them. saveSetting writes one TimeSchedule into that
 * table and getSetting reads it back, using the same column-to-field pairing in both directions.
 * upgradeDatabase creates the table or adds missing columns through MiscUtils.ensureTableColumns.
 * Each call takes the class lock, opens the file and closes it again. saveSetting only updates and
 * never inserts, so a row must already be present for a save to have any effect.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

/**
 * 设置信息
 */
public class SettingDBManager {
    /**
     * A separate monitor from RealPlayInfoDBManager's, guarding a different database file.
     */
    private static String lock = new String();

    /**
     * 获取数据库路径
     *
     * @return
     */
    private static String getDbPath() {
        String DB_PATH = AppState.getInstance().getPrefsValue() + "/zeno_setting_1_0.sqlite";
        LogHelper.i("jhk_20170114", "数据库路径" + DB_PATH);
        return DB_PATH;
    }

    /**
     * 保存设置参数
     *
     * @param o
     * @return
     */
    public static boolean saveSetting(TimeSchedule o) {
        synchronized (lock) {
            // A null schedule skips the database entirely and falls through to return false.
            if (o != null) {
                try {
                    SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    // The update has no WHERE clause, so it rewrites every row, and with an empty
                    // table it changes nothing yet still returns true. Integer fields are
                    // concatenated into the SQL; only the two time strings are bound as
                    // parameters.
                    String sql = "update Setting set monitorAudio = " + o.getMode();
                    sql += ",alarmAudio = " + o.getMinuteStep();
                    sql += ",alarmContent = " + o.getHourStep();
                    sql += ",remote = " + o.getEnabled();
                    sql += ",stream = " + o.getPeriod();
                    sql += ",push = " + o.getType();
                    sql += ",saveAlbum = " + o.getStatus();
                    sql += ",alarmStartTime = ?";
                    sql += ",alarmEndTime = ?";
                    sql += ",hardDecode = " + o.getStartDay();
                    sql += ",psdProtection = " + o.getOffsetDays();
                    sql += ",better = " + o.getInterval();
                    sql += ",fingerprint = " + o.getRetryLimit();
                    sql += ",decoder = " + o.getPriority();
                    // The two bind arguments match the two "?" placeholders in order:
                    // alarmStartTime and then alarmEndTime.
                    database.execSQL(sql, new Object[]{String.valueOf(o.getStartTime()),
                            String.valueOf(o.getEndTime())});
                    database.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 获取设置参数
     *
     * @return
     */
    public static TimeSchedule getSetting() {
        // Returned unchanged when the table is empty or the query fails, so callers never get
        // null.
        TimeSchedule data = new TimeSchedule();
        synchronized (lock) {
            try {
                String DB_PATH = getDbPath();
                LogHelper.i("jhk_20170121", "SettingDBManager getItem   打开  DB_PATH=" + DB_PATH);
                SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DB_PATH, null);
                Cursor cursor = database.query("Setting", null, null, null, null, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    // Each row replaces the previous object, so if several rows exist, the last
                    // one returned by the query wins.
                    data = new TimeSchedule();
                    // The pairing must mirror saveSetting exactly, for example monitorAudio to
                    // mode and decoder to priority; changing one side alone swaps settings on the
                    // next read.
                    data.setMode(MiscUtils.getColumnInt(cursor, "monitorAudio", 0));
                    data.setMinuteStep(MiscUtils.getColumnInt(cursor, "alarmAudio", 0));
                    data.setHourStep(MiscUtils.getColumnInt(cursor, "alarmContent", 0));
                    data.setEnabled(MiscUtils.getColumnInt(cursor, "remote", 1));
                    data.setPeriod(MiscUtils.getColumnInt(cursor, "stream", 1));
                    data.setType(MiscUtils.getColumnInt(cursor, "push", 1));
                    data.setStatus(MiscUtils.getColumnInt(cursor, "saveAlbum", 1));
                    data.setStartTime(MiscUtils.getColumnString(cursor, "alarmStartTime"));
                    data.setEndTime(MiscUtils.getColumnString(cursor, "alarmEndTime"));
                    data.setStartDay(MiscUtils.getColumnInt(cursor, "hardDecode", 1));
                    data.setOffsetDays(MiscUtils.getColumnInt(cursor, "psdProtection", 0));
                    data.setInterval(MiscUtils.getColumnInt(cursor, "better", 1));
                    data.setRetryLimit(MiscUtils.getColumnInt(cursor, "fingerprint", 0));
                    data.setPriority(MiscUtils.getColumnInt(cursor, "decoder", 0));
                }
                cursor.close();
                database.close();
                LogHelper.i("jhk_20170121", "SettingDBManager getItem database.close(); ");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // After a failure part-way through reading, this still returns whichever object was
            // last assigned.
            return data;
        }
    }

    /**
     * 修改数据库字段
     */
    public static void upgradeDatabase() {
        synchronized (lock) {
            try {
                String dbPath = SettingDBManager.getDbPath();
                // The column spec uses the same "name:type;" format as
                // RealPlayInfoDBManager.addMissingColumns, and the create statement lists the same
                // columns. When adding a setting, extend both lists, plus saveSetting and
                // getSetting, together.
                MiscUtils.ensureTableColumns(dbPath, "Setting",
                        "monitorAudio:integer;" + "alarmAudio:integer;"
                                + "alarmContent:integer;" + "remote:integer;"
                                + "stream:integer;" + "push:integer;"
                                + "saveAlbum:integer;"
                                + "alarmStartTime:varchar(8);"
                                + "alarmEndTime:varchar(8);"
                                + "hardDecode:integer;"
                                + "psdProtection:integer;" + "better:integer;"
                                + "fingerprint:integer;" + "decoder:integer",
                        "create table if not exists "
                        + "Setting(" + "monitorAudio integer,"
                                + "alarmAudio integer,"
                                + "alarmContent integer," + "remote integer,"
                                + "stream integer," + "push integer,"
                                + "saveAlbum integer,"
                                + "alarmStartTime varchar(8),"
                                + "alarmEndTime varchar(8),"
                                + "hardDecode integer,"
                                + "psdProtection integer,"
                                + "better integer,"
                                + "fingerprint integer," + "decoder integer" + ")");
            } catch (Exception e) {
                // Errors are only logged and printed; the next save or read then works against
                // whatever schema exists.
                LogHelper.i("jhk", "打开数据库出现异常  SettingDBManager upVersion:"
                        + e.toString());
                e.printStackTrace();
            }
            LogHelper.i("jhk", "SettingDBManager数据库检测字段");
        }
    }
}
