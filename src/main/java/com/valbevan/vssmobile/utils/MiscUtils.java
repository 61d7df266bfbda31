/*
 * Static helpers for screen and storage queries, media-store lookups, lenient conversion of
 * objects, maps, DynamoDB attributes, JSON and cursors to strings or ints, SQLite column upkeep,
 * and Handler sends. The conversion helpers fall back to "" or a supplied default when a key,
 * column or number is absent or unparsable, and toIntOrDefault and getIntValue both rely on
 * parseIntOrDefault. ensureTableColumns is synchronized, so concurrent calls run one at a time.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscUtils {
	private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	private static DecimalFormat integerFormat = new DecimalFormat("#0");
	private static DecimalFormat decimalFormat = new DecimalFormat("#0.#");

	/**
	 * Returns {width, height} of the default display in pixels.
	 */
	public static int[] getScreenSize(Context con) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowMgr = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(dm);

		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 将uri转换成文件路径
	 * 
	 * @param context
	 * @param uri
	 * @return
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String path = null;

		if (uri == null) {
			return path;
		}

		// Only a single-row result yields a path. A null cursor throws IllegalArgumentException, a
		// missing DATA column throws from getColumnIndexOrThrow, and the finally block closes the
		// cursor either way.
		Cursor cursor = context.getContentResolver().query(uri, null,
				null, null, null);
		if (cursor != null) {
			try {
				int count = cursor.getCount();
				if (count == 1 && cursor.moveToFirst()) {
					path = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
			} finally {
				cursor.close();
			}
		} else {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}

		return path;
	}

	/**
	 * 更新媒体库
	 */
	public static void scanMediaFile(String filePath, Context mContext) {
		// The scan runs asynchronously: this returns at once, and the listener only logs the path.
		MediaScannerConnection.scanFile(mContext, new String[] { filePath },
				null, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						Log.i("TAG", "Finished scanning " + path);
					}
				});
	}

	public static long getFileSize(String filePath) {
		long size = 0;
		File file = new File(filePath);

		// Returns 0 both for a missing file and for an empty one.
		if (file.exists()) {
			size = file.length();
		}

		return size;
	}

	/**
	 * 对象转字符串
	 * 
	 * @param obj
	 * @param strDef
	 * @return
	 */
	public static String toStringOrDefault(Object obj, String strDef) {
		String ret = strDef;
		if (obj != null) {
			ret = obj.toString();
		}
		return ret;
	}

	/**
	 * 对象转换成int
	 * 
	 * @param obj
	 * @param numDef
	 * @return
	 */
	public static int toIntOrDefault(Object obj, int numDef) {
		// A null object becomes the default's own text, so it parses back to numDef; e.g. ("12",
		// 0) gives 12, (null, 5) gives 5 and ("1.5", 5) gives 5.
		String str = MiscUtils.toStringOrDefault(obj, "" + numDef);
		return MiscUtils.parseIntOrDefault(str, numDef);
	}

	/**
	 * 字符串转换成int
	 * 
	 * @param str
	 * @param numDef
	 * @return
	 */
	public static int parseIntOrDefault(String str, int numDef) {
		int num = numDef;
		// Any Throwable from parsing, such as "abc" or an out-of-range "99999999999", leaves
		// numDef in place.
		try {
			if (str != null && str.length() > 0) {
				num = Integer.parseInt(str);
			}
		} catch (Throwable e) {

		}
		return num;
	}

	public static String getStringValue(String key,
			Map<String, Object> mapReturnValue) {
		if (mapReturnValue == null) {
			return "";
		}
		// A key that is present but mapped to null makes toString() throw NullPointerException, so
		// stored values must be non-null.
		return mapReturnValue.containsKey(key) ? mapReturnValue.get(key)
				.toString() : "";
	}
	
	public static String getNumberAttribute(String key,Map<String, AttributeValue> mapReturnValue){
		if (mapReturnValue == null) {
			return "";
		}
		// Returns the text from getN(), which is null when the attribute holds another type;
		// getS() below behaves the same way for strings.
		return mapReturnValue.containsKey(key) ? mapReturnValue.get(key)
				.getN() : "";
	}
	
	public static String getStringAttribute(String key,Map<String, AttributeValue> mapReturnValue){
		if (mapReturnValue == null) {
			return "";
		}
		return mapReturnValue.containsKey(key) ? mapReturnValue.get(key)
				.getS() : "";
	}
	
	public static String getJsonString(String key,JSONObject jsonObject){
		// "" covers a null object, a missing key or a JSONException, and getString() turns
		// non-string values into text.
		if(jsonObject != null && jsonObject.has(key)){
			try {
				return jsonObject.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static int getIntValue(String key, Map<String, Object> mapReturnValue) {
		String str = MiscUtils.getStringValue(key, mapReturnValue);
		return MiscUtils.parseIntOrDefault(str, 0);
	}

	/**
	 * 获取cursor中指定字段值
	 * 
	 * @param cursor
	 * @param key
	 * @return
	 */
	public static String getCursorString(Cursor cursor, String key) {
		String ret = "";
		if (cursor != null) {
			try {
				// -1 means there is no such column, which leaves ""; exceptions while reading are
				// swallowed and also give "".
				int pos = cursor.getColumnIndex(key);
				if (pos != -1) {
					ret = cursor.getString(pos);
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	/**
	 * 确认表字段存在
	 * 
	 * @param dbFilePath
	 * @param table_name
	 * @param fieldConfig
	 * @param sqlCreate
	 */
	public static synchronized void ensureTableColumns(String dbFilePath,
			String table_name, String fieldConfig, String sqlCreate) {

		// fieldConfig lists "name:type" pairs separated by ';', with the type defaulting to
		// varchar; e.g. "id:integer;title" asks for id as integer and title as varchar. Blank
		// entries are skipped, and a repeated name keeps its last type.
		String[] pair_f_ts = fieldConfig.split(";");
		if (pair_f_ts == null || pair_f_ts.length == 0) {
			return;
		}

		String[] fts;
		String key, value;
		HashMap<String, String> mapFieldsToEnsure = new HashMap<String, String>();
		for (String pair_f_t : pair_f_ts) {
			if (pair_f_t.trim().length() > 0) {
				key = value = "";
				fts = pair_f_t.split(":");
				if (fts != null && fts.length > 0) {
					if (fts.length == 1) {
						key = fts[0];
						value = "varchar";
					} else {
						key = fts[0];
						value = fts[1];
					}
				}
				mapFieldsToEnsure.put(key, value);
			}
		}
		// The config is parsed before this check, so a null path just returns without opening a
		// database.
		if (dbFilePath == null) {
			return;
		}
		LogHelper.i("dbg_20170112", "数据库路径" + dbFilePath);
		SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(
				dbFilePath, null);
		Cursor cursor = null;
		// A query that throws is taken to mean the table is missing, so sqlCreate runs before the
		// second query.
		try {
			cursor = sqLiteDatabase.query(table_name, null, null, null, null,
					null, null, null);
		} catch (Exception ex) {
		}
		if (cursor == null) {
			sqLiteDatabase.execSQL(sqlCreate);
		}
		cursor = sqLiteDatabase.query(table_name, null, null, null, null, null,
				null, null);
		if (cursor != null) {
			// Issues ALTER TABLE ADD only for wanted columns absent from the result's column set;
			// existing columns are left as they are, even if their type differs.
			for (Map.Entry<String, String> field : mapFieldsToEnsure.entrySet()) {
				if (cursor.getColumnIndex(field.getKey()) == -1) {
					sqLiteDatabase.execSQL("ALTER TABLE " + table_name
							+ " ADD '" + field.getKey() + "' "
							+ field.getValue() + ";\n");
				}
			}
		}

		sqLiteDatabase.close();
	}

	/**
	 * 获取列的字符串表示
	 * 
	 * @param cusor
	 * @param columnName
	 * @return
	 */
	public static String getColumnString(Cursor cusor, String columnName) {
		// Returns "" when the column is absent; the cursor must be non-null and positioned on a
		// row.
		int index = cusor.getColumnIndex(columnName);

		String value = "";

		if (index != -1) {
			value = cusor.getString(index);
		}

		return value;
	}

	/**
	 * 获取列的整型表示
	 * 
	 * @param cusor
	 * @param columnName
	 * @param defValue
	 *            默认值
	 * @return
	 */
	public static int getColumnInt(Cursor cusor, String columnName, int defValue) {
		int index = cusor.getColumnIndex(columnName);

		int value = defValue;

		if (index != -1) {
			value = cusor.getInt(index);
		}

		return value;
	}

	/**
	 * 从文件路径（包含完整路径和文件名）中获取文件名
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 */
	public static String getFileName(String path) {
		// Takes the text after the last '/', or after the last '\' if there is no '/'; pos++ turns
		// -1 into 0, so a bare name comes back whole, e.g. "a/b/c.jpg" gives "c.jpg" and "c.jpg"
		// gives "c.jpg".
		path = path.trim();
		int pos = path.lastIndexOf("/");
		if (pos == -1) {
			pos = path.lastIndexOf("\\");
		}
		pos++;
		return path.substring(pos);
	}

	public static void sendMessageSafe(Handler handler, Message msg) {
		// The message is dropped without notice when the handler is null or has no Looper; the two
		// methods below follow the same rule.
		if (handler != null && handler.getLooper() != null) {
			handler.sendMessage(msg);
		}
	}

	public static void sendMessageDelayedSafe(Handler handler, Message msg,
			long delayMillis) {
		if (handler != null && handler.getLooper() != null) {
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public static void sendEmptyMessageSafe(Handler handler, int what) {
		if (handler != null && handler.getLooper() != null) {
			handler.sendEmptyMessage(what);
		}
	}

	public static long getAvailableStorage() {
		long ret = 0;
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long block = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Block size times available blocks gives the free bytes on the data partition, e.g. 4096
		// * 1000 = 4096000, and both factors are long.
		ret = block * availableBlocks;
		return ret;
	}


}
