package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would under Robolectric: starts the launcher activity, then every
 * activity the app starts (a back stack, results handed back), lets the main looper and the
 * app's threads run, and clicks the app's own views by id name or text.
 */
public class AppDriver {

	private static class Entry {
		ActivityController<? extends Activity> controller;
		int requestCode;
		Intent intent;
		boolean created;
	}

	private final List<Entry> stack = new ArrayList<>();
	private final List<String> log = new ArrayList<>();
	private CharSequence lastToast;

	/** The stand-in account that stubs/data/cloud.json seeds. */
	public static final String USER = "demo@example.com";
	public static final String PASSWORD = "demo1234";

	/** A new run starts as a fresh process, with the cloud stand-in's seed data, as the device stand-in does. */
	public AppDriver() {
		this(true);
	}

	/** The app's next start on this phone: a fresh process; the cloud stand-in keeps what the app changed there. */
	public static AppDriver nextStart() {
		return new AppDriver(false);
	}

	private AppDriver(boolean seedCloud) {
		// the device stand-in first: the fresh process's listeners register with the new one
		com.valbevan.stubs.devicelib.DeviceSim.reset();
		FreshProcess.start();
		if (seedCloud) {
			AppTestRunner.resetCloud();
		}
		// a phone's external storage is mounted
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	/** From the launcher on a fresh install: agree to the privacy policy, log in, reach the home screen. */
	public AppDriver home() {
		launch().click("Agree");
		type("edittext_username_activity_cloudview", USER);
		type("edittext_password_activity_cloudview", PASSWORD);
		return click("login_activity_cloudview");
	}

	/** Starts the launcher activity of the manifest and lets the app go on by itself. */
	public AppDriver launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(intent, -1);
		return settle();
	}

	/** Starts one activity of the app with the given intent, as another app or the system would. */
	public AppDriver open(Intent intent) {
		start(intent, -1);
		return settle();
	}

	private void start(Intent intent, int requestCode) {
		start(intent, requestCode, true);
	}

	/** An activity under others in one startActivities call is made only when the user comes back to it. */
	@SuppressWarnings("unchecked")
	private void start(Intent intent, int requestCode, boolean create) {
		if (!stack.isEmpty() && top().created) {
			top().controller.pause().stop();
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Entry entry = new Entry();
		entry.intent = intent;
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(cls, intent);
		stack.add(entry);
		if (create) {
			log.add("start " + cls.getSimpleName());
			entry.created = true;
			entry.controller.setup();
		}
	}

	private Entry top() {
		return stack.get(stack.size() - 1);
	}

	/** No activity is left: the user has left the app. */
	public boolean closed() {
		return stack.isEmpty();
	}

	/** The activity on top of the back stack. */
	public Activity activity() {
		return top().controller.get();
	}

	/** Runs the main looper and follows started and finished activities until nothing moves for a while. */
	public AppDriver settle() {
		return settle(1500, 20000);
	}

	public AppDriver settle(long quietMs, long maxMs) {
		ShadowApplication instrumentation = shadowOf(RuntimeEnvironment.getApplication());
		long end = System.currentTimeMillis() + maxMs;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean moved = false;
			shadowOf(Looper.getMainLooper()).idle();
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			if (toast != null && toast != lastToast) {
				lastToast = toast;
				log.add("toast " + toast);
			}
			List<Intent> started = new ArrayList<>();
			List<Integer> codes = new ArrayList<>();
			Intent next;
			while ((next = instrumentation.getNextStartedActivity()) != null) {
				int requestCode = -1;
				ShadowActivity.IntentForResult forResult = instrumentation.peekNextStartedActivityForResult();
				if (forResult != null && forResult.intent == next) {
					instrumentation.getNextStartedActivityForResult();
					requestCode = forResult.requestCode;
				}
				// the newest start comes first: keep them in the order they were started
				started.add(0, next);
				codes.add(0, requestCode);
			}
			for (int i = 0; i < started.size(); i++) {
				Intent intent = started.get(i);
				if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
					allowPermissions(intent);
					continue;
				}
				if (intent.getComponent() == null
						|| !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
					log.add("outside intent " + intent);
					continue;
				}
				start(intent, codes.get(i), i == started.size() - 1);
				moved = true;
			}
			while (!stack.isEmpty() && activity().isFinishing()) {
				Entry done = stack.remove(stack.size() - 1);
				ShadowActivity finished = shadowOf(done.controller.get());
				done.controller.pause().stop().destroy();
				log.add("finish " + done.controller.get().getClass().getSimpleName());
				if (!stack.isEmpty()) {
					Entry back = top();
					if (!back.created) {
						back.created = true;
						log.add("start " + back.controller.get().getClass().getSimpleName());
						back.controller.setup();
					} else {
						back.controller.restart().resume();
					}
					if (done.requestCode >= 0) {
						shadowOf(back.controller.get()).receiveResult(done.intent, finished.getResultCode(), finished.getResultIntent());
					}
				}
				moved = true;
			}
			if (moved) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > quietMs) {
				break;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		return this;
	}

	/** The user taps "Allow" on the system's permission dialog. */
	private void allowPermissions(Intent intent) {
		String[] permissions = intent.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		int[] results = new int[permissions.length];
		log.add("allow " + java.util.Arrays.toString(permissions));
		activity().onRequestPermissionsResult(request.requestCode, permissions, results);
	}

	/** The activities started and finished, and the toasts shown, since the last call. */
	public List<String> takeLog() {
		List<String> out = new ArrayList<>(log);
		log.clear();
		return out;
	}

