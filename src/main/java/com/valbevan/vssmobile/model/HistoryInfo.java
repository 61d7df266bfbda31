/*
 * Serializable record of one history entry, holding a serial number, device id, channel, time
 * string, uuid and notify type, with a fixed serialVersionUID so serialized instances stay
 * readable while that id is kept. toString is the only way to read the serial number back.
 */
package com.valbevan.vssmobile.model;

import java.io.Serializable;

public class HistoryInfo implements Serializable {

    private static final long serialVersionUID = -5142157621374977698L;
    /**
     * serialNo has a setter but no getter; its value is visible only through toString, under the
     * label djLsh.
     */
    int serialNo = 0;

    int deviceId = 0;

    int channelNum = 0;;

    String time = null;;

    String uuid = "";

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * -1 marks a notify type that was never set.
     */
    int notifyType = -1;

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Labels in the output (djLsh, devID, chnNum, nType) differ from the field names, so logs must
     * be searched by these labels; time and uuid are wrapped in single quotes, and a null time
     * prints as 'null'.
     */
    @Override
    public String toString() {
        return "HistoryInfo{" +
                "djLsh=" + serialNo +
                ", devID=" + deviceId +
                ", chnNum=" + channelNum +
                ", time='" + time + '\'' +
                ", uuid='" + uuid + '\'' +
                ", nType=" + notifyType +
                '}';
    }
}
