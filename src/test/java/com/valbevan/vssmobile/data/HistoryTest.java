/*
 * Saves viewing history through HistoryInfoDBManager under kinds 0 and 1. The cap on kind 1 is
 * checked by counting distinct times in what getHistoryList returns.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.model.HistoryInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The live-view history keeps the 20 newest times of each kind, newest first. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void historyKeepsTheTwentyNewestTimesNewestFirst() {
		new AppDriver().launch();
		HistoryInfoDBManager.deleteByType(0);
		HistoryInfoDBManager.deleteByType(1);
		HistoryInfoDBManager.saveHistory(0, entry(0, 1, "2026-11-30 09:00:00"));
		// Saves at minutes 01 to 22 make 22 distinct times, so the oldest two (01 and 02) are past
		// the limit of 20.
		for (int minute = 1; minute <= 22; minute++) {
			HistoryInfoDBManager.saveHistory(1, entry(3, 1, String.format("2026-12-01 10:%02d:00", minute)));
		}
		// one opening of two channels is one entry
		HistoryInfoDBManager.saveHistory(1, entry(4, 2, "2026-12-01 10:22:00"));

		// Minute 22 has two rows, from device 3 and device 4, so 20 distinct times make 21 rows:
		// minute 22 comes first and minute 03 last, and kind 0 keeps its one entry.
		List<HistoryInfo> list = HistoryInfoDBManager.getHistoryList(1);
		Set<String> times = new LinkedHashSet<>();
		for (HistoryInfo h : list) {
			times.add(h.getTime());
		}
		assertEquals(20, times.size());
		assertEquals(21, list.size());
		assertEquals("2026-12-01 10:22:00", list.get(0).getTime());
		assertEquals("2026-12-01 10:03:00", list.get(list.size() - 1).getTime());
		assertEquals(1, HistoryInfoDBManager.getHistoryList(0).size());

		// Matches device 4 and channel 2 with an empty time and removes only that row, taking 21
		// rows to 20.
		HistoryInfoDBManager.deleteByDevChn(1, entry(4, 2, ""));
		assertEquals(20, HistoryInfoDBManager.getHistoryList(1).size());
	}

	private static HistoryInfo entry(int deviceId, int channel, String time) {
		HistoryInfo h = new HistoryInfo();
		h.setDeviceId(deviceId);
		h.setChannelNum(channel);
		h.setUuid("UUID" + deviceId);
		h.setTime(time);
		return h;
	}
}
