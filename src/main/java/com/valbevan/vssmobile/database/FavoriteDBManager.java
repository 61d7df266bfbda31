/*
 * Stores favorite groups in chn_list (ntype 1) and chn_list_cloud (ntype 0), in the same SQLite
 * file that FavoriteChannelDBManager uses. Each row links a fav_id to a dev_id or uuid, a selected
 * channel count and an scj_id. Every public method takes this class's lock. All except
 * createTables call selectTable to set the shared static currentTableName, then open the file, run
 * one statement and close it. Reads return RecordInfo objects whose fields are reused to carry
 * these columns, and errors are printed and reported as false, -1 or an empty list.
 */
package com.valbevan.vssmobile.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏数据库管理
 */
public class FavoriteDBManager {

    /**
     * Target of the next statement. selectTable rewrites it under the lock, and an ntype other
     * than 0 or 1 leaves the previous choice in place.
     */
    private static String currentTableName = "chn_list";
    private static String favTableName = "chn_list";
    private static String favCloudTableName = "chn_list_cloud";

    /**
     * This CREATE statement has no uuid column, yet the inserts and reads use one. createTables
     * passes a column spec naming uuid for both tables, and until that column exists the uuid
     * statements throw and their methods return false or an empty list.
     */
    private static String createFavTableSql = "CREATE TABLE "
            + favTableName
            + " (djlsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "dev_id integer,"
            + "selectChnNum integer,"
            + "fav_id integer,"
            + "scj_id integer"
            + ");";

    private static String createFavCloudTableSql = "CREATE TABLE "
            + favCloudTableName
            + " (djlsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
            + "dev_id integer,"
            + "selectChnNum integer,"
            + "fav_id integer,"
            + "scj_id integer"
            + ");";

    /**
     * A separate monitor from FavoriteChannelDBManager's, so the two classes do not block each
     * other.
     */
    private static String lock = new String();

    private static String getDbPath() {
        String dbPathString = AppState.getInstance().getPrefsValue() + "/zeno_favorites_1_0.sqlite";
        LogHelper.i("jhk_20170114", "数据库路径"+dbPathString);
        return dbPathString;
    }

