/*
 * Models one alarm record as a serializable bean of mostly string fields plus an integer alarm
 * code and a read flag, and offers a static lookup that turns an alarm code into display text from
 * the app's string resources. The getters and setters only store and return values; none of them
 * validates or converts its argument. getAlarmText is static and reads no instance state, so a
 * caller holding an AlarmInfo passes getAlarmCode() to it explicitly. No serialVersionUID is
 * declared, so Java derives the stream version from the class structure, and adding or removing
 * members makes earlier serialized instances unreadable.
 */
package com.valbevan.vssmobile.model;

import android.content.Context;

import com.valbevan.vssmobile.R;

import java.io.Serializable;

/**
 * 报警信息
 */
public class AlarmInfo implements Serializable {
    /**
     * Returns null until setDeviceName is called, because the field has no initializer.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 报警状态
     */
    private String status = "0";
    /**
     * 报警ID号
     */
    private String alarmId;
    /**
     * 报警类型
     */
    private String alarmType;
    /**
     * 报警产生时间
     */
    private String alarmTime;
    /**
     * 报警源
     */
    private String alarmSource;
    /**
     * 报警通道名称
     */
    private String channelName;
    /**
     * 报警级别
     */
    private String alarmLevel = "0";
    /**
     * 报警备注
     */
    private String alarmDetail;
    /**
     * 所有附加信息
     */
    private String extraInfo;
    /**
     * 报警处理时间
     */
    private String handleTime;
    /**
     * 报警处理人登录账号
     */
    private String handler;

    /**
     * 报警码
     */
    private int alarmCode;
    /**
     * Starts as the empty string rather than null, so it can be concatenated or measured before
     * any setRemark call; setRemark(null) removes that guarantee.
     */
    private String remark = "";
    //是否已读
    private int readState = 0;

    /**
     * Status is kept as text and starts as "0"; the class never parses it, so any comparison
     * against it must be done on strings.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getAlarmSource() {
        return alarmSource;
    }

    public void setAlarmSource(String alarmSource) {
        this.alarmSource = alarmSource;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Like status, the level is text that defaults to "0"; setAlarmLevel(null) replaces the
     * default with null.
     */
    public String getAlarmLevel() {
        return alarmLevel;
    }

    public void setAlarmLevel(String alarmLevel) {
        this.alarmLevel = alarmLevel;
    }

    public String getAlarmDetail() {
        return alarmDetail;
    }

    public void setAlarmDetail(String alarmDetail) {
        this.alarmDetail = alarmDetail;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(String handleTime) {
        this.handleTime = handleTime;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    /**
     * Stores the code that callers pass to getAlarmText; it defaults to 0, and 0x0000 is a listed
     * case, so an unset code still resolves to that case's text rather than to the empty string.
     */
    public void setAlarmCode(int alarmCode) {
        this.alarmCode = alarmCode;
    }

    public int getAlarmCode() {
        return alarmCode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Read flag kept as an int that starts at 0; any value passed in is stored without a range
     * check.
     */
    public int getReadState() {
        return readState;
    }

    public void setReadState(int readState) {
        this.readState = readState;
    }

    /**
     * Maps alarmCode to a localized string with one switch: each case fetches the resource whose
     * name carries the same hex code and breaks, and a code with no case skips them all and
     * returns the initial empty string. For example, 0x0103 returns the text of
     * alarmPush_alarm_0x0103, while 0x0200 matches nothing and returns "". The context is used
     * only inside a matching case, so it must be non-null whenever the code is listed.
     */
    public static String getAlarmText(Context context,int alarmCode) {
        // This empty default is what every unlisted code gets back, so a caller can test isEmpty()
        // to detect an unmapped code, unless a resource string is itself empty.
        String alarmInfo = "";
        switch (alarmCode) {
            // Cases are grouped by their high byte (0x00xx, 0x01xx, 0x02xx and so on); switch
            // matching is by value, so the order of cases, such as 0x0106 before 0x0105, has no
            // effect on the result.
            case 0x0000:
                alarmInfo =  context.getResources().getString(R.string.alarmPush_alarm_0x0000);
                break;
            case 0x0001:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0001);
                break;
            case 0x0201:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0201);
                break;
            case 0x0101:
                alarmInfo =  context.getResources().getString(R.string.alarmPush_alarm_0x0101);
                break;
            case 0x0102:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0102);
                break;
            case 0x0103:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0103);
                break;
            case 0x0104:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0104);
                break;
            case 0x0106:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0106);
                break;
            case 0x0105:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0105);
                break;
            case 0x0107:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0107);
                break;
            case 0x0108:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0108);
                break;
            case 0x0120:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0120);
                break;
            case 0x0121:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0121);
                break;
            case 0x0122:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0122);
                break;
            // The literal 0x01000 equals 0x1000 (4096); a leading zero after 0x does not make it
            // octal, so this code lies outside the 0x01xx group it is written among.
            case 0x01000:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x01000);
                break;

            // Case labels here are hexadecimal, so after 0x0309 the next listed value is 0x0310;
            // codes 0x030A to 0x030F have no case and return the empty string.
            case 0x0300:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0300);
                break;
            case 0x0301:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0301);
                break;
            case 0x0302:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0302);
                break;
            case 0x0303:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0303);
                break;
            case 0x0304:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0304);
                break;
            case 0x0305:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0305);
                break;
            case 0x0306:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0306);
                break;
            case 0x0307:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0307);
                break;
            case 0x0308:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0308);
                break;
            case 0x0309:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0309);
                break;
            case 0x0310:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0310);
                break;
            case 0x0311:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0311);
                break;
            case 0x0312:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0312);
                break;
            case 0x0400:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0400);
                break;
            case 0x0401:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0401);
                break;
            case 0x0402:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0402);
                break;
            case 0x0403:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0403);
                break;
            case 0x0404:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0404);
                break;
            case 0x0405:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0405);
                break;
            case 0x0406:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0406);
                break;
            case 0x0407:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0407);
                break;

            // Codes that fall between the listed blocks, such as 0x0503 or 0x0610, have no case
            // and return the empty string.
            case 0x0500:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0500);
                break;
            case 0x0501:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0501);
                break;
            case 0x0502:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0502);
                break;
            case 0x0600:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0600);
                break;
            case 0x0601:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0601);
                break;
            case 0x0602:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0602);
                break;
            case 0x0603:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0603);
                break;
            case 0x0604:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0604);
                break;
            case 0x0605:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0605);
                break;
            case 0x0606:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0606);
                break;
            case 0x0607:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0607);
                break;
            case 0x0608:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0608);
                break;
            // This case reads the resource named alarmPush_alarm_0x609, spelled with three hex
            // digits unlike its neighbours, so renaming that resource also requires editing this
            // line.
            case 0x0609:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x609);
                break;
            case 0x0700:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0700);
                break;
            case 0x0701:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0701);
                break;

            // Adding a new code needs both a case in this switch and a matching string resource;
            // either alone leaves the code returning "" or the resource unused.
            case 0x0800:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0800);
                break;
            case 0x0801:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0801);
                break;
            case 0x0802:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0802);
                break;
            case 0x0900:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0900);
                break;
            case 0x0901:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0901);
                break;
            case 0x0902:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0902);
                break;
            case 0x0903:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0903);
                break;
            case 0x0904:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0904);
                break;
            case 0x0905:
                alarmInfo = context.getResources().getString(R.string.alarmPush_alarm_0x0905);
                break;
        }

        // The unmatched path returns "" and never null.
        return alarmInfo;
    }

}
