/*
 * Opens the right screens for an incoming push notice and keeps this phone's push registration
 * with the remote service matched to the per-device push switches. Registration calls read the
 * active push id from AppPreferences: the registration id when the pending count is 0, the
 * alternate push token otherwise. They then post to RemoteApi on a new thread and write the
 * outcome to PushSwitchDatabase only when the call returns 0. switchSelectedUuid ties these
 * together: it unregisters every stored device under the old id, stores the staged id, then
 * registers again the devices whose switch still reads 0. AppConfig.currentPlayUrl holds the id in
 * use and is shared by the load, save and switch methods.
 */
package com.valbevan.vssmobile.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.SplashActivity;
import com.valbevan.vssmobile.VSSApplication;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PushUtil {

    /**
     * Lock for registerOrUnRegister2. It serializes only the preference reads and the thread
     * start; the network post runs on the spawned thread, outside the lock.
     */
    private static String syncLock = "";

	/**
	 * Returns true only when DeviceManager finds a device by this name; an exception during the
	 * lookup counts as not found.
	 */
	public static boolean existDevice2(String devicesn) {
        boolean exist = false;
        try {
        	if (DeviceManager.getInstance().findDeviceByName(devicesn) != null){
        		exist = true;
        	}
            Log.i("PushUtil", "existDevice() exist: "+ exist);
        } catch (Exception e) {
            e.printStackTrace();
            exist = false;
        }
        return exist;
    }

	/**
	 * Marks the notice's device as clicked and unread, then opens screens according to app state.
	 * The device serial is the part of mediakey before the first underscore, e.g. "CAM01_7" gives
	 * "CAM01". A missing mediakey makes getString throw before any preference is written, and the
	 * exception is swallowed here.
	 */
	public static void handleNotice(Context context, JSONObject data) {
		try {
			AppPreferences prefs = AppPreferences.getInstance(context);
			String mediakey = data.getString("mediakey");
			String devicesn = mediakey.split("[_]")[0];
			prefs.setDeviceSn(devicesn);
			prefs.setClick(true);
			prefs.setUnread(true);
			// Persists the serial and flags before any screen is started.
			prefs.flush();
			
			Intent intent = new Intent();
			intent.putExtra("noticeData", data.toString());
			// Starting an activity from a non-Activity context requires this flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// A count of 0 sends the raw notice to the splash screen instead of into the event
			// screens; with a non-zero count and an empty token nothing is opened.
			if(VSSApplication.getInstance().getCount() == 0) {
				intent.setClass(context, SplashActivity.class);
				context.startActivity(intent);
			} else {
				if(!AppConfig.token.equals("")) {
					if(existDevice2(devicesn)) {
						intent.setClass(context.getApplicationContext(), EventDetailActivity.class);
						boolean eventExist = false;
						// Finishes every tracked screen except main and the event list. An
						// existing detail screen is finished too, so only the new one remains.
						for(Activity activity: VSSApplication.getInstance().getActivities()) {
							final String eventDetailName = EventDetailActivity.class.getName();
							final String eventName = EventActivity.class.getName();
							final String mainName = MainActivity.class.getName();
							String activityName = activity.getClass().getName();
							if(!activityName.equals(eventDetailName) && !activityName.equals(eventName) && !activityName.equals(mainName)) {
								activity.finish();
								continue;
							}
							
							if(activityName.equals(eventDetailName)) activity.finish();
							if(activityName.equals(eventName)) eventExist = true;
						}
						// If the event list is already open, only the detail screen goes on top.
						// Otherwise main, event list and detail start together, so back navigation
						// returns through each in that order.
						if(eventExist) {
							context.startActivity(intent);
						} else {
							Intent mainIntent = new Intent(context, MainActivity.class);
							mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Intent eventIntent = new Intent(context, EventActivity.class);
							eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivities(new Intent[]{mainIntent, eventIntent, intent});
						}
					} else {
						// Device unknown to DeviceManager: show the event list with no detail
						// screen.
						context.startActivity(new Intent(context, EventActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * pushState 0 registers the given uuids for push; any other value unregisters them. A null or
	 * empty push id returns without a request. The caller returns before the result arrives, and
	 * on result 0 each uuid's switch is set to pushState itself, e.g. pushState 1 for [a, b]
	 * stores 1 for both.
	 */
	public static void registerOrUnRegister2(final List<String> uuids,
			final int pushState, final Context context) {
		synchronized (syncLock) {
		try {
			ServerConfig config = new ServerConfig();
			String cid = null;
			AppPreferences prefs = AppPreferences.getInstance(context);
			// Pending count 0 selects the registration id with failure count 3; any other count
			// selects the alternate push token with failure count 2.
			if(prefs.getPendingCount() == 0) {
				cid = prefs.getRegistrationId();
				config.setFailureCount(3);
			} else {
				cid = prefs.getBdPushToken();
				config.setFailureCount(2);
			}
			if(cid == null || cid.equals("")) return;
			
			config.setDeviceId(cid);
			config.setToken(AppConfig.token);
			
			new Thread() {
				@Override
				public void run() {
					try {
						int result = -1;
						if (pushState == 0) {
							result = RemoteApi.postOpenApi(config, uuids,
									"mobiledevice.registerEx");
						} else {
							result = RemoteApi.postOpenApi(config, uuids,
									"mobiledevice.unregisterEx");
						}

						if (0 == result) {
							// 注册/注销成功
							PushSwitchDatabase pSwitch = PushSwitchDatabase
									.getInstance(context);
							for(String uuid: uuids) {
								pSwitch.setPushOpen(uuid, pushState);
								Log.i("PushUtil ", "registerOrUnRegister()  uuid: "+ uuid +" pushstate: "+ pushState);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	
	/**
	 * Writes each device's inverted sort index as its push switch: 0 becomes 1, 1 becomes 0, and
	 * any other value is stored unchanged. A null or empty list writes nothing.
	 */
	public static void flipPushStates(ArrayList<DeviceEntry> devices,
			final Context context) {
		PushSwitchDatabase pSwitch = PushSwitchDatabase.getInstance(context);
		if (null != devices && devices.size() > 0) {
			for (DeviceEntry entry : devices) {
				int state = entry.getSortIndex();
				if (state == 0) {
					state = 1;
				} else if (state == 1) {
					state = 0;
				}
				pSwitch.setPushOpen(entry.getUuid(), state);
			}
		}
	}
	
	/**
	 * Registers again, with pushState 0, every stored device whose switch reads 0 at call time.
	 * With no such device no request is made.
	 */
	private static void registerPending(final Context context) {
		ArrayList<String> uuids = new ArrayList<String>();
		List<DeviceEntry> devices = P2pDeviceDatabase.getInstance(context).getDevices();
		for(DeviceEntry each: devices) {
			String uuid = each.getUuid();
			if(0 == PushSwitchDatabase.getInstance(context).isPushOpen(uuid)) {
				uuids.add(uuid);
			}
		}
		if(uuids.size() > 0) {
			registerOrUnRegister2(uuids, 0, context);
		}
	}

	/**
	 * Copies the id that matches the pending count into currentPlayUrl; a count other than 0 or 1
	 * leaves currentPlayUrl as it was.
	 */
	public static void loadSelectedUuid(final Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		if(prefs.getPendingCount() == 1) {
			AppConfig.currentPlayUrl = prefs.getBdPushToken();
		} else if(prefs.getPendingCount() == 0) {
			AppConfig.currentPlayUrl = prefs.getRegistrationId();
		}
	}
	
	/**
	 * Stages the new id (the secondary value when isPending, the primary otherwise) only if it
	 * differs from the id in use, then applies it at once. switchSelectedUuid picks the staged
	 * slot by pending count, not by isPending, so a value staged in the other slot stays stored
	 * unapplied.
	 */
	public static void saveSelectedUuid(final Context context, String uuid, boolean isPending) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		if (isPending) {
			if (!uuid.equals(AppConfig.currentPlayUrl)) {
				prefs.setSecondaryValue(uuid);
				prefs.flush();
				switchSelectedUuid(context);
			}
		} else {
			if (!uuid.equals(AppConfig.currentPlayUrl)) {
				prefs.setPrimaryValue(uuid);
				prefs.flush();
				switchSelectedUuid(context);
			}
		}
	}
	
	/**
	 * Applies the staged id when it is non-empty and differs from currentPlayUrl. currentPlayUrl
	 * must be non-null here, since equals is called on it.
	 */
	public static void switchSelectedUuid(final Context context) {
		AppPreferences prefs = AppPreferences.getInstance(context);
		String primary = AppConfig.currentPlayUrl;
		String secondary = null;
		if(prefs.getPendingCount() == 1) {
			secondary = prefs.getSecondaryValue();
		} else {
			secondary = prefs.getPrimaryValue();
		}
		if(secondary == null || secondary.equals("")) return;
		
		if (!primary.equals(secondary)) {
			// Must run before the preferences change: it reads the old id synchronously, so the
			// unregister request goes out under the id being replaced.
			unRegisterAll(context);
			
			// Stores the new id in the slot the pending count selects and empties the staged
			// value, so a repeated call finds nothing to apply.
			AppConfig.currentPlayUrl = secondary;
			if(prefs.getPendingCount() == 1) {
				prefs.setBdPushToken(secondary);
				prefs.setSecondaryValue("");
			} else {
				prefs.setRegistrationId(secondary);
				prefs.setPrimaryValue("");
			}
			prefs.flush();
			DeviceManager.getInstance().setAccount(AppConfig.currentPlayUrl);
			// registerPending goes through registerOrUnRegister2, which reads preferences again
			// and so registers under the new id.
			registerPending(context);
		}
	}
	
	/**
	 * Unregisters every stored device under the current push id and, on result 0, sets each switch
	 * to 1. It uses the same id choice and empty-id exit as registerOrUnRegister2 but does not
	 * take syncLock.
	 */
	private static void unRegisterAll(final Context context) {
		try {
			final ArrayList<String> uuids = new ArrayList<String>();
			List<DeviceEntry> devices = P2pDeviceDatabase.getInstance(context).getDevices();
			for(DeviceEntry each: devices) {
				uuids.add(each.getUuid());
			}
			
			ServerConfig config = new ServerConfig();
			String cid = null;
			AppPreferences prefs = AppPreferences.getInstance(context);
			if(prefs.getPendingCount() == 0) {
				cid = prefs.getRegistrationId();
				config.setFailureCount(3);
			} else {
				cid = prefs.getBdPushToken();
				config.setFailureCount(2);
			}
			if(cid == null || cid.equals("")) return;
			
			config.setDeviceId(cid);
			config.setToken(AppConfig.token);
			
			new Thread() {
				@Override
				public void run() {
					try {
						int result = -1;

						result = RemoteApi.postOpenApi(config, uuids,
									"mobiledevice.unregisterEx");

						if (0 == result) {
							// 注销成功
							PushSwitchDatabase pSwitch = PushSwitchDatabase
									.getInstance(context);
							for(String uuid: uuids) {
								pSwitch.setPushOpen(uuid, 1);
								Log.i("PushUtil ", "unRegister()  uuid: "+ uuid);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}				
				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