	/** The popup window that shows, or null. */
	private static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	private View root() {
		View top = activity().getWindow().getDecorView();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			top = dialog.getWindow().getDecorView();
		}
		// a popup is on top when its window was added after that one
		PopupWindow popup = popup();
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		if (popup != null && windows.indexOf(popup.getContentView().getRootView()) > windows.indexOf(top)) {
			top = popup.getContentView().getRootView();
		}
		return top;
	}

	/** The texts that the screen (or a popup or dialog on it) shows. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(root(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** The shown view with this id name, on the dialog if one shows, else on the activity. */
	public View view(String idName) {
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
		View view = root().findViewById(id);
		if (view == null) {
			view = activity().findViewById(id);
		}
		if (view == null) {
			throw new AssertionError("no view " + idName + " on " + activity().getClass().getSimpleName());
		}
		return view;
	}

	/** Clicks the view with this id name, or else the shown view with this text. */
	public AppDriver click(String idOrText) {
		View target;
		int id = RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(idOrText, "id", RuntimeEnvironment.getApplication().getPackageName());
		if (id != 0 && (root().findViewById(id) != null || activity().findViewById(id) != null)) {
			target = view(idOrText);
		} else {
			target = findText(root(), idOrText);
			if (target == null) {
				throw new AssertionError("nothing to click named " + idOrText + " on " + activity().getClass().getSimpleName() + ": " + texts());
			}
		}
		log.add("click " + idOrText);
		// a tap lands on the view, or on the clickable view that holds it, or on the list's row that holds it
		while (!target.isClickable() && target.getParent() instanceof View) {
			if (target.getParent() instanceof AdapterView) {
				return tap(target);
			}
			target = (View) target.getParent();
		}
		target.performClick();
		return settle();
	}

	/** Presses the system Back key; it goes to the focused window: a focusable popup on top, else a showing dialog, else the activity. */
	public AppDriver back() {
		log.add("back");
		View top = root();
		PopupWindow popup = popup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (popup != null && popup.isFocusable() && top == popup.getContentView().getRootView()) {
				top.dispatchKeyEvent(key);
			} else if (dialog != null && dialog.isShowing()) {
				dialog.dispatchKeyEvent(key);
			} else {
				activity().dispatchKeyEvent(key);
			}
		}
		return settle();
	}

	/**
	 * A finger on the top window at these points of its picture (png): down at the first, moving in ten
	 * steps of 20 ms to the last while the screen is drawn, still there a moment, up; the main looper's
	 * time goes on with it, so pressed states and clicks that views post for later run.
	 */
	public AppDriver touch(float... xy) {
		// the finger touches what the screen shows: views that lay out their cells while drawing have drawn them
		screen();
		View top = root();
		long down = SystemClock.uptimeMillis();
		int steps = xy.length > 2 ? 10 : 0;
		float x = xy[0];
		float y = xy[1];
		top.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			x = xy[0] + (xy[2] - xy[0]) * i / steps;
			y = xy[1] + (xy[3] - xy[1]) * i / steps;
			top.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			screen();
		}
		if (steps > 0) {
			// the finger holds still where the drag ends before it lets go: no fling
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		}
		top.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		log.add("touch " + java.util.Arrays.toString(xy));
		return settle();
	}

	/** The row of a list on the activity that shows this text. */
	public View row(String text) {
		return row(activity().getWindow().getDecorView(), text);
	}

	/** The row that shows this text in the list with this id name (pages side by side show the same texts). */
	public View row(String listId, String text) {
		return row(view(listId), text);
	}

	private View row(View within, String text) {
		View v = findText(within, text);
		if (v == null) {
			throw new AssertionError("no row " + text + ": " + texts());
		}
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Taps the row of a list that shows this text, as a finger on the list does. */
	public AppDriver tapRow(String text) {
		return tap(row(text));
	}

	/** Taps the row that shows this text in the list with this id name. */
	public AppDriver tapRow(String listId, String text) {
		return tap(row(listId, text));
	}

	private AppDriver tap(View row) {
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		return settle();
	}

	private static View findText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the left (back) or right button of the navigation bar with this id name. */
	public AppDriver nav(String barId, boolean right) {
		DeviceUINavigationBar bar = (DeviceUINavigationBar) view(barId);
		(right ? bar.getBtn_right() : bar.getBtn_left()).performClick();
		return settle();
	}

	/** From the launcher without an account: the NVR added by its address; ends on the device list. */
	public AppDriver nvrAddedByAddress() {
		launch().click("Agree").nav("navigation_activity_cloudview", false);
		click("main_device").click("fab_expand_menu_button").click("home_devslist_adddev").click("home_adddevices_type_ip");
		type("home_adddevice_ip_ipaddr", "192.168.1.64").type("home_adddevice_ip_port", "8000")
				.type("home_adddevice_ip_username", "admin").type("home_adddevice_ip_passwd", "admin123");
		return nav("navigation_adddevices_new", true);
	}

	/** Types text into the edit field with this id name. */
	public AppDriver type(String idName, String text) {
		((TextView) view(idName)).setText(text);
		return this;
	}

	/** Writes a PNG of the screen (needs graphicsMode NATIVE to show text). */
	public void png(String path) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Draws the top window, as the phone's screen shows it. */
	private Bitmap screen() {
		View view = root();
		int width = Math.max(1, view.getWidth());
		int height = Math.max(1, view.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Prints the log, the showing activity and its texts. */
	public void print() {
		for (String line : takeLog()) {
			System.out.println("  " + line);
		}
		if (closed()) {
			System.out.println("No activity: the app has closed");
			return;
		}
		System.out.println("Activity: " + activity().getClass().getName());
		for (String text : texts()) {
			System.out.println("  | " + text);
		}
	}
}
