/*
 * Turns a string into pinyin one char at a time, through one lazily created shared instance whose
 * output format is fixed in the constructor. Chars that pinyin4j cannot read are copied through
 * unchanged.
 */
package com.valbevan.vssmobile.countrycode;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音: each Chinese character becomes its first lower-case pinyin reading without tone
 * (e.g. "中国" -> "zhongguo"); any other character is kept as it is.
 */
public class PinyinConverter {
	private static PinyinConverter instance;

	private HanyuPinyinOutputFormat format;

	private PinyinConverter() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 绿 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static synchronized PinyinConverter getInstance() {
		if (instance == null) {
			instance = new PinyinConverter();
		}
		return instance;
	}

	public String toPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				// Null comes back for non-Chinese chars. For a char with several readings, only
				// the first one is used.
				readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
