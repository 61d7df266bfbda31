/*
 * Application singleton that initializes the push and crash SDKs, loads the saved push UUID, and
 * refreshes devices every 15 minutes. It counts started activities: when the count falls to zero,
 * startAlarmTimer schedules a wake-up five minutes ahead, and the next started activity cancels
 * it. A separate static list, filled through addActivity2 and removeActivity2, lets exit finish
 * every listed activity and kill the process. exitIfNoActivities triggers that exit when an
 * activity is destroyed and the list is empty.
 */
package com.valbevan.vssmobile;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.mob.MobSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.push.PushUtil;
import com.valbevan.vssmobile.service.AlarmRevice;
import com.valbevan.vssmobile.service.LongRunningService;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VSSApplication extends MultiDexApplication
{
    private final String TAG = getClass().getName();

    /**
     * Assigned first in onCreate, before super.onCreate, so getInstance returns this object during
     * the rest of startup; it is null until then.
     */
    private static VSSApplication m_vssApplication = null;
	/**
	 * Shared static list; add, remove and exitIfNoActivities synchronize on the list itself.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
    
    /**
     * Number of currently started activities, raised in onActivityStarted and lowered in
     * onActivityStopped.
     */
    private int activityCount = 0;
	private Context m_context;
    
    private AlarmManager alarmManager;
	@Override
	public void onCreate() 
	{ 
    	m_vssApplication = this;
    	super.onCreate();
    	m_context = this;
    	
    	MobSDK.init(m_context);

    	CrashReport.initCrashReport(m_context, "YOUR_BUGLY_APP_ID", true);
    	
    	PushUtil.loadSelectedUuid(m_context);
    	alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		// First run after 900000 ms (15 × 60 × 1000), then every 900000 ms, on the Timer's own
		// thread. The log shows only whether a token exists, not its value.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DeviceManager.getInstance().refreshDevices(null);
				Log.i(TAG, "token: "+(VssManager.instance().getToken() != null ? "present" : "null"));
			}
		}, 15*60*1000, 15*60*1000);
		
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				// The alarm is cancelled on every start, not only when the count leaves zero;
				// cancelAlarmTimer does nothing when no alarm is pending.
				++activityCount;
            	cancelAlarmTimer();
    			Log.i(TAG, "onActivityStarted() m_count: " + activityCount);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				Log.i(TAG, "onActivityResumed()");
			}

			@Override
			public void onActivityPaused(Activity activity) {
				Log.i(TAG, "onActivityPaused()");
			}

			@Override
			public void onActivityStopped(Activity activity) {
    			--activityCount;
				// No activity visible any more: the app went to the background
				if (activityCount == 0) {
					startAlarmTimer();
				}
    			Log.i(TAG, "onActivityStopped() m_count: " + activityCount);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Exits the process when the registered list is empty; activities that never
				// called addActivity2 are not counted.
				exitIfNoActivities();
			}
		});
	}
	
    public static VSSApplication getInstance()
    {
    	return m_vssApplication;
    }

	public void addActivity2(Activity activity)
    {
    	synchronized (activities) {
            activities.add(activity);
		}
		Log.i(TAG, "addActivity() " + activity + " " + activities.size());
    }

	public void removeActivity2(Activity activity)
    {
		synchronized (activities) {
            activities.remove(activity);
		}
		Log.i(TAG, "removeActivity() " + activity + " " + activities.size());
    }

	public void exit() {
		try {
            // The loop runs over a copy, so removals from the shared list while activities finish
            // cannot shift its indices.
            @SuppressWarnings("unchecked")
			ArrayList<Activity> _activities = (ArrayList<Activity>) activities.clone();
            
            
			for (int i = 0; i < _activities.size(); i++) {
                Activity activity = _activities.get(i);
				if (activity != null) {
                    activity.finish();
					Log.i(TAG, "size:" + activities.size() + "  activity:" + activity.toString());
				}
			}
			
        	android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}

	public int getCount() {
		return activityCount;
	}

	public ArrayList<Activity> getActivities() {
		// Returns a shallow copy, so callers cannot change the shared list, though the Activity
		// objects are shared.
		return (ArrayList<Activity>) activities.clone();
	}
	
	public void exitIfNoActivities() {
		synchronized (activities) {
			if(activities!=null && activities.size()==0)	{
				exit();
			}
		}
	}
	
	public void startAlarmTimer()
	{

		// 5 × 60 × 1000 = 300000 ms, five minutes.
		int timeDuration = 5*60*1000;
		long elapsedRealtimeWakeup = SystemClock.elapsedRealtime() + timeDuration;

		Intent intent;
		PendingIntent pendingIntentWakeup;
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so at most
		// one wake-up is pending at a time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			intent = new Intent(m_context, LongRunningService.class);
			pendingIntentWakeup = PendingIntent.getForegroundService(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}else{
			intent = new Intent(m_context, AlarmRevice.class);
			pendingIntentWakeup = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// Despite its name, this holds an absolute wall-clock trigger time, because
			// AlarmClockInfo takes one. The older paths use elapsed realtime instead; both fire
			// five minutes from now.
			long intervalMillis = System.currentTimeMillis() + timeDuration;
			AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(intervalMillis, pendingIntentWakeup);
			alarmManager.setAlarmClock(alarmClockInfo, pendingIntentWakeup);
		}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtimeWakeup, pendingIntentWakeup);
		}else{
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtimeWakeup, pendingIntentWakeup);
		}

		Log.i(TAG, "创建定时器...");
	}
	
	public void cancelAlarmTimer()
	{
		Intent intent;
		PendingIntent pendingIntentWakeup;

		// FLAG_NO_CREATE returns null when no matching pending intent exists. The intent must be
		// built exactly as in startAlarmTimer, with the same component and request code 0, to find
		// and cancel it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			intent = new Intent(m_context, LongRunningService.class);
			pendingIntentWakeup = PendingIntent.getForegroundService(m_context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		}else{
			intent = new Intent(m_context, AlarmRevice.class);
			pendingIntentWakeup = PendingIntent.getBroadcast(m_context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		}

		if (pendingIntentWakeup != null) {
			alarmManager.cancel(pendingIntentWakeup);
			Log.i(TAG, "取消定时器...");
		}
	}

}
