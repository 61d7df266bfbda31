/*
 * Stores app settings in the private "profile" SharedPreferences file through a process-wide
 * singleton that holds one reader and one shared Editor. Getters read committed values from the
 * file, but most setters only stage a change on the shared Editor, so the change is neither saved
 * nor visible to getters until flush() commits it. A few setters commit at once, and because the
 * Editor is shared, their commit also saves every change staged before them. The token and
 * pendingAction live only in static fields, so they are lost when the process ends.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

	private static AppPreferences instance;

	private String warnCountKey = "warnCount";
	private String fingerprintFiledCountKey = "FINGERPRINTFILEDCOUNT";
	private String fingerprintFiledTimeKey = "FINGERPRINTFILEDTIME";
	private static int pendingAction;
	private static int pendingCount = 0;
	private static String primaryKey = "";
	private static String secondaryKey = "";
	private static String showUpdateKey = "ISSHOWUPDATE";
	private static String serverVersionKey = "SERVERVERSION";
	private static String syncDevicesKey = "SYNCDEVICESTOCLOUDS";
	private static boolean flagLoaded = false;
	private static String token = "";
	private static int defaultMode = 0x00000001;

	/**
	 * Double-checked creation: only the first Context passed is used to open the file, and later
	 * calls return the same object and ignore their argument.
	 */
	public static AppPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (AppPreferences.class) {
				if (instance == null) {
					instance = new AppPreferences(context);
				}
			}
		}
		return instance;
	}

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private AppPreferences(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("profile",
					Context.MODE_PRIVATE);
			// The single Editor created here lasts as long as the object, and every setter stages
			// onto it, so staged changes from all callers pile up until the next commit.
			editor = prefs.edit();
			editor.commit();
		}
	}

	/**
	 * Writes every staged change to disk synchronously; the boolean result of commit() is ignored.
	 */
	public void flush() {
		editor.commit();
	}

	/**
	 * 设置用户密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		// Staged only, so getPassword() keeps returning the old value until flush() or a
		// committing setter runs.
		editor.putString("password", pwd);
	}

	public String getPassword() {
		String pwd = prefs.getString("password", "");
		return pwd;
	}

	/**
	 * 设置密码功能是否开启
	 * 
	 * @param isOpen
	 */
	public void setPasswordOn(boolean isOpen) {
		editor.putBoolean("is_password_on", isOpen);
	}

	public boolean isPasswordOn() {
		boolean isOpen = prefs.getBoolean("is_password_on", false);
		return isOpen;
	}

	public void setRegistrationId(String registrationId) {
		editor.putString("registrationId", registrationId);
	}

	public String getRegistrationId() {
		String registrationId = prefs.getString("registrationId", "");
		return registrationId;
	}

	/**
	 * 设置点击标志
	 * 
	 * @param isClick
	 */
	public void setClick(boolean isClick) {
		editor.putBoolean("isclick", isClick);
	}

	public boolean isClick() {
		boolean isClick = prefs.getBoolean("isclick", false);
		return isClick;
	}

	public void setBdPushToken(String token) {
		editor.putString("bdpushtoken", token);
	}

	public String getBdPushToken() {
		String bdpushtoken = prefs.getString("bdpushtoken", "");
		return bdpushtoken;
	}

	public void setDefaultView(int view) {
		editor.putInt("default_view", view);
	}

	public int getDefaultView() {
		// -1 means no view has been saved.
		int view = prefs.getInt("default_view", -1);
		return view;
	}

	// 最后一次错误的时间
	public void setErrorTime(long time) {
		editor.putLong("error_time", time);
	}

	public long getErrorTime() {
		long time = prefs.getLong("error_time", 0);
		return time;
	}

	// 错误次数
	public void setErrorNum(int num) {
		editor.putInt("error_num", num);
	}

	public int getErrorNum() {
		int num = prefs.getInt("error_num", 0);
		return num;
	}

	// 未读消息
	public void setUnread(boolean unread) {
		editor.putBoolean("has_unread", unread);
	}

	public boolean isUnread() {
		boolean unread = prefs.getBoolean("has_unread", false);
		return unread;
	}

	public void setDeviceSn(String deviceSn) {
		editor.putString("devicesn", deviceSn);
	}

	public int getDefaultMode() {
		// Returns the fixed static value, not anything read from the preferences file.
		return defaultMode;
	}

	/**
	 * @return the pendingAction
	 */
	public int getPendingAction() {
		// pendingAction lives only in a static field, is shared by all callers, and reads 0 again
		// after the process restarts.
		return pendingAction;
	}

	/**
	 * @param pendingAction
	 *            the pendingAction to set
	 */
	public void setPendingAction(int pendingAction) {
		AppPreferences.pendingAction = pendingAction;
	}

	/**
	 * @return the pendingCount
	 */
	public int getPendingCount() {
		return pendingCount;
	}

	/**
	 * @return the token
	 */
	public static String getToken() {
		// Static and held in memory only: it is never written to the file, and it is "" until
		// setToken is called in this process.
		return token;
	}

	/**
	 * @param token
	 *            the token to set
	 */
	public static void setToken(String token) {
		AppPreferences.token = token;
	}

	/**
	 * @return the syncDevicesToClouds
	 */
	public boolean isSyncDevicesToClouds() {
		return prefs.getBoolean(syncDevicesKey, false);
	}

	/**
	 * @param syncDevicesToClouds
	 *            the syncDevicesToClouds to set
	 */
	public void setSyncDevicesToClouds(boolean syncDevicesToClouds) {
		editor.putBoolean(syncDevicesKey, syncDevicesToClouds);
	}

	public String getPrimaryValue() {
		return prefs.getString(primaryKey, "");
	}

	public void setPrimaryValue(String primaryValue) {
		editor.putString(primaryKey, primaryValue);
	}

	/**
	 * @return the secondaryValue
	 */
	public String getSecondaryValue() {
		return prefs.getString(secondaryKey, "");
	}

	/**
	 * @param secondaryValue
	 *            the secondaryValue to set
	 */
	public void setSecondaryValue(String secondaryValue) {
		editor.putString(secondaryKey, secondaryValue);
	}

	public Boolean isUserGuidShown() {
		return prefs.getBoolean("USERGUIDISSHOW", false);
	}

	public void setUserGuidShown(boolean isShown) {
		editor.putBoolean("USERGUIDISSHOW", isShown);
	}

	public Boolean isShowUpdate() {
		// Defaults to true, unlike the other flags, so it reads true until false has been
		// committed.
		return prefs.getBoolean(showUpdateKey, true);
	}

	public void setShowUpdate(Boolean isShowUpdate) {
		// A null argument throws NullPointerException when it is unboxed for putBoolean.
		editor.putBoolean(showUpdateKey, isShowUpdate);
		// Commits immediately, which also saves anything other setters had staged on the shared
		// Editor.
		editor.commit();
	}

	public int getServerVersion() {
		// -1 until a server version has been stored.
		return prefs.getInt(serverVersionKey, -1);
	}

	public void setServerVersion(int version) {
		editor.putInt(serverVersionKey, version);
		editor.commit();
	}

	public int getFingerprintFiledCount() {
		return prefs.getInt(fingerprintFiledCountKey, 0);
	}

	public void setFingerprintFiledCount(int count) {
		editor.putInt(fingerprintFiledCountKey, count);
		editor.commit();
	}

	public long getFingerprintFiledTime() {
		return prefs.getLong(fingerprintFiledTimeKey, 0);
	}

	public void setFingerprintFiledTime(long time) {
		editor.putLong(fingerprintFiledTimeKey, time);
		editor.commit();
	}

	public void setLoginMethod(int mode) {
		editor.putInt("LOGIN_METHOD", mode);
	}

	public int getLoginMethod() {
		// -1 when no login method has been stored.
		return prefs.getInt("LOGIN_METHOD", -1);
	}


	// 隐私政策
	private String privacyPolicyKey = "PrivacyPolicy";

	public boolean isPrivacyPolicy() {
		// Reads false until setPrivacyPolicy(true) runs, and that setter saves at once.
		return prefs.getBoolean(privacyPolicyKey, false);
	}

	public void setPrivacyPolicy(boolean flag) {
		editor.putBoolean(privacyPolicyKey, flag);
		editor.commit();
	}

}
