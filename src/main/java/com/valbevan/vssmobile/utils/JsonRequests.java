/*
 * Builds JSON request bodies for a device and account server and parses two kinds of server
 * response back into model objects. Each build method fills a fresh JSONObject from its arguments,
 * often placing model getters under wire keys unrelated to the getter names, and returns the
 * serialized text. The two parse methods read a response string into an AccountInfo or a list of
 * DeviceEntry objects. Every method is static and independent, with no shared state and no
 * required call order.
 */
package com.valbevan.vssmobile.utils;

import android.graphics.Bitmap;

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

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; each method builds or reads its own JSONObject, so calls can be made from any
 * thread in any order.
 */
public class JsonRequests {
	/**
	 * 拼装设备列表 JSON
	 * @param settings ServerConfig
	 * @param devids List<String>
	 */
	public static String buildDeviceListJson(ServerConfig settings,List<String> devids){
		// Stays empty if org.json throws, so every builder in this class returns "" on failure
		// instead of an exception.
		String jsonRequest = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("token", settings.getToken());
			JSONArray devsn = new JSONArray();
			// Serial numbers are copied in iteration order; an empty list yields
			// "devicesnlist":[].
			Iterator<String> items = devids.iterator();
			while(items.hasNext()){
				devsn.put(items.next());
			}
			obj.put("devicesnlist", devsn);
			// The push identifier and push type are read from getDeviceId and getFailureCount of
			// the settings object, so those fields carry the push values on the wire.
			obj.put("pushtoken", settings.getDeviceId());
			obj.put("pushtype", settings.getFailureCount());
			obj.put("server", settings.getServer());
			jsonRequest = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsonRequest;
	}
	/**
	 * 拼装推送休眠时段设置 JSON
	 * @param devId String
	 * @param token String
	 * @param accountInfo AccountInfo
	 * @return 推送设置JSON
	 */
	public static String buildSleepSettingsJson(String devId, String token,AccountInfo accountInfo){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("pushtoken", devId);
			obj.put("token", token);
			// The sleep window travels in AccountInfo's name and token fields and the two switches
			// in its autoLogin and rememberMe flags; parseSleepSettings reads the same keys back
			// into the same fields, so both methods must change together.
			obj.put("bsleeptime", accountInfo.getAccountName());
			obj.put("esleeptime", accountInfo.getAccountToken());
			obj.put("pushenable", accountInfo.isAutoLogin());
			obj.put("sleepenable", accountInfo.isRememberMe());
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	/**
	 * Sends only the push identifier and session token.
	 */
	public static String buildPushTokenJson(String devId, String token){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("pushtoken", devId);
			obj.put("token", token);
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	
	public static AccountInfo parseSleepSettings(String jsonResponse){
		AccountInfo ai = null;;
		try{
			JSONObject obj = new JSONObject(jsonResponse);
			int state = obj.getInt("state");
			// States 0 and -3 are both taken as success; any other state leaves the result null.
			if(state==0 || state == -3){
				ai = new AccountInfo();
				// Both sleep times are passed through DateUtils.gmtToLocalTime before being
				// stored.
				ai.setAccountName(DateUtils.gmtToLocalTime(obj.getString("bsleeptime")));
				ai.setAccountToken(DateUtils.gmtToLocalTime(obj.getString("esleeptime")));
				ai.setAutoLogin(obj.getBoolean("pushenable"));
				ai.setRememberMe(obj.getBoolean("sleepenable"));
			}
			
		}catch(JSONException e){
			e.printStackTrace();
		}
		return ai;
	}
	
	/**
	 * Both passwords are sent exactly as passed in; nothing here transforms them.
	 */
	public static String buildChangePasswordJson(String token,String oldPassword,String newPassword){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("token", token);
			obj.put("oldPassword", oldPassword);
			obj.put("newPassword", newPassword);
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	/**
	 * 拼装账户参数 JSON
	 * @param prof UserProfile
	 * @return 账户参数JSON
	 */
	public static String buildLoginJson(UserProfile prof){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			// The login name comes from getNickname and the captcha from getAddress.
			obj.put("loginname", prof.getNickname());
			obj.put("password", prof.getPassword());
			obj.put("email", prof.getEmail());
			obj.put("phone", prof.getPhone());
			obj.put("captcha", prof.getAddress());
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	
	/**
	 * 拼装添加设备 JSON
	 * @param token String
	 * @param devId String
	 * @param devGroup String
	 * @param devUserName String
	 * @param devType int
	 * @return 添加设备JSON
	 */
	public static String buildAddDeviceJson(String token, String devId, String devGroup, String devUserName,int devType){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("token", token);
			// New devices always go out with port 0 and devstate 1; the group argument becomes
			// devicename and the user-name argument becomes password.
			obj.put("port", 0);
			obj.put("devstate", 1);
			obj.put("devicesn", devId);
			obj.put("devicename", devGroup);
			obj.put("password", devUserName);
			obj.put("type", devType);
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	/**
	 * 拼装编辑设备 JSON
	 * @param token String
	 * @param de DeviceEntry
	 * @param devType int
	 * @return 编辑设备JSON
	 */
	public static String buildUpdateDeviceJson(String token, DeviceEntry de,int devType){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			// Uses the same keys as buildAddDeviceJson, but devicename, password and devstate come
			// from the entry's firmware, nick and port fields, the fields parseDeviceList fills
			// from devicename and password.
			obj.put("token", token);
			obj.put("type", devType);
			obj.put("port", 0);
			obj.put("devicesn", de.getUuid());
			obj.put("devicename", de.getDeviceFirmware());
			obj.put("password", de.getDeviceNick());
			obj.put("devstate", de.getDevicePort());
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	
	/**
	 * 拼装推送令牌与设备序列号 JSON
	 * @param token String
	 * @param devId String
	 * @param devGroup String
	 * @return JSON字符串
	 */
	public static String buildUnbindDeviceJson(String token, String devId, String devGroup){
		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			obj.put("token", token);
			// devId is sent as the push identifier and devGroup as the device serial.
			obj.put("pushtoken", devId);
			obj.put("devicesn", devGroup);
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	
	/**
	 * 解析设备列表 JSON
	 * @param jsonString
	 * @return List<DeviceEntry>
	 */
	public static List<DeviceEntry> parseDeviceList(String jsonString){
		List<DeviceEntry> devList = new ArrayList<DeviceEntry>();
		try{
			// The response must be a top-level array whose elements are objects each carrying a
			// state.
			JSONArray jsonarray = new JSONArray(jsonString);
			JSONObject obj = null;
			DeviceEntry dei = null;
			for(int i=0;i<jsonarray.length();i++){
				obj = (JSONObject)jsonarray.get(i);

				int state = obj.getInt("state");
				// Parsing stops at the first element whose state is not 0 and keeps the ones
				// before it; states [0, 0, 5, 0] yield two entries.
				if(state!=0)
					break;
				dei = new DeviceEntry();
				dei.setDeviceFirmware(obj.getString("devicename"));
				dei.setUuid(obj.getString("devicesn"));
				dei.setDeviceNick(obj.getString("password"));
				// Device type 1, user name and source type 0 are fixed for every entry; only name,
				// serial, password and pushstate (as sort index) come from the response.
				dei.setDeviceType(1);
				dei.setUserName("genius");
				dei.setSortIndex(obj.getInt("pushstate"));
				dei.setSourceType(0);
				devList.add(dei);
			}
		}catch(JSONException e){
			// A bad element ends the loop, and entries added before it are still returned.
			e.printStackTrace();
		}
		return devList;
	}
	
	/**
	 * 拼装收藏 JSON
	 * @return 拼装收藏JSON
	 */
	public static String buildFavoritesJson(String token,int type,
			List<HistoryInfo> list1,List<Channel> list2,List<FavorNameInfo> list3,
			List<RecordInfo> list4,List<SensorInfo> list5,List<DeviceConfig> list6){

		String jsontString = "";
		try{
			JSONObject obj = new JSONObject();
			JSONObject obj0 = new JSONObject();	
			JSONArray array = new JSONArray();
			// Only the lists the type selects are read: type 0 reads list2 to list5, type 1 reads
			// list1, type 2 reads list6, and any other type sends just token and type.
			obj.put("token", token);
			obj.put("type", type);
			switch(type){
				//设备收藏
				case 0:
					// Each favorite kind goes in its own single-key object, added to the outer
					// array in the fixed order favDev, favChn, favDevChnItem, favChnChnItem.
					JSONObject obj00 = new JSONObject();
					JSONArray array0 = new JSONArray();
					for(int i=0;i<list2.size();i++){
						JSONObject obje = new JSONObject();
						int scj_id = list2.get(i).getId();
						String favorName = list2.get(i).getFavorName();
						obje.put("scj_id", scj_id);
						obje.put("favorname", favorName);
						array0.put(obje);
					}            	
					obj00.put("favDev", array0);
					
					JSONObject obj01 = new JSONObject();
					JSONArray array01 = new JSONArray();
					for(int i=0;i<list3.size();i++){
						JSONObject obje1 = new JSONObject();
						int scj_id = list3.get(i).getId();
						String favorName = list3.get(i).getFavorname2();
						obje1.put("scj_id", scj_id);
						obje1.put("favorname", favorName);
						array01.put(obje1);
					}       
					obj01.put("favChn",array01);
					
					JSONObject obj02 = new JSONObject();
					JSONArray array02 = new JSONArray();
					for(int i=0;i<list4.size();i++){
						JSONObject obje2 = new JSONObject();
						int fav_id = list4.get(i).getRecordId();
						int dev_id = list4.get(i).getRecordType();
						int selectchnnum = list4.get(i).getStartOffset();
						int scj_id = list4.get(i).getEndOffset();
						int recordId = list4.get(i).getFileSize();
						String uuid = list4.get(i).getUuid();
						obje2.put("fav_id", recordId);
						obje2.put("dev_id", dev_id);
						obje2.put("selectchnnum", selectchnnum);
						obje2.put("fav_id", scj_id);
						obje2.put("scj_id", recordId);
						obje2.put("uuid", uuid);
						array02.put(obje2);
					}       
					obj02.put("favDevChnItem",array02);
					
					JSONObject obj03 = new JSONObject();
					JSONArray array03 = new JSONArray();
					for(int i=0;i<list5.size();i++){
						JSONObject obje3 = new JSONObject();
						int sensorIndex = list5.get(i).getSensorIndex();
						int dev_id = list5.get(i).getSensorValue();
						int selectchnnum = list5.get(i).getSensorFlag();
						int scj_id = list5.get(i).getSensorType();
						// dev_chn joins the sensor value and flag with a dot, so value 3 and flag
						// 2 give "3.2".
						String dev_chn = list5.get(i).getSensorValue()+"." +list5.get(i).getSensorFlag();
						String uuid = list5.get(i).getUuid();
						obje3.put("dev_id", dev_id);
						obje3.put("selectchnnum", selectchnnum);
						obje3.put("scj_id", scj_id);
						obje3.put("dev_chn", dev_chn);
						obje3.put("uuid", uuid);
						array03.put(obje3);
					}       
					obj03.put("favChnChnItem",array03);
					
					array.put(obj00);					
					array.put(obj01);					
					array.put(obj02);					
					array.put(obj03);
					// The array is stored as its serialized text, so favorites reaches the server
					// as a string holding JSON, not as a nested array.
					obj.put("favorites", array.toString());					
					break;
					
					//历史记录
				case 1:
					JSONObject obje = new JSONObject();
					JSONArray array4 = new JSONArray();
					for(int i=0; i<list1.size(); i++){
						JSONObject obje3 = new JSONObject();
						int deviceId = list1.get(i).getDeviceId();
						int channelNum = list1.get(i).getChannelNum();
						String time = list1.get(i).getTime();
						String uuid = list1.get(i).getUuid();
						int notifyType = list1.get(i).getNotifyType();
						// Each history entry sends device id, channel number, time text, uuid and
						// notify type under short keys.
						obje3.put("dev_id", deviceId);
						obje3.put("chn_num", channelNum);
						obje3.put("time", time);
						obje3.put("uuid", uuid);
						obje3.put("ntype", notifyType);
						array4.put(obje3);
					}            	
					obje.put("historyItem", array4);
					// Like type 0, the history object is embedded as a string.
					obj.put("favorites", obje.toString());					
					break;
					
					//播放收藏
				case 2:                   
					JSONObject obj4 = new JSONObject();
					JSONArray array6 = new JSONArray();
					for(int i=0; i<list6.size(); i++){
						JSONObject obj5 = new JSONObject();
						// Playback fields come from DeviceConfig getters: device type as real_id,
						// address as real_name, port as ntype, HTTP port as win_num, stream type
						// as the_num, bitrate as djlsh and frame rate as stream.
						int real_id = list6.get(i).getDeviceType();
						String real_name = list6.get(i).getDeviceAddress();
						int ntype = list6.get(i).getPort();
						int win_num = list6.get(i).getHttpPort();
						int the_num = list6.get(i).getStreamType();
						int djlsh = list6.get(i).getBitrate();
						String uuid = list6.get(i).getUuid();
						int channel = list6.get(i).getChannel();
						int stream = list6.get(i).getFrameRate();
						obj5.put("real_id", real_id);
						obj5.put("real_name", real_name);
						obj5.put("ntype", ntype);
						obj5.put("win_num", win_num);
						obj5.put("the_num", the_num);
						obj5.put("djlsh", djlsh);
						obj5.put("uuid", uuid);
						obj5.put("channel", channel);
						obj5.put("stream", stream);
						array6.put(obj5);
					}            	
					obj4.put("favPlayItem", array6);
					// Embedded as a string, the same as the other two favorite kinds.
					obj.put("favorites", obj4.toString());
					break;
			}
			jsontString = obj.toString();
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsontString;
	}
	
	/**
	 * Sends only the session token and a numeric type.
	 */
	public static String buildTokenTypeJson(String token,int type) 
	{
		String jsonString = "";
        try {	
			JSONObject obj = new JSONObject();				
			obj.put("token", token);				
			obj.put("type", type);	
			jsonString = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonString;
	}
	public static String buildEmailJson(String email) 
	{
		JSONObject obj = new JSONObject();
		String jsonString = "";
		try {
			// Sends only the email address.
			obj.put("email", email);
			jsonString = obj.toString();
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return jsonString;
	}
	
	
	public static String buildAvatarUploadJson(String token,final Bitmap bitmap) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The image is compressed to JPEG at quality 60 outside the try, so a JSONException can
		// only arise from building the object.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
		byte[] buffer = baos.toByteArray();
		// Flag 0 is Base64.DEFAULT, which wraps the output into lines; JSONObject escapes those
		// breaks as \n when serializing.
		String base64Str = new String(android.util.Base64.encodeToString(buffer, 0));
		JSONObject obj = new JSONObject();
		String jsonString = "";
		try {				
			obj.put("token", token);
			obj.put("avatar", base64Str);
			jsonString = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
}
