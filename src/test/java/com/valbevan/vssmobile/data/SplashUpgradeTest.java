/*
 * Writes database files in older layouts with raw SQLite, then launches again so the startup
 * migrations run, and reads the results through the current managers. Where a test launches before
 * seeding, the launch creates the database directory and files that exec then rewrites. The
 * default-view test seeds a stored versionCode in the default shared preferences instead of a
 * table.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.DatabaseManager;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavorDevDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The one-off migrations SplashActivity runs on the start after an upgrade. */
@RunWith(AppTestRunner.class)
public class SplashUpgradeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void legacyFolderTablesAreRekeyedAndTheDefaultFoldersChannelsFollow() {
		new AppDriver().launch();
		String dir = DatabaseManager.dbDirectory;
		// an install from before scj_id: folders keyed by _id, the default folder (_id 1) holding channels under 1
		exec(dir + "/favorchalist.db", "pragma user_version = 1", "drop table if exists favorchalist",
				"create table favorchalist(_id integer primary key, favorname varchar(20))",
				"insert into favorchalist values (1, 'My channels'), (2, 'Office'), (5, 'Garage')");
		exec(dir + "/favordevlist.db", "pragma user_version = 1", "drop table if exists favordevlist",
				"create table favordevlist(_id integer primary key, favorname varchar(20))",
				"insert into favordevlist values (1, 'My devices'), (3, 'Yard')");
		// Before the relaunch, a channel is added under folder 1 and another under folder 2, plus
		// one device favourite under folder 1.
		FavoriteChannelDBManager.addChannel(1, FavouritesTest.channel(7, 2, 1));
		FavoriteChannelDBManager.addChannel(1, FavouritesTest.channel(7, 3, 2));
		FavoriteDBManager.replaceFavorite(1, 1, 7, 4, 1, "UUID7");

		new AppDriver().launch();

