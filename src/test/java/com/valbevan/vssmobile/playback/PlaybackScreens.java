package com.valbevan.vssmobile.playback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valbevan.vssmobile.AppDriver;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** What a finger does on the playback and remote screens: rows, ticks, calendar days, the timeline, popups. */
final class PlaybackScreens {

	private PlaybackScreens() {
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Ticks the channel row that shows the text. */
	static AppDriver tick(AppDriver app, String channel) {
		app.row(channel).findViewById(id("home_devslist_channel_cell_select_img")).performClick();
		return app.settle();
	}

	/** Home → Playback → the add button → the device → its channel: the channel plays. */
	static AppDriver playChannel(AppDriver app, String device, String channel) {
		return pickChannel(app.click("main_replay"), device, channel);
	}

	/** On the playback screen: the add button → the device → its channel: the channel plays. */
	static AppDriver pickChannel(AppDriver app, String device, String channel) {
		app.click("backplayer_add01");
		app.tapRow(device);
		app.tapRow(channel);
		return app.settle(3000, 20000);
	}

	/**
	 * The screen's timers (java.util.Timer, waiting on the wall clock) wait on the main looper's clock
	 * instead, so idleFor lets their time pass without the test waiting it out.
	 */
	@SuppressWarnings("unchecked")
	static void timersOnLooperClock(Activity screen) throws IllegalAccessException {
		for (java.lang.reflect.Field f : screen.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			if (f.get(screen) instanceof List) {
				List<Object> list = (List<Object>) f.get(screen);
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i) instanceof Timer) {
						((Timer) list.get(i)).cancel();
						list.set(i, new LooperTimer());
					}
				}
			}
		}
	}

	/** A Timer whose tasks run on the main looper once their delay has passed there; cancel drops them. */
	private static final class LooperTimer extends Timer {
		private final Handler handler = new Handler(Looper.getMainLooper());

		LooperTimer() {
			super(true);
		}

		@Override
		public void schedule(TimerTask task, long delay) {
			handler.postDelayed(task, delay);
		}

		@Override
		public void cancel() {
			handler.removeCallbacksAndMessages(null);
			super.cancel();
		}
	}

	/** The date and time the playback screen shows. */
	static String shown(AppDriver app) {
		return ((TextView) app.view("backplayer_date_tv")).getText().toString();
	}

	static String day(Calendar c) {
		return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return c;
	}

	static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The days of the shown month that the record calendar marks. */
	static List<Integer> markedDays(AppDriver app) {
		org.json.JSONArray marks = (org.json.JSONArray) field(app.view("record_calendar"), "marks");
		List<Integer> out = new ArrayList<>();
		for (int day = 1; day < marks.length(); day++) {
			if (marks.optJSONObject(day).optInt("" + day) == 1) {
				out.add(day);
			}
		}
		return out;
	}

	/** On the open record calendar, goes to the day's month and taps the day. */
	static AppDriver tapDay(AppDriver app, Calendar day) {
		View cal = app.view("record_calendar");
		Calendar shown = Calendar.getInstance();
		shown.setTime((Date) field(cal, "m_displayedDate"));
		int months = (shown.get(Calendar.YEAR) - day.get(Calendar.YEAR)) * 12 + shown.get(Calendar.MONTH) - day.get(Calendar.MONTH);
		for (int i = 0; i < months; i++) {
			app.click("left_image");
		}
		draw(cal);
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int weekday = first.get(Calendar.DAY_OF_WEEK);
		int cell = (weekday == Calendar.SUNDAY ? 7 : weekday - 1) + day.get(Calendar.DAY_OF_MONTH) - 1;
		float w = cal.getWidth() / 7f, h = cal.getHeight() / 6f;
		float x = cell % 7 * w + w / 2, y = cell / 7 * h + h / 2;
		long t = SystemClock.uptimeMillis();
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		cal.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		return app.settle(3000, 20000);
	}

	/** Drags the timeline slowly by dx pixels (left is later), the screen drawing it meanwhile, and lets go. */
	static AppDriver dragTimeline(AppDriver app, int dx) {
		View v = app.view("time_horizontal_activity_backplayer");
		Canvas screen = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 200, MotionEvent.ACTION_MOVE, x + dx * k / 10f, y, 0));
			v.draw(screen);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, x + dx, y, 0));
		return app.settle();
	}

	/** Taps the view with this id on the popup that shows last. */
	static AppDriver tapOnPopup(AppDriver app, String idName) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id(idName)).performClick();
		return app.settle();
	}

	/** Shows the second page of the playback menu (sound, clip, stream). */
	static AppDriver secondMenuPage(AppDriver app) {
		((androidx.viewpager.widget.ViewPager) app.view("backplayer_viewpager_menu")).setCurrentItem(1, false);
		return app.settle();
	}

	/** Lets the given time pass on the main thread's clock and on the wall clock. */
	static AppDriver pass(AppDriver app, long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return app.settle();
	}

	/** Seconds from a to b, both "yyyy-MM-dd HH:mm:ss". */
	static long seconds(String a, String b) throws java.text.ParseException {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return (f.parse(b).getTime() - f.parse(a).getTime()) / 1000;
	}

	/** The text of the window's overlay ("Loading…", "No video on this channel"), or "" when the video shows. */
	static String overlay(AppDriver app, int window) {
		if (app.view("backplayer_onload0" + window).getVisibility() != View.VISIBLE) {
			return "";
		}
		return ((TextView) app.view("backplayer_onload_text0" + window)).getText().toString();
	}
}
