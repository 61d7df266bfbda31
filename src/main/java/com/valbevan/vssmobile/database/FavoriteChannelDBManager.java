/*
 * Keeps a user's favorite channels in two tables of one SQLite file: ntype 1 selects channellist
 * and ntype 0 selects channellist_cloud. Every public method takes the class lock. All of them
 * except createTables first point the shared static currentTableName at a table through
 * selectTable, then open the file, run one statement or query, and close it, so the table choice
 * and its statement stay paired under the lock. Writes turn a SensorInfo into a row and reads turn
 * rows back into SensorInfo objects. Failures are printed and reported as false, -1 or an empty
 * list rather than thrown.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏通道数据库管理
 */
public class FavoriteChannelDBManager {

    /**
     * Table that the next statement targets. All methods share it and selectTable rewrites it, so
     * it is read only inside the lock, right after a selectTable call. An ntype other than 0 or 1
     * leaves it at whatever the previous call chose: ntype 1 followed by ntype 2 still targets
     * channellist.
     */
    private static String currentTableName = "channellist";
    private static String channelTableName = "channellist";
    private static String cloudTableName = "channellist_cloud";

    /**
     * The read methods take columns 0 to 3 by position, which matches this order: djLsh, dev_id,
     * chn_num, scj_id.
     */
    private static String createChannelTableSql = "CREATE TABLE "
            + channelTableName
            + " (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "dev_id integer,"
            + "chn_num integer,"
            + "scj_id integer,"
            + "dev_chn varchar,"
            + "uuid varchar"
            + ");";

    /**
     * Same layout as the device table, so the same insert, delete and read code serves both tables
     * with only the table name changed.
     */
    private static String createCloudTableSql = "CREATE TABLE "
            + cloudTableName
            + " (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "dev_id integer,"
            + "chn_num integer,"
            + "scj_id integer,"
            + "dev_chn varchar,"
            + "uuid varchar"
            + ");";

    /**
     * A fresh String object used only as a monitor. FavoriteDBManager has its own, so calls into
     * the two classes are not serialized against each other even though they open the same file.
     */
    private static String lock = new String();

    /**
     * Builds the path on every call from AppState's prefs value plus a fixed file name, the same
     * name FavoriteDBManager uses, and logs it.
     */
    private static String getDbPath() {
        String dbPathString = AppState.getInstance().getPrefsValue() + "/zeno_favorites_1_0.sqlite";
        LogHelper.i("jhk_20170114", "数据库路径"+dbPathString);
        return dbPathString;
    }

