package com.valbevan.vssmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.database.StatDatabase;
import com.valbevan.vssmobile.model.DeviceInfo;
import com.valbevan.vssmobile.more.PrivacyPolicyActivity;
import com.valbevan.vssmobile.service.LongRunningService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Leaving the app, its background alarm, its exits, and
 * the usage counts. VSSApplication.exit ends with Process.killProcess and System.exit: on a phone
 * the kill ends the process there, so here the kill is recorded and ends the exit call (the app
 * catches it) instead of reaching System.exit, which would end the test JVM.
 */
@RunWith(AppTestRunner.class)
public class HousekeepingJobsTest {

	@Before
	public void noKillYet() {
		ShadowProcess.clearKilledProcesses();
	}

	/**
	 * The activity on top of the driver's back stack, to stop it (the user goes to the launcher)
	 * and bring it back (restart() also starts it).
	 */
	private static ActivityController<?> top(AppDriver app) throws Exception {
		Field field = AppDriver.class.getDeclaredField("stack");
		field.setAccessible(true);
		List<?> stack = (List<?>) field.get(app);
		Object entry = stack.get(stack.size() - 1);
		Field controller = entry.getClass().getDeclaredField("controller");
		controller.setAccessible(true);
		return (ActivityController<?>) controller.get(entry);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	private static boolean ended() {
		return ShadowProcess.wasKilled(Process.myPid());
	}

	@Test
	public void disagreeingWithThePrivacyPolicyEndsTheApp() {
		AppDriver app = new AppDriver().launch();
		assertEquals(PrivacyPolicyActivity.class, app.activity().getClass());
		app.click("disagree").click("think_again");
		assertFalse(ended());
		assertEquals(PrivacyPolicyActivity.class, app.activity().getClass());
		app.click("disagree").click("disagree_exit");
		assertTrue(ended());
	}

	@Test
	public void leavingTheAppArmsTheAlarmComingBackCancelsItAndTheServiceEndsAnAppLeftAlone() throws Exception {
		AppDriver app = new AppDriver().home();
		top(app).pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertTrue(shadowOf(alarm.operation).isForegroundService());
		assertEquals(LongRunningService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		top(app).restart().resume();
		assertNull(alarms().getNextScheduledAlarm());

		top(app).pause().stop();
		PendingIntent operation = alarms().getNextScheduledAlarm().operation;
		operation.send();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(LongRunningService.class, started).create().startCommand(0, 1);
		assertTrue(ended());
	}

	@Test
	public void doubleBackOnTheHomeScreenExits() {
		AppDriver app = new AppDriver().home();
		app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.settle();
		assertTrue(app.takeLog().contains("toast Press Back again to exit"));
		assertFalse(ended());
		app.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ended());
		endWaitForLog();
	}

	/**
	 * The second Back starts a thread that spins until OperationLogger is ready; on a phone the
	 * process ends with it. Here it would spin on through the rest of the run: stop it.
	 */
	@SuppressWarnings("deprecation")
	private static void endWaitForLog() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] frames = thread.getStackTrace();
			if (thread.getClass().getName().startsWith(MainActivity.class.getName() + "$") && frames.length > 0
					&& (frames[0].getMethodName().equals("isReady") || frames[0].getClassName().equals(thread.getClass().getName()))) {
				try {
					thread.stop();
				} catch (UnsupportedOperationException e) {
					// a JVM without Thread.stop: the thread spins until the run ends
				}
			}
		}
	}

	@Test
	public void usageOfEachFunctionIsCountedPerDay() {
		AppDriver app = new AppDriver().home().click("main_set");
		app.click("linearlayout_set_help");
		SettingsJobsTest.back(app);
		app.click("linearlayout_set_help");
		int helpClicks = 0;
		for (DeviceInfo row : StatDatabase.getInstance(app.activity()).getClickStats()) {
			if ("0606".equals(row.getDevIp())) {
				helpClicks += row.getDevType();
				assertEquals(AppDriver.USER, row.getDevName());
			}
		}
		assertEquals(2, helpClicks);
	}
}
