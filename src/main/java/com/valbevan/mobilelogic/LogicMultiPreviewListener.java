/*
 * Multi-screen preview callbacks keyed by device handle, for encoded frames and for decoded frames
 * given as separate Y, U and V planes.
 */
package com.valbevan.mobilelogic;

/* 多屏预览回调, registered through Logic.setMultiPreviewListener */
public interface LogicMultiPreviewListener
{
	void onMultiPreviewVideo(int deviceHandle, LOGIC_VFRAME_INFO frameInfo, byte[] buffer);
	void onMultiPreviewDecoderYUV(int deviceHandle, LOGIC_VFRAME_INFO frameInfo, byte[] y, byte[] u, byte[] v);
}
