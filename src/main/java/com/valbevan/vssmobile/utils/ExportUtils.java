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

    public static byte[] exportDevices(List<DeviceDetail> deviceDetailList) {
        String res = "";
        for (DeviceDetail deviceDetail : deviceDetailList) {

            // One line per device with 13 tab-separated fields in fixed order. A null field is
            // written as "null" by string concatenation.
            res += deviceDetail.getDeviceId() + "\t" +
                    deviceDetail.getVersion() + "\t" +
                    deviceDetail.getBrand() + "\t" +
                    deviceDetail.getModel() + "\t" +
                    deviceDetail.getSerialNumber() + "\t" +
                    deviceDetail.getLongitude() + "\t" +
                    deviceDetail.getLatitude() + "\t" +
                    deviceDetail.getRegion() + "\t" +
                    deviceDetail.getCountry() + "\t" +
                    deviceDetail.getAddress() + "\t" +
                    deviceDetail.getIp() + "\t" +
                    deviceDetail.getCpu() + "\t" +
                    deviceDetail.getLastOnlineTime() +

                    "\n";
        }

        // Encoded with the platform default charset.
        return res.getBytes();
    }

    public static byte[] exportRecords(List<DeviceInfo> deviceInfoList) {
        String res = "";
        for (DeviceInfo deviceDetail : deviceInfoList) {

            // One line per record with six tab-separated fields in fixed order.
            res += deviceDetail.getRecordId() + "\t" +
                    deviceDetail.getDeviceId() + "\t" +
                    deviceDetail.getAddress() + "\t" +
                    deviceDetail.getDataSize() + "\t" +
                    deviceDetail.getLocation() + "\t" +
                    deviceDetail.getSegment() +
                    "\n";
        }

        return res.getBytes();
    }
}