    /**
     * 添加或替换数据（先删除旧记录再插入）
     * @param ntype 设备或云平台的表
     * @param fav_id 收藏的id
     * @param dev_id 设备的id
     * @param selectChnNum 选中的通道数
     * @param scj_id 共享中心的id
     * @param uuid 通道所在设备或共享中心的uuid
     * @return
     */
    public static boolean replaceFavorite(int ntype, int fav_id, int dev_id, int selectChnNum,int scj_id, String uuid){
        // Result is true only after both the delete and the insert succeed.
        boolean status = false;
        synchronized (lock) {
            try {
                selectTable(ntype);
                // Returns false before opening the database when selectChnNum or fav_id is zero or
                // negative. Leaving the synchronized block through return releases the lock.
                if(selectChnNum <= 0 || fav_id <= 0){
                    return status;
                }
                SQLiteDatabase addChannelDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);

                String selectsql = "delete from " + currentTableName;
                // Cloud rows are replaced by uuid and scj_id, all others by dev_id and scj_id. For
                // example, ntype 1 with dev_id 5 and scj_id 2 removes every row having dev_id 5
                // and scj_id 2, whatever its fav_id, before the new row is written.
                if(ntype == 0){
                    selectsql +=" where uuid = ? and scj_id = "+scj_id;
                    addChannelDatabase.execSQL(selectsql, new Object[]{uuid});
                }else{
                    selectsql +=" where dev_id = "+dev_id + " and scj_id = "+scj_id;
                    addChannelDatabase.execSQL(selectsql);
                }

                // The numbers are concatenated into the statement, while uuid goes in as a bound
                // argument, so a null uuid is stored as NULL.
                String sql = "insert into " + currentTableName + " (dev_id,selectChnNum,fav_id,scj_id,uuid)";
                sql += "VALUES (";
                sql += "" + dev_id;
                sql += "," + selectChnNum;
                sql += "," + fav_id;
                sql += "," + scj_id;
                sql += ",?";
                sql += ")";
                addChannelDatabase.execSQL(sql, new Object[]{uuid});
                addChannelDatabase.close();
                status = true;
            } catch (Exception e) {
                e.printStackTrace();
                status = false;
            }
        }
        return status;
    }

    public static boolean deleteFavorite(int ntype,int dev_id,String uuid)
    {
        boolean status = false;
        synchronized (lock)
        {
            try
            {
                selectTable(ntype);
                // The device table needs dev_id > 0 and the cloud table a non-blank uuid; any
                // other ntype passes both tests. Trace: ntype 1, dev_id 3, uuid "" gives true &&
                // (false || true), so rows with dev_id 3 are deleted. A null uuid throws at trim
                // unless the dev_id test has already failed, and the call then returns false.
                if((dev_id > 0 || ntype != 1) && (uuid.trim().length()!=0 || ntype != 0))
                {
                    SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                    String sql = "delete from " + currentTableName;
                    // The cloud delete removes every row with that uuid across all fav_id and
                    // scj_id values; the device delete removes every row with that dev_id.
                    if(ntype == 0){
                        sql +=" where uuid = ?";
                        favoriteDatabase.execSQL(sql, new Object[]{uuid});
                    }else{
                        sql +=" where dev_id = "+dev_id;
                        favoriteDatabase.execSQL(sql);
                    }
                    favoriteDatabase.close();
                    status = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                status = false;
            }
        }
        return status;
    }

    /**
     * 获取指定fav_id下的收藏信息
     * @param ntype 云平台和设备的表
     * @param fav_id 收藏的id
     * @return
     */
    public static List<RecordInfo> getFavorites(int ntype,int fav_id)
    {
        synchronized (lock)
        {
            List<RecordInfo> recordList = new ArrayList<RecordInfo>();
            try
            {
                // queryFavorites takes the same lock again. Java monitors are re-entrant, so this
                // nested call does not block.
                recordList = queryFavorites(ntype,fav_id,-1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return recordList;
        }
    }

    /**
     * 返回表中指定fav_id（及scj_id）下的数据
     * @param ntype 设备或云平台的表
     * @param dev_id 按fav_id列查询的值
     * @param scjId 共享中心的id，-1表示不限
     * @return
     */
    public static List<RecordInfo> queryFavorites(int ntype,int dev_id, int scjId)
    {
        synchronized (lock)
        {
            List<RecordInfo> recordList = new ArrayList<RecordInfo>();
            try
            {
                selectTable(ntype);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The dev_id argument is matched against the fav_id column. A scjId of -1 drops
                // the scj_id condition, so (ntype 0, 7, -1) returns every cloud row with fav_id 7.
                String selectionString =null;
                if(scjId == -1)
                {
                    selectionString = "fav_id = "+dev_id+"" ;
                }else
                {
                    selectionString = "fav_id = "+dev_id+" and scj_id= "+scjId;
                }
                Cursor cursor = queryDatabase.query(currentTableName, 
                                                    null, 
                                                    selectionString, 
                                                    null, 
                                                    null,
                                                    null,
                                                    null,
                                                    null);
                while (cursor != null
                        && cursor.moveToNext())
                {
                    RecordInfo selectinfo = new RecordInfo();
                    // Columns are fetched by name, so column order does not matter here.
                    // RecordInfo fields carry them: recordId holds djlsh, recordType dev_id,
                    // startOffset selectChnNum, endOffset fav_id and fileSize scj_id.
                    selectinfo.setRecordId(cursor.getInt(cursor.getColumnIndex("djlsh")));
                    selectinfo.setRecordType(cursor.getInt(cursor.getColumnIndex("dev_id")));
                    selectinfo.setStartOffset(cursor.getInt(cursor.getColumnIndex("selectChnNum")));
                    selectinfo.setEndOffset(cursor.getInt(cursor.getColumnIndex("fav_id")));
                    selectinfo.setFileSize(cursor.getInt(cursor.getColumnIndex("scj_id")));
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
     * 获取表中的所有收藏数据
     * @param ntype 设备或云平台的表
     * @return
     */
    public static List<RecordInfo> getAllFavorites(int ntype)
    {
        synchronized (lock)
        {
            List<RecordInfo> recordList = new ArrayList<RecordInfo>();
            try
            {
                selectTable(ntype);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = queryDatabase.query(currentTableName, 
                                                    null, 
                                                    null, 
                                                    null, 
                                                    null,
                                                    null,
                                                    null,
                                                    null);
                while (cursor != null 
                        && cursor.moveToNext())
                {
                    RecordInfo selectinfo = new RecordInfo();
                    // Unlike queryFavorites, this reads by position: 0 to 3 in CREATE order, and
                    // uuid at index 5, the sixth column after scj_id. fileSize is set to 1 rather
                    // than read.
                    selectinfo.setRecordId(cursor.getInt(0));
                    selectinfo.setRecordType(cursor.getInt(1));
                    selectinfo.setStartOffset(cursor.getInt(2));
                    selectinfo.setEndOffset(cursor.getInt(3));
                    selectinfo.setFileSize(1);
                    selectinfo.setUuid(cursor.getString(5));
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
     * 获取表中scj_id列的索引，列不存在时为-1
     * @param ntype 设备或云平台的表
     * @return
     */
	public static int getScjIdColumnIndex(int ntype)
	{
		synchronized (lock)
        {
            int scjIdColumnIndex = -1;
            try 
            {
                selectTable(ntype);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = queryDatabase.query(currentTableName, 
                                                    null, 
                                                    null, 
                                                    null, 
                                                    null,
                                                    null,
                                                    null,
                                                    null);
                // getColumnIndex fixed to scj_id: it gives -1 when the column is absent or when
                // anything throws.
                scjIdColumnIndex = cursor.getColumnIndex("scj_id");
                cursor.close();
                queryDatabase.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return scjIdColumnIndex;
        }
	}

    /**
     * 获取表中指定列的索引，列不存在时为-1
     * @param ntype 设备或云平台的表
     * @param columnname	列的名称
     * @return
     */
    public static int getColumnIndex(int ntype,String columnname){
        synchronized (lock) {
            int scjIdColumnIndex = -1;
            try {
                selectTable(ntype);
                SQLiteDatabase queryDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                Cursor cursor = queryDatabase.query(currentTableName,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null);
                // Only the cursor's column names are used; no rows are read.
                scjIdColumnIndex = cursor.getColumnIndex(columnname);
                cursor.close();
                queryDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return scjIdColumnIndex;
        }
    }

    /**
     * 删除指定表内的所有数据
     * @param ntype 设备或云平台的表
     * @return
     */
    public static boolean clearFavorites(int ntype)
    {
        synchronized (lock)
        {
            try
            {
                selectTable(ntype);
                SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                String sql = "delete from " + currentTableName;
                favoriteDatabase.execSQL(sql);
                favoriteDatabase.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns true even if clearing threw; only the printed trace shows a failure.
            return true;
        }
    }
	
	public static boolean addScjIdColumn(int ntype)
    {
        boolean status = false;
        synchronized (lock)
        {
            try
            {
                selectTable(ntype);
                SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // Adds scj_id as an integer column. SQLite rejects a duplicate column, which
                // returns false, so callers can check getScjIdColumnIndex first.
                String sql = "ALTER TABLE "
                             +currentTableName
                             +" ADD scj_id integer";
                favoriteDatabase.execSQL(sql);
                favoriteDatabase.close();
                status = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return status;
    }
	
	public static boolean addColumn(int ntype,String columnName){
        boolean status = false;
        synchronized (lock)
        {
            try
            {
                selectTable(ntype);
                SQLiteDatabase favoriteDatabase = SQLiteDatabase.openOrCreateDatabase(getDbPath(), null);
                // The name is inserted unquoted and typed varchar(20), unlike
                // FavoriteChannelDBManager.addColumn, which quotes it and uses plain varchar.
                String sql = "ALTER TABLE "
                             +currentTableName
                             +" ADD "
                             +columnName
                             +" varchar(20)";
                favoriteDatabase.execSQL(sql);
                favoriteDatabase.close();
                status = true;
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
        return status;
    }

    //选择数据表
    private static void selectTable(int ntype){
        // Must run under the lock, because it sets the static table name the caller's next
        // statement uses.
        if(ntype == 1){
            currentTableName = favTableName;
        }else if(ntype == 0){
            currentTableName = favCloudTableName;
        }
    }
	
	public static void createTables()
    {
        synchronized (lock)
        {
			try {
				String dbPathString = getDbPath();
				// The spec lists uuid as varchar, uuid_chn with no type after the name, and ntype
				// as integer; the same spec is applied to both tables, each with its own CREATE
				// statement.
				MiscUtils.ensureTableColumns(
						dbPathString,
						favTableName,
						"uuid:varchar;"+
						"uuid_chn;"+
						"ntype:integer", 
						
						createFavTableSql);
				
				MiscUtils.ensureTableColumns(
						dbPathString, 
						favCloudTableName, 
						"uuid:varchar;"+
						"uuid_chn;"+
						"ntype:integer", 
						createFavCloudTableSql);
			} catch (Exception e) {
				LogHelper.i("jhk","打开数据库出现异常  FavoriteDBManager upVersion:" +e.toString());
				e.printStackTrace();
			}
			LogHelper.i("jhk","FavoriteDBManager数据库检测字段");
		}
	}
}
