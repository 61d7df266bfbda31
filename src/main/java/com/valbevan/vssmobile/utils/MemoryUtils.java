/*
 * Returns the device's total RAM by filling a new ActivityManager.MemoryInfo through getMemoryInfo
 * and reading its totalMem field.
 */
package com.valbevan.vssmobile.utils;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {
	/**
	 * Total RAM of the device in bytes.
	 */
	public static long getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem;
	}
}
