/*
 * Live-view callbacks keyed by did and channel. State changes and decoded Y/U/V frames carry a
 * serial, encoded video frames carry the stream type, and audio frames come through their own
 * callback.
 */
package com.valbevan.mobilelogic;

/* 实时回调, registered through Logic.setRealPlayListener */
public interface LogicRealPlayListener
{
	void onRealPlayStateChange(int did, int channel, int serial, LOGIC_REALPLAY_STATE state);
	void onRealPlayVideo(int did, int channel, int streamType, LOGIC_VFRAME_INFO frameInfo, byte[] frameData);
	void onRealPlayDecoderYUV(int did, int channel, int serial, LOGIC_VFRAME_INFO frameInfo, byte[] y, byte[] u, byte[] v);
	void onRealPlayAudio(int did, int channelNo, int dCodeType, LOGIC_AFRAME_INFO info, byte[] aframeData);
}
