package com.valbevan.mobilelogic;

/*音频帧信息*/
public class LOGIC_AFRAME_INFO
{
	/*编码方式*/
	public  int	encode_type;   
	/**
	 * Presentation timestamp; unlike time below, no unit is stated for it.
	 */
	public  int pts;
	public  int sampleRate;
	public  int time;				//时间 毫秒
}
