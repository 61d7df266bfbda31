/*
 * Shows a bottom action sheet with take-photo, choose-photo and cancel entries and reports the tap
 * through a callback. Each entry calls the listener with its code and then dismisses the dialog.
 * Back-key cancellation goes only to the optional cancel listener. The context has to be an
 * Activity, and the dialog is returned whether or not it was shown.
 */
package com.valbevan.vssmobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.R;

public class PhotoUploadDialog {

	/**
	 * Receives 0 for take photo, 1 for choose photo and 3 for cancel; 2 is never sent.
	 */
	public interface PhotoChoiceListener {
		void onPhotoOptionSelected(int option);
	}

	public static Dialog showPhotoUploadDialog(Context context, PhotoChoiceListener choiceListener,
			DialogInterface.OnCancelListener cancelListener) {
		Dialog dialog = new Dialog(context, R.style.ActionSheet);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.new_uploadphoto_items, null);
		// A minimum width far beyond any screen makes the sheet stretch across the full width of
		// the window.
		layout.setMinimumWidth(10000);
		
		TextView takePhotoView = (TextView) layout.findViewById(R.id.take_photo);
		TextView fromPhotoView = (TextView) layout.findViewById(R.id.from_photo);

		TextView cancelView = (TextView) layout.findViewById(R.id.cancel_upload);
		
		takePhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before dismiss, so it can still use the dialog while handling
				// the choice.
				choiceListener.onPhotoOptionSelected(0);
				dialog.dismiss();
			}
		});

		fromPhotoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choiceListener.onPhotoOptionSelected(1);
				dialog.dismiss();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choiceListener.onPhotoOptionSelected(3);
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// Bottom gravity anchors the sheet to the lower edge; the attributes take effect through
		// onWindowAttributesChanged.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		// Touches outside do not close the sheet, but the back key still cancels it without
		// calling the choice listener.
		dialog.setCanceledOnTouchOutside(false);
		if(cancelListener != null) dialog.setOnCancelListener(cancelListener);
		dialog.setContentView(layout);
		// A non-Activity context throws ClassCastException here; a finishing Activity skips show,
		// yet the unshown dialog is still returned.
		Activity activity = (Activity) context;
		if (!activity.isFinishing())
			dialog.show();
		return dialog;
	}

}
