/*
 * Shows the signed-in account's name and avatar, and offers avatar change, password change and
 * logout. Tapping logout starts a thread that uploads favorites and sets syncDone, then shows a
 * confirmation dialog at once. Confirming unregisters the devices on another thread, blanks the
 * session fields in AppConfig and clears the stored login and the local device, favorite and
 * history data for userType. It then posts to navigateHandler, which waits for syncDone before
 * opening CloudviewActivity. An avatar change runs camera or gallery, then the system crop, then
 * an upload thread that reports back through handler, with imageUri carrying the image between
 * steps.
 */
package com.valbevan.vssmobile.sync;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.CloudviewActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.database.DeviceInfoCloudDao;
import com.valbevan.vssmobile.database.EventDao;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavorDevDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.PushSwitchDatabase;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.more.ModifyPasswordActivity;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.thirdparty.ThirdPartyLogin;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.PhotoUploadDialog;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.CircleImageView;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 注销登录界面
 */
public class LogoutActivity extends BaseActivity implements
		DialogInterface.OnCancelListener, OnClickListener,
		PhotoUploadDialog.PhotoChoiceListener {

	private TextView loginNameView;
	private Button logoutButton;
	// 修改密码按钮
	private Button modifyPasswordButton;
	private Context context;
	private CircleImageView headImage; // 在线用户头像
	private CircleImageView headNoNetImage; // 离线用户头像
	private AppInfoDBManager accountStore;
	/**
	 * Holds push-switch rows per device serial; the logout thread deletes them by serial after
	 * unregistering.
	 */
	private PushSwitchDatabase favoriteStore;
	private AppPreferences settings;
	private DeviceUINavigationBar navigationBar;
	/**
	 * Replaced in onCreate by the stored default view; the per-user clears on logout use this
	 * value, so they keep the value read at creation even though logout resets the default view to
	 * 1.
	 */
	private int userType = 1;
	private PermissionHelper permissionHelper;
	/**
	 * Shown when logout is confirmed and dismissed by navigateHandler; stays null if no logout was
	 * confirmed.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Runs on the main thread once all logout clean-up has been queued. It polls syncDone every
	 * 100 ms at most 50 times, about 5 seconds in all, then opens CloudviewActivity with tag 1 and
	 * finishes this screen whether or not the upload ended.
	 */
	private Handler navigateHandler = new Handler() {
		public void handleMessage(Message message) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// 最多等待约5秒，直到收藏信息同步完成
			int waitCount = 0;
			while (syncDone == false) {
				if (waitCount < 50) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					waitCount++;
				} else {
					break;
				}
			}

			Intent intent = new Intent(LogoutActivity.this,
					CloudviewActivity.class);
			intent.putExtra("tag", 1);
			startActivity(intent);
			finish();

		}
	};

	/**
	 * Set by the upload thread when it ends, or through syncDoneHandler when there is nothing to
	 * upload. It is reset to false at the start of the upload thread.
	 */
	private volatile boolean syncDone = false;
	/**
	 * Used when there is no token, so nothing is uploaded and navigation need not wait.
	 */
	private Handler syncDoneHandler = new Handler() {
		public void handleMessage(Message message) {
			syncDone = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logout);

		this.context = this;
		initViews();
		userType = AppPreferences.getInstance(context).getDefaultView();
		accountStore = AppInfoDBManager.getInstance(this);
		settings = AppPreferences.getInstance(this);
		favoriteStore = PushSwitchDatabase.getInstance(this);
		permissionHelper= new PermissionHelper(context);
		// Credential slot 1 is the one deleted on logout; its first entry is shown as the login
		// name.
		String[] account = accountStore.getP2pCredentials(1);
		// Avatar cached under AppConfig.lastChannelId, the same key the upload handler saves to,
		// so a new avatar shows when this screen next opens; the default head drawable is used
		// when none is cached.
		Bitmap bt = BitmapUtils.readBitmap(AppConfig.lastChannelId, LogoutActivity.this);
		if (account != null && account.length > 0) {
			loginNameView.setText(account[0]);
		}
		// An empty token means no online session, so the offline avatar view is shown over the
		// avatar; otherwise it is hidden.
		if (AppConfig.token.equals("")) {
			if (bt != null) {
				headImage.setImageBitmap(bt);
				headNoNetImage.setVisibility(View.VISIBLE);
			} else {
				headImage.setImageResource(R.drawable.head);
				headNoNetImage.setVisibility(View.VISIBLE);
			}

		} else {
			if (bt != null) {
				headImage.setImageBitmap(bt);
				headNoNetImage.setVisibility(View.INVISIBLE);
			} else {
				headImage.setImageResource(R.drawable.head);
				headNoNetImage.setVisibility(View.INVISIBLE);
			}

		}

	}

	private void initViews() {
		headImage = (CircleImageView) findViewById(R.id.logout_head);
		headNoNetImage = (CircleImageView) findViewById(R.id.logout_head_nonet);
		loginNameView = (TextView) findViewById(R.id.tv_loginname_activity_logout);
		logoutButton = (Button) findViewById(R.id.tv_logout_activity_logout);
		// 修改密码按钮
		modifyPasswordButton = (Button) findViewById(R.id.modifypassword_activity_logout);
		int loginMethod = AppPreferences.getInstance(this).getLoginMethod();
		// Password change is hidden for login methods 1, 3, 4 and 5 and stays visible for any
		// other value.
		if (loginMethod == 1 || loginMethod == 5
				|| loginMethod == 3
				|| loginMethod == 4) {
			modifyPasswordButton.setVisibility(View.INVISIBLE);
		}
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_activity_logout);
		// The left navigation button only closes the screen; it does not log out.
		navigationBar.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headImage.setOnClickListener(this);
		headNoNetImage.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		modifyPasswordButton.setOnClickListener(this);
	}

	/**
	 * Asks for confirmation; only the positive button logs out, and the negative one leaves the
	 * session as it is, though the upload thread started in onClick keeps running.
	 */
	private void showDialog() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.alertTitle);
		alertBuilder.setNegativeButton(R.string.alertCancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertBuilder.setPositiveButton(R.string.alertOK,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AppConfig.playbackIndex = 0; // 登出后清空回放模式
						DeviceManager.getInstance().logout();
						AppPreferences.getInstance(context)
								.setSyncDevicesToClouds(false);
						AppPreferences.getInstance(context).flush();
						// The two player preference files are cleared only when the default view
						// is 0.
						if (settings.getDefaultView() == 0) {
							SharedPreferences sp = getSharedPreferences(
									"RemotePlayerYUV",
									Context.MODE_PRIVATE);
							sp.edit().clear().commit();

							sp = getSharedPreferences(
									"BackPlayerYUVInfo",
									Context.MODE_PRIVATE);
							sp.edit().clear().commit();
						}
						progressDialog = ProgressDialog.show(
								context,
								getResources().getString(R.string.HUDTitle),
								getResources().getString(
										R.string.dialog_push_close));

						// unRegister
						final ServerConfig config = new ServerConfig();
						// The token is copied into config here, before AppConfig.token is blanked
						// below, so the unregister call on the background thread still carries the
						// session token.
						config.setToken(AppConfig.token);
						// A pending count of 0 sends the registration id with failure count 3; any
						// other count sends the push token with failure count 2.
						if (settings.getPendingCount() == 0) {
							config.setDeviceId(settings.getRegistrationId());
							config.setFailureCount(3);
						} else {
							config.setDeviceId(settings.getBdPushToken());
							config.setFailureCount(2);
						}

						// Serials are gathered now because the device database is cleared further
						// down in this handler; empty uuids are skipped.
						final List<String> sns = new ArrayList<String>();
						List<DeviceEntry> devices = P2pDeviceDatabase
								.getInstance(LogoutActivity.this).getDevices();
						if (devices != null) {
							for (int i = 0; i < devices.size(); i++) {
								String sn = devices.get(i).getUuid();
								if (!sn.equals("")) {
									sns.add(sn);
								}
							}
						}
						// Unregistering and deleting each serial's push-switch rows run off the
						// main thread, and the rest of this handler does not wait for them.
						new Thread() {
							public void run() {

								RemoteApi.postOpenApi(config, sns,
										"mobiledevice.unregisterEx");
								for (String sn : sns) {
									favoriteStore.deleteByDeviceSn(sn);
								}
							};
						}.start();

						AppConfig.userName = "";
						AppConfig.token = "";
						AppConfig.serverKey = "";
						// The login method must be read before it is reset to 0 below; methods 1,
						// 5 and 3 each sign out of their own third-party account.
						if (AppPreferences.getInstance(context)
								.getLoginMethod() == 1) {
							ThirdPartyLogin.logoutByThirdParty(QQ.NAME);
						} else if (AppPreferences.getInstance(context)
								.getLoginMethod() == 5) {
							ThirdPartyLogin.logoutByThirdParty(Wechat.NAME);
						} else if (AppPreferences.getInstance(context)
								.getLoginMethod() == 3) {
							ThirdPartyLogin.logoutByThirdParty(Facebook.NAME);
						}
						AppPreferences.getInstance(context).setLoginMethod(0);
						settings.flush();
						// Removes credential slot 1, which onCreate reads for the login name.
						accountStore.deleteAppInfo(1);
						RemoteApi.logout();
						// 删除离线数据库中所有的设备信息
						P2pDeviceDatabase.getInstance(LogoutActivity.this)
								.clearAll();

						// 将云设备在本地的缓存数据删除
						RealPlayInfoDBManager.clearCloud();
						DeviceInfoCloudDao.clearCloudDevices();

						// 删除本地收藏角的收藏夹
						String sysDefFavorName = context
								.getString(R.string.home_favdev_default);
						// Favorite folders and favorite groups are looked up by the default
						// favorite name and cleared for the userType read in onCreate.
						FavorDevDBManager.getInstance(context, sysDefFavorName)
								.clearDevices(userType);
						// 删除本地收藏角的喜爱组
						FavorChaDBManager.getInstance(
								context, context
										.getString(R.string.home_favdev_default))
								.clearFavors(userType);

						FavoriteDBManager.clearFavorites(userType);
						FavoriteChannelDBManager.clearChannels(userType);
						// 删除本地的一些个人信息
						HistoryInfoDBManager.deleteByType(userType);
						// 删除监控周边缓存事件
						EventDao.getInstance(context).clearEvents();
						// The default view is reset to 1 and flushed before the main activity is
						// re-initialised, so it reads the reset setting.
						settings.setDefaultView(1);
						settings.flush();
						AppState.getInstance().getMainActivity().init();
						// Navigation is the last step; navigateHandler dismisses the progress
						// dialog and then waits for syncDone.
						MiscUtils.sendEmptyMessageSafe(navigateHandler, 0);
					}
				});

		alertBuilder.setMessage(R.string.sync_message);

		// Avoids attaching a dialog to a window that is going away.
		if (!isFinishing()) {
			alertBuilder.show();
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_head:
		case R.id.logout_head_nonet:
			// Both avatar views open the same photo picker, which answers through
			// onPhotoOptionSelected.
			PhotoUploadDialog.showPhotoUploadDialog(this, this, this);
			break;

		case R.id.tv_logout_activity_logout:

			// With a blank or whitespace-only token nothing is uploaded, and syncDone is set
			// through the handler so navigation will not wait.
			if (AppConfig.token.trim().length() <= 0) {
				MiscUtils.sendEmptyMessageSafe(syncDoneHandler, 0);
			} else {
				// This upload runs alongside the confirmation dialog shown just after it;
				// navigateHandler is what waits for it.
				new Thread() {
					@Override
					public void run() {
						super.run();

						// Reset here because syncDone may still be true from an earlier tap.
						syncDone = false;
						// 上传收藏设备和喜爱的通道信息 ，离线登录下不做上传操作
						if (AppConfig.rememberPassword) {
							int favoriteState = AppState.getInstance()
									.getFavoriteState(AppConfig.token, userType);
							if (favoriteState == 0) {
								AppConfig.rememberPassword = false;
							}
						}

						if (AppConfig.autoLogin) {
							int ret = AppState.getInstance()
									.uploadFavorites(AppConfig.token, userType,
											LogoutActivity.this);
							LogHelper.i("jhk_20161019", "收藏夹上传到服务器");
							if (ret == 0) {
								AppConfig.autoLogin = false;
							}
						}

						if (AppConfig.localViewEnabled) {
							int ret = AppState.getInstance()
									.uploadFavChannels(AppConfig.token,
											userType, LogoutActivity.this);
							LogHelper.i("jhk_20161019", "喜爱组上传到服务器");
							if (ret == 0) {
								AppConfig.localViewEnabled = false;
							}
						}

						// Always set once the three steps finish, whatever their results.
						syncDone = true;
					}
				}.start();
			}
			// Shown at once in both branches, without waiting for the upload.
			showDialog();

			break;
		case R.id.modifypassword_activity_logout:

			// Password change needs an online session token; otherwise a toast is shown.
			if (AppConfig.token.trim().length() > 0) {
				Intent intent = new Intent(this, ModifyPasswordActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showToastResource(R.string.not_user);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Relative to the external storage root; openCamera and the camera result both build the same
	 * file from it, so the crop reads what the camera wrote.
	 */
	private String captureImagePath = "/temp/captureimage.jpg";
	/**
	 * The image being worked on: set by openCamera and by the gallery and camera results, and read
	 * back by the crop result.
	 */
	Uri imageUri = null;

	@Override
	public void onPhotoOptionSelected(int options) {
		// Option 0 takes a photo and option 1 picks from the gallery; other values do nothing.
		switch (options) {
		case 0:

			try {

				// Before API 23 permissions are granted at install, so the camera opens with no
				// runtime check.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					openCamera();
					return;
				}
				if (com.valbevan.vssmobile.utils.PermissionHelper.hasPermission(context, Manifest.permission.CAMERA)) {
					openCamera();
				} else {
					// onRequestPermissionsResult opens the camera if this request is granted.
					permissionHelper.requestPermission(Manifest.permission.CAMERA);

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case 1:

			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Request code 1 routes the picked image to the gallery branch of
				// onActivityResult.
				startActivityForResult(intent, 1);

			} catch (Exception e) {
				System.out.println("2016.12.27TEST    本地像册按钮   出错:"
						+ e.toString());
			}

			break;
		}
	}

	private void openCamera(){
		File imageFile = new File(Environment.getExternalStorageDirectory(),
				captureImagePath);
		// Parent folders are created so the capture has a place to be written.
		if (!imageFile.getParentFile().exists()) {
			imageFile.getParentFile().mkdirs();
		}
		// getFileUri chooses a content or file URI by API level; the camera writes its photo there
		// and answers with request code 0.
		imageUri = getFileUri(context, imageFile);
		Intent intentFromCapture = new Intent();
		intentFromCapture.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture
				.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intentFromCapture, 0);
	}
	@Override
	public void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result means the request was interrupted, so neither branch runs.
		if (grantResults.length == 0) {
			return;
		}
		// Only the first grant result is checked; code 100 opens the camera on grant, and code 101
		// hands the denial or grant to permissionHelper.
		switch (requestCode) {
			case 100: // 摄像头权限
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 用户同意了权限申请
					openCamera();
				} else {
					permissionHelper.onCameraPermissionDenied();
				}
				break;
			case 101:
				if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
					permissionHelper.onPermissionsDenied(permissions);
				} else {
				//用户同意了权限申请
					permissionHelper.onStoragePermissionGranted();
				}
				break;

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop returns here, so no crop starts and nothing is
		// uploaded.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:
			// 相册响应
			if (data == null) {
				return;
			}
			try {

				// uri形式转file形式
				imageUri = copyUriToFile(data.getData());

				startCrop(imageUri);
			} catch (Exception e) {
				System.out
						.println("2016.12.27TEST      IMAGE_REQUEST_CODE   出错:"
								+ e.toString());
			}
			break;
		case 0:
			// 相机响应
			File imageFile = new File(
					Environment.getExternalStorageDirectory(), captureImagePath);
			if (!imageFile.getParentFile().exists()) {
				imageFile.getParentFile().mkdirs();
			}
			// Rebuilds the content URI for the file the camera wrote, then crops it.
			imageUri = FileProvider.getUriForFile(
							context,
							context.getPackageName() + ".fileprovider",
							imageFile);
			startCrop(imageUri);
			break;
		case 2:
			// CROP响应
			if ((imageUri == null) || (imageUri.getPath().length() <= 0)) {
				break;
			}
			Bitmap bitmapCrop = null;
			try {
				InputStream inputStream = getContentResolver().openInputStream(
						imageUri);
				if (inputStream != null) {
					// If decoding fails, bitmapCrop stays null and no upload starts.
					bitmapCrop = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (bitmapCrop != null) {
				final Bitmap bitmapToUpload = bitmapCrop;
				// The upload runs off the main thread; its result reaches handler as what 0 with
				// the bitmap on success, or what -1 otherwise.
				new Thread() {
					public void run() {
						int result = RemoteApi.uploadAvatar(AppConfig.token,
								bitmapToUpload);
						if (result == 0) {
							Message msg = new Message();
							msg.what = result;
							msg.obj = bitmapToUpload;
							MiscUtils.sendMessageSafe(handler, msg);
						} else {
							MiscUtils.sendEmptyMessageSafe(handler, -1);
						}
					};
				}.start();
			}
			break;
		case 110:{
			permissionHelper.onSettingsReturned();
			break;
		}
		default:
			break;
		}
	}

	// 从相册获得图片，返回的是uri形式，选图完毕后，会返回
	private Uri copyUriToFile(Uri uri) {
		InputStream inputStream;
		try {
			// Returns null if the stream cannot be opened or read; otherwise the decoded bitmap is
			// re-encoded by saveBitmapToFile.
			inputStream = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			/** 将bitmap转化为file文件 */
			return saveBitmapToFile(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 弄一个file存放截图后优化图片
	 */
	private Uri saveBitmapToFile(Bitmap bmp) {
		// Writes the bitmap as JPEG at quality 85 to the same fixed file on every call and returns
		// a FileProvider URI for it, or null on an I/O error.
		File dirFile = new File(Environment.getExternalStorageDirectory()
				+ "/com.valbevan.mobile");
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File file = new File(dirFile.getAbsolutePath() + "vss" + ".jpeg");
		LogHelper.i("jhk_20180108",
				dirFile.getAbsolutePath() + "vss" + ".jpeg");
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
			outputStream.flush();
			outputStream.close();

			return FileProvider.getUriForFile(
					context,
					context.getPackageName() + ".fileprovider",
					file);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void startCrop(Uri outUri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 320 by 320 pixels. With
		// return-data false and output set to the input URI, the result is written back over the
		// source and read from imageUri under request code 2; the grant flags let the crop
		// activity read and write that URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(outUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", false);
		intent.putExtra("output", outUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 2);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 0 carries the uploaded bitmap: it becomes the avatar, the offline view is
			// hidden, the bitmap is cached under AppConfig.lastChannelId for onCreate, and the
			// main activity is re-initialised; what -1 only shows a failure toast.
			switch (msg.what) {
			case 0:
				ToastUtils
						.showToastResource(R.string.head_success);
				Bitmap bitmap = (Bitmap) msg.obj;
				headImage.setImageBitmap(bitmap);
				headNoNetImage.setVisibility(View.INVISIBLE);
				BitmapUtils.saveBitmap(bitmap, AppConfig.lastChannelId);
				AppState.getInstance().getMainActivity().init();
				break;
			case -1:
				ToastUtils.showToastResource(R.string.head_fail);
				break;

			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("2016.12.27TEST   ----------onDestroy-----------");
	}

	/**
	 * 获取文件的uri路径。其中，在安卓7.0后，需要使用FileProvider获取uri
	 */
	private Uri getFileUri(Context context, File file) {
		// Both arguments are required; a null throws at once.
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri = null;
		// From API 24 a file URI cannot be passed to other apps, so a FileProvider content URI is
		// built with the package name plus .fileprovider as authority; older versions use the
		// plain file URI.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(
					context.getApplicationContext(),
					getPackageName() + ".fileprovider",
					file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}
}
