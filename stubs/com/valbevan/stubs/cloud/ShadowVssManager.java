package com.valbevan.stubs.cloud;

/*
 * Stands in for the native side of com.valbevan.mobilelogic.VssManager, the device library's
 * client of the cloud account service (login, token, the account's device list, avatar). It is an
 * HTTP client of the account service at the server and port the app passes in the login param
 * (stubs/hosts points the name at this machine, where CloudServer answers under /vss/), and it
 * calls the listeners the app registered as the native library would.
 */

import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VSS_RESULT;
import com.valbevan.mobilelogic.VssDeviceListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Implements(VssManager.class)
public class ShadowVssManager {

	/* Logic.LOGIC_ERRCODE_NETWORK */
	private static final int ERR_NETWORK = -2;
	private static final int DEFAULT_TIMEOUT = 30 * 1000;

	private static VssManagerListener listener;
	private static VssDeviceListener deviceListener;
	private static String server;
	private static int port;
	private static String token = "";

	@Resetter
	public static void reset() {
		listener = null;
		deviceListener = null;
		server = null;
		port = 0;
		token = "";
	}

	@Implementation
	public void setListener(VssManagerListener l) {
		listener = l;
	}

	@Implementation
	public void setDeviceListener(VssDeviceListener l) {
		deviceListener = l;
	}

	@Implementation
	public int login(VSS_LOGIN_PARAM param, int timeOut) {
		JSONObject req = new JSONObject();
		try {
			req.put("user", param.user);
			req.put("pwd", param.pwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signIn(param.server, param.port, "login", req, timeOut);
	}

	@Implementation
	public int loginByThirdParty(VSS_LOGIN_BY_THIRD_PARTY_PARAM param, int timeOut) {
		JSONObject req = new JSONObject();
		try {
			req.put("type", param.type);
			req.put("openId", param.openId);
			req.put("thirdPartyToken", param.thirdPartyToken);
			req.put("nickName", param.nickName);
			req.put("icon", param.icon);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signIn(param.server, param.port, "loginByThirdParty", req, timeOut);
	}

	@Implementation
	public String getToken() {
		return token;
	}

	@Implementation
	public void logout() {
		if (!token.isEmpty()) {
			post("logout", tokenRequest(), DEFAULT_TIMEOUT);
		}
		token = "";
	}

	/**
	 * The reply comes later through VssDeviceListener.onGetDevices; the result only says the
	 * request went out. The service sends the whole list, so the paging arguments are not used.
	 */
	@Implementation
	public VSS_RESULT getDevices(String pageSize, int pageNumber) {
		final VssDeviceListener l = deviceListener;
		new Thread("vss-getDevices") {
			@Override
			public void run() {
				String devices = post("getDevices", tokenRequest(), DEFAULT_TIMEOUT);
				int err = ERR_NETWORK;
				if (devices != null) {
					err = 0;
					try {
						JSONArray arr = new JSONArray(devices);
						if (arr.length() > 0) {
							err = arr.getJSONObject(0).getInt("state");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					devices = "";
				}
				if (l != null) {
					l.onGetDevices(devices, err);
				}
			}
		}.start();
		return result(0, "");
	}

	@Implementation
	public VSS_RESULT addDevice(String device, int deviceCount) {
		VSS_RESULT re = call("addDevice", device, deviceCount);
		if (deviceListener != null) {
			deviceListener.onAddDevice(re.err);
		}
		return re;
	}

	@Implementation
	public VSS_RESULT modifyDevice(String device, int deviceCount) {
		VSS_RESULT re = call("modifyDevice", device, deviceCount);
		if (deviceListener != null) {
			deviceListener.onModifyDevice(re.err);
		}
		return re;
	}

	@Implementation
	public VSS_RESULT deleteDevice(String devCodes, int aryDevice) {
		VSS_RESULT re = call("deleteDevice", devCodes, aryDevice);
		if (deviceListener != null) {
			deviceListener.onDeleteDevice(re.err);
		}
		return re;
	}

	@Implementation
	public VSS_RESULT downloadPicture(int deviceId) {
		return call("downloadPicture", tokenRequest().toString(), deviceId);
	}

	private int signIn(String host, int hostPort, String op, JSONObject req, int timeOut) {
		server = host;
		port = hostPort;
		token = "";
		String reply = post(op, req, timeOut);
		int err = ERR_NETWORK;
		if (reply != null) {
			try {
				JSONObject res = new JSONObject(reply);
				err = res.getInt("state");
				if (err == 0) {
					token = res.getString("token");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (listener != null) {
			listener.onVssLogin(err);
		}
		return err;
	}

	/**
	 * Sends a request the app built (it carries the token) and gives the reply's state as err and
	 * the reply itself as str.
	 */
	private static VSS_RESULT call(String op, String json, int timeOut) {
		String reply = null;
		try {
			reply = post(op, new JSONObject(json), timeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (reply == null) {
			return result(ERR_NETWORK, "");
		}
		int err = ERR_NETWORK;
		try {
			err = new JSONObject(reply).getInt("state");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result(err, reply);
	}

	private static VSS_RESULT result(int err, String str) {
		VSS_RESULT re = new VSS_RESULT();
		re.err = err;
		re.str = str;
		return re;
	}

	private static JSONObject tokenRequest() {
		JSONObject req = new JSONObject();
		try {
			req.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	/**
	 * Posts the JSON to http://server:port/vss/op; null when the service cannot be reached.
	 */
	private static String post(String op, JSONObject req, int timeOut) {
		if (server == null || server.isEmpty()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http", server, port, "/vss/" + op).openConnection();
			int t = timeOut > 0 ? timeOut : DEFAULT_TIMEOUT;
			conn.setConnectTimeout(t);
			conn.setReadTimeout(t);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(req.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
			}
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
