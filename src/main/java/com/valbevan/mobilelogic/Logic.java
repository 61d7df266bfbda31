/*
 * Gives the app one shared gateway to a native library: the class holds int and string constants
 * used as codes, loads two native libraries when it is first initialised, and sends every
 * operation to a native method. Callers get the single instance through instance() and register
 * callback objects through the set...Listener methods. Operations mostly take an int login handle
 * plus channel and index, and return ints, strings, byte arrays or state objects. Only the static
 * final fields hold Java state, so any order the calls need is not checked here.
 */
package com.valbevan.mobilelogic;

import java.util.ArrayList;

public class Logic
{
	/**
	 * Codes use this split: zero is success, negative values are failures, and 1 means the request
	 * is still being prepared. A check that only looks for a negative result therefore treats
	 * LOGIC_ERRCODE_READY as success.
	 */
	public final static int LOGIC_ERRCODE_SUCCESS      = 0; //处理成功
	public final static int LOGIC_ERRCODE_ERROR        = -1; //处理失败
	public final static int LOGIC_ERRCODE_NETWORK      = -2; //网络异常
	public final static int LOGIC_ERRCODE_USERPWD      = -3; //用户名或密码错误
	public final static int LOGIC_ERRCODE_USER_LOCKED  = -4; //用户被锁
	public final static int LOGIC_ERRCODE_NODATA       = -5; //无此数据
	public final static int LOGIC_ERRCODE_REFUSE       = -6; //拒绝处理
	public final static int LOGIC_ERRCODE_NOSUPPORT    = -7; //请求的功能不支持
	public final static int LOGIC_ERRCODE_READY        = 1;  //准备中请稍候
	
	//协议v2
	public final static int PROTOCOL_ZL                = 0; 
	//协议v3
	public final static int PROTOCOL_VVZL              = 1; 
	
	/**
	 * The stream type values are 0, 1 and 4, with no 2 or 3. Compare against these constants
	 * rather than using them as array indexes or counting up from 0.
	 */
	public final static int STREAM_TYPE_MAIN           = 0; //主码流
	public final static int STREAM_TYPE_SUB1           = 1; //子码1流
	public final static int STREAM_TYPE_SUB2           = 4; //子码2流
	
	/**
	 * Only two frame kinds are named. A frame whose type is neither 0 nor 1 fits neither constant.
	 */
	public final static int VFRAME_TYPE_I              = 0; //I帧
	public final static int VFRAME_TYPE_P              = 1; //P帧
	
	public final static int SWITCH_REAL_PLAY           = 0;
	public final static int SWITCH_BACK_PLAY           = 1;
	
	/**
	 * Control codes run from 0 to 10 with no gaps. Codes 5 to 10 are fixed speed ratios, from 8x
	 * down to 1/8. SLOW, FAST and VERY_FAST have no ratio stated here.
	 */
	public final static int PLAYBACK_CTRL_PLAY         = 0;
	public final static int PLAYBACK_CTRL_PAUSE        = 1;
	public final static int PLAYBACK_CTRL_SLOW         = 2;
	public final static int PLAYBACK_CTRL_FAST         = 3;
	public final static int PLAYBACK_CTRL_VERY_FAST    = 4;
	public final static int PLAYBACK_CTRL_2X           = 5; //2倍
	public final static int PLAYBACK_CTRL_4X           = 6; //4倍
	public final static int PLAYBACK_CTRL_8X           = 7; //8倍
	public final static int PLAYBACK_CTRL_1D2          = 8; //1/2
	public final static int PLAYBACK_CTRL_1D4          = 9; //1/4
	public final static int PLAYBACK_CTRL_1D8          = 10;//1/8
	
	/**
	 * Pixel format codes run from 0 to 2.
	 */
	public final static int PIX_FMT_YUV420P            = 0;
	public final static int PIX_FMT_RGBA               = 1;
	public final static int PIX_FMT_RGB                = 2;
	
	public final static int CONTROL_MOUSE_LEFT         = 0;
	public final static int CONTROL_MOUSE_RIGHT        = 1;
	public final static int CONTROL_MOUSE_DLEFT        = 2;
	
	public final static int VIDEO_ENCODE_TYPE_H264     = 0; //h264
	public final static int VIDEO_ENCODE_TYPE_H265     = 1; //h265
		
	
	/**
	 * Sensor kinds are strings, not int codes, so a match depends on exact spelling and case.
	 */
	public final static String SMART_SENSOR = "SMART_SENSOR";
	public final static String AI_SENSOR = "AI_SENSOR";
	public final static String DO_SENSOR = "DO_SENSOR";
	public final static String DI_SENSOR = "DI_SENSOR";
	
