/*
 * Holds one country's Chinese and English names, a two-letter code, a numeric calling code and the
 * sort letter that CountryComparator orders by and CountryAdapter groups rows under.
 */
package com.valbevan.vssmobile.countrycode;

public class CountryInfo {
	private String chineseName;
	private String englishName;
	private String code2;
	private int callingCode;
	/**
	 * The adapter groups and heads rows by this string's first character, so it must be non-empty
	 * before the list is shown.
	 */
	private String sortLetter;

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getChineseName() {
		return chineseName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public String getCode2() {
		return code2;
	}

	public void setCode2(String code2) {
		this.code2 = code2;
	}

	public int getCallingCode() {
		return callingCode;
	}

	public void setCallingCode(int callingCode) {
		this.callingCode = callingCode;
	}
}
