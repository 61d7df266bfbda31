/*
 * Orders CountryInfo objects by sort letter: "@" comes before every other letter, "#" comes after
 * every other, and all others follow String.compareTo. Arguments that are not CountryInfo fail the
 * cast.
 */
package com.valbevan.vssmobile.countrycode;

import java.util.Comparator;

public class CountryComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		CountryInfo c1, c2;
		c1 = (CountryInfo) o1;
		c2 = (CountryInfo) o2;

		return compareCountries(c1, c2);
	}

	public int compareCountries(CountryInfo c1, CountryInfo c2) {
		if (c1.getSortLetter().equals(c2.getSortLetter())) {
			return 0;
		} else if (c1.getSortLetter().equals("@") || c2.getSortLetter().equals("#")) {
			return -1;
		} else if (c1.getSortLetter().equals("#") || c2.getSortLetter().equals("@")) {
			return 1;
		} else {
			return c1.getSortLetter().compareTo(c2.getSortLetter());
		}
	}

}