	/**
	 * Created eagerly. Static initialisers run in the order they are written, so this instance
	 * exists before the static block below loads the libraries. That causes no harm, because the
	 * constructor does nothing.
	 */
	private final static Logic logic = new Logic();
	
	/**
	 * Runs once, when the class is first initialised, for example on the first call to instance().
	 */
	static
	{
		// Both loads share one try block, so if vvnat fails, MobileLogic is never attempted. The
		// error is only printed and class initialisation still finishes. Any native method called
		// afterwards then throws UnsatisfiedLinkError at the call, not here.
		try
		{
            System.loadLibrary("vvnat");
			System.loadLibrary("MobileLogic");//jni库关联
		}
		catch (UnsatisfiedLinkError e)
		{
			System.out.println("loadLibrary(API)," + e.getMessage());
		}
	}
	
	/**
	 * Returns the same object on every call.
	 */
	public static Logic instance()
	{
		return logic;
	}
	
	/**
	 * Private and empty, so instance() is the only way to get a Logic.
	 */
	private Logic()
	{
	}
	
	//初始化
	public native void init(LOGIC_INIT_PARAM params);
	
	//刷新
	public native void refresh(boolean multiPreview);

	//设置搜索回调
	public native void setSearchListener(LogicSearchListener listener);
	
	//设置登录回调
	public native void setListener(LogicListener listener);
	
	//设置实时回调
	public native void setRealPlayListener(LogicRealPlayListener listener);
	
	//设置回放回调
	public native void setPlayBackListener(LogicPlayBackListener listener);
	
	//设置多屏预览回调
	public native void setMultiPreviewListener(LogicMultiPreviewListener multiPreviewListener);
	
	//设置语音对讲回调
	public native void setTalkListener(LogicTalkListener listener);
	
	//搜索网络中的设备
	public native void searchDevice();
	
	//获取代理服务信息
	public native LOGIC_SERVER_STATE getServerState();
	
	//检查设备
	public native LOGIC_DEVICE_STATE checkDevice(LOGIC_DEVICE_LOGIN_PARAM loginInfo, int timeout);
	
	//登录设备
	public native int loginDevice(LOGIC_DEVICE_LOGIN_PARAM loginInfo);
	
	//等待设备登陆成功
	public native boolean waitDeviceLogin(int loginHandle, int timeout);
	
	//注销设备
	public native void logoutDevice(int loginHandle);
	
	//获取设备状态
	public native LOGIC_DEVICE_STATE getDeviceState(int loginHandle);
	
	//获取设备ID
	public native int getDeviceID(String mac, int port);
	
	//开启实时观看
	public native int startRealPlay(int loginHandle, int channel, int index ,boolean isSupportTalk);
	
	//关闭实时观看
	public native void stopRealPlay(int loginHandle, int channel, int index);
	
	//获取实时状态
	public native LOGIC_REALPLAY_STATE getRealPlayState(int loginHandle, int channel, int index);
	
	//获取实时流量
	public native int getRealPlayFlux(int loginHandle, int channel, int index);
	
	//关键帧请求
	public native void forceIframe(int loginHandle, int channel, int index);
	
	//切换软/硬解码, type is SWITCH_REAL_PLAY or SWITCH_BACK_PLAY
	public native void switchDecoder(int type, int loginHandle, int channel, int index, boolean softDecode);
	
	//解码视频为yuv
	public native LOGIC_AVDECODE codestream2yuv(byte[] vframe, int stream_type, int width, int height);
	
	//设置时间
	public native int setDeviceTime(int loginHandle, LOGIC_TIME time);
	
	//获取配置
	public native String getDevConfig(int loginHandle, String config, int channel);
	
	//设置配置
	public native int setDevConfig(int loginHandle, String config);
	
	//获取编解码能力
	public native String getConfigCaps(int loginHandle, int channel, String name);
	
	//是否支持子码流
	public native int supportStream(int loginHandle, int channel,  int support, LOGIC_INT err);
	
	//查询录像
	public native void queryRecord(int loginHandle, int channel, int index, LOGIC_TIME begin, LOGIC_TIME end, int type);
	
	//停止查询录像
	public native void stopQueryRecord(int loginHandle, int channel, int offset, int type);
	
	//开始回放
	public native int startPlayBack(int loginHandle, int channel, int index, LOGIC_TIME begin, LOGIC_TIME end,
			ArrayList<LOGIC_RECORD_INFO> files, boolean support);
	
	//结束回放
	public native void stopPlayBack(int loginHandle, int channel, int framestate);
	
	//移动回放位置
	public native void seekPlayBack(int loginHandle, int channel, int time, LOGIC_TIME timeinfo);
	
	//回放控制
	public native void controlPlayBack(int loginHandle, int channel, int control, int step);
	
