/*
 * Opens the settings screen from home, taps its switches, and checks the values SettingDBManager
 * stores and the switch images shown on a later visit. back() is shared with the other settings
 * tests and works on any screen that contains a DeviceUINavigationBar.
 */
package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app settings screen from the home screen. */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

	/** The left button of the screen's navigation bar, as the user taps it to go back. */
	static AppDriver back(AppDriver app) {
		// find returns null on a screen without a navigation bar, and then the click below throws
		// a NullPointerException. Callers must be on a screen that has one.
		DeviceUINavigationBar bar = find(app.activity().getWindow().getDecorView());
		bar.getBtn_left().performClick();
		return app.settle();
	}

	/**
	 * A depth-first search over the view tree that returns the first navigation bar met.
	 */
	private static DeviceUINavigationBar find(View view) {
		if (view instanceof DeviceUINavigationBar) {
			return (DeviceUINavigationBar) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				DeviceUINavigationBar bar = find(((ViewGroup) view).getChildAt(i));
				if (bar != null) {
					return bar;
				}
			}
		}
		return null;
	}

	private static int shown(AppDriver app, String id) {
		return shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachSwitchIsStoredAndShownAgainOnTheNextVisit() {
		AppDriver app = new AppDriver().home().click("main_set");
		assertEquals(SettingActivity.class, app.activity().getClass());
		// Seven switches are tapped in one pass; the asserts below pin what each tap leaves in the
		// stored TimeSchedule, under its getter names as they stand.
		app.click("setting_toggle_audio").click("set_hard_decode").click("setting_softdecoder_switch")
				.click("setting_toggle_vibrator").click("setting_toggle_album").click("set_better").click("set_mian_stream");
		TimeSchedule stored = SettingDBManager.getSetting();
		assertEquals(1, stored.getMode());
		assertEquals(0, stored.getStartDay());
		assertEquals(1, stored.getPriority());
		assertEquals(0, stored.getEnabled());
		assertEquals(0, stored.getStatus());
		assertEquals(0, stored.getInterval());
		assertEquals(0, stored.getPeriod());

		// Leaving and reopening settings builds the screen anew, so the switch images must come
		// from the stored values.
		back(app);
		app.click("main_set");
		assertEquals(R.drawable.switch_on, shown(app, "setting_toggle_audio"));
		assertEquals(R.drawable.switch_on, shown(app, "setting_softdecoder_switch"));
		// After choosing the sub stream and tapping vibrate again, mode stays 1 while period and
		// enabled flip to 1.
		app.click("set_sub_stream").click("setting_toggle_vibrator");
		assertEquals(1, SettingDBManager.getSetting().getPeriod());
		assertEquals(1, SettingDBManager.getSetting().getEnabled());
		assertEquals(1, SettingDBManager.getSetting().getMode());
	}
}
