/*
 * Stores favorite-list names as (scj_id, favorname) rows in a local or a cloud SQLite table,
 * chosen per call by a type argument. A single instance from getInstance wraps an open helper. The
 * methods that take a type first write the chosen table into the shared static currentTable and
 * then run their statement, all while holding the class-wide lock, so a table choice and the
 * statement that uses it cannot interleave with another thread's. Exceptions are caught and
 * printed inside each method, so failures show up only as return values such as null, an empty
 * list or false. The static upgradeDatabase path opens the file by path, converts an old _id-keyed
 * local table, then has both tables' columns checked.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

// 收藏夹名称的数据库管理（本地表与云端表）
public class FavorChaDBManager
{
    /**
     * Created once by the private constructor; every instance method opens its database through
     * this helper.
     */
    private static FavorChaDbHelper dbHelper;

    private static FavorChaDBManager instance;
    /**
     * Static, so all callers share it; set by selectTable or the helper's onCreate and read by the
     * next statement, which is why each user holds lock across both steps.
     */
    private static String currentTable = "favorchalist";

    // 本地
    private static String localTable = "favorchalist";
    // 云端
    private static String cloudTable = "favorchalistCloud";

    // 本地
    private static final String createLocalSql = "create table if not exists " + localTable
            + "(scj_id integer,favorname varchar(20))";
    // 云端
    private static final String createCloudSql = "create table if not exists " + cloudTable
            + "(scj_id integer, favorname varchar(20))";

    /**
     * Overwritten on each getInstance call, but the helper only receives the key from the call
     * that first creates the instance.
     */
    private static String userKey = "";
    /**
     * Dedicated monitor object that serializes all statements on both tables and every change to
     * currentTable.
     */
    private static String lock = new String();
    /**
     * Caches the last non-null path, so a later call still returns it when the prefs value is
     * unavailable.
     */
    private static String dbPath = null;

    /***** 初始化 *****/
    public static FavorChaDBManager getInstance(Context ctx, String key)
    {
        userKey = key;
        // Later calls with a different context or key reuse the first instance and its helper.
        if ( instance == null )
        {
            instance = new FavorChaDBManager(ctx, key);
        }
        return instance;
    }

    private static String getDbPath()
    {
        // With no prefs value, the previously cached path is returned unchanged, which is null if
        // none was ever cached.
        if ( AppState.getInstance().getPrefsValue() != null )
        {
            dbPath = AppState.getInstance().getPrefsValue() + "/favorchalist.db";
        }
        return dbPath;
    }

    private FavorChaDBManager ( Context ctx, String userKey)
    {
        dbHelper = new FavorChaDbHelper(ctx, userKey);
    }

    /***** 删除 *****/
    public void deleteFavor(int type, int scj_id)
    {
        synchronized ( lock )
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                selectTable(type);
                // scj_id is an int, so it is concatenated into the SQL as a plain number; every
                // row with that id in the selected table is removed.
                db.execSQL("delete from " + currentTable + " where scj_id= " + scj_id);
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    /***** 增加 *****/
    // type: 0-云端,1-本地
    public int addFavor(int type, int scj_id, String favorname, String localOrCloud)
    {
        // Stays 1 when a row is inserted and also when an exception is caught; only a name already
        // present in the table turns it into -1.
        int result = 1;
        synchronized ( lock )
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                selectTable(type);
                ContentValues cv = new ContentValues();
                String sql = "favorname=?";
                // Looks the name up first so that duplicates are refused; for example, adding
                // "Home" when a row named "Home" exists returns -1 and inserts nothing.
                Cursor cursor = db.query(currentTable, new String[] { "favorname" }, sql,new String[] { favorname }, null, null, null);
                // Runs only if the query returns null and localOrCloud is not "down"; it stores
                // the next free id with the string resource id as the name value.
                if ( (cursor == null) && !localOrCloud.equals("down") )
                {
                    // nextId locks the same monitor, but Java monitors are reentrant, so it does
                    // not block here, and it reads the table that selectTable just chose.
                    cv.put("scj_id", nextId());
                    cv.put("favorname", R.string.home_favdev_default);//已为创建列表
                    db.insert(currentTable, null, cv);
                }
                else if ( !cursor.moveToFirst() )
                {
                    // No row has this name, so the caller's scj_id is inserted as given.
                    cv.put("scj_id", scj_id);
                    cv.put("favorname", favorname);
                    db.insert(currentTable, null, cv);
                }
                else
                {
                    // 添加失败
                    result = -1;
                }
                cursor.close();
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    /***** 查询 *****/
    public FavorNameInfo findByName(int type, String favorName)
    {
        synchronized ( lock )
        {
            FavorNameInfo fav = null;
            try
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                selectTable(type);
                String sql = "select * from " + currentTable + " where favorname=?";
                Cursor cursor = db.rawQuery(sql, new String[] { favorName });
                // Only the first matching row is read; the method returns null when no row matches
                // or when the query throws.
                if ( cursor.moveToNext() )
                {
                    String name = cursor.getString(cursor.getColumnIndex("favorname"));
                    int id = cursor.getInt(cursor.getColumnIndex("scj_id"));
                    fav = new FavorNameInfo(name);
                    fav.setId(id);
                }
                cursor.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            return fav;
        }
    }

    /***** 列表（按名称升序排列） *****/
    public List<FavorNameInfo> listFavors(int type)
    {
        synchronized ( lock )
        {
            // 最终生成数据
            List<FavorNameInfo> result = new ArrayList<FavorNameInfo>();

            // 该为存储后期用于的FavorName数组
            List<FavorNameInfo> favorList = new ArrayList<FavorNameInfo>();

            try
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                selectTable(type);
                // Rows arrive ordered by scj_id, and that order survives the sort below for names
                // that compare equal.
                Cursor cursor = db.query(currentTable, null, null, null, null, null, "scj_id", null);
                while ( cursor != null && cursor.moveToNext() )
                {
                    FavorNameInfo fav = new FavorNameInfo();
                    fav.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
                    fav.setId(cursor.getInt(cursor.getColumnIndex("scj_id")));
                    favorList.add(fav);
                }

                int i, j;
                // Bubble sort, ascending by getFavorname2 with String.compareTo; swapping only on
                // a result above 0 keeps equal names in scj_id order. Example: c, a, b becomes a,
                // c, b and then a, b, c within the first pass. With zero or one row the loop bound
                // is at most 0, so nothing runs.
                for ( i = 0; i < favorList.size() - 1; i++ )
                {
                    j = 0;
                    // Each pass moves the largest remaining name to the end, so the inner bound
                    // shrinks by i.
                    while ( j < favorList.size() - 1 - i )
                    {
                        String first = favorList.get(j).getFavorname2();
                        String next = favorList.get(j + 1).getFavorname2();
                        if ( first.compareTo(next) > 0 )
                        {
                            // 交换
                            FavorNameInfo temp;
                            temp = favorList.get(j);
                            favorList.set(j, favorList.get(j + 1));
                            favorList.set(j + 1, temp);
                        }
                        j++;
                    }
                }
                // result is filled only after the sort finishes, so it stays empty if anything
                // above throws.
                result.clear();
                result.addAll(favorList);
                cursor.close();
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            return result;
        }
    }

    /***** 改名 *****/
    public boolean renameFavor(int type, int scj_id, String favoraName)
    {
        synchronized ( lock )
        {
            try
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                selectTable(type);
                ContentValues cv = new ContentValues();
                cv.put("favorname", favoraName);
                // Every row with this scj_id gets the new name; there is no duplicate-name check
                // as in addFavor, and matching zero rows still returns true.
                db.update(currentTable, cv, "scj_id = ?", new String[] { String.valueOf(scj_id) });
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    public void clearFavors(int type)
    {
        synchronized ( lock )
        {
            try
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                selectTable(type);
                // A null where clause deletes every row of the selected table but keeps the table
                // itself.
                db.delete(currentTable, null, null);
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    private void selectTable(int type)
    {
        // Any type other than 0 or 1 leaves currentTable as the previous call set it.
        if ( type == 1 )
        {
            currentTable = localTable;
        }
        else if ( type == 0 )
        {
            currentTable = cloudTable;
        }
    }

    /**
     * Takes no type, so it reads whichever table the last selectTable call chose.
     */
    public int nextId()
    {
        synchronized ( lock )
        {
            int id = 0;
            try
            {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                // The new id is the current maximum plus one, so a maximum of 3 gives 4; if the
                // query throws, id is still 0 and 0 is returned.
                String sql = "select MAX(scj_id) from " + currentTable;
                Cursor cursor = db.rawQuery(sql, null);
                if ( cursor != null && cursor.moveToNext() )
                {
                    id = cursor.getInt(0);
                }
                id += 1;
                cursor.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
            return id;
        }
    }

    // 升级数据库检测函数
    public static void upgradeDatabase()
    {
        synchronized ( lock )
        {
            String userKey;
            try
            {
                // Holds the file path from getDbPath, not a key; it can be null if no prefs value
                // was ever available.
                userKey = getDbPath();
                // The legacy _id table is converted before the column checks, which receive the
                // new column spec and the create statement for each table.
                migrateLegacyTable(userKey);
                MiscUtils.ensureTableColumns(userKey, cloudTable, "scj_id:integer;favorname:varchar(20)", createCloudSql);
                MiscUtils.ensureTableColumns(userKey, localTable, "scj_id:integer;favorname:varchar(20)", createLocalSql);
            }
            catch ( Exception e )
            {
                LogHelper.i("jhk", "打开数据库出现异常  FavorChaDBManager upVersion:" + e.toString());
                e.printStackTrace();
            }
            // Logged whether or not the checks succeeded.
            LogHelper.i("jhk", "FavorChaDBManager数据库检测字段");
        }
    }

    /**
     * 兼容低版本数据库表(含_id列)
     */
    public static boolean migrateLegacyTable(String userKey)
    {
        synchronized ( lock )
        {
            try
            {
                // Opens the file at the given path directly instead of going through the helper.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(userKey, null);
                Cursor cursor = null;
                try
                {
                    // A missing table makes the query throw; the exception is ignored and cursor
                    // stays null.
                    cursor = db.query(localTable, null, null, null, null, null, null, null);
                }
                catch ( Exception e )
                {}
                List<FavorNameInfo> list = new ArrayList<FavorNameInfo>();
                // Conversion happens only for the old layout that has an _id column; any other
                // table is left as it is.
                if ( cursor != null && cursor.getColumnIndex("_id") != -1 )
                {
                    AppConfig.hardwareDecode = true;
                    while ( cursor != null && cursor.moveToNext() )
                    {
                        FavorNameInfo favor = new FavorNameInfo();
                        favor.setFavorname(cursor.getString(cursor.getColumnIndex("favorname")));
                        favor.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        list.add(favor);
                    }
                    try
                    {
                        // The table is dropped and rebuilt with createLocalSql so that it gets the
                        // scj_id/favorname layout.
                        db.execSQL("DROP TABLE " + localTable);
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    db = SQLiteDatabase.openOrCreateDatabase(userKey, null);
                    try
                    {
                        db.execSQL(createLocalSql);
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    try
                    {
                        cursor = db.query(localTable, null, null, null, null, null, null, null);
                    }
                    catch ( Exception e )
                    {
                        cursor = null;
                    }
                    ContentValues values = new ContentValues();
                    if ( cursor != null )
                    {
                        for (FavorNameInfo favor : list)
                        {
                            if ( !cursor.moveToFirst() )
                            {
                                // Old id 1 becomes scj_id 0, and other ids are copied unchanged,
                                // so _id 5 stays 5; values is reused, and both keys are
                                // overwritten before each insert.
                                if ( favor.getId() == 1 )
                                {
                                    values.put("scj_id", 0);
                                    values.put("favorname", favor.getFavorname2());
                                }
                                else
                                {
                                    values.put("scj_id", favor.getId());
                                    values.put("favorname", favor.getFavorname2());
                                }
                                db.insert(localTable, null, values);
                            }
                        }
                    }
                }
                // If the first query failed, cursor is null here, so this call throws and the
                // method returns false.
                cursor.close();
                db.close();
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Opens favorchalist.db at version 1; creating the database only points currentTable back at
     * the local table and creates no tables itself.
     */
    private class FavorChaDbHelper extends SQLiteOpenHelper
    {
        String uesrname;

        public FavorChaDbHelper(Context context, String uesrname)
        {
            super(context, "favorchalist.db", null, 1);
            this.uesrname = uesrname;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            currentTable = localTable;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            synchronized ( lock )
            {
                try
                {
                    // Moves the local table aside, runs onCreate, then drops the renamed copy,
                    // which discards its rows.
                    db.execSQL("ALTER TABLE favorchalist RENAME TO _favorchalist");// 重命名
                    onCreate(db);
                    db.execSQL("drop table if exists _favorchalist");
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
