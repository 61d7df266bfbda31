/*
 * Turns device lists into tab-separated text, one newline-terminated line per item, and returns it
 * as bytes in the platform default charset.
 */
package com.valbevan.vssmobile.utils;

import com.valbevan.vssmobile.model.DeviceDetail;
import com.valbevan.vssmobile.model.DeviceInfo;

import java.util.List;

/**
 * Description: 导出
 */
public class ExportUtils {
    public ExportUtils() {
    }

    /**
     * Columns run model, version, name, serial, MAC, longitude, latitude, firmware, country,
     * address, port, owner and id. A null field is written as the text "null" by string
     * concatenation, and an empty list gives an empty array.
     */
    public static byte[] exportDevices(List<DeviceDetail> deviceDetailList) {
        String res = "";
        for (DeviceDetail deviceDetail : deviceDetailList) {

            res += deviceDetail.getModel() + "\t" +
                    deviceDetail.getVersion() + "\t" +
                    deviceDetail.getDevName() + "\t" +
                    deviceDetail.getSerial() + "\t" +
                    deviceDetail.getMac() + "\t" +
                    deviceDetail.getLongitude() + "\t" +
                    deviceDetail.getLatitude() + "\t" +
                    deviceDetail.getFirmware() + "\t" +
                    deviceDetail.getCountry() + "\t" +
                    deviceDetail.getAddress() + "\t" +
                    deviceDetail.getPort() + "\t" +
                    deviceDetail.getOwnerName() + "\t" +
                    deviceDetail.getDevId() +

                    "\n";
        }

        return res.getBytes();
    }

    /**
     * Writes id, name, IP, port, user and type for each record, with the same separators and null
     * handling as exportDevices.
     */
    public static byte[] exportRecords(List<DeviceInfo> deviceInfoList) {
        String res = "";
        for (DeviceInfo deviceDetail : deviceInfoList) {

            res += deviceDetail.getDevId() + "\t" +
                    deviceDetail.getDevName() + "\t" +
                    deviceDetail.getDevIp() + "\t" +
                    deviceDetail.getDevPort() + "\t" +
                    deviceDetail.getDevUser() + "\t" +
                    deviceDetail.getDevType() +
                    "\n";
        }

        return res.getBytes();
    }
}
