/*
 * Stores live-view windows through RealPlayInfoDBManager in a cloud list and a local list. Checks
 * how repeated inserts collapse, how each list is ordered, and what deletes remove.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.model.DeviceInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The live view's remembered windows: one per device channel, in window order. */
@RunWith(AppTestRunner.class)
public class LiveLayoutTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void eachChannelKeepsItsLastWindowAndTheListFollowsTheWindows() {
		new AppDriver().launch();
		RealPlayInfoDBManager.clearCloud();
		// VSS0001AAAA with type 2 is put in window 0 and then window 3, leaving one row; the list
		// runs by window: VSS0002BBBB at 1, type 3 at 2, type 2 at 3, with 3 read back as its
		// timeout.
		RealPlayInfoDBManager.insertCloud(4, 0, "VSS0001AAAA", 2);
		RealPlayInfoDBManager.insertCloud(4, 1, "VSS0002BBBB", 1);
		RealPlayInfoDBManager.insertCloud(4, 3, "VSS0001AAAA", 2);
		RealPlayInfoDBManager.insertCloud(4, 2, "VSS0001AAAA", 3);
		List<DeviceInfo2> cloud = RealPlayInfoDBManager.getCloudList();
		assertEquals(3, RealPlayInfoDBManager.getCloudCount());
		assertEquals("VSS0002BBBB", cloud.get(0).getUuid());
		assertEquals(3, cloud.get(1).getDeviceType());
		assertEquals(2, cloud.get(2).getDeviceType());
		assertEquals(3, cloud.get(2).getTimeout());
		RealPlayInfoDBManager.deleteCloudByUuid("VSS0001AAAA");
		assertEquals(1, RealPlayInfoDBManager.getCloudCount());

		RealPlayInfoDBManager.clearLocal();
		// The same window and id twice keep one row; the id string reads back as a numeric page
		// size, so after deleteLocal("5", 1) the first row is 6.
		RealPlayInfoDBManager.insertLocal(1, 0, "5", 1);
		RealPlayInfoDBManager.insertLocal(1, 0, "5", 1);
		RealPlayInfoDBManager.insertLocal(1, 1, "6", 1);
		assertEquals(2, RealPlayInfoDBManager.getLocalCount());
		assertEquals(5, RealPlayInfoDBManager.getLocalList().get(0).getPageSize());
		RealPlayInfoDBManager.deleteLocal("5", 1);
		assertEquals(6, RealPlayInfoDBManager.getLocalList().get(0).getPageSize());
	}
}
