package com.valbevan.vssmobile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.valbevan.vssmobile.utils.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric keeps one class loader for all tests of a run, so the app's statics (singletons over
 * the previous test's preferences and databases, held contexts, AppConfig's session values) would
 * carry one test's process into the next. A test starts as a fresh process does: this drops them.
 */
public final class FreshProcess {

	private static final Class<?>[] HELD = {Context.class, SQLiteOpenHelper.class, SQLiteDatabase.class,
			SharedPreferences.class, View.class, Dialog.class, PopupWindow.class, Toast.class};

	private FreshProcess() {
	}

	public static void start() {
		try {
			List<Class<?>> classes = new ArrayList<>();
			collect(new File("target/classes"), new File("target/classes/com/valbevan/vssmobile"), classes);
			for (Class<?> c : classes) {
				Field[] fields;
				try {
					fields = c.getDeclaredFields();
				} catch (LinkageError e) {
					continue;
				}
				for (Field f : fields) {
					int m = f.getModifiers();
					if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive() || !dropped(c, f.getType())) {
						continue;
					}
					f.setAccessible(true);
					if (f.get(null) == RuntimeEnvironment.getApplication()) {
						continue; // this test's application is already made
					}
					if (f.getType() == c && f.get(null) != null && c.getSimpleName().equals("ListenerManager")) {
						// made once at class load, registering itself with the engines' stand-ins (reset per test)
						Constructor<?> k = c.getDeclaredConstructor();
						k.setAccessible(true);
						f.set(null, k.newInstance());
					} else {
						f.set(null, null);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			// FileProvider keeps its roots per authority: those of the previous test's files directories
			Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
			// FavoriteDBManager keeps the table it last chose (a login's cloud table); a new process starts on the local one
			Field table = com.valbevan.vssmobile.database.FavoriteDBManager.class.getDeclaredField("currentTableName");
			table.setAccessible(true);
			table.set(null, "chn_list");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		AppConfig.userName = "";
		AppConfig.password = "";
		AppConfig.token = "";
		AppConfig.serverKey = "";
		AppConfig.lastChannelId = "";
		AppConfig.playbackIndex = 0;
		AppConfig.rememberPassword = false;
		AppConfig.autoLogin = false;
		AppConfig.localViewEnabled = false;
		// the device pickers' open groups and favourites folders
		AppConfig.selectedChannels.clear();
		AppConfig.channelIndexMap.clear();
	}

	private static boolean dropped(Class<?> owner, Class<?> type) {
		if (type == owner) {
			return true;
		}
		for (Class<?> held : HELD) {
			if (held.isAssignableFrom(type)) {
				return true;
			}
		}
		if (type.getName().startsWith("com.valbevan.vssmobile.")) {
			Field[] fields;
			try {
				fields = type.getDeclaredFields();
			} catch (LinkageError e) {
				return false;
			}
			for (Field f : fields) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == type) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collect(File root, File dir, List<Class<?>> out) throws ClassNotFoundException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(root, f, out);
			} else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
				String name = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '.');
				name = name.substring(0, name.length() - ".class".length());
				if (name.endsWith(".R") || name.contains(".R$") || name.endsWith("BuildConfig")) {
					continue;
				}
				out.add(Class.forName(name, false, FreshProcess.class.getClassLoader()));
			}
		}
	}
}
