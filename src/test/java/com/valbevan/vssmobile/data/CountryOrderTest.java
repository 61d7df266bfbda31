package com.valbevan.vssmobile.data;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.sync.CountryCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Issue 3: the country list from the ets server is shown in the order of its sort letters. */
@RunWith(AppTestRunner.class)
public class CountryOrderTest {

	@Before
	public void freshProcess() {
		FreshProcess.start();
	}

	@Test
	public void countriesAreListedByTheirInitial() {
		AppDriver app = new AppDriver().launch();
		app.open(new Intent(RuntimeEnvironment.getApplication(), CountryCodeActivity.class));
		List<String> texts = app.texts();
		int china = texts.indexOf("China");
		int germany = texts.indexOf("Germany");
		int us = texts.indexOf("United States");
		assertTrue(texts.toString(), china >= 0 && china < germany && germany < us);
	}
}
