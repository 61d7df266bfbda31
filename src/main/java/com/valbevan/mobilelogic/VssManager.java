/*
 * Singleton front for native account and device calls. Login takes a username/password or
 * third-party parameter object plus a timeout. Device and picture requests then return VSS_RESULT
 * objects, and callback objects can be registered through the set...Listener methods.
 */
package com.valbevan.mobilelogic;

public class VssManager {
	
	/**
	 * Created eagerly when the class is first initialised. It is the only instance.
	 */
	private final static VssManager vss = new VssManager();
	
	/**
	 * Returns the same object on every call.
	 */
	public static VssManager instance(){
		return vss;
	}
	
	/**
	 * Private, so instance() is the only way to get a VssManager.
	 */
	private VssManager(){}
	
	public native void setListener(VssManagerListener listener);
	
	//第三方登录
	public native int loginByThirdParty(VSS_LOGIN_BY_THIRD_PARTY_PARAM param, int timeOut);
	
	//登入
	public native int login(VSS_LOGIN_PARAM param, int timeOut);
	
	//获取token
	public native String getToken();
	
	//判断是否登录
	public native boolean isLogined();
	
	//退出登录
	public native void logout();
	
	//设置用户信息监听
	public native void setUserListener(VssUserListener listener);
	
	//更新设备信息
	public native VSS_RESULT modifyDevice(String device, int deviceCount);
	
	//添加设备
	public native VSS_RESULT addDevice(String device, int deviceCount);
	
	//设置通用结果监听
	public native void setCommonListener(VssCommonListener listener);

	//删除设备
	public native VSS_RESULT deleteDevice(String devCodes, int aryDevice);
	
	//设置设备信息监听
	public native void setDeviceListener(VssDeviceListener listener);
	
	//获取设备信息
	public native VSS_RESULT getDevices(String pageSize, int pageNumber);
	
	/*
	加载图片
	*/
	public native VSS_RESULT downloadPicture(int deviceId);
	
	/*
	上传图片
	*/
	public native VSS_RESULT uploadPicture(String path, int deviceId);
	
}
