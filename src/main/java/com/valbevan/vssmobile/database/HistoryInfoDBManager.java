/*
 * Records push-notification history in a SQLite file whose directory comes from AppState. One
 * table holds every notification kind, told apart by the ntype column, which carries the pushType
 * argument. Each public method takes the same static lock, opens the file by path, runs its
 * statements and closes it, rather than keeping a connection between calls. saveHistory inserts a
 * row and then trims that type to its 20 newest distinct times; the delete methods remove rows by
 * channel, uuid, device or whole type, and getHistoryList reads one type newest first. ensureTable
 * hands the table definition and needed columns to MiscUtils, and most failures surface as false
 * or an empty list.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史信息 操作数据库类
 */
public class HistoryInfoDBManager {

    // 历史记录表名
    private static String historyTable = "historynew";
    // 线程锁
    private static String lock = new String();

    /**
     * Returns false for a null record or any exception, and true once both the insert and the trim
     * have run.
     */
    public static boolean saveHistory(int pushType, HistoryInfo hInfo) {
        synchronized (lock) {
            try {
                if (hInfo == null) {
                    return false;
                }
                String devChn = "";
                String uuidChn = "";
                // Type 0 keys both channel columns by uuid; other types key dev_chn by device id.
                // For example uuid ABC, device 7, channel 2 and type 1 give dev_chn 7.2 and
                // uuid_chn ABC.2, while type 0 gives ABC.2 for both.
                if(pushType == 0){
                    devChn = hInfo.getUuid() + "." + hInfo.getChannelNum();
                    uuidChn = devChn;
                }else{
                    devChn = hInfo.getDeviceId() + "." + hInfo.getChannelNum();
                    uuidChn = hInfo.getUuid() + "." + hInfo.getChannelNum();
                }
                // 打开数据库
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(),
                        null);

                // 插入记录
                String sql = "insert into "+ historyTable+ " (dev_id,chn_num,time,dev_chn,uuid,uuid_chn,ntype)";
                // Device id, channel and type are numbers spliced into the SQL text; time and the
                // three string fields go in as bound arguments.
                db.execSQL(sql + " VALUES (" + hInfo.getDeviceId() + "," + hInfo.getChannelNum() + ","
                        + "?,?,?,?," + pushType + ")",
                        new Object[]{String.valueOf(hInfo.getTime()), devChn, String.valueOf(hInfo.getUuid()), uuidChn});

                // 获取历史记录列表
                List<HistoryInfo> hList = new ArrayList<HistoryInfo>();
                // Rereads every row of this type, newest time first. Because time is a varchar,
                // the order comes from string comparison.
                Cursor c = db.query(historyTable, null, "ntype=" + pushType, null, null, null, "time desc", null);
                while (c != null && c.moveToNext()) {
                    HistoryInfo obj = new HistoryInfo();
                    obj.setSerialNo(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "djLsh"), -1));
                    obj.setDeviceId(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "dev_id"), -1));
                    obj.setChannelNum(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "chn_num"), -1));
                    obj.setTime(MiscUtils.getCursorString(c, "time"));
                    obj.setUuid(MiscUtils.getCursorString(c, "uuid"));
                    obj.setNotifyType(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "ntype"), 0));
                    hList.add(obj);
                }

                // 按时间统计互不相同的数量
                List<String> timeList = new ArrayList<String>();
                // Keeps first-seen order, so timeList runs from the newest distinct time to the
                // oldest, and rows that share a time count once.
                for (HistoryInfo info : hList) {
                    if (!timeList.contains(info.getTime())) {
                        timeList.add(info.getTime());
                    }
                }

                // 如时间记录超过20个，删除靠后的历史
                if (timeList.size() > 20) {
                    // Walks from the oldest time down to index 20 and deletes every row carrying
                    // each of those times, so the 20 newest times and all rows under them survive.
                    // With 23 distinct times, indexes 22, 21 and 20 are removed.
                    for (int i = timeList.size() - 1; i >= 20; i--) {
                        String time = timeList.get(i);
                        if(pushType == 0){
                            sql = "delete from " + historyTable + " where time = ";
                            sql = sql + "? and ntype=" + pushType;
                            db.execSQL(sql, new Object[]{time});
                        }else{
                            sql = "delete from " + historyTable + " where time = ";
                            sql = sql + "? and ntype=" + pushType;
                            db.execSQL(sql, new Object[]{time});
                        }

                    }
                }

                // 关闭数据库
                db.close();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    // 根据设备chn删除对应历史记录
    public static boolean deleteByDevChn(int pushType, HistoryInfo hInfo) {
        synchronized (lock) {
            try {
                if (hInfo != null) {
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);
                    // Matches the deviceId.channel form that saveHistory writes into dev_chn for
                    // non-zero types; type 0 rows store uuid.channel there instead.
                    String devChn = hInfo.getDeviceId() + "."
                            + hInfo.getChannelNum();
                    String sql = "delete from " + historyTable
                            + " where dev_chn = ";
                    sql = sql + "'" + devChn + "' and ntype=" + pushType;
                    db.execSQL(sql);
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for a null record or after an exception.
        return false;
    }

    // 根据UUID删除对应历史记录
    public static boolean deleteByUuid(int pushType, String uuid) {
        synchronized (lock) {
            try {
                // An empty uuid returns false without opening the file; a null one throws, is
                // caught, and also returns false.
                if (!uuid.isEmpty()) {
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                    String sql = "delete from "+ historyTable +" where uuid = ";
                    sql =sql + "? and ntype=" + pushType;
                    db.execSQL(sql, new Object[]{uuid});

                    // 关闭数据库
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    // 根据设备Dev_id删除对应历史记录
    public static boolean deleteByDevId(int pushType, int dev_id) {
        synchronized (lock) {
            try {
                // -1 is the same fallback the readers use for an unparsable dev_id; it is skipped
                // with a false result.
                if (-1 != dev_id) {
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                            getDbPath(), null);

                    String sql = "delete from " + historyTable
                            + " where dev_id = ";
                    sql = sql + "'" + dev_id + "' and ntype=" + pushType;
                    db.execSQL(sql);

                    // 关闭数据库
                    db.close();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Clears every history row of one notification type.
     */
    public static boolean deleteByType(int pushType) {
        synchronized (lock) {
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                String sql = "delete from "+ historyTable + " where ";
                sql = sql + "ntype=" + pushType;

                db.execSQL(sql);

                // 关闭数据库
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true even when opening or deleting threw, so the result says nothing about
            // success.
            return true;
        }
    }

    public static List<HistoryInfo> getHistoryList(int pushType) {
        synchronized (lock) {
            // 用于返回的历史记录列表对象
            List<HistoryInfo> result = new ArrayList<>();
            // Because result exists before this try, callers get an empty list on failure, or the
            // rows read so far if a read fails midway.
            try {
                String path = getDbPath();

                LogHelper.i("dbg_20170121", "HistoryInfoDBManager getHistoryListByTimeDesc   打开  DB_PATH=" + path);
                // 打开数据库
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path,null);

                // 获取历史列表
                Cursor c = db.query(historyTable, null, "ntype=" + pushType, null, null, null,
                        "time desc", null);
                while (c != null && c.moveToNext()) {
                    HistoryInfo obj = new HistoryInfo();
                    // Text columns are parsed with -1 as the fallback for the serial number,
                    // device id and channel, and 0 for type; djLsh is the autoincrement key.
                    obj.setSerialNo(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "djLsh"), -1));
                    obj.setDeviceId(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "dev_id"), -1));
                    obj.setChannelNum(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "chn_num"), -1));
                    obj.setTime(MiscUtils.getCursorString(c, "time"));
                    obj.setUuid(MiscUtils.getCursorString(c, "uuid"));
                    obj.setNotifyType(MiscUtils.parseIntOrDefault(MiscUtils.getCursorString(c, "ntype"), 0));
                    result.add(obj);
                }

                c.close();

                db.close();
                LogHelper.i("dbg_20170121", "HistoryInfoDBManager getHistoryListByTimeDesc    database.close();");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Builds the path from AppState's prefs value on every call and logs it, so a change in that
     * value moves later reads and writes to another file.
     */
    private static String getDbPath() {
        String DB_PATH = AppState.getInstance().getPrefsValue() + "/zeno_history_1_0.db";
        LogHelper.i("dbg_20170114", "数据库路径" + DB_PATH);
        return DB_PATH;
    }

    //检测数据库字段
    public static void ensureTable() {
        synchronized (lock) {
            // Passes the uuid, uuid_chn and ntype column specs, together with a create statement
            // whose djLsh is an autoincrement primary key, to MiscUtils.ensureTableColumns. Any
            // exception is logged and swallowed, and the closing log line runs either way.
            try {
                //必须执行，数据库是否存在
                MiscUtils.ensureTableColumns(getDbPath(), historyTable, "uuid:varchar(32);uuid_chn:varchar(40);ntype:integer",
                        "CREATE TABLE if not exists " + historyTable + " (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT," +
                                "dev_id integer,chn_num integer,time varchar(20),dev_chn varchar ,uuid varchar(32),uuid_chn varchar(40),ntype integer" +
                                ");");
            } catch (Exception e) {
                LogHelper.i("dbg", "打开数据库出现异常  HistoryInfoDBManager upVersion:" + e.toString());
                e.printStackTrace();
            }
            LogHelper.i("dbg", "HistoryInfoDBManager数据库检测字段");
        }
    }
}
