package com.valbevan.vssmobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.valbevan.vssmobile.VSSApplication;
import com.valbevan.vssmobile.entity.PasswordConfig;
import com.valbevan.vssmobile.utils.AppPreferences;

/**
 * Reads and writes the app-lock configuration. The password switch is the one SplashActivity
 * reads (AppPreferences.isPasswordOn); the fingerprint switch is kept beside it in the same
 * "profile" preferences file.
 */
public class PasswordConfigDao {

	private static final String fingerprintStateKey = "fingerprint_state";

	public static PasswordConfig getPasswordConfig() {
		Context context = VSSApplication.getInstance();
		AppPreferences settings = AppPreferences.getInstance(context);
		SharedPreferences prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
		PasswordConfig config = new PasswordConfig();
		config.setPasswordState(settings.isPasswordOn() ? 1 : 0);
		config.setFingerprintState(prefs.getInt(fingerprintStateKey, 0));
		return config;
	}

	public static void savePasswordConfig(PasswordConfig config) {
		Context context = VSSApplication.getInstance();
		AppPreferences settings = AppPreferences.getInstance(context);
		settings.setPasswordOn(config.getPasswordState() == 1);
		settings.flush();
		context.getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
				.putInt(fingerprintStateKey, config.getFingerprintState()).commit();
	}
}
