/*
 * Shows one of three add-device forms chosen by a radio group, fills fields from the IP search or
 * code scanner results, and on save turns the shown form into a DeviceEntry plus login parameters.
 * A worker thread then asks Logic to check the device. An online device is handed to
 * DeviceManager.addDevice2; otherwise the error code is posted, and addHandler receives the
 * outcome on the UI thread. The submitting flag and progress dialog span from the save tap to that
 * message. DeviceEntry fields are reused: the name goes in firmware, the password in nick, the IP
 * in mac and the port in serial.
 */
package com.valbevan.vssmobile.home.devices.adddevice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.zbar.lib.CaptureActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Adds a device to the phone by P2P id, IP address or domain. The three forms are AddP2pLayout,
 * AddIpLayout and AddDomainLayout, reached through AppState once they register; the IP form's
 * search button opens IpSearchActivity. A device that answers the check is added and result code
 * 2 goes back to the caller.
 */
public class AddDevicesActivityNew extends BaseActivity
{
	/**
	 * These request codes tell the two sub-activity results apart in onActivityResult.
	 */
	private static final int REQUEST_SEARCH = 1;
	private static final int REQUEST_SCAN = 2;

	private DeviceUINavigationBar navigationBar = null;
	private RadioGroup typeGroup = null;
	private View p2pLayout = null;
	private View ipLayout = null;
	private View domainLayout = null;

	/**
	 * Raw maps from widget name strings such as "DevNameEditText" to the form's views. Each get is
	 * cast to the widget type the key must hold.
	 */
	private HashMap p2pViews = null;
	private HashMap ipViews = null;
	private HashMap domainViews = null;

	/**
	 * Device type of the form shown: 1 P2P, 0 IP, 2 domain, as DeviceEntry.getDeviceType reads it.
	 */
	private int deviceType = 1;

