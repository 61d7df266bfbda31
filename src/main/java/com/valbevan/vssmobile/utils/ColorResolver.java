/*
 * Maps true to R.color.app_color_gray_02 and false to R.color.app_color_gray_01, returning
 * resource ids rather than color values.
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.R;

public class ColorResolver {


	/**
	 * 注意:传入参数格式不允许为null
	 * 
	 * @param status
	 * @return
	 */
	public static int colorFor(Boolean status) {
		if (status == true) {
			return R.color.app_color_gray_02;
		} else {
			return R.color.app_color_gray_01;
		}
	}
}