    /**
     * 替换指定条件下收藏的通道（先删除旧记录再插入）
     * @param ntype 云平台和设备的通道表
     * @param recordInfo 通道信息
     * @param device_id	设备或共享中心的id
     * @return
     */
    public static boolean replaceChannel(int ntype, SensorInfo recordInfo,int device_id){
        // Stays false when recordInfo is null or any step throws; it becomes true only after both
        // the delete and the insert have run.
        boolean status = false;
        synchronized (lock) {
            try {
                selectTable(ntype);
                if(recordInfo != null){
                    SQLiteDatabase addChannelDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                    // dev_chn joins the sensor value and flag with a dot: value 12 and flag 3 give
                    // "12.3". The device-table delete below matches on it.
                    String dev_chn = ""+recordInfo.getSensorValue()
                            +"."+recordInfo.getSensorFlag();
                    String suuid = recordInfo.getUuid();
                    int chn = recordInfo.getSensorFlag();
                    // For the device table the old row is found by dev_chn and scj_id. For any
                    // other ntype it is found by uuid, scj_id and chn_num, with the uuid passed as
                    // a bound argument. Deleting first is what makes this a replace rather than an
                    // add like addChannel.
                    if (ntype == 1) {
                        addChannelDatabase.execSQL("delete from  " + currentTableName + " where dev_chn = '" +dev_chn+"' and scj_id = "+device_id);
                    } else {
                        addChannelDatabase.execSQL("delete from  " + currentTableName + " where uuid = ? and scj_id = "+device_id
                                + " and chn_num = "+chn, new Object[]{suuid});
                    }
                    // Row mapping: dev_id takes the sensor value, chn_num the sensor flag and
                    // scj_id the sensor type, then dev_chn and the bound uuid follow. device_id is
                    // used only in the delete above, and the read methods reverse this mapping.
                    String sql = "insert into " + currentTableName + " (dev_id,chn_num,scj_id,dev_chn,uuid)";
                    sql += " VALUES (";
                    sql += "" + recordInfo.getSensorValue();
                    sql += ","+recordInfo.getSensorFlag();
                    sql += ","+recordInfo.getSensorType();
                    sql += ",'"+dev_chn;
                    sql += "',?";
                    sql += ")";
                    addChannelDatabase.execSQL(sql, new Object[]{recordInfo.getUuid()});
                    addChannelDatabase.close();
                    status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 添加指定条件下收藏的通道
     * @param ntype 设备或云的通道表
     * @param recordInfo
     * @return
     */
    public static boolean addChannel(int ntype, SensorInfo recordInfo){
        boolean status = false;
        synchronized (lock) {
            try {
                // Same insert as replaceChannel without the delete, so calling it twice for one
                // channel stores two rows.
                selectTable(ntype);
                if(recordInfo != null){
                    SQLiteDatabase addChannelDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                    String dev_chn = ""+recordInfo.getSensorValue()
                            +"."+recordInfo.getSensorFlag();
                    String sql = "insert into " + currentTableName + " (dev_id,chn_num,scj_id,dev_chn,uuid)";
                    sql += " VALUES (";
                    sql += "" + recordInfo.getSensorValue();
                    sql += ","+recordInfo.getSensorFlag();
                    sql += ","+recordInfo.getSensorType();
                    sql += ",'"+dev_chn;
                    sql += "',?";
                    sql += ")";
                    addChannelDatabase.execSQL(sql, new Object[]{recordInfo.getUuid()});
                    addChannelDatabase.close();
                    status = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 获取指定共享中心下收藏的通道
     * @param table 云平台和设备的通道表
     * @param scjId	共享中心的id，-1表示不限
     * @return
     */
    public static List<SensorInfo> getChannelsByScj(int table,int scjId) {
        synchronized (lock)
        {
            // The list is created before the try, so a failure still returns an empty list, or
            // whatever rows were read before the exception.
            List<SensorInfo> recordList = new ArrayList<SensorInfo>();
            try
            {
                selectTable(table);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // A scjId of -1 drops the filter and returns every row; any other value keeps only
                // the rows whose scj_id equals it.
                Cursor cursor = queryDatabase.query(currentTableName, 
                        null, 
						scjId==-1?null:"scj_id=" + scjId,
                        null, 
                        null,
                        null,
                        null,
                        null);

                while (cursor != null && cursor.moveToNext())
                {
                    SensorInfo selectinfo = new SensorInfo();
                    // Positional reads follow the CREATE column order: index 0 djLsh goes to
                    // sensorIndex, 1 dev_id to sensorValue, 2 chn_num to sensorFlag, and 3 scj_id
                    // to sensorType. uuid is looked up by name.
                    selectinfo.setSensorIndex(cursor.getInt(0));
                    selectinfo.setSensorValue(cursor.getInt(1));
                    selectinfo.setSensorFlag(cursor.getInt(2));
                    selectinfo.setSensorType(cursor.getInt(3));
                    selectinfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    recordList.add(selectinfo);
                }
                cursor.close();
                queryDatabase.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return recordList;
        }
    }

    /**
     * 获取表中所有收藏的通道
     * @param table 云平台和设备的通道表
     * @return
     */
    public static List<SensorInfo> getAllChannels(int table) {
        synchronized (lock)
        {
            List<SensorInfo> recordList = new ArrayList<SensorInfo>();
            try
            {
                selectTable(table);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Same row mapping as getChannelsByScj, with no selection, so every row of the
                // chosen table is returned.
                Cursor cursor = queryDatabase.query(currentTableName,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);

                while (cursor != null && cursor.moveToNext())
                {
                    SensorInfo selectinfo = new SensorInfo();
                    selectinfo.setSensorIndex(cursor.getInt(0));
                    selectinfo.setSensorValue(cursor.getInt(1));
                    selectinfo.setSensorFlag(cursor.getInt(2));
                    selectinfo.setSensorType(cursor.getInt(3));
                    selectinfo.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                    recordList.add(selectinfo);
                }
                cursor.close();
                queryDatabase.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return recordList;
        }
    }

    /**
     * 删除通道的收藏信息（云平台按uuid，设备按dev_id）
     * @param nType	设备或云平台的通道表
     * @param devid	设备的序列号
     * @param uuid	云平台的uuid
     * @return
     */
    public static boolean deleteChannel(int nType,int devid,String uuid)
    {
        boolean status = false;
        synchronized (lock)
        {
            try
            {
                selectTable(nType);
                // A devid of -1 deletes nothing and returns false. For the cloud table, devid only
                // gates the call and the row is matched by uuid alone.
                if(devid != -1)
                {
                    SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    // ntype 0 deletes every row with that uuid, whatever its channel. Other values
                    // delete every row with that dev_id.
                    if(nType == 0){
                        favoriteDatabase.execSQL("delete from " + currentTableName + " where uuid = ?", new Object[]{uuid});
                    }else{
                        favoriteDatabase.execSQL("delete from " + currentTableName + " where dev_id = "+devid );
                    }
                    favoriteDatabase.close();
                    status = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 删除指定条件下（设备或云平台的通道表、设备的id或云平台的uuid、通道、设备或共享中心的id）
     * 的收藏通道信息
     * @param ntype
     * @param devid
     * @param uuid
     * @param chn
     * @param scj_id
     * @return
     */
    public static boolean deleteChannels(int ntype,int devid,String uuid,int chn,int scj_id){
        boolean status = false;
        synchronized (lock) {
            try {
                selectTable(ntype);
                SQLiteDatabase addChannelDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                String sql = "delete from " + currentTableName;
                // execSQL with a bind array rejects null, so the device case, which has no
                // placeholders, passes an empty array.
                Object[] bindArgs = new Object[0];
                // With ntype 1 a row must match dev_id, chn_num and scj_id; with ntype 0 it must
                // match uuid, chn_num and scj_id. Any other ntype adds no where clause, so the
                // statement deletes every row of the table selected by an earlier call.
                if(ntype == 1){
                    sql +=" where dev_id = "+devid + " and chn_num= "+chn + " and scj_id = "+scj_id;
                }else if(ntype == 0){
                    sql +=" where uuid = ? and chn_num= "+chn + " and scj_id = "+scj_id;
                    bindArgs = new Object[]{uuid};
                }
                addChannelDatabase.execSQL(sql, bindArgs);
                addChannelDatabase.close();
                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
        }
        return status;
    }

    public static boolean deleteChannelsByScj(int table,int scjid)
    {
        boolean status = false;
        synchronized (lock)
        {
            try
            {
                selectTable(table);
                // A scjid of 0 deletes nothing and returns false; otherwise every row with that
                // scj_id is removed.
                if(scjid != 0)
                {
                    SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    favoriteDatabase.execSQL("delete from " + currentTableName + " where scj_id = "+scjid);
                    favoriteDatabase.close();
                    status = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * 获取表中指定列的索引，列不存在时为-1
     * @param ntype
     * @param columnName
     * @return
     */
    public static int getColumnIndex(int ntype,String columnName){
        synchronized (lock) {
            int columnIndex = -1;
            try {
                selectTable(ntype);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Runs an unfiltered query only to read the cursor's column names. getColumnIndex
                // gives -1 for an absent name, and -1 also comes back if opening or querying
                // throws, so callers can test for a column before addColumn.
                Cursor cursor = queryDatabase.query(currentTableName,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                columnIndex = cursor.getColumnIndex(columnName);
                cursor.close();
                queryDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return columnIndex;
        }
    }

    /**
     * 清除指定表的收藏通道
     * @param ntype
     * @return
     */
    public static boolean clearChannels(int ntype) {
        synchronized (lock) {
            try {
                selectTable(ntype);
                SQLiteDatabase clearDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Removes all rows but keeps the table. The method returns true unless an
                // exception occurs.
                clearDatabase.execSQL("delete from " + currentTableName);
                clearDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
    /**
     * 向表中加入varchar类型的列
     * @param ntype
     * @param columnName
     * @return
     */
    public static boolean addColumn(int ntype,String columnName){
        synchronized (lock) {
            try {
                selectTable(ntype);
                SQLiteDatabase alertDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The column name is single-quoted and typed varchar. SQLite rejects a name that
                // already exists, which shows up here as false.
                alertDatabase.execSQL("ALTER TABLE " + currentTableName + " ADD '" + columnName + "' varchar");
                alertDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    //选择数据表
    private static void selectTable(int ntype){
        // Must run inside the lock, because it rewrites the static table name that the caller's
        // next statement uses.
        if(ntype == 1){
            currentTableName = channelTableName;
        }else if(ntype == 0){
            currentTableName = cloudTableName;
        }
    }

    /**
     * 创建收藏数据库表并检测字段
     */
    public static void createTables() {
        synchronized(lock) {
            try {
                String dbPathString = getDbPath();
                // The column spec is a semicolon-separated list of name:type pairs, passed
                // together with the CREATE statement for that table. Both tables get the same
                // spec.
                MiscUtils.ensureTableColumns(
                        dbPathString,
                        channelTableName,
                        "djLsh:integer;" +
                                "dev_id:integer;" +
                                "chn_num:integer;" +
                                "scj_id:integer;" +
                                "dev_chn:varchar;"+
                                "uuid:varchar",
                        createChannelTableSql);

                MiscUtils.ensureTableColumns(
                        dbPathString,
                        cloudTableName,
                        "djLsh:integer;" +
                                "dev_id:integer;" +
                                "chn_num:integer;" +
                                "scj_id:integer;" +
                                "dev_chn:varchar;"+
                                "uuid:varchar",
                        createCloudTableSql);
            } catch (Exception e) {
                LogHelper.i("jhk","打开数据库出现异常  FavoriteChannelInfoDBManager upVersion:" +e.toString());
                e.printStackTrace();
            }
            // Logged whether or not the checks threw.
            LogHelper.i("jhk","FavoriteChannelInfoDBManager数据库检测字段");
        }
    }

}
