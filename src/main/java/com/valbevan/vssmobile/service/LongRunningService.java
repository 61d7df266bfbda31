/*
 * Keeps the app in the foreground with a notification and, on each start request, calls
 * VSSApplication.exit() when VSSApplication reports a count of zero. onCreate promotes the service
 * to foreground under id 2. On Android O and later it does this through
 * startForegroundNotification, which registers the channel and builds the notification; below O it
 * uses a bare Notification. onStartCommand checks the count, asks the system to stop the service
 * named by the intent, and returns the base class result. onBind returns null, so no client can
 * bind.
 */
package com.valbevan.vssmobile.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.VSSApplication;

/**
 * 长时间后台运行的前台服务
 */
public class LongRunningService extends Service {

    private final String TAG = getClass().getName();

    @Override
    public void onCreate() {
        super.onCreate();
        // Failures while going to the foreground are only printed, so onCreate still completes and
        // logs.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
            else {
                startForeground(2, new Notification());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind()");
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i(TAG, "onStart()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        try {
            if (VSSApplication.getInstance().getCount() == 0) {
                VSSApplication.getInstance().exit();
            }
            stopService(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    private void startForegroundNotification() {
        try {
            final int NOTIFY_ID = 2;
            // Uses the same channel id that is registered below; the channel only has to exist
            // once notify and startForeground post the notification.
            Notification notification = new NotificationCompat.Builder(this, "PUSH_NOTIFY_ID")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setChannelId("PUSH_NOTIFY_ID").build();
            // Assigning flags replaces any flags the builder set and leaves only auto-cancel;
            // DEFAULT_ALL asks for the default sound, vibration and lights.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_ALL;
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context
                    .NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("PUSH_NOTIFY_ID", "PUSH_NOTIFY_NAME",
                        NotificationManager.IMPORTANCE_LOW);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }
            if (notificationManager != null) {
                notificationManager.notify(NOTIFY_ID, notification);
            }
            // notify and startForeground use the same id 2, so they post one notification rather
            // than two.
            startForeground(NOTIFY_ID, notification);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
