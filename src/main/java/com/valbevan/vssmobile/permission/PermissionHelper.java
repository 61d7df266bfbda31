/*
 * Works out which of three runtime permissions (camera, storage, audio) are still missing. It then
 * asks the system for them, or shows a dialog that sends the user to the app's settings page. A
 * permission counts as held when the system reports it or when the caller has marked it in
 * grantedPermissions. Every path that finds nothing missing ends in onPermissionsGranted, which
 * only logs. Several on... methods are thin aliases for the same check or dialog.
 */
package com.valbevan.vssmobile.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请
 * Request code 100 asks for one permission, 101 for all the app needs, and 110 is the return from
 * the app's system settings page. The activity forwards its results into the on... methods.
 */
public class PermissionHelper {

	private static final String TAG = "PermissionHelper";

	private static final int REQUEST_SINGLE = 100;
	private static final int REQUEST_ALL = 101;
	private static final int REQUEST_SETTINGS = 110;

	private static final String[] PERMISSIONS = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO
	};

	private Activity activity;
	private int animStyle = 0;
	/**
	 * Filled only by markPermissionGranted and never cleared. Its entries count as held in
	 * getDeniedPermissions even without a system grant.
	 */
	private List<String> grantedPermissions = new ArrayList<String>();

	public PermissionHelper(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
	}

	/**
	 * Returns this for chaining; the value 0 keeps the dialog's default window animation.
	 */
	public PermissionHelper setAnimStyle(int animStyle) {
		this.animStyle = animStyle;
		return this;
	}

	/**
	 * 申请所有未授权的权限，全部已授权时直接回调 onPermissionsGranted
	 */
	public void requestPermissions() {
		String[] missing = getDeniedPermissions();
		if (missing.length == 0) {
			onPermissionsGranted();
		} else {
			// Only the missing permissions are requested. Activity.requestPermissions exists from
			// API 23, and the answer reaches the activity's onRequestPermissionsResult with code
			// 101.
			activity.requestPermissions(missing, REQUEST_ALL);
		}
	}

	public void requestPermission(String permission) {
		requestPermission(permission, REQUEST_SINGLE);
	}

	public void requestPermission(String permission, int requestCode) {
		activity.requestPermissions(new String[] { permission }, requestCode);
	}

	public void markPermissionGranted(String permission) {
		if (!grantedPermissions.contains(permission)) {
			grantedPermissions.add(permission);
		}
	}

	public void onPermissionsGranted() {
		LogHelper.i(TAG, "all permissions granted");
	}

	public void onAllPermissionsGranted() {
		onPermissionsGranted();
	}

	public void onStoragePermissionGranted() {
		markPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * When any permission is still missing nothing happens here; showing the dialog is left to the
	 * denied methods.
	 */
	public void onPermissionResult() {
		String[] missing = getDeniedPermissions();
		if (missing.length == 0) {
			onPermissionsGranted();
		}
	}

	/**
	 * 权限被拒绝，提示用户到设置中打开
	 */
	public void onPermissionDenied() {
		String[] missing = getDeniedPermissions();
		if (missing.length > 0) {
			showPermissionDeniedDialog(missing);
		}
	}

	public void onPermissionDenied(String[] permissions) {
		showPermissionDeniedDialog(permissions);
	}

	public void onPermissionsDenied(String[] permissions) {
		showPermissionDeniedDialog(permissions);
	}

	public void onCameraPermissionDenied() {
		showPermissionDeniedDialog(new String[] { Manifest.permission.CAMERA });
	}

	public void onRecordPermissionDenied() {
		showPermissionDeniedDialog(new String[] { Manifest.permission.RECORD_AUDIO });
	}

	public void showPermissionDeniedTip() {
		ToastUtils.showToastResource(R.string.permission_denied_tip);
	}

	/**
	 * 从系统设置页返回后重新检查
	 */
	public void onSettingsReturned() {
		String[] missing = getDeniedPermissions();
		if (missing.length == 0) {
			onPermissionsGranted();
		} else {
			showPermissionDeniedTip();
		}
	}

	public void onSettingsResult() {
		onSettingsReturned();
	}

	public void showPermissionDeniedDialog(String[] permissions) {
		// No dialog is built for an activity that is finishing, since its window is going away.
		if (activity.isFinishing()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (String permission : permissions) {
			if (names.length() > 0) {
				names.append("\n");
			}
			// Keeps the text after the last dot, so "android.permission.CAMERA" gives "CAMERA". A
			// name without a dot is kept whole, because lastIndexOf returns -1 and the substring
			// starts at 0.
			names.append(permission.substring(permission.lastIndexOf('.') + 1));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.alertTitle);
		builder.setMessage(activity.getString(R.string.permission_denied_message, names.toString()));
		builder.setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				// The settings page reports back to the activity's onActivityResult with code 110.
				activity.startActivityForResult(intent, REQUEST_SETTINGS);
			}
		});
		builder.setNegativeButton(R.string.alertCancel, null);
		AlertDialog dialog = builder.create();
		if (animStyle != 0) {
			dialog.getWindow().setWindowAnimations(animStyle);
		}
		dialog.show();
	}

	private String[] getDeniedPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			// A permission is missing only when both checks fail; hasPermission here is the utils
			// class of the same name, not this class. The result keeps PERMISSIONS order: with
			// only audio missing it is {RECORD_AUDIO}.
			if (!grantedPermissions.contains(permission)
					&& !com.valbevan.vssmobile.utils.PermissionHelper.hasPermission(activity, permission)) {
				missing.add(permission);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}
}
