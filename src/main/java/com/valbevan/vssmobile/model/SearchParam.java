/*
 * Serializable bundle of the inputs for a recording playback search: device, channel, channel and
 * stream type, a search flag and a page number. copyFrom copies each field from another instance,
 * so one instance can be refreshed in place.
 */
package com.valbevan.vssmobile.model;

import java.io.Serializable;

public class SearchParam implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable across builds; the DeviceEntry it holds is
	 * serialized along with it.
	 */
	private static final long serialVersionUID = 4749864185214449263L;
	
	DeviceEntry device;		//录像回放设备
	int channelNo;			//录像回放通道
	int channelType;		//通道类型
	int streamType;			//码流类型
	/**
	 * A Boolean object, so it stays null until setFlag is called, and unboxing it while unset
	 * throws NullPointerException.
	 */
	Boolean flag;			//搜索标志
	int pageNo;				//页码
	
	public int getStreamType() {
		return streamType;
	}
	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}
	public DeviceEntry getDevice() {
		return device;
	}
	public void setDevice(DeviceEntry device) {
		this.device = device;
	}
	public int getChannelNo() {
		return channelNo;
	}
	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}
	public int getChannelType() {
		return channelType;
	}
	public void setChannelType(int channelType) {
		this.channelType = channelType;
	}
	
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}
	
	public int getPageNo() {
		return pageNo;
	}
	
	public Boolean getFlag() {
		return flag;
	}
	
	public void setFlag(Boolean flag) {
		this.flag = flag;
	}
	
	public void copyFrom(SearchParam param){
		// The device reference is shared rather than cloned, so later changes to that DeviceEntry
		// show through both instances.
		this.device = param.getDevice();
		this.channelNo = param.getChannelNo();
		this.channelType = param.getChannelType();
		this.streamType = param.getStreamType();
		this.flag = param.getFlag();
		this.pageNo = param.getPageNo();
	}
	
}
