package com.valbevan.vssmobile;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's screens. Each one stays in VSSApplication's activity list while it lives, so
 * that exit() can finish them all and exitIfNoActivities() ends the app only after the last one.
 */
public class BaseActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		VSSApplication.getInstance().addActivity2(this);
	}

	@Override
	protected void onDestroy()
	{
		// Taken out before super.onDestroy, whose destroyed callback checks the list.
		VSSApplication.getInstance().removeActivity2(this);
		super.onDestroy();
	}
}
