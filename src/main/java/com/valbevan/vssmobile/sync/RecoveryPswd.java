/*
 * Password recovery screen: the user enters an email, and a valid address is sent to
 * RemoteApi.retrievePassword on a worker thread. The returned code is posted to the handler, which
 * shows the matching alert on the main thread: 0 shows success, -1 and -2 each show their own
 * message, and any other value shows a send-failure alert. An invalid address is rejected with an
 * alert before any request is made.
 */
package com.valbevan.vssmobile.sync;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.CloudregisterActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class RecoveryPswd extends BaseActivity implements OnClickListener
{
	private EditText emailEdit;//邮箱 edit
	private Button resetButton;//仿ios 确定 button
	private DeviceUINavigationBar navigationBar;
	/**
	 * Maps the code returned by RemoteApi.retrievePassword to an alert. It runs on the main
	 * thread, so the alert can be shown from here.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					DialogUtils.showAlert(RecoveryPswd.this,R.string.pswd_back_success);
					break;
				case -1:
					DialogUtils.showAlert(RecoveryPswd.this,R.string.pswd_back_noemail);
					break;
				case -2:
					DialogUtils.showAlert(RecoveryPswd.this,R.string.pswd_back_fail);
					break;
				default:
					DialogUtils.showAlert(RecoveryPswd.this,R.string.pswd_back_send_fail);
					break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pswd_recovery);
		
		emailEdit = (EditText) this.findViewById(R.id.e_mail);
		resetButton = (Button) this.findViewById(R.id.re_pswd);
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation01_password_recovery);
		resetButton.setOnClickListener(this);
		navigationBar.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.re_pswd:
				final String email = emailEdit.getText().toString();	
				// The address is checked first, so an invalid one shows an alert without any
				// network call.
				if(CloudregisterActivity.isEmailValid(email))
				{
					new Thread()
					{
						public void run()
						{
							// The request runs off the main thread. Its result code travels back
							// through the handler, because the alert has to be shown on the main
							// thread.
							int result = RemoteApi.retrievePassword(email);
							MiscUtils.sendEmptyMessageSafe(handler, result);
						};
					}.start();
				}
				else
				{
					DialogUtils.showAlert(this, R.string.toast_email_error);
				}
				break;
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		finish();
	}

}
