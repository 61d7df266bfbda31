/*
 * Exercises the device manager with the signed-in demo account, whose devices include the camera
 * Front door (VSS0001AAAA) and the NVR Yard (VSS0003CCCC). The tests cover playing ticked channels
 * or a whole device, saving ticked channels as a favourites folder, deleting a device, pulling the
 * list to resync it, and the manager's use as a picker opened from live view, playback and remote
 * control. Checks read the SearchParam list that the manager puts in the started player's intent,
 * or in its own result intent through shadowOf. channels turns that list into "uuid channelNo"
 * strings, so order and content compare as one string. frontDoorTicked builds the common start:
 * home, device manager, Front door expanded, channels ticked.
 */
package com.valbevan.vssmobile.devices;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valbevan.stubs.devicelib.DeviceSim;
import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.playview.BackPlayerActivity;
import com.valbevan.vssmobile.playview.RealPlayerActivity;
import com.valbevan.vssmobile.push.FCMServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The device manager (home → Device manager, and the channel picker of the players). */
@RunWith(AppTestRunner.class)
public class DeviceManagerTest {

	/**
	 * Resets the app process before and after every test.
	 */
	@Before
	@After
	public void freshProcess() {
		FreshProcess.start();
	}

	/** Home → Device manager → "Front door" opened → the given channels ticked. */
	private static AppDriver frontDoorTicked(String... channels) {
		AppDriver app = new AppDriver().home().click("main_device");
		// Tapping the device row expands it, so its channel rows and their ticks are on screen for
		// tapIn.
		app.tapRow("Front door");
		for (String channel : channels) {
			// Ticks in the order given; tapping a ticked channel again unticks it, as the
			// favourites test below does.
			Screens.tapIn(app, channel, "home_devslist_channel_cell_select_img");
		}
		return app;
	}

