/*
 * Shows the personal settings screen, binds its switches to one stored TimeSchedule record, and
 * opens the push, password, help and version screens. onCreate finds the views, reads the record
 * through loadSettings and registers the activity with AppState. loadSettings copies the record's
 * general-purpose fields into int flags and paints the matching icons. onClick flips a flag,
 * repaints its icon, writes the flag back into the same record and saves the whole record. The
 * mapping is: mode is audio, enabled is vibration, period is stream, status is album, startDay is
 * hard decoding, offsetDays is password protection, interval is quality, priority is soft
 * decoding.
 */
package com.valbevan.vssmobile.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.more.HelpActivity;
import com.valbevan.vssmobile.more.VersionActivity;
import com.valbevan.vssmobile.push.PushSetupActivity;
import com.valbevan.vssmobile.setting.passwordprotect.PassWordProtectActivity;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private DeviceUINavigationBar navigationBar = null;
    private AppPreferences        preferences;
    Resources                     resources;

    // 开关监听绑定控件
    LinearLayout                  alarmPushLayout = null;
    ImageView                     audioToggleView = null;
    ImageView                     hardDecodeView = null;
    ImageView                     vibratorToggleView = null;
    ImageView                     albumToggleView = null;
    LinearLayout                  psdProtectionLayout = null;
    ImageView                     betterView = null;

    TextView                      startTimeView;
    TextView                      endTimeView;
    TextView                      mainStreamView;
    TextView                      subStreamView;
    LinearLayout                  helpLayout;
    LinearLayout                  aboutLayout;

    // 设置信息
    TimeSchedule                  settings = null;

    /**
     * Copies of the record's fields. Most switch flags treat 1 as on and any other value as off;
     * softDecoderSwitch instead treats 0 as off and any other value as on when toggled.
     */
    int timeMode;
    int audioSwitch;
    int vibratorSwitch;
    int streamType;
    int albumSwitch;
    int hardDecodeSwitch;
    /**
     * Read only in loadSettings and passed to the password screen; nothing in this activity
     * changes it.
     */
    int passwordProtectSwitch;
    int betterSwitch;
    private int softDecoderSwitch;
    String startTime;
    String endTime;

    private ImageView softDecoderSwitchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set);

        // The order matters: initViews reads preferences, the stream painters called from
        // loadSettings use resources, and loadSettings writes into views that initViews looks up.
        preferences = AppPreferences.getInstance(SettingActivity.this);

        resources = getResources();
        initViews();
        loadSettings();

        // 记录本Activity到AppState
        AppState.getInstance().setSettingActivity(this);
    }

    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_setting);
        alarmPushLayout = (LinearLayout) findViewById(R.id.linearlayout_set_alarm_push);

        audioToggleView = (ImageView) findViewById(R.id.setting_toggle_audio);
        hardDecodeView = (ImageView) findViewById(R.id.set_hard_decode);
        vibratorToggleView = (ImageView) findViewById(R.id.setting_toggle_vibrator);
        albumToggleView = (ImageView) findViewById(R.id.setting_toggle_album);
        psdProtectionLayout = (LinearLayout) findViewById(R.id.set_psd_protection);
        betterView = (ImageView) findViewById(R.id.set_better);

        startTimeView = (TextView) findViewById(R.id.set_start_time);
        endTimeView = (TextView) findViewById(R.id.set_end_time);
        mainStreamView = (TextView) findViewById(R.id.set_mian_stream);
        subStreamView = (TextView) findViewById(R.id.set_sub_stream);
        helpLayout = (LinearLayout) findViewById(R.id.linearlayout_set_help);
        aboutLayout = (LinearLayout) findViewById(R.id.linearlayout_set_about);

        softDecoderSwitchView = (ImageView) findViewById(R.id.setting_softdecoder_switch);

        // A nonzero default view recolours the push titles with play_text_color and disables the
        // push row. Its click listener is still registered below, but a disabled view does not
        // deliver clicks, so PushSetupActivity cannot be opened from here.
        if (preferences.getDefaultView() != 0) {
            ((TextView) findViewById(R.id.set_alarm_push_tv)).setTextColor(getResources().getColor(R.color.play_text_color));
            ((TextView) findViewById(R.id.set_start_time_title_tv)).setTextColor(getResources().getColor(R.color.play_text_color));

            alarmPushLayout.setEnabled(false);
        }

        // 标题栏按钮监听
        navigationBar.getBtn_left().setOnClickListener(new BackClickListener());

        // 注册控件监听
        alarmPushLayout.setOnClickListener(this);
        audioToggleView.setOnClickListener(this);
        hardDecodeView.setOnClickListener(this);
        vibratorToggleView.setOnClickListener(this);
        albumToggleView.setOnClickListener(this);
        psdProtectionLayout.setOnClickListener(this);
        betterView.setOnClickListener(this);
        mainStreamView.setOnClickListener(this);
        subStreamView.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        softDecoderSwitchView.setOnClickListener(this);
    }

    /**
     * Only the on state is painted. A flag other than 1 keeps the drawable the layout gave the
     * icon, so the off look comes from the layout, not from this method.
     */
    public void loadSettings() {
        // 读取数据库,同步开关状态
        settings = SettingDBManager.getSetting();
        timeMode = settings.getType();
        audioSwitch = settings.getMode();
        vibratorSwitch = settings.getEnabled();
        streamType = settings.getPeriod();
        albumSwitch = settings.getStatus();
        startTime = settings.getStartTime();
        endTime = settings.getEndTime();
        hardDecodeSwitch = settings.getStartDay();
        passwordProtectSwitch = settings.getOffsetDays();
        betterSwitch = settings.getInterval();
        softDecoderSwitch = settings.getPriority();

        // 推送时间
        if (timeMode == 11) {
            // Reached only when the type is 11: both stored times are shown as they are.
            startTimeView.setVisibility(View.VISIBLE);
            startTimeView.setText(startTime);
            endTimeView.setText(endTime);
        } else {
            // Any other type hides the start view and shows OFF in place of the end time.
            startTimeView.setVisibility(View.GONE);
            endTimeView.setText("OFF");
        }

        // 处理视频流模式开关
        if (streamType == 0) {
            // mainstream
            setMainStreamSelected();
        } else {
            // Stream type 0 selects main; every other value, not just 1, is shown as sub.
            setSubStreamSelected();
        }

        // 处理开关逻辑
        if (audioSwitch == 1) {
            audioToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }
        if (hardDecodeSwitch == 1) {
            hardDecodeView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }
        if (vibratorSwitch == 1) {
            vibratorToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }
        if (albumSwitch == 1) {
            albumToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }
        if (betterSwitch == 1) {
            betterView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }

        if (softDecoderSwitch == 1) {
            softDecoderSwitchView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // 处理声音开关逻辑
        case R.id.setting_toggle_audio:
            // Any value other than 1 counts as off, so a stored 0 or 2 both become 1 on the first
            // tap.
            if (audioSwitch == 1) {
                audioSwitch = 0;
                audioToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else {
                audioSwitch = 1;
                audioToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }

            // The flag is written back into the shared record before saving because saveSetting
            // receives the whole record, so every field keeps its loaded or last-toggled value.
            settings.setMode(audioSwitch);

            SettingDBManager.saveSetting(settings);
            break;

        // 视频硬件解码开关
        case R.id.set_hard_decode:
            if (hardDecodeSwitch == 1) {
                hardDecodeSwitch = 0;
                hardDecodeView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else {
                hardDecodeSwitch = 1;
                // Only turning hard decoding on is reported, and it is reported as
                // PERSONAL_SUB_STREAM; turning it off reports nothing.
                OperationLogger.report(OperationType.PERSONAL_SUB_STREAM);
                hardDecodeView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
            settings.setStartDay(hardDecodeSwitch);
            SettingDBManager.saveSetting(settings);
            break;
        // 软解优先开关
        case R.id.setting_softdecoder_switch:
            // This toggle tests for 0 instead of 1: a stored 0 becomes 1, and any other value,
            // such as 2, becomes 0.
            if (softDecoderSwitch == 0) {
                softDecoderSwitch = 1;
                softDecoderSwitchView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            } else {
                softDecoderSwitch = 0;
                softDecoderSwitchView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            }
            settings.setPriority(softDecoderSwitch);
            SettingDBManager.saveSetting(settings);
            break;
        // 配置后台推送
        case R.id.linearlayout_set_alarm_push:
            intent = new Intent(this, PushSetupActivity.class);
            startActivity(intent);
            break;
        // 处理抖动开关逻辑
        case R.id.setting_toggle_vibrator:
            if (vibratorSwitch == 1) {
                vibratorSwitch = 0;
                vibratorToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else {
                vibratorSwitch = 1;
                // As with album and hard decoding, only the change from off to on is reported.
                OperationLogger.report(OperationType.PERSONAL_REMOTE_SHAKE);
                vibratorToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
            settings.setEnabled(vibratorSwitch);
            SettingDBManager.saveSetting(settings);
            break;
        // 相册开关逻辑
        case R.id.setting_toggle_album:
            if (albumSwitch == 1) {
                albumSwitch = 0;
                albumToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else {
                albumSwitch = 1;
                OperationLogger.report(OperationType.PERSONAL_SAVE_ALBUM);
                albumToggleView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
            settings.setStatus(albumSwitch);

            SettingDBManager.saveSetting(settings);
            break;
        // 打开密码保护设置
        case R.id.set_psd_protection:
            intent = new Intent();
            // The extra reflects the value read at load time, so a change made on the password
            // screen is not seen here until loadSettings runs again.
            if (passwordProtectSwitch == 1) {
                intent.putExtra("psdSwitch", "on");
            } else {
                intent.putExtra("psdSwitch", "off");
            }
            intent.setClass(SettingActivity.this, PassWordProtectActivity.class);
            startActivity(intent);
            break;
        // 处理画质开关逻辑
        case R.id.set_better:
            if (betterSwitch == 1) {
                betterSwitch = 0;
                betterView.setImageDrawable(getResources().getDrawable(R.drawable.switch_off));
            } else {
                betterSwitch = 1;
                betterView.setImageDrawable(getResources().getDrawable(R.drawable.switch_on));
            }
            settings.setInterval(betterSwitch);
            SettingDBManager.saveSetting(settings);
            break;
        // 处理主码流或子码流选择
        case R.id.set_mian_stream:
            // The stream is saved even when main is already selected, so repeated taps rewrite the
            // same value.
            streamType = 0;
            setMainStreamSelected();
            settings.setPeriod(streamType);
            SettingDBManager.saveSetting(settings);
            break;
        case R.id.set_sub_stream:
            streamType = 1;
            setSubStreamSelected();
            settings.setPeriod(streamType);
            SettingDBManager.saveSetting(settings);
            break;
        case R.id.linearlayout_set_help:
            // Help is the only navigation that is reported; the about and push rows open their
            // screens without a report.
            OperationLogger.report(OperationType.PERSONAL_HELP);
            intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            break;
        case R.id.linearlayout_set_about:
            intent = new Intent(this, VersionActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * The selected segment gets the _c background and white text, and the other segment gets the
     * plain background and text colour (49, 154, 255); setSubStreamSelected mirrors this.
     */
    private void setMainStreamSelected() {
        mainStreamView.setBackgroundDrawable(resources.getDrawable(R.drawable.buttn_left_c));
        subStreamView.setBackgroundDrawable(resources.getDrawable(R.drawable.buttn_right));

        mainStreamView.setTextColor(Color.rgb(255, 255, 255));
        subStreamView.setTextColor(Color.rgb(49, 154, 255));
    }

    private void setSubStreamSelected() {
        mainStreamView.setBackgroundDrawable(resources.getDrawable(R.drawable.buttn_left));
        subStreamView.setBackgroundDrawable(resources.getDrawable(R.drawable.buttn_right_c));

        mainStreamView.setTextColor(Color.rgb(49, 154, 255));
        subStreamView.setTextColor(Color.rgb(255, 255, 255));
    }

    private class BackClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            // The button's tag is converted with a default of 0, and only a result of 1 closes the
            // screen; any other tag makes the tap do nothing.
            if (MiscUtils.toIntOrDefault(v.getTag(), 0) == 1) {
                finish();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
