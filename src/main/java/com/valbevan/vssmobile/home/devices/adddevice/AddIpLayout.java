/*
 * Hosts the form for adding a device by IP address. It inflates the IP layout, registers with
 * AppState, and finds the name, address, user, port and password fields, the search icon and the
 * view-type radio controls. getViewList hands those views to callers under fixed string keys, with
 * the search icon under "SearchDevice".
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
public class AddIpLayout extends FrameLayout
{
	private Context m_context = null;
	private View rootView = null;

	private EditText devNameInput = null;
	private EditText ipAddrInput = null;
	private EditText portInput = null;
	private EditText passwdInput = null;
	private EditText userNameInput = null;

	private ImageView searchButton = null;

	private RadioButton viewType01 = null;
	private RadioButton viewType02 = null;
	private RadioGroup viewTypeGroup = null;

	// One map reused across calls. Every getViewList call refills the same keys and returns this
	// same instance.
	private HashMap<String, Object> viewMap = new HashMap<String, Object>();
	private int defaultIndex = -1;
	public AddIpLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_context = context;
		// A null parent means the XML root layout parameters are ignored, and addView below gives
		// FrameLayout defaults.
		rootView = LayoutInflater.from(m_context).inflate(R.layout.fragment_ip_add, null);
		addView(rootView);

		AppState.getInstance().setAddIpLayout(this);

		// The text fields and icon are looked up on rootView and the radio controls on this
		// layout. Both lookups succeed because rootView is already a child after addView.
		devNameInput = (EditText) rootView.findViewById(R.id.home_adddevice_ip_devname);
		ipAddrInput = (EditText) rootView.findViewById(R.id.home_adddevice_ip_ipaddr);
		userNameInput = (EditText) rootView.findViewById(R.id.home_adddevice_ip_username);
		portInput = (EditText) rootView.findViewById(R.id.home_adddevice_ip_port);
		passwdInput = (EditText) rootView.findViewById(R.id.home_adddevice_ip_passwd);

		searchButton = (ImageView) rootView.findViewById(R.id.home_adddevice_ip_search);

		viewType01 = (RadioButton)findViewById(R.id.home_adddevice_ip_viewtype_01);
		viewType02 = (RadioButton)findViewById(R.id.home_adddevice_ip_viewtype_02);
		viewTypeGroup = (RadioGroup)findViewById(R.id.home_adddevice_ip_viewtype);
	}

	// The name, password and radio keys are spelled as in the domain and p2p forms, so a caller
	// can treat those entries alike. "IpaddrEditText" and "SearchDevice" are specific to this
	// form.
	public HashMap getViewList()
	{
		viewMap.put("DevNameEditText", devNameInput);
		viewMap.put("IpaddrEditText", ipAddrInput);
		viewMap.put("UserNameEditText", userNameInput);
		viewMap.put("PortEditText", portInput);
		viewMap.put("PasswdEditText", passwdInput);
		viewMap.put("SearchDevice", searchButton);

		viewMap.put("RadioButton_01", viewType01);
		viewMap.put("RadioButton_02", viewType02);
		viewMap.put("RadioGroup", viewTypeGroup);


		return viewMap;
	}
}
