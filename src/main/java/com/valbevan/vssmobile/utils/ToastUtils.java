/*
 * Shows short toasts through one static Toast, so a new message replaces the text of the current
 * one instead of queueing another. That Toast keeps the context it was first made with, and any
 * exception while showing it is printed and swallowed.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;
import android.widget.Toast;

import com.valbevan.vssmobile.VSSApplication;

public class ToastUtils {

	private static Toast toast;

	/**
	 * The context argument is used only for the very first toast; later calls reuse the existing
	 * Toast.
	 */
	public static void showToast(final Context context, final String content) {
		try {
			if (toast == null) {
				toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			} else {
				toast.setText(content);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToastResource(int resourceId) {
		try {
			if (toast == null) {
				toast = Toast.makeText(VSSApplication.getInstance(), resourceId,
						Toast.LENGTH_SHORT);
			} else {
				toast.setText(resourceId);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToastMessage(String message) {
		try {
			if (toast == null) {
				toast = Toast.makeText(VSSApplication.getInstance(), message,
						Toast.LENGTH_SHORT);
			} else {
				toast.setText(message);
			}
			toast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
