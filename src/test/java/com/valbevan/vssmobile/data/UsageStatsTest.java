/*
 * Reports operations through OperationLogger after AppDriver.home() signs in, then reads
 * StatDatabase's click stats, indexed by what getDevIp returns.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.database.StatDatabase;
import com.valbevan.vssmobile.model.DeviceInfo;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.utils.OperationLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Usage statistics count each function once per account and hour. */
@RunWith(AppTestRunner.class)
public class UsageStatsTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void clicksAreCountedPerFunctionForTheSignedInAccount() {
		new AppDriver().home();
		StatDatabase stats = StatDatabase.getInstance(RuntimeEnvironment.getApplication());
		stats.clearStats();
		// Two REAL_STOPPLAY reports and one REAL_CHANGE_CHANNEL give two rows: "0101" with a count
		// of 2 and "0102" with 1, both under the name AppDriver.USER.
		OperationLogger.report(OperationType.REAL_STOPPLAY);
		OperationLogger.report(OperationType.REAL_CHANGE_CHANNEL);
		OperationLogger.report(OperationType.REAL_STOPPLAY);

		Map<String, DeviceInfo> rows = new HashMap<>();
		for (DeviceInfo row : stats.getClickStats()) {
			rows.put(row.getDevIp(), row);
		}
		assertEquals(2, rows.size());
		assertEquals(2, rows.get("0101").getDevType());
		assertEquals(1, rows.get("0102").getDevType());
		assertEquals(AppDriver.USER, rows.get("0101").getDevName());
	}
}
