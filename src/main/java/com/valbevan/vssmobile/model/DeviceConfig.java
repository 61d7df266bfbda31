/*
 * Mutable holder for one device's connection and stream settings, with a plain getter and setter
 * per field that neither checks ranges nor converts units; unlike the serializable models beside
 * it, this class does not implement Serializable.
 */
package com.valbevan.vssmobile.model;

public class  DeviceConfig {

    private int deviceType;

    /**
     * The address alone starts as null; every numeric setting starts at 0, so reading an unset
     * port or channel yields 0 rather than an error.
     */
    private String deviceAddress = null;

    private int port;

    private String uuid;

    private int bitrate;

    /**
     * httpPort is stored apart from port; setting one never changes the other.
     */
    private int httpPort ;

    private int streamType;

    private int channel;

    private int frameRate;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}
