/*
 * Drives the favourites managers directly: FavorChaDBManager for folders, FavoriteChannelDBManager
 * for channels in a folder, FavoriteDBManager for favourite devices and HistoryInfoDBManager for
 * viewing history. The first two tests fill and delete rows and count what remains. The third
 * uploads local data through AppState with the account token, wipes it locally, and syncs it back.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Favourite folders, their channels and favourite devices, kept and deleted by key. */
@RunWith(AppTestRunner.class)
public class FavouritesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void foldersRefuseADuplicateNameListByNameAndRenameAndDeleteById() {
		new AppDriver().launch();
		// After clearFavors(1), the first two nextId() calls give Office id 1 and Garage id 2, as
		// the listing below shows.
		FavorChaDBManager folders = FavorChaDBManager.getInstance(context, context.getString(R.string.home_favdev_default));
		folders.clearFavors(1);
		assertEquals(1, folders.addFavor(1, folders.nextId(), "Office", "local"));
		assertEquals(1, folders.addFavor(1, folders.nextId(), "Garage", "local"));
		// A second Office in set 1 returns -1, but Office in set 0 with an explicit id of 1
		// returns 1, so names are unique only within one set.
		assertEquals(-1, folders.addFavor(1, folders.nextId(), "Office", "local"));
		assertEquals(1, folders.addFavor(0, 1, "Office", "local"));
		// The listing goes by name, not by id: Garage (2) comes before Office (1).
		assertEquals("[2:Garage, 1:Office]", names(folders.listFavors(1)));

		// Renaming and deleting go by set and id; deleting id 1 in set 1 leaves the set 0 Office
		// in place.
		folders.renameFavor(1, 2, "Attic");
		folders.deleteFavor(1, 1);
		assertEquals("[2:Attic]", names(folders.listFavors(1)));
		assertNull(folders.findByName(1, "Office"));
		assertEquals(1, folders.findByName(0, "Office").getId());
	}

	@Test
	public void channelsAndDevicesAreKeptOncePerKeyAndDeletedByKey() {
		new AppDriver().launch();
		FavoriteChannelDBManager.clearChannels(1);
		// The repeated channel 2 of device 7 in folder 3 leaves one row and channel 5 adds a
		// second, so folder 3 holds two; device 8 goes to folder 4.
		FavoriteChannelDBManager.replaceChannel(1, channel(7, 2, 3), 3);
		FavoriteChannelDBManager.replaceChannel(1, channel(7, 2, 3), 3);
		FavoriteChannelDBManager.replaceChannel(1, channel(7, 5, 3), 3);
		FavoriteChannelDBManager.replaceChannel(1, channel(8, 1, 4), 4);
		assertEquals(2, FavoriteChannelDBManager.getChannelsByScj(1, 3).size());
		// Removing channel 5 leaves channel 2 in folder 3; deleteChannel(1, 7, "") then drops
		// device 7's last row, leaving only device 8's.
		FavoriteChannelDBManager.deleteChannels(1, 7, "", 5, 3);
		List<SensorInfo> left = FavoriteChannelDBManager.getChannelsByScj(1, 3);
		assertEquals(1, left.size());
		assertEquals(2, left.get(0).getSensorFlag());
		FavoriteChannelDBManager.deleteChannel(1, 7, "");
		assertEquals(1, FavoriteChannelDBManager.getAllChannels(1).size());

		FavoriteDBManager.clearFavorites(0);
		// The three calls differ only in their fourth and fifth arguments; getFavorites(0, 3)
		// counts two of them, and deleteFavorite(0, 0, uuid) leaves none.
		FavoriteDBManager.replaceFavorite(0, 3, 0, 4, 3, "VSS0001AAAA");
		FavoriteDBManager.replaceFavorite(0, 3, 0, 2, 3, "VSS0001AAAA");
		FavoriteDBManager.replaceFavorite(0, 3, 0, 9, 4, "VSS0001AAAA");
		List<RecordInfo> inFolder = FavoriteDBManager.getFavorites(0, 3);
		assertEquals(2, inFolder.size());
		FavoriteDBManager.deleteFavorite(0, 0, "VSS0001AAAA");
		assertEquals(0, FavoriteDBManager.getAllFavorites(0).size());
	}

	@Test
	public void foldersChannelsAndHistoryComeBackFromTheAccount() {
		new AppDriver().home();
		FavorChaDBManager folders = FavorChaDBManager.getInstance(context, context.getString(R.string.home_favdev_default));
		folders.addFavor(0, 3, "Office", "local");
		SensorInfo door = channel(0, 2, 3);
		door.setUuid("VSS0001AAAA");
		FavoriteChannelDBManager.replaceChannel(0, door, 3);
		HistoryInfo seen = new HistoryInfo();
		seen.setUuid("VSS0001AAAA");
		seen.setChannelNum(1);
		seen.setTime("2026-12-01 10:00:00");
		HistoryInfoDBManager.saveHistory(0, seen);
		// Both calls must return 0 before the local copies are wiped, so what the syncs read back
		// is what the account accepted.
		assertEquals(0, AppState.getInstance().uploadFavorites(AppConfig.token, 0, context));
		assertEquals(0, AppState.getInstance().getFavoriteState(AppConfig.token, 0));

		// as after a reinstall: nothing local, then the sync that follows a login
		folders.clearFavors(0);
		FavoriteChannelDBManager.clearChannels(0);
		HistoryInfoDBManager.deleteByType(0);
		AppState.getInstance().syncFavorites(AppConfig.token, 0, context);
		AppState.getInstance().syncHistory(AppConfig.token, 0);

		assertEquals(3, folders.findByName(0, "Office").getId());
		List<SensorInfo> channels = FavoriteChannelDBManager.getChannelsByScj(0, 3);
		assertEquals(1, channels.size());
		assertEquals("VSS0001AAAA", channels.get(0).getUuid());
		assertEquals(2, channels.get(0).getSensorFlag());
		List<HistoryInfo> history = HistoryInfoDBManager.getHistoryList(0);
		assertEquals(1, history.size());
		assertEquals("2026-12-01 10:00:00", history.get(0).getTime());
	}

	/** A favourite channel row: device, channel number and the favourites folder it sits in. */
	static SensorInfo channel(int deviceId, int channel, int folder) {
		SensorInfo s = new SensorInfo();
		// The device id goes in as the sensor value, the channel as the flag and the folder as the
		// type; uuid starts empty, and callers set their own when they need one.
		s.setSensorValue(deviceId);
		s.setSensorFlag(channel);
		s.setSensorType(folder);
		s.setUuid("");
		return s;
	}

	/**
	 * Each folder becomes id:name in list order, so a single string compare checks both order and
	 * ids.
	 */
	private static String names(List<FavorNameInfo> list) {
		List<String> out = new ArrayList<>();
		for (FavorNameInfo f : list) {
			out.add(f.getId() + ":" + f.getFavorname2());
		}
		return out.toString();
	}
}
