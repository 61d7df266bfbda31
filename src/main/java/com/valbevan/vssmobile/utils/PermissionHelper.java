/*
 * Returns true only when ContextCompat reports the named runtime permission as granted for the
 * given context.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionHelper {

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