	/**
	 * For example, channel 2 of the camera becomes "VSS0001AAAA 2", so a whole list can be
	 * compared through its toString.
	 */
	private static List<String> channels(List<SearchParam> list) {
		List<String> out = new ArrayList<>();
		for (SearchParam p : list) {
			out.add(p.getDevice().getUuid() + " " + p.getChannelNo());
		}
		return out;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickedChannelsPlayInLiveView() {
		AppDriver app = frontDoorTicked("Channel 2", "Channel 4");
		app.click("fab_expand_menu_button").click("home_devslist_play");
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		// The player gets its channels as a serializable List under RealPlayer_devices; the cast
		// is unchecked, hence the suppression.
		List<SearchParam> played = (List<SearchParam>) app.activity().getIntent().getSerializableExtra("RealPlayer_devices");
		assertEquals("[VSS0001AAAA 2, VSS0001AAAA 4]", channels(played).toString());
	}

	@Test
	public void tickedChannelsGoIntoAFavouritesFolder() {
		AppDriver app = frontDoorTicked("Channel 2", "Channel 3");
		app.click("fab_expand_menu_button").click("home_devslist_addchanfavorite");
		// The confirm dialog proposes the first default folder name.
		assertTrue(app.texts().contains("Favorites 01"));
		app.click("alert_btn_sure");
		// alertMsg30 is shown once the folder is saved.
		assertTrue(ShadowToast.showedToast(app.activity().getString(R.string.alertMsg30)));

		app.click("home_device_manage_layout03");
		app.tapRow("Favorites 01");
		List<String> texts = app.texts();
		// The folder's rows are taken from the last "Favorites 01" on, so the expanded folder must
		// be the last group on screen; each channel shows as its device name, then its channel
		// name.
		List<String> folder = texts.subList(texts.lastIndexOf("Favorites 01"), texts.size());
		assertEquals("[Favorites 01, Front door, Channel 2, Front door, Channel 3]", folder.toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFavouriteTappedPlaysWithTheChannelsTickedInTheList() {
		AppDriver app = frontDoorTicked("Channel 2", "Channel 3");
		app.click("fab_expand_menu_button").click("home_devslist_addchanfavorite").click("alert_btn_sure");
		// Unticks Channel 2 in the device list, leaving only Channel 3 ticked there.
		Screens.tapIn(app, "Channel 2", "home_devslist_channel_cell_select_img");
		app.click("home_device_manage_layout03");
		app.tapRow("device_manage_chnfavorites_elistview", "Favorites 01");
		app.tapRow("device_manage_chnfavorites_elistview", "Channel 2");
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		List<SearchParam> played = (List<SearchParam>) app.activity().getIntent().getSerializableExtra("RealPlayer_devices");
		// The channels still ticked in the list come first and the tapped favourite after them,
		// giving [3, 2].
		assertEquals("[VSS0001AAAA 3, VSS0001AAAA 2]", channels(played).toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aDeviceTickedPlaysAllItsChannels() {
		AppDriver app = new AppDriver().home().click("main_device");
		// Ticking the device row itself, not a channel, plays all of Yard's nine channels, listed
		// 1 to 9.
		Screens.tapIn(app, "Yard", "device_manage_devslist_item_select");
		app.click("fab_expand_menu_button").click("home_devslist_play");
		List<SearchParam> played = (List<SearchParam>) app.activity().getIntent().getSerializableExtra("RealPlayer_devices");
		assertEquals("[VSS0003CCCC 1, VSS0003CCCC 2, VSS0003CCCC 3, VSS0003CCCC 4, VSS0003CCCC 5, VSS0003CCCC 6, VSS0003CCCC 7, VSS0003CCCC 8, VSS0003CCCC 9]",
				channels(played).toString());
	}

	@Test
	public void aDeletedDeviceLeavesTheListTheAccountAndThePushRegistrations() {
		AppDriver app = new AppDriver();
		// the phone has its push token, so the account's devices are registered for push at login
		Intent token = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-1");
		// Starts FCMServer with a new-token intent, so the phone holds a push token before home()
		// signs in.
		Robolectric.buildService(FCMServer.class, token).create().startCommand(0, 1);
		app.home().click("main_device");
		// Push is on for the camera before the delete.
		assertEquals(0, PushSwitchDatabase.getInstance(app.activity()).isPushOpen("VSS0001AAAA"));
		Screens.tapIn(app, "Front door", "device_manage_devslist_item_select");
		// With a device ticked, the navigation action asks to confirm the delete with alertMsg3.
		app.nav("home_device_manage_navigation", true);
		assertTrue(app.texts().contains(app.activity().getString(R.string.alertMsg3)));
		app.click(app.activity().getString(R.string.alertOK));

		assertTrue(ShadowToast.showedToast(app.activity().getString(R.string.toast_delete_success)));
		assertFalse(app.texts().contains("Front door"));
		assertTrue(app.texts().contains("Yard"));
		// The delete reaches the account service and the phone's P2P cache alike.
		assertFalse(Screens.accountDevices(), Screens.accountDevices().contains("VSS0001AAAA"));
		assertNull(P2pDeviceDatabase.getCachedInstance().findDeviceByUuid("VSS0001AAAA"));
		// 0 is "push on" in the phone's push switches
		assertNotEquals(0, PushSwitchDatabase.getInstance(app.activity()).isPushOpen("VSS0001AAAA"));
	}

	@Test
	public void pullingTheListDownTakesTheAccountsChanges() throws Exception {
		AppDriver app = new AppDriver().home().click("main_device");
		// on another phone the NVR is renamed and the camera removed
		Screens.account("modifyDevice", new JSONObject().put("devicesn", "VSS0003CCCC").put("devicename", "Back yard")
				.put("password", "admin123").put("type", 1));
		// Both changes are made on the account service only; the screen keeps the old list until
		// the pull.
		Screens.account("deleteDevice", new JSONObject().put("devicesn", "VSS0001AAAA"));
		// pull sends a down, move and up touch on the refresh view, which makes it reload from the
		// account.
		Screens.pull(app, "devslist_manage_devslist_refreshview");
		assertTrue(app.texts().contains("Back yard"));
		assertFalse(app.texts().contains("Front door"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void opensForLiveViewAndPlaybackAndReturnsThePickedChannels() {
		AppDriver app = new AppDriver().home().click("main_preview");
		// Opens the device manager as the live view's channel picker.
		app.nav("navigation_realplayer", true);
		app.tapRow("Front door");
		Screens.tapIn(app, "Channel 2", "home_devslist_channel_cell_select_img");
		Activity picker = app.activity();
		app.click("home_devslist_play_01");
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		// The live view picker finishes with result code 3, not RESULT_OK, and hands back the
		// ticked channels.
		assertEquals(3, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("[VSS0001AAAA 2]", channels((List<SearchParam>) result.getSerializableExtra("RealPlayer_devices")).toString());

		app.nav("navigation_realplayer", false);
		app.click("main_replay");
		app.nav("navigation_backplayer", true);
		// the picker opens with the device that was open in it before
		assertTrue(app.texts().contains("Channel 3"));
		picker = app.activity();
		// In playback mode one tap on a channel row picks it and returns RESULT_OK with that
		// channel under AddChannelList; playback then labels it "Front door[Channel3]", with no
		// space.
		app.tapRow("devslist_manage_devslist_refreshview", "Channel 3");
		assertEquals(BackPlayerActivity.class, app.activity().getClass());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		result = shadowOf(picker).getResultIntent();
		assertEquals("[VSS0001AAAA 3]", channels((List<SearchParam>) result.getSerializableExtra("AddChannelList")).toString());
		assertTrue(app.texts().toString(), app.texts().contains("Front door[Channel3]"));
	}

	@Test
	public void theRemoteControlPickerTakesOnlyAnOnlineDeviceWithARemote() {
		AppDriver app = new AppDriver();
		// another phone adds a camera to the account that does not answer
		Screens.garageAddedElsewhere();
		app.home().click("main_control");
		app.nav("navigation_remoteplayer", true);
		// Front door has no remote, so it is refused with devNoRemote.
		app.tapRow("Front door");
		assertTrue(ShadowToast.showedToast(app.activity().getString(R.string.playerview_detailtext_devNoRemote)));
		app.tapRow("Garage");
		assertTrue(ShadowToast.showedToast(app.activity().getString(R.string.alertMsg72)));
		// Garage does not answer, so it is refused with alertMsg72, and the picker stays open.
		assertEquals("DeviceManageActivityTwo", app.activity().getClass().getSimpleName());
		// the account's NVR answers by its P2P id: picked, its remote takes the keys
		app.tapRow("Yard").settle(3000, 20000);
		assertEquals("RemotePlayerActivity", app.activity().getClass().getSimpleName());
		assertTrue(app.texts().contains("Yard"));
		app.click("remoteplayer_up");
		// The up button must reach the simulated NVR, looked up by its did, as key value 3.
		assertEquals(3, DeviceSim.get().device(DeviceManager.getInstance().findDeviceByName("VSS0003CCCC").getDid()).lastKey);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theLiveViewPickerListsWhatWasPlayedInItsHistoryTab() {
		AppDriver app = frontDoorTicked("Channel 2", "Channel 3");
		app.click("fab_expand_menu_button").click("home_devslist_play");
		app.nav("navigation_realplayer", true);
		app.click("home_device_manage_layout05");
		String played = null;
		for (String text : app.texts()) {
			// Keeps the last text shaped like yyyy-MM-dd HH:mm:ss as the history entry of the play
			// just made; if none matches, played stays null and the tapRow below fails.
			if (text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
				played = text;
			}
		}
		app.tapRow("device_manage_history_listview", played);
		List<String> texts = app.texts();
		// The history entry expands to that play's channels in the order they were ticked.
		assertEquals("[" + played + ", Front door, Channel 2, Front door, Channel 3]", texts.subList(texts.indexOf(played), texts.size()).toString());

		Activity picker = app.activity();
		app.tapRow("device_manage_history_listview", "Channel 3");
		assertEquals(RealPlayerActivity.class, app.activity().getClass());
		// Tapping one channel in the history returns only that channel, with the same code 3 as
		// the live view picker.
		assertEquals(3, shadowOf(picker).getResultCode());
		assertEquals("[VSS0001AAAA 3]", channels((List<SearchParam>) shadowOf(picker).getResultIntent().getSerializableExtra("RealPlayer_devices")).toString());
	}

	@Test
	public void withoutAnAccountADeviceIsDeletedFromThePhone() {
		AppDriver app = new AppDriver().nvrAddedByAddress();
		Screens.tapIn(app, "Device 01", "device_manage_devslist_item_select");
		app.nav("home_device_manage_navigation", true);
		app.click(app.activity().getString(R.string.alertOK));
		assertTrue(ShadowToast.showedToast(app.activity().getString(R.string.toast_delete_success)));
		assertFalse(app.texts().contains("Device 01"));
		// Without an account the device is kept only in DeviceInfoDao's store, which must be empty
		// after the delete.
		assertTrue(com.valbevan.vssmobile.database.DeviceInfoDao.getAllDevices().isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void theRemoteControlPickerReturnsADeviceWithARemote() {
		// without an account: the NVR (it has a remote) added by its address
		AppDriver app = new AppDriver().nvrAddedByAddress();
		// Leaves the device manager, so the home screen's remote control button is reachable.
		app.nav("home_device_manage_navigation", false);

		app.click("main_control");
		app.nav("navigation_remoteplayer", true);
		Activity picker = app.activity();
		app.tapRow("Device 01");
		// This picker returns code 5 with the picked device under the RemotePlayerActivity key;
		// the device's IP is read through getDeviceMac.
		assertEquals(5, shadowOf(picker).getResultCode());
		List<SearchParam> picked = (List<SearchParam>) shadowOf(picker).getResultIntent().getSerializableExtra("RemotePlayerActivity");
		assertEquals("192.168.1.64", picked.get(0).getDevice().getDeviceMac());
		assertEquals("RemotePlayerActivity", app.activity().getClass().getSimpleName());
		assertTrue(app.texts().contains("Device 01"));
	}
}
