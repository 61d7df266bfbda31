package com.valbevan.vssmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;

public class ImageUtil {
	/**
	 * Writes a JPEG copy of a PNG file beside it (".png" replaced by ".jpg") and returns its path.
	 * Returns the given path when the image cannot be read or written.
	 */
	public static String convertPngImage(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		String jpgPath = path.replace(".png", ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(jpgPath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return jpgPath;
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			bitmap.recycle();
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
