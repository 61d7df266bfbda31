/*
 * Wraps the app's HTTP calls to the account, device, message and open-API services. Each one is a
 * static method that builds request parameters, sends them, and reduces the reply to a status
 * code, a string or a Handler message. The form-style calls go through HttpUtil.sendPost or
 * sendGet and read the "code" and "data" entries of the returned map, and they run only when
 * Defaults.defaultProduct is one of two brand values. The open-API calls build a JSON body with
 * JsonRequests and post it with a new DefaultHttpClient to fixed hosts. Some calls chain:
 * uploadPassword then updatePassword, which may fall back to setPassword, and signUp then
 * register.
 */
package com.valbevan.vssmobile.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.valbevan.vssmobile.common.AppBrand;
import com.valbevan.vssmobile.model.AccountInfo;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.model.DeviceConfig;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.RecordInfo;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.model.ServerConfig;
import com.valbevan.vssmobile.model.UserProfile;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.Defaults;
import com.valbevan.vssmobile.utils.HttpUtil;
import com.valbevan.vssmobile.utils.JsonRequests;
import com.valbevan.vssmobile.utils.Md5Util;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi {
	/**
	 * The derived URL fields below are concatenated once, when the class initialises, so assigning
	 * baseUrl directly does not change them; setServerUrls rebuilds them.
	 */
	public static String baseUrl = "http://service.example";
	private static String cmsUrl = "http://gateway.example:9601";
	private static String cmsHost = "relay.example";
	private static String registerUrl = baseUrl + "/android/register";
	private static String logonUrl = cmsUrl + "/logon_v1";
	private static String logoutUrl = baseUrl + "/logout";
	private static String setAliasUrl = baseUrl +"/jpush/setAlias";
	private static String jpushRegisterUrl = baseUrl +"/jpush/register";
	private static String deviceIntoUsersUrl = baseUrl +"/android/deviceIntoUsers";
	private static String setDevicePushUrl = baseUrl +"/device/setDevicePush";
	private static String updatePwdUrl = baseUrl +"/android/updatePwd";
    private static String setPswUrl = baseUrl +"/mobile/setPsw";
	private static String getVersionUrl = baseUrl +"/device/getVersion";
	private static String queryDevInfoUrl = cmsUrl +"/query_dev_info";
	private static String getDeviceChannelUrl = baseUrl + "/mobile/getDeviceChannel";
	private static String getMessageUrl = baseUrl + "/android/getMessage";
	private static String updateDevNameUrl = baseUrl + "/android/updateDevName";
	private static String urlLookupUrl = baseUrl + "/android/getUrl";
	private static String delDeviceUrl = baseUrl + "/android/delDevice";
	private static String appointUserDelDeviceUrl = baseUrl + "/android/appointUserDelDevice";
	private static String removeMessageUrl =baseUrl + "/mobile/removeMessage";
	private static String readMessageUrl =baseUrl + "/mobile/readMessage";
	private static String setMessageStateUrl =baseUrl + "/android/setMessageState";
	private static String deviceUpdateUrl =baseUrl + "/device/update";
	private static String saveDesConfigUrl = baseUrl + "/device/saveDesConfig";
	/**
	 * Expected values of the "msg" field in server JSON replies, compared with equals so a null
	 * msg never matches.
	 */
	private static String msgSuccess = "success";
	private static String flagTrue = "true";
	private static String msgFailure = "failure";
	private static String ctrlAccessKey = "ctrl_access";
	private static String msgExistOtherUser = "existOtherUser";
	private static String msgPasswordMismatch = "password no match";
	private static String msgUserNotExists = "user not exists";
	private static String msgSnNotExist="snNotExist";
	private static String msgError="error";
	private static String msgPwdError="pwd_error";
	private static String msgNotUpVer="notupver";
	private static Lock lock = new ReentrantLock();
	
	private static String pendingValue = "";
	private static int retryCount = 0;
	
	private static Map<String, Object> cacheObjects = new HashMap<String, Object>();
	private static Map<String, Object> cacheData = new HashMap<String, Object>();
	private static Map<String, String> cacheStrings = new HashMap<String, String>();
	
	public static void setServerUrls(String baseUrlInfo, String cmsUrlInfo, String cmsHostName){
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			RemoteApi.baseUrl = baseUrlInfo;
			RemoteApi.cmsUrl = cmsUrlInfo;
			registerUrl = baseUrl + "/android/register";
			logonUrl = cmsUrl + "/logon_v1";
			logoutUrl = baseUrl + "/logout";
			setAliasUrl = baseUrl +"/jpush/setAlias";
			jpushRegisterUrl = baseUrl +"/jpush/register";
			deviceIntoUsersUrl = baseUrl +"/android/deviceIntoUsers";
			setDevicePushUrl = baseUrl +"/device/setDevicePush";
			updatePwdUrl = baseUrl +"/android/updatePwd";
		    setPswUrl = baseUrl +"/mobile/setPsw";
			getVersionUrl = baseUrl +"/device/getVersion";
			queryDevInfoUrl = cmsUrl +"/query_dev_info";
			getDeviceChannelUrl = baseUrl + "/mobile/getDeviceChannel";
			getMessageUrl = baseUrl + "/android/getMessage";
			updateDevNameUrl = baseUrl + "/android/updateDevName";
			delDeviceUrl = baseUrl + "/android/delDevice";
			removeMessageUrl =baseUrl + "/mobile/removeMessage";
			readMessageUrl =baseUrl + "/mobile/readMessage";
			setMessageStateUrl =baseUrl + "/android/setMessageState";
			deviceUpdateUrl =baseUrl + "/device/update";
			saveDesConfigUrl =baseUrl + "/device/saveDesConfig";
			
			RemoteApi.cmsHost = cmsHostName;
		}
	}
	
	/*
	 * 调用开放接口
	 */
	public static int postOpenApi(ServerConfig server, List<String> devices, String apiName) {
		// Starts at 1 and keeps that value when the request throws or the status is not 200; only
		// the integer "state" of a 200 reply replaces it.
		int result = 1;
		// 创建HttpPost对象。
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/"+apiName;
		String contentJson = JsonRequests.buildDeviceListJson(server, devices);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson);
			httpPost.setEntity(entity);
			
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.addHeader("Content-Type", "application/json");
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			// Connect and socket timeouts are both 30000 ms, and the request runs on the calling
			// thread, so a slow server can block the caller for up to about 30 s in each phase.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	// A 200 body that is not JSON, or that has no integer "state", throws
            	// JSONException; the catch below only logs it, so 1 is returned.
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
            	JSONObject jsonObject = new JSONObject(rev);
        		result = jsonObject.getInt("state");
            }  
            else {
            	// Only re-reads the status into a local; the return value is unaffected by the
            	// non-200 code.
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	/*
	 * 绑定设备到当前用户并上报位置
	 */
	public static void reportDeviceLocation(final String sn, final String version, final String longitude, final String latitude, final String address, final Handler successHandler, final Handler failureHandler) {
		// For other products the method returns without starting a thread, so neither handler ever
		// receives a message.
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			// The request runs on a new thread per call, so the caller returns at once and the
			// outcome arrives only through the handlers' message what values.
			new Thread(){	
	            public void run(){
					HashMap<String, String> postParams = new HashMap<String, String>();
					// The user id comes from the shared AppConfig.deviceAddress, which logout
					// clears to an empty string.
					postParams.put("userId", AppConfig.deviceAddress);
					postParams.put("sn", sn);
					postParams.put("vn", version);
					postParams.put("longitude", longitude);
					postParams.put("latitude", latitude);
					postParams.put("address", address);
					Map<String, Object> result = HttpUtil.sendPost(deviceIntoUsersUrl, postParams);
					JSONObject json = null;
				
					// Any reply code other than 200 is reported to failureHandler with what 0, the
					// same value used for a "failure" msg.
					if (MiscUtils.getIntValue("code", result) != 200)
					{
						MiscUtils.sendEmptyMessageSafe(failureHandler, 0);
					}
					else
					{
						try {
							// A parse failure is only logged; json stays null and is passed as is
							// to MiscUtils.getJsonString below.
							json = new JSONObject(MiscUtils.getStringValue("data", result));
						} catch (JSONException e) {
							e.printStackTrace();
						}
		
						// Outcome mapping: "success" sends 0 to successHandler, "existOtherUser"
						// sends -2 to successHandler, "failure" or "snNotExist" send 0 to
						// failureHandler, and any other msg sends -1 to successHandler.
						String msg = MiscUtils.getJsonString("msg", json);
						if (msgSuccess.equals(msg))
						{
							MiscUtils.sendEmptyMessageSafe(successHandler, 0);
						}
						else if (msgExistOtherUser.equals(msg))
						{//存在其他用户
							MiscUtils.sendEmptyMessageSafe(successHandler, -2);
						}
						else if (msgFailure.equals(msg) || msgSnNotExist.equals(msg))
						{
							MiscUtils.sendEmptyMessageSafe(failureHandler, 0);
						}
						else
						{
							MiscUtils.sendEmptyMessageSafe(successHandler, -1);
						}
					}
                
	            }
	        }.start();
		}
	}

	/*
	 * 标记消息是否已读
	 */
	public static int markMessageRead(String mid, String sid, String hasMore) {
		// Returns 0 whenever the HTTP code is 200, without reading the body; returns -1 for a
		// non-200 code or for products other than the two checked.
		int result = -1;
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			HashMap<String, String> postParams = new HashMap<String, String>();
			// mid and sid are sent only when non-blank after trimming; trim is called directly, so
			// a null mid or sid throws NullPointerException to the caller.
			if (mid.trim().length() > 0) {
				postParams.put("mid", mid);
			}
			if (sid.trim().length() > 0) {
				postParams.put("sid", sid);
			}
			postParams.put("userId", AppConfig.deviceAddress);
	
			Map<String, Object> resultInfo = HttpUtil.sendPost(readMessageUrl, postParams);
			int statuscode = MiscUtils.getIntValue("code", resultInfo);
			if (200 == statuscode) {
				result = 0;
			}
		}
		
		return result;
	}
	
	/*
	 * 上传推送配置
	 */
	public static int uploadPushConfig(String push_token, String sn ,AccountInfo accountInfo) {
		// Same result rule as postOpenApi: 1 unless a 200 reply carries an integer "state".
		int result = 1;
		// 创建HttpPost对象。
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/mobiledevice.pushconfigupload";
		// 使用json传递一个对象
		String contentJson = JsonRequests.buildSleepSettingsJson(push_token, sn, accountInfo);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			// The body is encoded as UTF-8 and the header declares the charset, unlike
			// postOpenApi, which uses the entity's default encoding.
			httpPost.setEntity(entity);
			
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
            	JSONObject jsonObject = new JSONObject(rev);
        		result = jsonObject.getInt("state");
            }  
            else {
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	/*
	 * 下载推送配置
	 */
	public static String downloadPushConfig(String push_token, String sn ) {
		// Returns the raw body of a 200 reply; a non-200 status or an exception leaves the empty
		// string, which callers cannot tell apart from an empty body.
		String result = "";
		// 创建HttpPost对象。
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/mobiledevice.pushconfigdownload";
		// 使用json传递一个对象
		String contentJson = JsonRequests.buildPushTokenJson(push_token, sn);
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			httpPost.setEntity(entity);
			
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	result = EntityUtils.toString(httpResponse.getEntity());
            }  
            else {
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	public static boolean logout() {
		boolean result = false; 
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			JSONObject args = new JSONObject();
			try {
				args.put("mn_state", -3);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				// The logout is a GET with the current user id appended as the userId query
				// parameter.
				String url = logoutUrl + "?userId=" + AppConfig.deviceAddress;
	
				Map<String, Object> o = HttpUtil.sendGet(url);
				// Only code 200 leads on to parsing; any other value leaves result false.
				int statuscode = MiscUtils.toIntOrDefault(o.get("code"), 0);
				if (200 == statuscode)
				{
				    // If the map has no "data" entry, get returns null and toString throws
				    // NullPointerException, which the outer catch logs.
				    JSONObject json = new JSONObject(o.get("data").toString());
					try
					{
					
						String msg = json.getString("msg");
						if (msgSuccess.equals(msg))
						{
							AppConfig.deviceName = "";
							AppConfig.deviceAddress = "";
							AppConfig.channelName = "";
							result = true;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block clears the three session fields on every path, so the local
				// session ends even when the server call fails; result still reports only whether
				// the server answered "success".
				AppConfig.deviceName = "";
				AppConfig.deviceAddress = "";
				AppConfig.channelName = "";
			}
		}
		return result;
	}
	
	public static String register(UserProfile info) {
		// Returns the server's raw JSON text only when a 200 reply has non-empty data containing a
		// "msg" key, whatever its value; otherwise it returns the empty string.
		String result = "";
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			// Any exception here is swallowed without logging and leaves the empty result.
			try {
				HashMap<String, String> temp = new HashMap<String, String>();
				// The nickname is sent with an "APP_" prefix, e.g. "tom" becomes "APP_tom";
				// setPassword applies the same prefix to its username.
				temp.put("username", "APP_" + info.getNickname());
				temp.put("password", info.getPassword());
				// Email and phone are added only when non-null and non-empty, so blank fields are
				// left out of the request.
				if (info.getEmail() != null && !"".equals(info.getEmail()))
					temp.put("mail", info.getEmail());
				if (info.getPhone() != null && !"".equals(info.getPhone()))
					temp.put("mobile", info.getPhone());
		
				Map<String, Object> o = HttpUtil.sendPost(registerUrl, temp);
				int statuscode = MiscUtils.toIntOrDefault(o.get("code"), 0);
				if (200 == statuscode)
				{
					if(o.containsKey("data")){
					    String tempResult = o.get("data").toString();
			            if(tempResult.length() > 0){
							JSONObject json = new JSONObject(tempResult);
							if(json.has("msg"))
							{
								// 只要带有 msg，不论其内容都返回服务器数据
								json.getString("msg");
								result = tempResult;
							}
			            }
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public static String uploadPassword(String username, String password, String pass) {
		String result = "";
		// Returns the raw body of a 200 reply, or the empty string on a non-200 status or an
		// exception.
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/uploadPassword";
		String contentJson = JsonRequests.buildChangePasswordJson(username, password, pass);
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			// Encoding and content type are set on the entity itself rather than through an
			// explicit request header.
			entity.setContentEncoding("UTF-8");    
			entity.setContentType("application/json");
			httpPost.setEntity(entity);   
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	result = EntityUtils.toString(httpResponse.getEntity());  
            }  
            else {
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    // Runs on every path, whether the open-API call succeeded or not, and uses the session's
	    // AppConfig.deviceAddress rather than the username argument; its return value is ignored.
	    updatePassword(AppConfig.deviceAddress, password, pass);
	    
	    return result;
	}
	
	public static String setPassword(String username, String newpass) {
		String result = "";
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			// Only JSONException is caught here, so other runtime exceptions reach the caller,
			// unlike register, which catches everything.
			try {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("username", "APP_" + username);
				temp.put("newPwd", newpass);
				// The key is MD5 applied twice to "APP_" + username + the device's current day as
				// yyyyMMdd; e.g. for "tom" the inner input is "APP_tom" followed by the
				// eight-digit day, so the value changes with each calendar day of the device
				// clock.
				temp.put("keys", Md5Util.MD5(Md5Util.MD5("APP_" + username + DateUtils.formatNow("yyyyMMdd"))));
		
				Map<String, Object> o = HttpUtil.sendPost(setPswUrl, temp);
				int statuscode = MiscUtils.toIntOrDefault(o.get("code"), 0);
				if (200 == statuscode)
				{
					if(o.containsKey("data")){
					    String tempResult = o.get("data").toString();
			            if(tempResult.length() > 0){
							JSONObject json = new JSONObject(tempResult);
							if(json.has("msg"))
							{
								// 只要带有 msg，不论其内容都返回服务器数据
								json.getString("msg");
								result = tempResult;
							}
			            }
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Always returns 0, so callers learn nothing about the outcome; any fallback happens inside.
	 */
	public static int updatePassword(String username, String password, String newpass) {
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			try {
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("userId", username);
				temp.put("password", password);
				temp.put("newPwd", newpass);
	
				Map<String, Object> o = HttpUtil.sendPost(updatePwdUrl, temp);
				// A non-200 code ends the method with no fallback call.
				int statuscode = MiscUtils.getIntValue("code", o);
				if (200 == statuscode)
				{
					if(o.containsKey("data")){
					    String tempResult = o.get("data").toString();
			            if(tempResult.length() > 0){
							String msg = "";
		
							JSONObject json = new JSONObject(tempResult);
							if(json.has("msg"))
								msg = json.getString("msg");
		
							// Falls back to setPassword when a 200 reply's msg is not "success",
							// when data is empty, or when data is missing. The fallback uses
							// AppConfig.channelName as the username, not the username argument;
							// e.g. msg "pwd_error" leads to setPassword(channelName, newpass).
							if (!msgSuccess.equals(msg))
								setPassword(AppConfig.channelName, newpass);
			            }
			            else
			            	setPassword(AppConfig.channelName, newpass);
					}
					else
						setPassword(AppConfig.channelName, newpass);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/*
	 * 上传用户信息
	 */
	public static String signUp(UserProfile info) {
		// Returns the open-API body of a 200 reply, or the empty string otherwise.
		String result = "";
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/signup";
		String contentJson = JsonRequests.buildLoginJson(info);
	
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			httpPost.setEntity(entity);
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	result = EntityUtils.toString(httpResponse.getEntity());  
            }  
            else {
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    // register runs after the open-API call on every path, with the same info, and its result
	    // is discarded.
	    register(info);
	    
	    return result;
	}
	
	/*
	 * 更新设备名称
	 */
	public static void updateDeviceName(final DeviceEntry device, final Handler handler) {
		if((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)){
			new Thread(){	
	            public void run(){
					HashMap<String, String> postParams = new HashMap<String, String>();
					// The device's uuid is sent as "sid" and device.getDeviceFirmware() as the new
					// "devicesname" value.
					postParams.put("sid", device.getUuid());
					postParams.put("devicesname", device.getDeviceFirmware());
	
					Map<String, Object> resultInfo = HttpUtil.sendPost(updateDevNameUrl, postParams);
					int statuscode = MiscUtils.getIntValue("code", resultInfo);
					// The handler gets 0 only for HTTP 200 with msg "success"; a non-200 code, a
					// parse failure or any other msg all send -1.
					if (200 == statuscode)
					{
						String temp = MiscUtils.getStringValue("data", resultInfo);
						JSONObject json = null;
						try
						{
							json = new JSONObject(temp);
		
							String msg = MiscUtils.getJsonString("msg", json);
							if (msgSuccess.equals(msg))
								MiscUtils.sendEmptyMessageSafe(handler, 0);
							else
								MiscUtils.sendEmptyMessageSafe(handler, -1);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							MiscUtils.sendEmptyMessageSafe(handler, -1);
						}
					}
					else
					{
						MiscUtils.sendEmptyMessageSafe(handler, -1);
					}
                
	            }
	        }.start();
		}
	}
	
	public static int uploadFavorites(String username, int type, List<HistoryInfo> history, List<Channel> favorites, List<FavorNameInfo> names, List<RecordInfo> records, List<SensorInfo> sensors, List<DeviceConfig> configurations) {
		// Returns the reply's "state" on 200, the HTTP status itself on any other code (e.g. 500
		// gives 500), and -1 when the request or parsing throws.
		int result = -1;
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/uploadFavorites";
		String contentJson = JsonRequests.buildFavoritesJson(username, type, history, favorites, names, records, sensors, configurations);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"utf-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);   
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
        		JSONObject jsonObject = new JSONObject(rev);
       		    result = jsonObject.getInt("state");
            }  
            else {
            	// 非200时返回HTTP状态码
            	result = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
	    
	    return result;
	}
	
	public static String downloadFavorites(String username, int type) {
		// Returns the body of a 200 reply; a non-200 code or an exception leaves the empty string.
		String result = "";
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/downloadFavorites";
		String contentJson = JsonRequests.buildTokenTypeJson(username, type);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			entity.setContentType("application/json");
			httpPost.setEntity(entity);   
			
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	result = EntityUtils.toString(httpResponse.getEntity());  
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	public static int retrievePassword(String email) {
		// Returns "state" on 200, the HTTP status on other codes, and 1 when the request or
		// parsing throws.
		int result = 1;
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/retrievePassword";
		String contentJson = JsonRequests.buildEmailJson(email);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			httpPost.setEntity(entity);
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
            	JSONObject jsonObject = new JSONObject(rev);
        		result = jsonObject.getInt("state");
            }
            else {
            	// 非200时返回HTTP状态码
            	result = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
			result = 1;
		}
	    
	    return result;
	}
	
	/**
	 * CRLF line ending, "--" marker and boundary token used to frame the multipart body in
	 * uploadFile; by the multipart format, the boundary must not occur inside the uploaded bytes.
	 */
	private final static String NEWLINE = "\r\n";
    private final static String PREFIX = "--";
    private final static String boundary = "180c875aab134485b55199c5c11d7cf7";
	/**
	 * Posts data as one multipart part named "file1", with channel as the filename, to an endpoint
	 * chosen by type ("click" or "geo"). It returns the first line of the response, "101" for an
	 * unknown type or any exception, and "" for products other than the two checked.
	 */
	public static String uploadFile(String type, String channel, byte[] data) {
        String RESPONSE = "101";
        String urlStr = "";
        if(!((Defaults.defaultProduct == AppBrand.VSS_Laview_Patrol)||(Defaults.defaultProduct == AppBrand.VSS_Laveiew_Mobile)))
        	return "";

        try {
            // type is dereferenced inside the try, so a null type throws, is caught, and yields
            // "101".
            if(type.equals("click"))
        	   urlStr = "http://gateway.example:6089/upload_click";
            else if (type.equals("geo"))
            	   urlStr = "http://gateway.example:6089/upload_geo";
            else
            	return RESPONSE;

            URL url = new URL(urlStr);// 服务器地址
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");// 请求方式
            conn.setRequestProperty("Charset", "UTF-8");// 设置编码
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;" + 
            		"boundary=" + boundary);
        	
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // Body layout: the opening boundary line, a Content-Disposition header, a blank line,
            // the raw bytes, a CRLF, then the closing boundary with a trailing "--"; the part
            // carries no Content-Type of its own.
            dos.writeBytes(PREFIX + boundary + NEWLINE);
            dos.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + 
            		channel + "\"" + NEWLINE);
            dos.writeBytes(NEWLINE);
            dos.write(data, 0, data.length);
            
            dos.writeBytes(NEWLINE);
            dos.writeBytes(PREFIX + boundary + PREFIX + NEWLINE);
            dos.flush();

            // Opening the input stream completes the request and waits for the reply; an error
            // status of 400 or above makes this throw, which gives "101".
            InputStream is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first response line is kept; an empty body gives null, and that null is
            // returned.
            String line = br.readLine();
            // 完成上传服务器的任务，关闭输入输出流
            is.close();
            dos.close();
            RESPONSE = line;
            
        } catch (Exception e) {
            e.printStackTrace();
            RESPONSE = "101";
        }
        return RESPONSE;
    }
	
	public static Map<String, Object> httpGet(String sUrl) {
		// The map always gets "code"; "data" is added only when the code is 200.
		Map<String, Object> result = new HashMap<String, Object>();
		HttpURLConnection conn = null;
		try {
			URL url = new URL(sUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(10000);
			conn.connect();
			// For a 4xx or 5xx reply getInputStream throws, so those land in the catch and report
			// 528 instead of the server's own code.
			InputStream is = conn.getInputStream();
			String res = "";
			if (null != is) {
				// readStream reads to the end and closes the stream itself.
				res = readStream(is);
			}
			int responseCode = conn.getResponseCode();
			result.put("code", responseCode);
			if (responseCode == 200) {
				
					// 获取返回的数据
				result.put("data", res);
			}
	
			is.close();
		} catch (Exception e) {
			// 528 marks every failure here, including the 10 s connect timeout and the 20 s read
			// timeout set above.
			result.put("code", 528);
		} finally {
			if(conn != null) {
				conn.disconnect();
			}
		} 
	
		return result;
	}

	/**
	 * Copies the stream in chunks of up to 1024 bytes until read returns -1, then closes it.
	 * ByteArrayOutputStream.toString decodes with the platform default charset, which is UTF-8 on
	 * Android.
	 */
	public static String readStream(InputStream is) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		
		byte[] b = new byte[1024];
		int index = 0;
		while(true) {
			index = is.read(b);
			if(index != -1)
				bo.write(b, 0, index);
			else
				break;
		}
		is.close();
		
		String result = bo.toString();
		
		bo.close();
		return result;
	}
	
	public static int uploadAvatar(String username, Bitmap bmp) {
		// Returns the reply's "state" on 200 and -1 on any other code or on an exception.
		int result = -1;
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/users/uploadAvatar";
		String contentJson = JsonRequests.buildAvatarUploadJson(username, bmp);
		
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson,"UTF-8");
			httpPost.setEntity(entity);
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.setHeader("Content-Type", "application/json;charset=utf-8");
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
			HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
            	JSONObject jsonObject = new JSONObject(rev);
        		result = jsonObject.getInt("state");
            }  
            else {
            	code = httpResponse.getStatusLine().getStatusCode();
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	public static int getAppVersion(Context context) {
		JSONObject args = new JSONObject();
		try {
			// The requested name is the package name plus "0" when the pending count is 0,
			// otherwise plus "1"; e.g. package "a.b" with 3 pending gives "a.b1".
			if(AppPreferences.getInstance(context).getPendingCount() == 0)
			{
				args.put("name", context.getPackageName()+"0");
			}
			else
			{
				args.put("name", context.getPackageName()+"1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String contentJson = args.toString();
		
		// Stays -1 unless a 200 reply carries an integer "version", which is returned as is.
		int result = -1;
		String httpUrl = "http://openapi.example/services/p2p_openapi_v1/app/getVersion";
		HttpPost httpPost = new HttpPost(httpUrl);
	    try {
	    	/*
	    	 * 将json格式的PostData数据放到entity中
	    	 */
			StringEntity entity=new StringEntity(contentJson);
			httpPost.setEntity(entity);
			/*
			 *  在http header Content-Type中说明信息格式 是json
			 */
			httpPost.addHeader("Content-Type", "application/json");
			/*
			 * 向服务器发送PostData
			 */
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
	        HttpResponse httpResponse = httpClient.execute(httpPost);  
			int code = httpResponse.getStatusLine().getStatusCode();  
            if (code == 200) {
            	String rev = EntityUtils.toString(httpResponse.getEntity());  
        		JSONObject jsonObject = new JSONObject(rev);
        		int version = jsonObject.getInt("version");
        		result = version;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
	    return result;
	}
	
	public static Bitmap downloadBitmap(String url) {
		// Returns null for a non-200 reply, for any exception, or when BitmapFactory cannot decode
		// the bytes.
		Bitmap result = null;
		try {
			URL imgurl = new URL(url);
			HttpURLConnection connection = (HttpURLConnection)imgurl.openConnection();
			// Only a connect timeout is set; the read timeout keeps the connection's default.
			connection.setConnectTimeout(10000);
			connection.setRequestMethod("GET");
			
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				result = BitmapFactory.decodeStream(connection.getInputStream());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
