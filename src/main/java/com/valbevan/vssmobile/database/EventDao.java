/*
 * Keeps alarm events in the event table of a separate event.db managed by SQLiteOpenHelper,
 * reached through one shared EventDao. getInstance builds the helper from the first Context passed
 * in; later contexts are ignored. saveEvent writes an AlarmInfo into columns whose names differ
 * from its fields, and queryEvents reads them back in the same pairing, so both must change
 * together. Every operation holds the static dbLock and opens the writable database through the
 * helper, whose onCreate builds the table the first time the file is opened.
 */
package com.valbevan.vssmobile.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valbevan.vssmobile.model.AlarmInfo;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class EventDao {
    /**
     * Static and assigned in the private constructor, so it is set once by the first getInstance
     * call.
     */
    private static EventDbHelper dbHelper;
    private static EventDao instance;
    private static String dbLock = new String();

    public static EventDao getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new EventDao(context);
        }
        return instance;
    }

    private EventDao(Context context)
    {
        dbHelper = new EventDbHelper(context);
    }

    /**
     * 保存报警数据
     */
    public void saveEvent(AlarmInfo alarmInfo) {
        synchronized (dbLock) {
            try {
                // When no id is given, one is built as type_extra_channelName_source, with the
                // extra info parsed as an int (0 if unparsable); e.g. type "3", extra "2", channel
                // name "CH1" and source "cam" give "3_2_CH1_cam". This id becomes the mediakey.
                if (MiscUtils.toStringOrDefault(alarmInfo.getAlarmId(), "")
                        .equals(""))
                    alarmInfo
                            .setAlarmId(alarmInfo.getAlarmType() + "_"
                                    + MiscUtils.parseIntOrDefault(alarmInfo.getExtraInfo(), 0) + "_"
                                    + alarmInfo.getChannelName() + "_"+alarmInfo.getAlarmSource());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                // The table has no key constraint, so this lookup is what keeps one row per
                // mediakey; an existing key means the alarm is dropped, not updated.
                Cursor cursor = db.query("event", null, "mediakey=?",
                        new String[] { alarmInfo.getAlarmId() }, null, null,
                        null);
                if (!cursor.moveToFirst()) {
                    // Column names do not follow the fields: devicesn takes the alarm type,
                    // expiretime the alarm time, alarmtime the source, alarmtype the channel name,
                    // channel the extra info and so on; queryEvents reverses exactly this mapping.
                    values.put("status", MiscUtils.toStringOrDefault(
                            alarmInfo.getStatus(), "0"));
                    values.put("mediakey",
                            alarmInfo.getAlarmId());
                    values.put("devicesn", MiscUtils.toStringOrDefault(
                            alarmInfo.getAlarmType(), ""));
                    values.put("expiretime", MiscUtils.toStringOrDefault(
                            alarmInfo.getAlarmTime(), ""));
                    values.put("alarmtime", MiscUtils.toStringOrDefault(
                            alarmInfo.getAlarmSource(), ""));
                    values.put("alarmtype", MiscUtils.toStringOrDefault(
                            alarmInfo.getChannelName(), ""));
                    // The level is collapsed to two values: anything below 100, or unparsable
                    // (default 0), stores 0, and anything else stores 100; e.g. 57 gives 0 and 150
                    // gives 100.
                    if (MiscUtils.toIntOrDefault(alarmInfo.getAlarmLevel(), 0) < 100)
                    {
                        values.put("alarmlevel", 0);
                    }
                    else
                    {
                        values.put("alarmlevel", 100);
                    }
                    values.put("medianum", MiscUtils.toStringOrDefault(
                            alarmInfo.getAlarmDetail(), ""));
                    // A missing, unparsable or negative extra value becomes channel "0"; e.g. "-3"
                    // or "x" both store "0", while "4" stores "4".
                    int alarmChananel = MiscUtils.toIntOrDefault(
                            alarmInfo.getExtraInfo(), -1);
                    if (alarmChananel < 0) {
                        values.put("channel", "0");
                    } else {
                        values.put("channel", "" + alarmChananel);
                    }
                    values.put("mediaext", MiscUtils.toStringOrDefault(
                            alarmInfo.getHandleTime(), ""));
                    values.put("alarmdata", MiscUtils.toStringOrDefault(
                            alarmInfo.getHandler(), ""));
                    // The alarm code defaults to -1 when it is not an int, the same default
                    // queryEvents uses when reading p2pType back.
                    values.put(
                            "p2pType",
                            MiscUtils.toIntOrDefault(alarmInfo.getAlarmCode(),
                                    -1));
                    values.put(
                            "MNAlarmRecordURL",
                            MiscUtils.toStringOrDefault(alarmInfo.getRemark(),
                                    ""));
                    values.put(
                            "MNAlarmRecordLen",
                            MiscUtils.toStringOrDefault(
                                    alarmInfo.getReadState(), ""));
                    values.put("deviceName",
                            MiscUtils.toStringOrDefault(
                                    alarmInfo.getDeviceName(), ""));
                    db.insert("event", null, values);
                    db.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查询报警数据
     */
    public List<AlarmInfo> queryEvents(String alarmSource, String eventDate,
                                              String deviceSn, String queryTag, String alarmType,
                                              List<AlarmInfo> alarmList) {
        synchronized (dbLock) {
            // A null list is returned as null without touching the database; otherwise the list is
            // cleared and refilled in place, so the caller's reference and the return value are
            // the same object.
            if (alarmList != null) {
                try {
                    alarmList.clear();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The condition 1 = 1 matches every row, and there is no ordering clause, so
                    // all stored events come back in whatever order SQLite yields them.
                    String sql = "select * from event where 1 = 1";
                    Cursor cursor = db.rawQuery(sql, null);
                    while (cursor != null && cursor.moveToNext()) {
                        AlarmInfo alarmInfo = new AlarmInfo();
                        alarmInfo.setStatus(MiscUtils.getColumnString(cursor,
                                "status"));
                        alarmInfo.setAlarmId(MiscUtils.getColumnString(
                                cursor, "mediakey"));
                        alarmInfo.setAlarmType(MiscUtils.getColumnString(
                                cursor, "devicesn"));
                        alarmInfo.setAlarmTime(MiscUtils.getColumnString(
                                cursor, "expiretime"));
                        alarmInfo.setAlarmSource(MiscUtils.getColumnString(
                                cursor, "alarmtime"));
                        alarmInfo.setChannelName(MiscUtils.getColumnString(
                                cursor, "alarmtype"));
                        alarmInfo.setAlarmLevel(MiscUtils.getColumnString(
                                cursor, "alarmlevel"));
                        alarmInfo.setAlarmDetail(MiscUtils.getColumnString(
                                cursor, "medianum"));
                        alarmInfo.setExtraInfo(MiscUtils.getColumnString(
                                cursor, "channel"));
                        alarmInfo.setHandleTime(MiscUtils.getColumnString(
                                cursor, "mediaext"));
                        alarmInfo.setHandler(MiscUtils.getColumnString(
                                cursor, "alarmdata"));
                        alarmInfo.setAlarmCode(MiscUtils.getColumnInt(cursor,
                                "p2pType", -1));
                        alarmInfo.setRemark(MiscUtils.getColumnString(cursor,
                                "MNAlarmRecordURL"));
                        // Read as an int with default 0, although saveEvent stores this value
                        // through toStringOrDefault as text into an integer-typed column.
                        alarmInfo.setReadState(MiscUtils.getColumnInt(cursor,
                                "MNAlarmRecordLen", 0));

                        alarmInfo.setDeviceName(MiscUtils.getColumnString(cursor,
                                "deviceName"));
                        alarmList.add(alarmInfo);
                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return alarmList;
        }
    }

    /**
     * 删除报警数据
     */
    public void deleteEvent(String alarmSource) {
        synchronized (dbLock) {
            try {
                List<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Rows are matched on mediakey, the id that saveEvent built or was given, using
                // the alarmSource argument; String.valueOf turns null into the text "null".
                String delSql = "delete from  event where mediakey = ?";
                db.execSQL(delSql, new Object[] { String.valueOf(alarmSource) });
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //修改数据 mediaKey：要修改的数据的主键   mediaExt:字段   deviceNameNew：新值
    public void updateEvent(String mediaKey, String mediaExt, String deviceNameNew)
    {
        synchronized (dbLock)
        {
            try
            {
                List<AlarmInfo> alarmList = new ArrayList<AlarmInfo>();
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // mediaExt is used unchanged as the column name, so it must name an existing event
                // column such as deviceName; an unknown name makes update throw, which is caught
                // and only printed.
                cv.put(mediaExt, deviceNameNew);
                String where = "mediakey = ?";
                String value = mediaKey;
                String[] whereValue = {value};
                db.update("event", cv, where, whereValue);
                db.close();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }



    /**
     * Empties the event table but keeps its structure, so saveEvent can insert again straight
     * away.
     */
    public void clearEvents() {
        synchronized (dbLock) {
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String delSql = "delete from event";
                db.execSQL(delSql);
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inner helper that owns event.db at version 1; SQLiteOpenHelper runs onCreate when the file
     * is first created, before getWritableDatabase returns.
     */
    private class EventDbHelper extends SQLiteOpenHelper {

        public EventDbHelper(Context context) {
            super(context, "event.db", null, 1);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // p2pType and MNAlarmRecordLen are integer-typed and the rest varchar, including
            // alarmlevel, which receives only 0 or 100 from saveEvent.
            db.execSQL("create table if not exists event(status varchar,mediakey varchar,devicesn varchar,expiretime varchar,alarmtime varchar,alarmtype varchar,alarmlevel varchar,medianum varchar,channel	varchar,mediaext varchar,alarmdata varchar,p2pType integer,MNAlarmRecordURL varchar,MNAlarmRecordLen integer,deviceName varchar)");
        }

        /**
         * With the version fixed at 1 this never runs; if the version passed to super were raised,
         * this body would run and leave the existing table unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
