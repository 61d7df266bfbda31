package com.valbevan.vssmobile.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the background alarm that VSSApplication arms below Android O and starts
 * LongRunningService, as the alarm itself does from O on.
 */
public class AlarmRevice extends BroadcastReceiver {

    private final String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive()");
        context.startService(new Intent(context, LongRunningService.class));
    }
}
