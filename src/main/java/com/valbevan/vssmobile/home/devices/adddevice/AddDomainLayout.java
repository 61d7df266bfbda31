/*
 * Hosts the form for adding a device by domain name. It inflates the domain layout, registers
 * itself with AppState and finds the name, domain, user, port and password fields plus the
 * view-type radio controls. Callers reach those views through getViewList under fixed string keys.
 */
package com.valbevan.vssmobile.home.devices.adddevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;

import java.util.HashMap;

@SuppressLint({ "InflateParams", "NewApi" })
public class AddDomainLayout extends FrameLayout
{
	private Context m_context = null;
	private View rootView = null;

	private EditText devNameInput = null;
	private EditText domainInput = null;
	private EditText portInput = null;
	private EditText userNameInput = null;
	private EditText passwdInput = null;

	private RadioButton viewType01 = null;
	private RadioButton viewType02 = null;
	private RadioGroup viewTypeGroup = null;

	// A single map reused across calls. Each getViewList call puts the same keys again and returns
	// this same instance.
	private HashMap<String, Object> viewMap = new HashMap<String, Object>();

	public AddDomainLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		m_context = context;
		// With a null parent, the root layout parameters in the XML are ignored, and addView below
		// gives the child FrameLayout defaults.
		rootView = LayoutInflater.from(m_context).inflate(R.layout.fragment_domain_add, null);
		addView(rootView);

		AppState.getInstance().setAddDomainLayout(this);

		// bindViews searches this layout's own subtree, which contains the form only after the
		// addView above. Calling it earlier would leave every field null.
		bindViews();
	}

	private void bindViews()
	{
		devNameInput = (EditText) this.findViewById(R.id.home_adddevice_domain_devname);
		domainInput = (EditText) this.findViewById(R.id.home_adddevice_domain_domain);
		userNameInput = (EditText) this.findViewById(R.id.home_adddevice_domain_username);
		portInput = (EditText) this.findViewById(R.id.home_adddevice_domain_port);
		passwdInput = (EditText) this.findViewById(R.id.home_adddevice_domain_passwd);
		viewType01 = (RadioButton) this.findViewById(R.id.home_adddevice_domain_viewtype_01);
		viewType02 = (RadioButton) this.findViewById(R.id.home_adddevice_domain_viewtype_02);
		viewTypeGroup = (RadioGroup) this.findViewById(R.id.home_adddevice_domain_viewtype);
	}

	// The string keys are what callers look up, so renaming one makes their lookup return null. A
	// view missing from the layout is stored as a null value.
	public HashMap getViewList()
	{
		viewMap.put("DevNameEditText", devNameInput);
		viewMap.put("DomainEditText", domainInput);
		viewMap.put("UserNameEditText", userNameInput);
		viewMap.put("PortEditText", portInput);
		viewMap.put("PasswdEditText", passwdInput);

		viewMap.put("RadioButton_01", viewType01);
		viewMap.put("RadioButton_02", viewType02);
		viewMap.put("RadioGroup", viewTypeGroup);

		return viewMap;
	}
}
