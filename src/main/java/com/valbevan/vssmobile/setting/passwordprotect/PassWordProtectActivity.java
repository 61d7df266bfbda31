/*
 * Screen for the app's password protection settings: a numeric lock switch, a fingerprint unlock
 * switch and a change-password row. onCreate binds the views, wires the clicks, then init reads
 * the stored PasswordConfig and the "psdSwitch" extra to pick the on or off look. The numeric
 * switch and the change row both open PasswordActivity for a result, and onActivityResult reloads
 * the config and redraws for the numeric request. The fingerprint switch acts only while the
 * numeric lock is on, and flips only after FingerprintDialog reports a successful scan, saving the
 * new state through PasswordConfigDao. onResume, onPause and finish start, stop and release the
 * dialog's listening.
 */
package com.valbevan.vssmobile.setting.passwordprotect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.dao.PasswordConfigDao;
import com.valbevan.vssmobile.entity.PasswordConfig;
import com.valbevan.vssmobile.fingerprint.dialog.FingerprintDialog;
import com.valbevan.vssmobile.fingerprint.FingerprintHelper;
import com.valbevan.vssmobile.more.PasswordActivity;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

/**
 * 密码保护
 *设置密码
 */
public class PassWordProtectActivity extends BaseActivity implements OnClickListener
{
	private DeviceUINavigationBar navigationBar = null;
	private ImageView passwordNumberIv = null;	//数字解锁
	private TextView fingerprintTv = null;	//指纹解锁
	private ImageView fingerprintIv = null;
	private TextView modifyTv = null;	//修改密码
	private ImageView modifyIv = null;
	private LinearLayout modifyLayout = null;
	private LinearLayout fingerprintLayout = null;
	
	/**
	 * Whether the numeric lock is on. It is set in init from the extra and in onActivityResult
	 * from the saved config, and onClick checks it before the fingerprint switch does anything.
	 */
	private boolean psdSwitchOn = false;	//数字开关
	
	private Context m_context = null;		//上下文
	
	/**
	 * Request codes for startActivityForResult. openPasswordPage also uses them to choose the
	 * extra it sends, and onActivityResult redraws only for numberRequestCode.
	 */
	private final int numberRequestCode = 0;	//打开数字锁页面请求码
	private final int modifyRequestCode = 1;	//修改密码请求码更改密码
	
	
	/**
	 * Value 1 means fingerprint unlock is on and any other value means off. showSwitchOn loads it
	 * from the config, showSwitchOff forces it to 0, and a successful scan toggles it.
	 */
	private int switchState = 0;	//指纹开关默认值
	private PasswordConfig passwordConfig = null;		//密码配置信息
	private FingerprintHelper fingerprintManager = null;	//指纹工具管理类
	private FingerprintDialog fingerprintDialog = null;		//指纹解锁弹出框
	
