package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.FileOutputStream;

/**
 * Bitmaps from and to local files (thumbnails, album photos, the account avatar).
 */
public class BitmapUtils {

	/**
	 * Decodes the file at path, halving its size while it stays at least as large as the screen.
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeBitmap(String path, Context context) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= dm.widthPixels
				&& opts.outHeight / (sample * 2) >= dm.heightPixels) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap loadBitmap(String path, Context context) {
		return decodeBitmap(path, context);
	}

	public static Bitmap getBitmap(String path, Context context) {
		return decodeBitmap(path, context);
	}

	public static Bitmap readBitmap(String path, Context context) {
		return decodeBitmap(path, context);
	}

	/**
	 * Saves bitmap as a JPEG file at path.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
