/*
 * Reports whether the app label, read from the installed package's label resource, differs from
 * "Vss Mobile"; if any lookup throws, it returns false.
 */
package com.valbevan.vssmobile;

import android.content.Context;

public class AppNameChecker
{
	public static boolean isAppRenamed()
	{
		try {
			Context  context = VSSApplication.getInstance().getApplicationContext();
			int labelRes = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
			return !context.getResources().getString(labelRes).equals("Vss Mobile");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
