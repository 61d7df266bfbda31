/*
 * Hosts the form for adding a device by its uuid. It inflates the p2p layout, finds the name, uuid
 * and password fields, the scan icon and the view-type radio controls, then registers itself with
 * AppState. Callers reach those views through getViewList under fixed string keys.
 */
package com.valbevan.vssmobile.home.devices.adddevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;

import java.util.HashMap;

@SuppressLint({ "InflateParams", "NewApi" })
public class AddP2pLayout extends FrameLayout
{
	private View rootView = null;

	private EditText devNameInput = null;
	private EditText devUuidInput = null;
	private EditText passwdInput = null;

	private ImageView scanButton = null; // 扫描按钮

	private RadioButton viewType01 = null;
	private RadioButton viewType02 = null;
	private RadioGroup viewTypeGroup = null;

	// One map reused across calls. getViewList refills the same keys and returns this instance
	// every time.
	private HashMap<String, Object> viewMap = new HashMap<String, Object>();

	public AddP2pLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// With a null parent, the XML root layout parameters are ignored, and addView gives
		// FrameLayout defaults.
		rootView = LayoutInflater.from(context).inflate(R.layout.fragment_p2p_add, null);
		addView(rootView);

		// Must follow addView, because bindViews searches this layout's children and finds nothing
		// before rootView is added.
		bindViews();

		AppState.getInstance().setAddP2pLayout(this);
	}

	private void bindViews()
	{
		devNameInput = (EditText) findViewById(R.id.home_adddevice_p2p_devname);
		devUuidInput = (EditText) findViewById(R.id.home_adddevice_p2p_devuuid);
		passwdInput = (EditText) findViewById(R.id.home_adddevice_p2p_passwd);

		scanButton = (ImageView) findViewById(R.id.home_adddevice_p2p_2code);

		viewType01 = (RadioButton) findViewById(R.id.home_adddevice_p2p_viewtype_01);
		viewType02 = (RadioButton) findViewById(R.id.home_adddevice_p2p_viewtype_02);
		viewTypeGroup = (RadioGroup) findViewById(R.id.home_adddevice_p2p_viewtype);
	}

	// Unlike the IP and domain forms, this map has no user name or port entries. The scan icon is
	// stored under "scan2codeButton".
	public HashMap getViewList()
	{
		viewMap.put("DevNameEditText", devNameInput);
		viewMap.put("DevUUIDEditText", devUuidInput);
		viewMap.put("PasswdEditText", passwdInput);
		viewMap.put("scan2codeButton", scanButton);

		viewMap.put("RadioButton_01", viewType01);
		viewMap.put("RadioButton_02", viewType02);
		viewMap.put("RadioGroup", viewTypeGroup);

		return viewMap;
	}
}
