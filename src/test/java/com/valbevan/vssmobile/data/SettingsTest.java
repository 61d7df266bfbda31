/*
 * Reads the settings record through SettingDBManager after a first launch and checks its
 * fresh-install values, then saves changed fields and reads them back.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.TimeSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The app settings row of a fresh install, and what is saved into it. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void aFreshInstallReadsTheDefaultsAndKeepsWhatIsSaved() {
		new AppDriver().launch();
		TimeSchedule setting = SettingDBManager.getSetting();
		assertEquals(0, setting.getMode());
		assertEquals(1, setting.getType());
		assertEquals("00:00:00", setting.getStartTime());
		assertEquals("23:59:59", setting.getEndTime());
		assertEquals(1, setting.getStartDay());
		assertEquals(0, setting.getOffsetDays());

		// The end time is saved earlier in the day than the start time and comes back unchanged;
		// the start day is never set, so its read-back of 1 shows saving other fields leaves it
		// alone.
		setting.setType(0);
		setting.setStartTime("22:00:00");
		setting.setEndTime("06:30:00");
		setting.setOffsetDays(1);
		assertTrue(SettingDBManager.saveSetting(setting));
		TimeSchedule back = SettingDBManager.getSetting();
		assertEquals(0, back.getType());
		assertEquals("22:00:00", back.getStartTime());
		assertEquals("06:30:00", back.getEndTime());
		assertEquals(1, back.getOffsetDays());
		assertEquals(1, back.getStartDay());
	}
}
