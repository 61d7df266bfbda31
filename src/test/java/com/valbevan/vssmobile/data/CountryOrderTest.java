/*
 * Opens CountryCodeActivity through AppDriver and checks the order of the country rows by where
 * each name sits in the driver's texts. The first test also clicks a row and reads the values the
 * pick writes to the COUNTRY preferences. The second test writes its own list into that file's
 * countryCode key before the screen opens. The third runs under the zh-rCN qualifier, so the rows
 * show Chinese names.
 */
package com.valbevan.vssmobile.data;

import com.valbevan.vssmobile.FreshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.valbevan.vssmobile.AppDriver;
import com.valbevan.vssmobile.AppTestRunner;
import com.valbevan.vssmobile.sync.CountryCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The country list from the ets server is shown in the order of its sort letters; a pick takes its servers. */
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
		// indexOf returns -1 for a name that is absent, so the china >= 0 check is what fails the
		// chain when the list lacks its first expected entry; the whole text list is the failure
		// message.
		assertTrue(texts.toString(), china >= 0 && china < germany && germany < us);

		// picking a country takes its servers from the ets server and hands back its calling code
		ListView list = (ListView) app.view("country_lvcountry");
		// Clicks the row at child position 1; settle() runs before the preferences are read, so
		// whatever the click queued has finished.
		list.performItemClick(list.getChildAt(1), 1, 1);
		app.settle();
		SharedPreferences country = RuntimeEnvironment.getApplication().getSharedPreferences("COUNTRY", 0);
		assertEquals("+49", country.getString("ac", ""));
		assertEquals("http://eu.portal.example", country.getString("web_info", ""));
		assertEquals("http://eu.cms.portal.example:9601", country.getString("reg_info", ""));
	}

	@Test
	public void aNameWithoutALatinInitialIsListedLast() {
		AppDriver app = new AppDriver().launch();
		// The three entries are written out of alphabetical order, so the assertion below tests
		// sorting rather than insertion order; commit() writes before the activity is opened.
		RuntimeEnvironment.getApplication().getSharedPreferences("COUNTRY", 0).edit().putString("countryCode",
				"[{\"englishName\":\"\u00c5land Islands\",\"chineseName\":\"\u5965\u5170\",\"code2\":\"AX\",\"callingCode\":358},"
				+ "{\"englishName\":\"Zambia\",\"chineseName\":\"\u8d5e\u6bd4\u4e9a\",\"code2\":\"ZM\",\"callingCode\":260},"
				+ "{\"englishName\":\"Albania\",\"chineseName\":\"\u963f\u5c14\u5df4\u5c3c\u4e9a\",\"code2\":\"AL\",\"callingCode\":355}]").commit();
		app.open(new Intent(RuntimeEnvironment.getApplication(), CountryCodeActivity.class));
		List<String> texts = app.texts();
		int albania = texts.indexOf("Albania");
		int zambia = texts.indexOf("Zambia");
		int aland = texts.indexOf("\u00c5land Islands");
		assertTrue(texts.toString(), albania >= 0 && albania < zambia && zambia < aland);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void inChinaTheChineseNamesAreListedByTheirPinyinInitial() {
		AppDriver app = new AppDriver().launch();
		app.open(new Intent(RuntimeEnvironment.getApplication(), CountryCodeActivity.class));
		List<String> texts = app.texts();
		int germany = texts.indexOf("\u5fb7\u56fd");
		int us = texts.indexOf("\u7f8e\u56fd");
		int china = texts.indexOf("\u4e2d\u56fd");
		// Under zh-rCN the names are matched by their escaped code points; the required order is
		// the name held in germany, then us, then china.
		assertTrue(texts.toString(), germany >= 0 && germany < us && us < china);
	}
}
