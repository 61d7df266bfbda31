/*
 * Fans out callbacks from the Logic and VssManager singletons, and cloud-sync changes, to any
 * number of registered listeners. The one shared instance registers itself with both sources when
 * the class is initialized. Each incoming callback is then logged and passed to every listener in
 * its list, in the order the listeners were added. Each of the three lists is guarded by
 * synchronizing on the list itself, for both delivery and add/remove.
 */
package com.valbevan.vssmobile.device;

import android.util.Log;

import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.model.DeviceEntry;

import java.util.ArrayList;
import java.util.List;

public class ListenerManager implements LogicListener, VssManagerListener, CloudSyncListener{
	
	/**
	 * Created eagerly, so the registration with Logic and VssManager in the constructor happens
	 * the first time this class is used.
	 */
	private static ListenerManager instance = new ListenerManager();
	
	public static ListenerManager getInstance() {
		return instance;
	}
	
	private ArrayList<LogicListener> logicListeners = new ArrayList<LogicListener>();	
	private ArrayList<VssManagerListener> vssManagerListeners = new ArrayList<VssManagerListener>();
	private ArrayList<CloudSyncListener> cloudSyncListeners = new ArrayList<CloudSyncListener>();
	
	private ListenerManager() {
		// Registers this object through setListener on each source; other components receive these
		// events by adding themselves to the lists below.
		Logic.instance().setListener(this);
		VssManager.instance().setListener(this);
	}

	@Override
	public void onServerStateChange(LOGIC_SERVER_STATE state) {
		Log.i("ListenerManager", "onServerStateChange online=" + state.online + 
				" error=" + state.error + 
				" server=" + state.server);
		// The try wraps the whole loop, so an exception thrown by one listener stops delivery to
		// the listeners after it.
		try {
			synchronized(logicListeners) {
				for(LogicListener listener : logicListeners) {
					listener.onServerStateChange(state);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDeviceStateChange(int did, LOGIC_DEVICE_STATE state) {
		Log.i("ListenerManager", "onDeviceStateChange did=" + did + 
				" online=" + state.online + 
				" error=" + state.error + 
				" channels=" + state.channels);
		try {
			synchronized(logicListeners) {
				for(LogicListener listener : logicListeners) {
					listener.onDeviceStateChange(did, state);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adding a listener that is already present is ignored, so each listener gets one call per
	 * event.
	 */
	public void addLogicListener(LogicListener listener) {
		synchronized(logicListeners) {
			if(!logicListeners.contains(listener)) {
				logicListeners.add(listener);
			}
		}
	}
	
	/**
	 * Removing a listener that is not present does nothing.
	 */
	public void removeLogicListener(LogicListener listener) {
		synchronized(logicListeners) {
			logicListeners.remove(listener);
		}
	}

	@Override
	public void onVssLogin(int error) {
		Log.i("ListenerManager", "onVssLogin error=" + error);
		try {
			synchronized(vssManagerListeners) {
				for(VssManagerListener listener : vssManagerListeners) {
					listener.onVssLogin(error);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addVssManagerListener(VssManagerListener listener) {
		synchronized(vssManagerListeners) {
			if(!vssManagerListeners.contains(listener)) {
				vssManagerListeners.add(listener);
			}
		}
	}

	public void removeVssManagerListener(VssManagerListener listener) {
		synchronized(vssManagerListeners) {
			vssManagerListeners.remove(listener);
		}
	}

	/**
	 * This manager is itself a CloudSyncListener, so a producer of sync changes can call it once
	 * and reach every registered cloud listener.
	 */
	@Override
	public void onSyncCloudChanged(List<DeviceEntry> oldCloudDeviceList, List<DeviceEntry> newCloudDeviceList) {
		Log.i("ListenerManager", "onSyncCloudChanged");
		try {
			synchronized(cloudSyncListeners) {
				for(CloudSyncListener listener : cloudSyncListeners) {
					listener.onSyncCloudChanged(oldCloudDeviceList, newCloudDeviceList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addCloudSyncListener(CloudSyncListener listener) {
		synchronized(cloudSyncListeners) {
			if(!cloudSyncListeners.contains(listener)) {
				cloudSyncListeners.add(listener);
			}
		}
	}

	public void removeCloudSyncListener(CloudSyncListener listener) {
		synchronized(cloudSyncListeners) {
			cloudSyncListeners.remove(listener);
		}
	}

}
