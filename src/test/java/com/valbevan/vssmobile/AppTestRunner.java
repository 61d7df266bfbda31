package com.valbevan.vssmobile;

import com.valbevan.stubs.cloud.CloudServer;

import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests under Robolectric with the stand-ins of the outside services up: the cloud
 * stand-in (stubs/, CloudServer) starts once per JVM, outside Robolectric's sandbox, and stops when
 * the whole run has finished. CloudServer stays one class for the runner and the sandbox, so tests
 * can call {@link #resetCloud()} from inside.
 */
public class AppTestRunner extends RobolectricTestRunner {

	private static boolean stopperAdded = false;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			CloudServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
	}

	@Override
	public void run(RunNotifier notifier) {
		synchronized (AppTestRunner.class) {
			if (!stopperAdded) {
				stopperAdded = true;
				notifier.addListener(new RunListener() {
					@Override
					public void testRunFinished(Result result) {
						CloudServer.stop();
					}
				});
			}
		}
		super.run(notifier);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(CloudServer.class.getName())
				.build();
	}

	/**
	 * Drops what earlier tests changed in the cloud stand-in (accounts, sessions, devices, push
	 * registrations, events) and reloads stubs/data/cloud.json.
	 */
	public static void resetCloud() {
		try {
			CloudServer.reset();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