	/**
	 * Display size read in init. showFingerprintSetupDialog sizes its window from these values.
	 */
	private int screenWidth = 0, screenHeight = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password_protect);
		m_context = this;
		// Views are bound first because setClickListeners and init both use the view fields.
		bindViews();
		setClickListeners();
        init();
	}
	
   /**
     * 实例化控件
     */
	private void bindViews() {
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_password_protect);
		passwordNumberIv = (ImageView) findViewById(R.id.password_number_iv);
		fingerprintTv = (TextView) findViewById(R.id.password_fingerprint_tv);
		fingerprintIv = (ImageView) findViewById(R.id.password_fingerprint_iv);
		modifyTv = (TextView) findViewById(R.id.password_modify_tv);
		modifyIv = (ImageView) findViewById(R.id.password_modify_iv);
		modifyLayout = (LinearLayout) findViewById(R.id.password_modify_layout);
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_password_protect);
		fingerprintLayout = (LinearLayout) findViewById(R.id.password_fingerprint_layout);
	}
	
	/**
	 * 设置界面点击事件
	 */
	private void setClickListeners() {
		passwordNumberIv.setOnClickListener(this);
		fingerprintIv.setOnClickListener(this);
		modifyLayout.setOnClickListener(this);
		navigationBar.getBtn_left().setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The tap closes the screen only when the tag reads as 1, with 0 passed as the
				// fallback value.
				if(MiscUtils.toIntOrDefault(v.getTag(), 0)==1) {
					finish();
				}
			}
		});
	}
	
	/**
	 * 页面初始化
	 */
    private void init() {
    	fingerprintManager = FingerprintHelper.getInstance(m_context);
    	// The config has to be loaded before the switch UI below, because showSwitchOn reads
    	// passwordConfig and showSwitchOff writes it.
    	passwordConfig = PasswordConfigDao.getPasswordConfig();

        String openSwitch = getIntent().getStringExtra("psdSwitch");		//数字锁状态
        // Only the exact string "on" counts as enabled. A missing extra or any other value takes
        // the off path, which also resets the fingerprint state to 0 and saves it.
        if(openSwitch!=null && openSwitch.equals("on")) {	//打开状态
            psdSwitchOn = true;
            showSwitchOn();
        }else {
            psdSwitchOn = false;	//关闭状态
            showSwitchOff();
        }
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        
        // Removes the whole fingerprint row from the layout when the helper reports no fingerprint
        // hardware.
        hideFingerprintIfUnavailable();
    }
    
    /**
     * 点击事件处理函数
     */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.password_number_iv:	//数字解锁开关切换
			openPasswordPage(numberRequestCode);	//打开数字密码设置界面
			break;
		case R.id.password_modify_layout:	//密码修改
			openPasswordPage(modifyRequestCode);
			break;
		case R.id.password_fingerprint_iv:	//指纹解锁
            // While the numeric lock is off, taps on the fingerprint switch do nothing, which
            // matches the grey icon set by showSwitchOff.
            if (psdSwitchOn) {
                // With no fingerprint enrolled, the user is sent toward system settings and the
                // switch is not toggled.
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    showFingerprintSetupDialog();// 编辑指纹提示框
                    return;
                }

                // The dialog is built once and reused, so its success listener is attached only at
                // creation. finish() clears the field, and any later tap would build a fresh
                // dialog.
                if (fingerprintDialog == null) {
                    fingerprintDialog = new FingerprintDialog(m_context);
                    fingerprintDialog.setSuccessListener(new FingerprintDialog.SuccessListener()
                    {
						@Override
						public void onSuccess() {
			                // A successful scan flips the state: 1 becomes 0, and any other value
			                // becomes 1. The same scan therefore confirms both enabling and
			                // disabling.
			                if (switchState == 1) {
			                    switchState = 0;
			                    fingerprintIv.setImageResource(R.drawable.switch_off);
			                } else {
			                    switchState = 1;
			                    fingerprintIv.setImageResource(R.drawable.switch_on);
			                }
							//保存状态
			                passwordConfig.setFingerprintState(switchState);
			                // Saved right away so that a later showSwitchOn reads the new value
			                // back from the config.
			                PasswordConfigDao.savePasswordConfig(passwordConfig);
						}
                    });
                }
    				
				fingerprintDialog.setShowPasswordLogin(false);
				// The dialog is shown only while the activity is not finishing, so it never opens
				// over a closing screen.
				if (!this.isFinishing())
					fingerprintDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
    /**
     * 设置界面数字锁打开后的UI表现
     */
    private void showSwitchOn() {
        passwordNumberIv.setImageResource(R.drawable.switch_on);	//设置开关状态
        // The stored fingerprint state is restored here, so the switch shows what was last saved
        // rather than the field's default.
        switchState = passwordConfig.getFingerprintState();	//获取保存的指纹开启状态
        if (switchState == 1) {	//指纹开启状态
            fingerprintIv.setImageResource(R.drawable.switch_on);
        } else {
            fingerprintIv.setImageResource(R.drawable.switch_off);
        }
        fingerprintTv.setTextColor(getResources().getColor(R.color.set_text_color));
        modifyTv.setTextColor(getResources().getColor(R.color.set_text_color));
    }

    /**
     * 设置界面数字锁关闭后的UI表现
     */
    private void showSwitchOff() {
        passwordNumberIv.setImageResource(R.drawable.switch_off);
        fingerprintTv.setTextColor(getResources().getColor(R.color.dark_stroke));
        fingerprintIv.setImageResource(R.drawable.switch_off_gray);

        modifyTv.setTextColor(getResources().getColor(R.color.dark_stroke));
        switchState = 0;
        // Turning the numeric lock off also sets fingerprint unlock to 0 and saves it, so a later
        // showSwitchOn reads it as off.
        passwordConfig.setFingerprintState(switchState);
        PasswordConfigDao.savePasswordConfig(passwordConfig);
    }
    
    /**
     * 获取数字解锁界面返回结果，切换成功后更新UI
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result other than RESULT_OK, such as the user backing out, leaves the screen as it
		// was. The config is reloaded so that the screen uses whatever is stored now. For the
		// modify request, only this reload happens and nothing is redrawn.
		if (resultCode == RESULT_OK) {
            passwordConfig = PasswordConfigDao.getPasswordConfig();
			 if (requestCode == numberRequestCode) {	//开关数字锁
	            // A stored password state of 1 means on, and any other value means off.
	            if (passwordConfig.getPasswordState() == 1) {	//读取修改后的开关状态
	                psdSwitchOn = true;
	            } else {
	                psdSwitchOn = false;
	            }
	            if (psdSwitchOn) {
	                showSwitchOn();	//修改UI界面
	            } else {
	                showSwitchOff();
	            }
			 }
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
	 * 打开数字密码设置界面
	 */
	private void openPasswordPage(int flag) {
		// The extra tells PasswordActivity what to do. The change row sends "modify". The switch
		// sends the opposite of the stored state: state 0 sends "on" and any other value sends
		// "off". An unknown flag sends an empty string.
		String psdSwitchSte = "";
		if (flag == modifyRequestCode) {	//修改密码按钮
			psdSwitchSte = "modify";
		} else if (flag == numberRequestCode) {	//数字解锁开关按钮
			if (passwordConfig.getPasswordState() == 0) {	//关闭数字解锁
				psdSwitchSte = "on";
			} else {	//打开数字解锁
				psdSwitchSte = "off";
			}
		}
		Intent gotoPassWord = new Intent(this, PasswordActivity.class);
		gotoPassWord.putExtra("psdSwitch", psdSwitchSte);
		startActivityForResult(gotoPassWord, flag);
	}
	
	/**
	 * 不支持指纹解锁
	 */
	private void hideFingerprintIfUnavailable() {
		if (!fingerprintManager.isHardwareAvailable()) {
			fingerprintLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 没有设置任何指纹 显示弹出框 提醒用户设置
	 */
	private void showFingerprintSetupDialog()
	{
		// The dialog is shown before its window content and size are set, because showing it
		// builds its default layout, which would otherwise replace the custom view set below.
		final AlertDialog dialog = new AlertDialog.Builder(m_context).create();
		if (!this.isFinishing())
			dialog.show();
		View fingerErrorNoSetupView = LayoutInflater.from(m_context).inflate(R.layout.fingerprint_error_more_layout, null);

		TextView tvFingerError = (TextView) fingerErrorNoSetupView.findViewById(R.id.fingerprint_error);
		TextView tvCancel = (TextView) fingerErrorNoSetupView.findViewById(R.id.cancel);
		TextView tvGoToSetup = (TextView) fingerErrorNoSetupView.findViewById(R.id.verification_password);
		tvGoToSetup.setText(getString(R.string.password_fingerprint_tosetup));
		LinearLayout layoutErrorTime = (LinearLayout) fingerErrorNoSetupView.findViewById(R.id.fingerprint_error_time);
		tvFingerError.setVisibility(View.VISIBLE);
		layoutErrorTime.setVisibility(View.GONE);
		tvFingerError.setText(getString(R.string.password_no_fingerprint));
		Window window = dialog.getWindow();
		window.setContentView(fingerErrorNoSetupView);
		WindowManager.LayoutParams params = window.getAttributes();
		// The window takes 60% of the screen width and 20% of its height. For example, a 1080x1920
		// screen gives 648x384.
		params.width = (int) (screenWidth * 0.6);
		params.height = (int) (screenHeight * 0.2);
		window.setAttributes(params);
		// Neither an outside touch nor the back key closes the dialog, so the user has to choose
		// one of its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		tvGoToSetup.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the system security settings, where fingerprints can be enrolled, and then
				// closes this prompt.
				PassWordProtectActivity.this.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
				dialog.dismiss();
			}
		});
		tvCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Listening restarts only if the dialog is still on screen. This pairs with onPause, which
		// stops listening while the activity is in the background.
		if (fingerprintDialog != null && fingerprintDialog.isShowing())
		{
			fingerprintDialog.startFingerprintListening();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (fingerprintDialog != null && fingerprintDialog.isShowing())
		{
			fingerprintDialog.stopFingerprintListening();
		}
	}
	@Override
	public void finish()
	{
		super.finish();
		// The dialog is released when the screen closes. Clearing the field makes onResume and
		// onPause skip it afterwards.
		if (fingerprintDialog != null)
		{
			fingerprintDialog.finish();
			fingerprintDialog = null;
		}
	}
}