		String key = context.getString(R.string.home_favdev_default);
		List<String> folders = new ArrayList<>();
		for (FavorNameInfo f : FavorChaDBManager.getInstance(context, key).listFavors(1)) {
			folders.add(f.getId() + ":" + f.getFavorname2());
		}
		// The default folder moves from _id 1 to id 0, while Office (2) and Garage (5) keep their
		// ids; the folders are listed in the order Garage, My channels, Office.
		assertEquals("[5:Garage, 0:My channels, 2:Office]", folders.toString());
		List<String> devFolders = new ArrayList<>();
		for (Channel c : FavorDevDBManager.getInstance(context, key).listDevices(1)) {
			devFolders.add(c.getId() + ":" + c.getFavorname2());
		}
		assertEquals("[0:My devices, 3:Yard]", devFolders.toString());
		// Folder 1's channel now sits under 0, the default folder's new id, while folder 2's
		// channel stays under 2.
		assertEquals(0, FavoriteChannelDBManager.getChannelsByScj(1, 1).size());
		List<SensorInfo> moved = FavoriteChannelDBManager.getChannelsByScj(1, 0);
		assertEquals(1, moved.size());
		assertEquals(7, moved.get(0).getSensorValue());
		assertEquals(2, moved.get(0).getSensorFlag());
		assertEquals(1, FavoriteChannelDBManager.getChannelsByScj(1, 2).size());
		// the old device favourites do not fit the new folders and are dropped
		assertEquals(0, FavoriteDBManager.getAllFavorites(1).size());
	}

	@Test
	public void anOldInstallsFilesKeepTheirRowsUnderTheNewColumns() {
		// an install from before share centres and view types: favourites without scj_id, devices without viewType
		exec(context.getDatabasePath("zeno_favorites_1_0.sqlite").getPath(),
				"create table chn_list (djlsh integer NOT NULL PRIMARY KEY AUTOINCREMENT, dev_id integer, selectChnNum integer, fav_id integer)",
				"insert into chn_list (dev_id, selectChnNum, fav_id) values (7, 4, 3), (8, 9, 3)");
		// The device row has an empty uuid and IP, user, password and port filled; after the
		// relaunch the IP is read through getDeviceMac and the password through getDeviceNick.
		exec(context.getDatabasePath("zeno_1_2.sqlite").getPath(),
				"create table DeviceInfo (djLsh integer NOT NULL PRIMARY KEY AUTOINCREMENT,p2p varchar,pushType varchar, devname varchar,uuid varchar,IP varchar,domain varchar,userName varchar,passwd varchar,port varchar,chnNum varchar,online varchar,photoPath varchar,remark varchar,p2ptype integer)",
				"insert into DeviceInfo (p2p, devname, uuid, IP, userName, passwd, port) values ('0', 'Device 1', '', '192.168.1.64', 'admin', 'admin123', '8000')");

		// This test does not launch before seeding: both files are written at the context's
		// database paths before the app first opens them.
		new AppDriver().launch();

		// Both old rows come back; the first shows dev_id 7 as its record type, selectChnNum 4 as
		// its start offset, and a file size of 1.
		List<RecordInfo> favourites = FavoriteDBManager.getFavorites(1, 1);
		assertEquals(2, favourites.size());
		assertEquals(7, favourites.get(0).getRecordType());
		assertEquals(4, favourites.get(0).getStartOffset());
		assertEquals(1, favourites.get(0).getFileSize());
		List<DeviceEntry> devices = DeviceInfoDao.getAllDevices();
		assertEquals(1, devices.size());
		DeviceEntry nvr = devices.get(0);
		assertEquals("192.168.1.64", nvr.getDeviceMac());
		assertEquals("admin123", nvr.getDeviceNick());
		// Writing and re-reading the source type shows the newer column can be written, not only
		// read.
		nvr.setSourceType(1);
		assertTrue(DeviceInfoDao.updateDevice(nvr));
		assertEquals(1, DeviceInfoDao.getAllDevices().get(0).getSourceType());
	}

	@Test
	public void anUpgradeFromTheVersionRangeTurnsTheDefaultViewOver() {
		new AppDriver().launch().click("Agree");
		// A stored versionCode and a default view of 0 are flushed before the relaunch, which must
		// turn the default view to 1.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("versionCode", 201704200).commit();
		AppPreferences prefs = AppPreferences.getInstance(context);
		prefs.setDefaultView(0);
		prefs.flush();

		AppDriver app = new AppDriver().launch();
		assertEquals(1, prefs.getDefaultView());
		// no account stored and the device view as default: the home screen opens without a login
		assertEquals(MainActivity.class, app.activity().getClass());
	}

	@Test
	public void anOldSettingTableGainsTheNewColumns() {
		new AppDriver().launch();
		// The table is replaced by one with only the older columns and one row; the relaunch must
		// read mode 1 and start time 08:00:00 from it and accept the newer retry-limit and
		// priority fields.
		exec(DatabaseManager.dbDirectory + "/zeno_setting_1_0.sqlite", "drop table Setting",
				"create table Setting (monitorAudio integer,alarmAudio integer,alarmContent integer,remote integer,stream integer,push integer,saveAlbum integer,alarmStartTime varchar(8),alarmEndTime varchar(8))",
				"insert into Setting values (1,0,0,1,0,1,1,'08:00:00','18:00:00')");

		new AppDriver().launch();
		com.valbevan.vssmobile.model.TimeSchedule setting = SettingDBManager.getSetting();
		assertEquals(1, setting.getMode());
		assertEquals("08:00:00", setting.getStartTime());
		setting.setRetryLimit(1);
		setting.setPriority(1);
		assertTrue(SettingDBManager.saveSetting(setting));
		assertEquals(1, SettingDBManager.getSetting().getRetryLimit());
		assertEquals(1, SettingDBManager.getSetting().getPriority());
	}

	private static void exec(String path, String... sql) {
		// Parent folders are made first so the database can be opened at a path whose folder does
		// not exist yet; the statements run in order on one connection, which is then closed.
		new java.io.File(path).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		for (String s : sql) {
			db.execSQL(s);
		}
		db.close();
	}
}
