/*
 * Plain data holder for one row of the event settings list: a display name, an identifier string
 * and an on/off state that the settings adapter reads and flips.
 */
package com.valbevan.vssmobile.event.device;

public class EventDevice {
    private String deviceName;
    private String uuid;
    private int state;  //0-开关打开，1-开关关闭

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
