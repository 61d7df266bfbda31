package com.valbevan.mobilelogic;

/**
 * Returned by Logic.checkDevice and Logic.getDeviceState.
 */
public class LOGIC_DEVICE_STATE 
{
	public 	boolean    online;           	// 设备在线状态
	public  int		   channels;			// 视频通道个数
	public  int		   devType;				// 设备类型, 按位表示
	public  int		   error;		        /** 设备错误码 */		
	public  int		   transArithmetic;
	public	int		   proxy;				//是否使用代理
	public boolean multiPreview;//多屏
}
