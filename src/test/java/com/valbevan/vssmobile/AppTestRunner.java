package com.valbevan.vssmobile;

import com.valbevan.stubs.cloud.CloudServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the app's tests under Robolectric with the stand-ins of the outside services up: the cloud
 * stand-in (stubs/, CloudServer) starts once per JVM, outside Robolectric's sandbox, and stops with
 * the JVM. CloudServer stays one class for the runner and the sandbox, so tests can call
 * {@link #resetCloud()} from inside.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		try {
			CloudServer.start();
		} catch (Exception e) {
			throw new InitializationError(e);
		}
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
