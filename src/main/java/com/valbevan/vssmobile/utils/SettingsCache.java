/*
 * Process-wide singleton over the same private "profile" preferences file that AppPreferences
 * uses; its only public read returns a static in-memory value that is not loaded from that file.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsCache {
	private static SettingsCache instance;
	private static int cachedValue = 0xFFFFFFFF;
	private static int ds;
	private static int dt;
	private static int ss;
	private static int st;
	private static int so;

	public static SettingsCache getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingsCache.class) {
				if (instance == null) {
					instance = new SettingsCache(context);
				}
			}
		}
		return instance;
	}

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	/**
	 * Only the first Context passed is used, and the commit here has no staged changes to write.
	 */
	private SettingsCache(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("profile",
					Context.MODE_PRIVATE);
			editor = prefs.edit();
			editor.commit();
		}
	}


	public int getCachedValue() {
		return cachedValue;
	}

}
