/*
 * Keeps favorite device entries as (scj_id, favorname) rows in a local or a cloud SQLite table,
 * chosen per call by a type argument. A single instance from getInstance owns the open helper.
 * When the helper creates the database, it builds both tables and seeds each one with a default
 * row, scj_id 0, named by the key given to getInstance. listDevices and clearDevices write the
 * chosen table into currentTable and use it under the class-wide lock. The static upgradeDatabase
 * path opens the file by path, converts an old _id-keyed local table, then has both tables'
 * columns checked.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

// 收藏设备列表的数据库管理（本地表与云端表）
public class FavorDevDBManager
{
    /**
     * Created once by the private constructor and shared by all calls.
     */
    private static FavorDevDbHelper dbHelper;
    private static FavorDevDBManager instance;
    /**
     * Instance field, set by selectTable and by the helper's onCreate; read by the statement that
     * follows under lock.
     */
    private String currentTable = "favordevlist";

    // 本地
    private static String localTable = "favordevlist";
    // 云端
    private static String cloudTable = "favordevlistCloud";

    // 本地
    private static final String createLocalSql = "create table if not exists "+localTable+"(scj_id integer,favorname varchar(20))";
    // 云端
    private static final String createCloudSql = "create table if not exists "+cloudTable+"(scj_id integer,favorname varchar(20))";

    /**
     * Updated on every getInstance call, but only the first call's key reaches the helper and
     * becomes the default row name.
     */
    private static String userKey = "";
    /**
     * Monitor object that guards table selection and every statement that depends on it.
     */
    private static  String lock = new String();

    /*****初始化*****/
    public static FavorDevDBManager getInstance(Context ctx,String key) {
        userKey = key;
        if (instance == null) {
            instance = new FavorDevDBManager(ctx,key);
        }
        return instance;
    }

    private static String getDbPath(){
        // Rebuilt from the current prefs value on each call; nothing is cached.
        String  dbPath=AppState.getInstance().getPrefsValue()+"/favordevlist.db";
        return dbPath;
    }

    private FavorDevDBManager(Context ctx,String userKey) {
        dbHelper = new FavorDevDbHelper(ctx,userKey);
    }

    /*****列表*****/
    public List<Channel> listDevices(int type) {
        synchronized (lock)
        {
            List<Channel> list=new ArrayList<Channel>();
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                selectTable(type);
                // Rows arrive ordered by scj_id, so the seeded default row with id 0 comes before
                // any positive id.
                Cursor cursor = db.query(currentTable, null, null, null, null, null,"scj_id",null);
                while(cursor!=null&&cursor.moveToNext()) {
                    Channel fav = new Channel();
                    fav.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
                    fav.setId(cursor.getInt(cursor.getColumnIndex("scj_id")));
                    list.add(fav);
                }
                cursor.close();
                db.close();
            } catch (Exception e) {
                // On failure, the rows read so far are still returned.
                e.printStackTrace();
            }
            return list;
        }
    }
    public void clearDevices(int type)
    {
        synchronized (lock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                selectTable(type);
                // Removes all rows, including the seeded default row, but keeps the table.
                db.delete(currentTable, null, null);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void selectTable(int type)
    {
        // Types other than 0 and 1 leave the previously chosen table selected.
        if(type==1)
            currentTable=localTable;
        else if(type==0)
            currentTable=cloudTable;
    }

    // 升级数据库检测函数
    public static void upgradeDatabase()
    {
        synchronized (lock)
        {
            String userKey;
            try
            {
                userKey = getDbPath();
                // Conversion runs before the column checks so that they see the rebuilt local
                // table.
                migrateLegacyTable(userKey);
                MiscUtils.ensureTableColumns(userKey, cloudTable, "scj_id:integer;favorname:varchar(20)", createCloudSql);
                MiscUtils.ensureTableColumns(userKey, localTable, "scj_id:integer;favorname:varchar(20)", createLocalSql);
            }
            catch (Exception e)
            {
                LogHelper.i("jhk", "打开数据库出现异常  FavorDevDBManager upVersion:"+e.toString());
                e.printStackTrace();
            }
            LogHelper.i("jhk", "FavorDevDBManager数据库检测字段");
        }
    }

    /**
     * 兼容低版本数据库表(含_id列)
     */
    public static boolean migrateLegacyTable(String userKey) {
        // Takes no lock of its own; upgradeDatabase calls it while holding lock.
        try
        {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(userKey, null);
            Cursor cursor = null;
            try
            {
                cursor = db.query(localTable, null, null, null, null, null, null, null);
            }
            catch (Exception e) {}
            List<Channel> list = new ArrayList<Channel>();
            // Only the old layout that has an _id column is converted.
            if ((cursor !=null) && (cursor.getColumnIndex("_id") != -1))
            {
                AppConfig.subStreamEnabled = true;
                while ((cursor !=null) && (cursor.moveToNext()))
                {
                    Channel fav = new Channel();
                    fav.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
                    fav.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    list.add(fav);
                }
                try
                {
                    db.execSQL("DROP TABLE " + localTable);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally {
                    // The handle is closed after the drop whether the drop succeeded or not, and a
                    // fresh one is opened below.
                    db.close();
                }
                db = SQLiteDatabase.openOrCreateDatabase(userKey, null);
                try
                {
                    db.execSQL(createLocalSql);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                try
                {
                    cursor = db.query(localTable, null, null, null, null, null, null, null);
                }
                catch (Exception e)
                {
                    cursor = null;
                }
                ContentValues values = new ContentValues();
                if (cursor !=null)
                {
                    for (Channel fav : list)
                    {
                        if (!cursor.moveToFirst())
                        {
                            // Old id 1 becomes scj_id 0, the same id the seeded default row uses;
                            // other ids are kept, so _id 4 stays 4.
                            if (fav.getId() == 1)
                            {
                                values.put("scj_id", Integer.valueOf(0));
                                values.put("favorname", fav.getFavorname2());
                            }
                            else
                            {
                                values.put("scj_id", Integer.valueOf(fav.getId()));
                                values.put("favorname", fav.getFavorname2());
                            }
                            db.insert(localTable, null, values);
                        }
                    }
                }
            }
            // If cursor is null here, this call throws, the exception is caught below, and true is
            // still returned.
            cursor.close();
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens favordevlist.db at version 1 and keeps the key from getInstance for naming the default
     * rows.
     */
    private class FavorDevDbHelper extends SQLiteOpenHelper {
        String uesrname;
        public FavorDevDbHelper(Context context,String uesrname) {
            super(context, "favordevlist.db", null, 1);
            this.uesrname=uesrname;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Creates both tables, then gives each one a default folder row with scj_id 0 named by
            // uesrname.
            db.execSQL(createLocalSql);
            db.execSQL(createCloudSql);
            ContentValues cv = new ContentValues();
            cv.put("scj_id", 0);
            cv.put("favorname", uesrname);//创建默认文件夹
            db.insert(localTable, null, cv);
            db.insert(cloudTable, null, cv);
            // This is an inner class, so the line resets the owning manager's currentTable to the
            // local table.
            currentTable=localTable;
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            synchronized (lock)
            {
                try
                {
                    // Only the local table is dropped before onCreate runs; the cloud table is
                    // kept because its create statement uses if not exists.
                    db.execSQL("drop table if exists " + localTable);
                    onCreate(db); // 创建新表
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