	private ProgressDialog progressDialog = null;
	/**
	 * Set just before the check thread starts and cleared only in addHandler, so repeated save
	 * taps are ignored while a check runs.
	 */
	private boolean submitting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adddevices_new);

		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_adddevices_new);
		navigationBar.getBtn_left().setOnClickListener(new NavigationClickListener());
		navigationBar.getBtn_right().setOnClickListener(new NavigationClickListener());

		p2pLayout = findViewById(R.id.home_adddevices_p2p);
		ipLayout = findViewById(R.id.home_adddevices_ip);
		domainLayout = findViewById(R.id.home_adddevices_domain);

		// The forms register with AppState as they are inflated with this layout.
		p2pViews = AppState.getInstance().getAddP2pLayout().getViewList();
		ipViews = AppState.getInstance().getAddIpLayout().getViewList();
		domainViews = AppState.getInstance().getAddDomainLayout().getViewList();

		// %02d pads to two digits: index 3 gives "Device 03", and 123 gives "Device 123". All
		// three forms start with the same name.
		String name = String.format("Device %02d", DeviceInfoDao.nextDeviceIndex());
		((EditText) p2pViews.get("DevNameEditText")).setText(name);
		((EditText) ipViews.get("DevNameEditText")).setText(name);
		((EditText) domainViews.get("DevNameEditText")).setText(name);

		((View) ipViews.get("SearchDevice")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(AddDevicesActivityNew.this, IpSearchActivity.class), REQUEST_SEARCH);
			}
		});
		((View) p2pViews.get("scan2codeButton")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivityForResult(new Intent(AddDevicesActivityNew.this, CaptureActivity.class), REQUEST_SCAN);
			}
		});

		typeGroup = (RadioGroup) findViewById(R.id.home_adddevices_type);
		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				showForm(checkedId);
			}
		});
		// Applies the initially checked button. With none checked, the id is -1 and the P2P form
		// shows.
		showForm(typeGroup.getCheckedRadioButtonId());
	}

	private void showForm(int checkedId)
	{
		if (checkedId == R.id.home_adddevices_type_ip)
		{
			deviceType = 0;
		}
		else if (checkedId == R.id.home_adddevices_type_domain)
		{
			deviceType = 2;
		}
		else
		{
			deviceType = 1;
		}
		p2pLayout.setVisibility(deviceType == 1 ? View.VISIBLE : View.GONE);
		ipLayout.setVisibility(deviceType == 0 ? View.VISIBLE : View.GONE);
		domainLayout.setVisibility(deviceType == 2 ? View.VISIBLE : View.GONE);
	}

	/**
	 * IpSearchActivity returns the picked device as "devIP" and "devPort"; the scanner returns its
	 * text as "result", which is taken whole as the P2P id.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without extras leave the fields unchanged.
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
		{
			return;
		}
		Bundle bundle = data.getExtras();
		if (requestCode == REQUEST_SEARCH)
		{
			((EditText) ipViews.get("IpaddrEditText")).setText(bundle.getString("devIP"));
			((EditText) ipViews.get("PortEditText")).setText(bundle.getString("devPort"));
		}
		else if (requestCode == REQUEST_SCAN)
		{
			((EditText) p2pViews.get("DevUUIDEditText")).setText(bundle.getString("result"));
		}
	}

	private String textOf(HashMap views, String key)
	{
		return ((EditText) views.get(key)).getText().toString();
	}

	private void submitDevice()
	{
		if (submitting) return;

		// deviceType picks the map of the form on screen, so only that form's fields are read.
		HashMap views = deviceType == 1 ? p2pViews : (deviceType == 0 ? ipViews : domainViews);
		String name = textOf(views, "DevNameEditText");
		String address = deviceType == 1 ? textOf(views, "DevUUIDEditText")
				: (deviceType == 0 ? textOf(views, "IpaddrEditText") : textOf(views, "DomainEditText"));

		if (name.equals("") || address.equals(""))
		{
			// The P2P form warns with its own message; the IP and domain forms share one.
			ToastUtils.showToastResource(deviceType == 1 ? R.string.alertMsg2 : R.string.alertMsg63);
			return;
		}

		DeviceEntry device = new DeviceEntry();
		device.setDeviceType(deviceType);
		// The name is stored as firmware, which the duplicate check below compares against.
		device.setDeviceFirmware(name);
		device.setDeviceNick(textOf(views, "PasswdEditText"));
		// Source type is 1 when the form's RadioButton_02 is checked, else 0.
		device.setSourceType(((RadioButton) views.get("RadioButton_02")).isChecked() ? 1 : 0);

		LOGIC_DEVICE_LOGIN_PARAM loginParam = new LOGIC_DEVICE_LOGIN_PARAM();
		loginParam.pwd = device.getDeviceNick();
		if (deviceType == 1)
		{
			device.setUuid(address);
			// P2P logins send protocol 1 with the id in the ip field and an empty user. No port is
			// set.
			loginParam.protocol = 1;
			loginParam.ip = address;
			loginParam.user = "";
		}
		else
		{
			// User name and port are required only for IP and domain. Each missing one gets its
			// own toast and stops the save.
			if (textOf(views, "UserNameEditText").equals(""))
			{
				ToastUtils.showToastResource(R.string.alertMsg65);
				return;
			}
			if (textOf(views, "PortEditText").equals(""))
			{
				ToastUtils.showToastResource(R.string.alertMsg64);
				return;
			}
			if (deviceType == 0)
			{
				device.setDeviceMac(address);
			}
			else
			{
				device.setDomain(address);
			}
			device.setUserName(textOf(views, "UserNameEditText"));
			device.setDeviceSerial(textOf(views, "PortEditText"));
			loginParam.protocol = 0;
			loginParam.ip = address;
			// A port that parseIntOrDefault cannot read is sent as 0, while the text is kept as
			// entered.
			loginParam.port = MiscUtils.parseIntOrDefault(device.getDeviceSerial(), 0);
			loginParam.user = device.getUserName();
		}

		// Names must be unique among known devices. A null list skips the check.
		List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
		if (devices != null)
		{
			for (DeviceEntry it : devices)
			{
				if (it.getDeviceFirmware().equals(name))
				{
					ToastUtils.showToastResource(R.string.addDev_alertMsg1);
					return;
				}
			}
		}

		submitting = true;
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.HUDTitle), getResources().getString(R.string.HUDMsg1));
		final DeviceEntry pendingDevice = device;
		final LOGIC_DEVICE_LOGIN_PARAM param = loginParam;
		new Thread()
		{
			public void run()
			{
				// This blocking check, with 20000 passed as the timeout, runs off the UI thread.
				// addHandler is its only way back.
				LOGIC_DEVICE_STATE state = Logic.instance().checkDevice(param, 20000);
				if (state.online)
				{
					// Online flag "1" and the channel count as text, as the device list reads them.
					pendingDevice.setDevicePort("1");
					pendingDevice.setDeviceAddress(state.channels + "");
					DeviceManager.getInstance().addDevice2(pendingDevice, addHandler);
				}
				else
				{
					// The error code becomes msg.what, which addHandler's cases -3 and -4 and its
					// default then read.
					MiscUtils.sendEmptyMessageSafe(addHandler, state.error);
				}
			}
		}.start();
	}

	private class NavigationClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Tag 1 is back and tag 2 is save.
			switch (MiscUtils.toIntOrDefault(v.getTag(), 0))
			{
				case 1:
					finish();
					break;
				case 2:
					submitDevice();
					break;
				// Any other tag, including the 0 fallback, does nothing.
				default:
					break;
			}
		}
	}

	private Handler addHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Every outcome re-enables save and closes the dialog before the toast.
			submitting = false;
			progressDialog.dismiss();
			switch (msg.what)
			{
				// what 0 is success. Result code 2 tells the caller a device was added before this
				// screen finishes.
				case 0:
					ToastUtils.showToastResource(R.string.alertMsg62);
					setResult(2);
					finish();
					break;
				case 1:
					ToastUtils.showToastResource(R.string.playerview_detailtext_devTimeout);
					break;
				case -3:
					ToastUtils.showToastResource(R.string.alertMsg14);
					break;
				case -4:
					ToastUtils.showToastResource(R.string.alertMsg15);
					break;
				default:
					ToastUtils.showToastResource(R.string.alertMsg5);
					break;
			}
		}
	};
}
