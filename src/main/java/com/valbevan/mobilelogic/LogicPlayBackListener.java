/*
 * Defines the callbacks for playback. Implementations receive decoded Y/U/V planes, raw video
 * frames or raw audio frames, each with a LOGIC_TIME and frame info, and record query results
 * tagged with a querySeq.
 */
package com.valbevan.mobilelogic;

import java.util.ArrayList;

public interface LogicPlayBackListener 
{
	/**
	 * Each comment in this interface describes the method declared above it, not the one below it.
	 */
	void onPlayBackDecoderYUV(int loginId, int channel, int streamId, LOGIC_TIME time, LOGIC_VFRAME_INFO vinfo, byte[] yPlane, byte[] uPlane, byte[] vPlane);
	//逻辑层已返回  yuv 数据
	void onQueryRecord(int loginId, int channel, int type, ArrayList<LOGIC_RECORD_INFO> records, int querySeq);
	//查询录像回放的结果通知。
	void onPlayBackVideo(int loginId, int channel, int streamId, LOGIC_TIME time, LOGIC_VFRAME_INFO vinfo, byte[] vframe);
	//逻辑层已返回  视频数据
	void onPlayBackAudio(int loginId, int channel, int streamId, LOGIC_TIME time, LOGIC_AFRAME_INFO ainfo, byte[] aframe);
	//逻辑层已返回  音频数据
}
