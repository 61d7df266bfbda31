package com.valbevan.vssmobile;

import android.os.Process;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

/**
 * On a phone, killProcess ends the app's process before VSSApplication.exit reaches System.exit.
 * Here the kill is recorded (ShadowProcess) and ends the exit with an exception, which exit()
 * catches, so the test JVM goes on. Registered for all tests in robolectric.properties.
 */
@Implements(Process.class)
public class EndingProcess extends ShadowProcess {
	@Implementation
	protected static void killProcess(int pid) {
		ShadowProcess.killProcess(pid);
		throw new IllegalStateException("process " + pid + " ended");
	}
}