	//回声消除
	public native byte[] echoCancel(byte[] nearData, int len, byte[] farData);
	
	//开始语音对讲
	public native int startTalk(int loginHandle);
	
	//发送语音数据
	public native void sendTalkData(int talkHandle, byte[] data);
	
	//结束语音对讲
	public native void stopTalk(int talkHandle);
	
	//yuv转rgb
	public native byte[] yuv2rgb(byte[] y, byte[] u, byte[] v, int width, int height, int type);
	
	//rgb转yuv
	public native byte[] rgb2yuv(byte[] rgb, int width, int height, int type);
	
	//yuv转rgb
	public native byte[] yuv2rgb565(byte[] y, byte[] u, byte[] v, int width, int height);

	/**
	 * Unlike yuv2rgb, this and yuv2rgb32 take no type argument. The output variant is picked by
	 * which method is called, not by a code.
	 */
	public native byte[] yuv2rgb24(byte[] y, byte[] u, byte[] v, int width, int height);

	public native byte[] yuv2rgb32(byte[] y, byte[] u, byte[] v, int width, int height);

	//开启轮询
	public native int startMultiPreview(int loginHandle, boolean offline);
	
	//结束轮询
	public native void stopMultiPreview(int loginHandle);
	
	//切换到对应的窗口
	public native void switchMultiPreview(int index, int offset);
	
	//摄像头的上下左右选择点旋转
	public native void ptzControl(int loginHandle, int channel, int control, int param0, boolean param1);
	
	//云台控制
	public native void ptzCtrlCamera(int loginHandle, int channel, int control);
	/**
	 * These take the same handle, channel and control as ptzCtrlCamera, plus one boolean.
	 */
	public native void ptzCtrlCreise(int loginHandle, int channel, int control, boolean param);
	public native void ptzCtrlPattern(int loginHandle, int channel, int control, boolean param);
	public native void ptzCallPreset(int loginHandle, int channel, int point);
	/**
	 * Its first int is named entity, unlike the loginHandle its neighbours take.
	 */
	public native void ptzSetPreset(int entity, int channel, int point);
	
	//获取控制类型 0鼠标，1键盘，2鼠标和键盘
	public native int getControlAbility(int loginHandle, LOGIC_INT ability);
	
	//控制鼠标点击
	public native int controlMouseClick(int loginHandle, int type, int x, int y);
	
	//控制键盘
	public native void keyboardControl(int loginHandle, int key);
	
	//控制输入内容
	public native int controlTextInput(int loginHandle, String text);
	
	//报警输出
	public native int getAlarmOutCount(int loginHandle, LOGIC_INT count);
	/**
	 * Reading passes a LOGIC_INT holder, but writing passes a plain int. The two calls use
	 * different argument shapes for the same alarm output.
	 */
	public native int getAlarmOut(int loginHandle, LOGIC_INT alarm_out);
	public native int setAlarmOut(int loginHandle, int alarm_out);
	
	//获取版本号
	public native String getP2PVersion();
	
	
	/**
	 * Takes the channel, record type and year as plain ints, plus a LOGIC_INT holder.
	 */
	public native int getMonthRecord(int loginHandle, int channel, int type, int year, LOGIC_INT month);
	
	//新传感器
	public native String getSensorList(int loginHandle);
	public native String getSensorState(int loginHandle, int sensorId);
	public native String getSensorPoint(int loginHandle, int sensorId, int pointType);
	/**
	 * Point ids go in as an ArrayList of strings. The result of the call comes back as one String.
	 */
	public native String getPointStructByID(int loginHandle, int sensorId, ArrayList<String> pointIds);
	public native String getPointValueByID(int loginHandle, int sensorId, ArrayList<String> pointIds);
	/**
	 * Same list-of-ids input as the two calls above, plus a LOGIC_TIME begin and end range, a
	 * querySeq and a useRawData int.
	 */
	public native String getHistoryPointData(int loginHandle, int sensorId, ArrayList<String> pointIds, int timeType, LOGIC_TIME begin,  LOGIC_TIME end, int querySeq, int useRawData);
	/**
	 * Numeric values go through this double overload. Text values use setPointValueString.
	 */
	public native int setPointValue(int loginHandle, int sensorId, String pointId, double value);
	public native int setPointValueString(int loginHandle, int sensorId, String pointId, String value);
	/**
	 * Selects points by an int array of indexes, not by string ids.
	 */
	public native String getPointValueByIndex(int loginHandle, int sensorId, int pointType, int[] pointIndex);
	public native String getSensorPointByRange(int loginHandle, int sensorId, int pointType, int type);
	
	/**
	 * Uses the same LOGIC_INT holder form as getAlarmOutCount.
	 */
	public native int getOutSlots(int loginHandle, LOGIC_INT outslots);
}
