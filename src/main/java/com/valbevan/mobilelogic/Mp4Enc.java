/*
 * Static native calls built around a long instance handle. getInstance returns the handle, each
 * other method takes it as its first argument, and releaseInstance hands it back. Every method
 * returns a long.
 */
package com.valbevan.mobilelogic;

public class Mp4Enc 
{
	public native static long getInstance();
	
	/**  
	* @Description: 释放实例
	*/
	public native static long releaseInstance(long instance);
	
	/**  
	* @Description: 设置音频参数
	*/
	public native static long setAudioParam(long instance, int channel, int samplerate, int bitperSample);

	/**  
	* @Description: 设置视频参数
	*/
	public native static long setVideoParam(long instance,int bitRate,long pts,int width,int height);
	
	/**
	 * The frame size is passed as a separate long next to the array.
	 */
	public native static long insertVideoBuffer(long instance,byte[] vframe, long vsize);
	
	public native static long insertAudioBuffer(long instance,byte[] aframe, long asize);
	
	public native static long startWrite(long instance,String filePath);
	
	public native static long stop(long instance);
	
	public native static long startRead(long instance,String input);

}
