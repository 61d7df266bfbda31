/*
 * Stand-in for the native device library behind com.valbevan.mobilelogic (Logic and
 * DevicesManager): a small simulator of the devices. ShadowLogic and ShadowDevicesManager hand
 * every call to it. Device addresses are only keys here; nothing is ever connected to.
 *
 * The devices come from a JSON data file: the system property "vss.devicelib.data", by default
 * stubs/data/devices.json under the working directory (the project directory in Maven runs).
 * Each device has an address (P2P uuid for protocol 1, IP or domain for protocol 0), optionally a
 * P2P id ("p2pId") by which a protocol 0 device also answers P2P logins, port, user, password,
 * channels, streams, config tables and capabilities, and recordings given as days ago plus start
 * and end times. What the app changes stays in memory for the run.
 *
 * Live, playback and multi-preview streams deliver generated frames (TestPattern) to the listeners
 * the app set, on background threads at the frame rate of the stream's Encode config; live streams
 * also deliver 8 kHz 16-bit mono PCM audio, and a talk session sends the device's audio back.
 * The playback of a channel in SimDevice.stalledChannels opens but delivers nothing.
 */
package com.valbevan.stubs.devicelib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicMultiPreviewListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicSearchListener;
import com.valbevan.mobilelogic.LogicTalkListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceSim {

	public static final String DATA_PROPERTY = "vss.devicelib.data";
	public static final String DATA_DEFAULT = "stubs/data/devices.json";

	private static DeviceSim instance;

	public static synchronized DeviceSim get() {
		if (instance == null) {
			instance = new DeviceSim();
		}
		return instance;
	}

	/** A new test starts with the devices of the data file and no streams running (ShadowLogic's resetter). */
	public static synchronized void reset() {
		if (instance != null) {
			instance.timer.shutdownNow();
		}
		instance = null;
	}

	/** One DevicesManager entry: the app's login data and the device it reached. */
	static class Registration {
		int did;
		LOGIC_DEVICE_LOGIN_PARAM param;
		SimDevice device;
		int error;
	}

	/** One running live, playback, multi-preview or talk stream. */
	static class Stream {
		String key;
		int did, channel, index;
		SimDevice device;
		ScheduledFuture<?> task;
		boolean soft;
		boolean forceI;
		long frame;
		long started = System.currentTimeMillis();
		long fluxStart = started, fluxBytes, flux;
		/* playback */
		List<SimDevice.Record> files;
		long position, end;
		double speed = 1;
		boolean paused;
		/* multi-preview */
		int windows = 4;
	}

	private final String p2pServer;
	private final String p2pVersion;
	private final List<SimDevice> devices = new ArrayList<>();
	private final Map<String, Registration> byId = new HashMap<>();
	private final Map<Integer, Registration> byDid = new HashMap<>();
	private final Map<String, Stream> streams = new HashMap<>();
	private int nextDid = 1;
	private boolean initialised;
	private final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "devicelib-sim");
		t.setDaemon(true);
		return t;
	});

	volatile LogicListener listener;
	volatile LogicSearchListener searchListener;
	volatile LogicRealPlayListener realPlayListener;
	volatile LogicPlayBackListener playBackListener;
	volatile LogicMultiPreviewListener multiPreviewListener;
	volatile LogicTalkListener talkListener;

	private DeviceSim() {
		File file = new File(System.getProperty(DATA_PROPERTY, DATA_DEFAULT));
		if (!file.isAbsolute()) {
			file = new File(System.getProperty("user.dir"), file.getPath());
		}
		JSONObject data;
		try {
			data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Feature.OrderedField);
		} catch (Exception e) {
			throw new IllegalStateException("device data file " + file + ": " + e, e);
		}
		p2pServer = data.getString("p2pServer");
		p2pVersion = data.getString("p2pVersion");
		JSONArray list = data.getJSONArray("devices");
		for (int i = 0; i < list.size(); i++) {
			devices.add(SimDevice.fromJson(list.getJSONObject(i)));
		}
	}

	private void later(Runnable r) {
		timer.execute(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		});
	}

	// ---------------------------------------------------------------- server, login, registry

	public synchronized void init() {
		initialised = true;
		final LOGIC_SERVER_STATE s = getServerState();
		later(() -> {
			LogicListener l = listener;
			if (l != null) {
				l.onServerStateChange(s);
			}
		});
	}

	/** Offline with LOGIC_ERRCODE_READY until init, then online. */
	public synchronized LOGIC_SERVER_STATE getServerState() {
		LOGIC_SERVER_STATE s = new LOGIC_SERVER_STATE();
		s.online = initialised;
		s.error = initialised ? Logic.LOGIC_ERRCODE_SUCCESS : Logic.LOGIC_ERRCODE_READY;
		s.server = initialised ? p2pServer : "";
		return s;
	}

	public String getP2PVersion() {
		return p2pVersion;
	}

	/** The device the login data reaches: by uuid (protocol 1: its address or its P2P id) or by address and port. */
	private SimDevice find(LOGIC_DEVICE_LOGIN_PARAM p) {
		if (p == null || p.ip == null) {
			return null;
		}
		for (SimDevice d : devices) {
			if (d.protocol == p.protocol && d.address.equalsIgnoreCase(p.ip.trim())
					&& (p.protocol == 1 || d.port == p.port)
					|| p.protocol == 1 && p.ip.trim().equalsIgnoreCase(d.p2pId)) {
				return d;
			}
		}
		return null;
	}

	/** 0, or LOGIC_ERRCODE_NETWORK when nothing answers there, or LOGIC_ERRCODE_USERPWD. */
	private int login(LOGIC_DEVICE_LOGIN_PARAM p, SimDevice d) {
		if (d == null) {
			return Logic.LOGIC_ERRCODE_NETWORK;
		}
		String user = p.user == null ? "" : p.user;
		// A P2P login carries only the device password; an address login names the user too.
		boolean userOk = p.protocol == 1 && user.isEmpty() || d.user.equals(user);
		if (!userOk || !d.password.equals(p.pwd == null ? "" : p.pwd)) {
			return Logic.LOGIC_ERRCODE_USERPWD;
		}
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	private static LOGIC_DEVICE_STATE state(SimDevice d, int error) {
		LOGIC_DEVICE_STATE s = new LOGIC_DEVICE_STATE();
		s.online = d != null && error == 0;
		s.error = error;
		if (s.online) {
			s.channels = d.channels;
			s.devType = d.devType;
			s.proxy = d.protocol == 1 ? 1 : 0;
			s.multiPreview = d.multiPreview;
		}
		return s;
	}

	public LOGIC_DEVICE_STATE checkDevice(LOGIC_DEVICE_LOGIN_PARAM p) {
		SimDevice d = find(p);
		return state(d, login(p, d));
	}

	public synchronized void addDevice(String deviceId, LOGIC_DEVICE_LOGIN_PARAM p) {
		Registration r = byId.get(deviceId);
		if (r == null) {
			r = new Registration();
			r.did = nextDid++;
			byId.put(deviceId, r);
			byDid.put(r.did, r);
		}
		r.param = p;
		SimDevice d = find(p);
		r.error = login(p, d);
		SimDevice old = r.device;
		r.device = r.error == 0 ? d : null;
		if (old != null && old != r.device) {
			stopAll(r.did);
		}
		report(r);
	}

	public synchronized void delDevice(String deviceId) {
		Registration r = byId.remove(deviceId);
		if (r != null) {
			byDid.remove(r.did);
			stopAll(r.did);
		}
	}

	public synchronized void clearDevices() {
		for (Registration r : byDid.values()) {
			stopAll(r.did);
		}
		byId.clear();
		byDid.clear();
	}

	public synchronized int getDid(String deviceId) {
		Registration r = byId.get(deviceId);
		return r == null ? -1 : r.did;
	}

	/** Logs every registered device in again and reports each state. */
	public synchronized void refresh() {
		for (Registration r : byDid.values()) {
			SimDevice d = find(r.param);
			r.error = login(r.param, d);
			r.device = r.error == 0 ? d : null;
			report(r);
		}
	}

	private void report(Registration r) {
		final int did = r.did;
		final LOGIC_DEVICE_STATE s = state(r.device, r.error);
		later(() -> {
			LogicListener l = listener;
			if (l != null) {
				l.onDeviceStateChange(did, s);
			}
		});
	}

	public synchronized LOGIC_DEVICE_STATE getDeviceState(int did) {
		Registration r = byDid.get(did);
		return r == null ? state(null, Logic.LOGIC_ERRCODE_ERROR) : state(r.device, r.error);
	}

	/** The logged-in device behind a handle, or null. */
	public synchronized SimDevice device(int did) {
		Registration r = byDid.get(did);
		return r == null ? null : r.device;
	}

	private synchronized int errorOf(int did) {
		Registration r = byDid.get(did);
		return r == null ? Logic.LOGIC_ERRCODE_ERROR : r.error;
	}

	public void searchDevice() {
		later(() -> {
			for (SimDevice d : devices) {
				LogicSearchListener l = searchListener;
				if (d.lan && d.protocol == 0 && l != null) {
					l.onSearchDevice(d.address, d.port);
				}
			}
		});
	}

	// ---------------------------------------------------------------- time and config

	/** Now on the device's clock. */
	static long deviceNow(SimDevice d) {
		return System.currentTimeMillis() + d.timeOffset;
	}

	static LOGIC_TIME toTime(long millis) {
		LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
		LOGIC_TIME l = new LOGIC_TIME();
		l.year = t.getYear();
		l.month = t.getMonthValue();
		l.day = t.getDayOfMonth();
		l.hour = t.getHour();
		l.minute = t.getMinute();
		l.second = t.getSecond();
		return l;
	}

	static long toMillis(LOGIC_TIME t) {
		return LocalDateTime.of(t.year, t.month, t.day, t.hour, t.minute, t.second)
				.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public int setDeviceTime(int did, LOGIC_TIME time) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		d.timeOffset = toMillis(time) - System.currentTimeMillis();
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	/** {"params":{"name":..,"channel":..,"table":..}}, or null for an unknown name or an offline device. */
	public String getDevConfig(int did, String name, int channel) {
		SimDevice d = device(did);
		Object table = d == null ? null : d.getConfig(name, channel);
		if (table == null) {
			return null;
		}
		JSONObject params = new JSONObject(true);
		params.put("name", name);
		params.put("channel", channel);
		params.put("table", table);
		JSONObject o = new JSONObject(true);
		o.put("params", params);
		return o.toJSONString();
	}

	/** Takes {"params":{"name":..,"channel":..,"table":..}}; no channel means the whole device. */
	public int setDevConfig(int did, String request) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		try {
			JSONObject params = JSON.parseObject(request, Feature.OrderedField).getJSONObject("params");
			String name = params.getString("name");
			if (name == null || !params.containsKey("table") || d.getConfig(name, -1) == null) {
				return Logic.LOGIC_ERRCODE_NOSUPPORT;
			}
			d.setConfig(name, params.containsKey("channel") ? params.getIntValue("channel") : -1, params.get("table"));
			return Logic.LOGIC_ERRCODE_SUCCESS;
		} catch (Exception e) {
			return Logic.LOGIC_ERRCODE_ERROR;
		}
	}

	/** {"params":{"name":"Main","channel":..,"caps":[{"MainFormat":[{"Video":{..}}]}]}} ("Extra" likewise). */
	public String getConfigCaps(int did, int channel, String name) {
		SimDevice d = device(did);
		JSONObject caps = d == null ? null : d.getCaps(name);
		if (caps == null) {
			return null;
		}
		JSONObject video = new JSONObject(true);
		video.put("Video", caps);
		JSONObject format = new JSONObject(true);
		format.put(name + "Format", new JSONArray().fluentAdd(video));
		JSONObject params = new JSONObject(true);
		params.put("name", name);
		params.put("channel", channel);
		params.put("caps", new JSONArray().fluentAdd(format));
		JSONObject o = new JSONObject(true);
		o.put("params", params);
		return o.toJSONString();
	}

	/** value is 1 when the channel has the stream type, else 0. */
	public int supportStream(int did, int channel, int streamType, LOGIC_INT out) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		out.value = channel >= 0 && channel < d.channels && d.streams.contains(streamType) ? 1 : 0;
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	public int getOutSlots(int did, LOGIC_INT out) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		out.value = d.alarmOutCount();
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	public int getControlAbility(int did, LOGIC_INT out) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		out.value = d.controlAbility;
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	// ---------------------------------------------------------------- PTZ and remote control

	private SimDevice.Ptz ptz(int did, int channel) {
		SimDevice d = device(did);
		if (d == null || !d.ptz || channel < 0 || channel >= d.channels) {
			return null;
		}
		return d.ptzState[channel];
	}

	private static void remember(int did, SimDevice d, String command) {
		if (d != null) {
			d.lastPtzCommand = command;
		}
	}

	/** Codes 0 up, 1 down, 2 left, 3 right, 32-35 diagonals, 4/5 zoom, 7/8 focus, 9/10 iris. */
	public void ptzControl(int did, int channel, int control, int step, boolean start) {
		SimDevice.Ptz p = ptz(did, channel);
		if (p == null) {
			return;
		}
		remember(did, device(did), "control " + channel + " " + control + " " + step + " " + start);
		long now = System.currentTimeMillis();
		if (start) {
			p.advance(now, false);
			p.moving = control;
			p.step = Math.max(1, step);
			p.since = now;
		} else {
			p.advance(now, true);
		}
	}

	public void ptzCtrlCamera(int did, int channel, int control) {
		if (ptz(did, channel) != null) {
			remember(did, device(did), "camera " + channel + " " + control);
		}
	}

	public void ptzCtrlCruise(int did, int channel, int control, boolean on) {
		SimDevice.Ptz p = ptz(did, channel);
		if (p != null) {
			p.cruise = on;
			remember(did, device(did), "cruise " + channel + " " + control + " " + on);
		}
	}

	public void ptzCtrlPattern(int did, int channel, int control, boolean on) {
		SimDevice.Ptz p = ptz(did, channel);
		if (p != null) {
			p.pattern = on;
			remember(did, device(did), "pattern " + channel + " " + control + " " + on);
		}
	}

	public void ptzSetPreset(int did, int channel, int point) {
		SimDevice.Ptz p = ptz(did, channel);
		if (p != null) {
			p.advance(System.currentTimeMillis(), false);
			p.presets.put(point, new double[]{p.pan, p.tilt, p.zoom});
			remember(did, device(did), "setPreset " + channel + " " + point);
		}
	}

	public void ptzCallPreset(int did, int channel, int point) {
		SimDevice.Ptz p = ptz(did, channel);
		if (p != null) {
			double[] pos = p.presets.get(point);
			if (pos != null) {
				p.pan = pos[0];
				p.tilt = pos[1];
				p.zoom = pos[2];
			}
			remember(did, device(did), "callPreset " + channel + " " + point);
		}
	}

	public void keyboardControl(int did, int key) {
		SimDevice d = device(did);
		if (d != null && d.controlAbility > 0) {
			d.lastKey = key;
		}
	}

	public int controlMouseClick(int did, int type, int x, int y) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		if (d.controlAbility == 0) {
			return Logic.LOGIC_ERRCODE_NOSUPPORT;
		}
		d.mouseType = type;
		d.mouseX = x;
		d.mouseY = y;
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	public int controlTextInput(int did, String text) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		if (d.controlAbility == 0) {
			return Logic.LOGIC_ERRCODE_NOSUPPORT;
		}
		d.inputText = text;
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	// ---------------------------------------------------------------- streams

	private synchronized Stream stream(String key) {
		return streams.get(key);
	}

	private synchronized void stop(String key) {
		Stream s = streams.remove(key);
		if (s != null && s.task != null) {
			s.task.cancel(false);
		}
	}

	private synchronized void stopAll(int did) {
		for (String key : new ArrayList<>(streams.keySet())) {
			if (streams.get(key).did == did) {
				stop(key);
			}
		}
	}

	private synchronized Stream open(String key, int did, int channel, int index, SimDevice d, long periodMs, Runnable tick) {
		stop(key);
		Stream s = new Stream();
		s.key = key;
		s.did = did;
		s.channel = channel;
		s.index = index;
		s.device = d;
		streams.put(key, s);
		s.task = timer.scheduleAtFixedRate(() -> {
			try {
				tick.run();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}, 50, periodMs, TimeUnit.MILLISECONDS);
		return s;
	}

	private static void countFlux(Stream s, int bytes) {
		long now = System.currentTimeMillis();
		s.fluxBytes += bytes;
		if (now - s.fluxStart >= 1000) {
			s.flux = s.fluxBytes * 1000 / (now - s.fluxStart);
			s.fluxStart = now;
			s.fluxBytes = 0;
		}
	}

	private static String osd(long millis) {
		LOGIC_TIME t = toTime(millis);
		return t.format();
	}

	private static LOGIC_VFRAME_INFO frameInfo(Stream s, int w, int h, int fps, boolean iFrame) {
		LOGIC_VFRAME_INFO info = new LOGIC_VFRAME_INFO();
		info.width = w;
		info.height = h;
		info.frameType = iFrame ? Logic.VFRAME_TYPE_I : Logic.VFRAME_TYPE_P;
		info.encodeType = Logic.VIDEO_ENCODE_TYPE_H264;
		info.fps = fps;
		info.index = (int) s.frame;
		info.pts = (int) (System.currentTimeMillis() - s.started);
		return info;
	}

	private static boolean nextIsI(Stream s, int fps) {
		boolean i = s.forceI || s.frame % fps == 0;
		s.forceI = false;
		return i;
	}

	private TestPattern draw(SimDevice d, int channel, int w, int h, long frame, long clock) {
		TestPattern p = new TestPattern(w, h);
		int pan = 0, tilt = 0, zoom = 100;
		if (d.ptz && channel < d.channels) {
			SimDevice.Ptz z = d.ptzState[channel];
			z.advance(System.currentTimeMillis(), false);
			pan = (int) z.pan;
			tilt = (int) z.tilt;
			zoom = (int) z.zoom;
		}
		p.drawCamera(0, 0, w, h, channel, frame, osd(clock), pan, tilt, zoom);
		return p;
	}

	/** 8 kHz 16-bit mono PCM, a quiet tone, for the given milliseconds. */
	static byte[] tone(long startSample, int millis, int hz) {
		int n = 8 * millis;
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			short v = (short) (2000 * Math.sin(2 * Math.PI * hz * (startSample + i) / 8000.0));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** Milliseconds since the local midnight. */
	static int msOfDay(long millis) {
		return (int) Math.floorMod(millis + ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochMilli(millis)).getTotalSeconds() * 1000L, 86400000L);
	}

	private static LOGIC_AFRAME_INFO audioInfo(Stream s, long clock) {
		LOGIC_AFRAME_INFO a = new LOGIC_AFRAME_INFO();
		a.encode_type = 0;
		a.sampleRate = 8000;
		a.pts = (int) (System.currentTimeMillis() - s.started);
		a.time = msOfDay(clock);
		return a;
	}

	/* live */

	private static String liveKey(int did, int channel, int index) {
		return "live:" + did + ":" + channel + ":" + index;
	}

	/** 0 once the stream is started; the outcome also goes to onRealPlayStateChange. */
	public int startRealPlay(final int did, final int channel, final int index, boolean soft) {
		final SimDevice d = device(did);
		int error = d == null ? errorOf(did)
				: channel < 0 || channel >= d.channels ? Logic.LOGIC_ERRCODE_NODATA
				: !d.streams.contains(index) ? Logic.LOGIC_ERRCODE_NOSUPPORT : Logic.LOGIC_ERRCODE_SUCCESS;
		final LOGIC_REALPLAY_STATE st = new LOGIC_REALPLAY_STATE();
		st.start = true;
		st.ok = error == 0;
		st.error = error;
		if (error == 0) {
			int fps = d.videoFormat(channel, index)[2];
			final String key = liveKey(did, channel, index);
			final Stream[] holder = new Stream[1];
			holder[0] = open(key, did, channel, index, d, 1000 / fps, () -> liveTick(holder[0]));
			holder[0].soft = soft;
		}
		later(() -> {
			LogicRealPlayListener l = realPlayListener;
			if (l != null) {
				l.onRealPlayStateChange(did, channel, index, st);
			}
		});
		return error;
	}

	private void liveTick(Stream s) {
		if (s == null) {
			return;
		}
		int[] f = s.device.videoFormat(s.channel, s.index);
		boolean iFrame = nextIsI(s, f[2]);
		TestPattern p = draw(s.device, s.channel, f[0], f[1], s.frame, deviceNow(s.device));
		byte[] data = p.encode(iFrame);
		LOGIC_VFRAME_INFO info = frameInfo(s, f[0], f[1], f[2], iFrame);
		info.time = msOfDay(deviceNow(s.device));
		countFlux(s, data.length);
		int millis = 1000 / f[2];
		byte[] pcm = tone(s.frame * 8 * millis, millis, 440 + 110 * s.channel);
		s.frame++;
		LogicRealPlayListener l = realPlayListener;
		if (l == null || stream(s.key) != s) {
			return;
		}
		l.onRealPlayVideo(s.did, s.channel, s.index, info, data);
		if (s.soft) {
			l.onRealPlayDecoderYUV(s.did, s.channel, s.index, info, p.y, p.u, p.v);
		}
		l.onRealPlayAudio(s.did, s.channel, 0, audioInfo(s, deviceNow(s.device)), pcm);
	}

	public void stopRealPlay(int did, int channel, int index) {
		stop(liveKey(did, channel, index));
	}

	public LOGIC_REALPLAY_STATE getRealPlayState(int did, int channel, int index) {
		Stream s = stream(liveKey(did, channel, index));
		LOGIC_REALPLAY_STATE st = new LOGIC_REALPLAY_STATE();
		st.start = s != null;
		st.ok = s != null;
		return st;
	}

	/** Bytes a second over the last full second. */
	public int getRealPlayFlux(int did, int channel, int index) {
		Stream s = stream(liveKey(did, channel, index));
		return s == null ? 0 : (int) s.flux;
	}

	public void forceIframe(int did, int channel, int index) {
		Stream s = stream(liveKey(did, channel, index));
		if (s != null) {
			s.forceI = true;
		}
	}

	/** type Logic.SWITCH_REAL_PLAY or SWITCH_BACK_PLAY; soft decoding adds the YUV callbacks. */
	public synchronized void switchDecoder(int type, int did, int channel, int index, boolean soft) {
		for (Stream s : streams.values()) {
			boolean kind = type == Logic.SWITCH_REAL_PLAY ? s.key.startsWith("live:") : s.key.startsWith("back:");
			if (kind && s.did == did && s.channel == channel && s.index == index) {
				s.soft = soft;
			}
		}
	}

	/* records and playback */

	private static List<SimDevice.Record> recordsIn(SimDevice d, int channel, long from, long to) {
		List<SimDevice.Record> out = new ArrayList<>();
		for (SimDevice.Record r : d.records) {
			if (r.channel == channel && r.end > from && r.start < to) {
				out.add(r);
			}
		}
		out.sort((a, b) -> Long.compare(a.start, b.start));
		return out;
	}

	/** Answers through onQueryRecord(did, channel, index, records, type). */
	public void queryRecord(final int did, final int channel, final int index, LOGIC_TIME begin, LOGIC_TIME end, final int type) {
		final SimDevice d = device(did);
		final long from = toMillis(begin), to = toMillis(end);
		later(() -> {
			ArrayList<LOGIC_RECORD_INFO> list = new ArrayList<>();
			if (d != null) {
				for (SimDevice.Record r : recordsIn(d, channel, from, to)) {
					LOGIC_RECORD_INFO info = new LOGIC_RECORD_INFO();
					info.start = toTime(r.start);
					info.end = toTime(r.end);
					info.type = r.type;
					list.add(info);
				}
			}
			LogicPlayBackListener l = playBackListener;
			if (l != null) {
				// the records come in a batch, then an empty batch ends the query
				if (!list.isEmpty()) {
					l.onQueryRecord(did, channel, index, list, type);
				}
				l.onQueryRecord(did, channel, index, new ArrayList<LOGIC_RECORD_INFO>(), type);
			}
		});
	}

	/** The days of the month with records on the channel: bit 0 for day 1; negative when the device is not there. */
	public int getMonthRecord(int did, int channel, int year, int month) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		int days = 0;
		for (SimDevice.Record r : d.records) {
			LOGIC_TIME t = toTime(r.start);
			if (r.channel == channel && t.year == year && t.month == month) {
				days |= 1 << (t.day - 1);
			}
		}
		return days;
	}

	private static String backKey(int did, int channel, int index) {
		return "back:" + did + ":" + channel + ":" + index;
	}

	/** Plays the device's recordings of the channel between begin and end; 0, or negative. */
	public int startPlayBack(int did, int channel, int index, LOGIC_TIME begin, LOGIC_TIME end, boolean soft) {
		SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		long from = toMillis(begin), to = toMillis(end);
		List<SimDevice.Record> files = recordsIn(d, channel, from, to);
		if (files.isEmpty()) {
			return Logic.LOGIC_ERRCODE_NODATA;
		}
		int fps = d.videoFormat(channel, index)[2];
		final Stream[] holder = new Stream[1];
		synchronized (this) {
			holder[0] = open(backKey(did, channel, index), did, channel, index, d, 1000 / fps, () -> backTick(holder[0]));
			holder[0].files = files;
			holder[0].position = Math.max(from, files.get(0).start);
			holder[0].end = to;
			holder[0].soft = soft;
		}
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	private void backTick(Stream s) {
		if (s == null || s.paused || s.device.stalledChannels.contains(s.channel)) {
			return;
		}
		int[] f = s.device.videoFormat(s.channel, s.index);
		LogicPlayBackListener l = playBackListener;
		SimDevice.Record file = null;
		for (SimDevice.Record r : s.files) {
			if (r.end > s.position) {
				file = r;
				break;
			}
		}
		if (file == null || s.position >= s.end) {
			// end of the recordings: one empty frame, then the stream closes
			stop(s.key);
			if (l != null) {
				l.onPlayBackVideo(s.did, s.channel, s.index, toTime(Math.min(s.position, s.end)),
						frameInfo(s, 0, 0, f[2], false), new byte[0]);
			}
			return;
		}
		if (s.position < file.start) {
			s.position = file.start;
			s.forceI = true;
		}
		boolean iFrame = nextIsI(s, f[2]);
		TestPattern p = draw(s.device, s.channel, f[0], f[1], s.frame, s.position);
		byte[] data = p.encode(iFrame);
		LOGIC_VFRAME_INFO info = frameInfo(s, f[0], f[1], f[2], iFrame);
		info.time = msOfDay(s.position);
		LOGIC_TIME time = toTime(s.position);
		LOGIC_AFRAME_INFO audio = audioInfo(s, s.position);
		int millis = 1000 / f[2];
		byte[] pcm = tone(s.frame * 8 * millis, millis, 330);
		s.frame++;
		s.position += (long) (millis * s.speed);
		if (l == null || stream(s.key) != s) {
			return;
		}
		l.onPlayBackVideo(s.did, s.channel, s.index, time, info, data);
		if (s.soft) {
			l.onPlayBackDecoderYUV(s.did, s.channel, s.index, time, info, p.y, p.u, p.v);
		}
		if (s.speed == 1) {
			l.onPlayBackAudio(s.did, s.channel, s.index, time, audio, pcm);
		}
	}

	/** Stops the channel's playback, whatever its stream. */
	public synchronized void stopPlayBack(int did, int channel) {
		for (Stream s : new ArrayList<>(streams.values())) {
			if (s.key.startsWith("back:") && s.did == did && s.channel == channel) {
				stop(s.key);
			}
		}
	}

	public void seekPlayBack(int did, int channel, int index, LOGIC_TIME time) {
		Stream s = stream(backKey(did, channel, index));
		if (s != null && time != null) {
			s.position = toMillis(time);
			s.forceI = true;
		}
	}

	/** PLAY runs at 1x, PAUSE holds, SLOW 1/2, FAST 2x, VERY_FAST 4x; 2X..1D8 as named. */
	public void controlPlayBack(int did, int channel, int index, int control) {
		Stream s = stream(backKey(did, channel, index));
		if (s == null) {
			return;
		}
		double[] speeds = {1, 0, 0.5, 2, 4, 2, 4, 8, 0.5, 0.25, 0.125};
		if (control == Logic.PLAYBACK_CTRL_PAUSE) {
			s.paused = true;
		} else if (control >= 0 && control < speeds.length) {
			s.speed = speeds[control];
			s.paused = false;
		}
	}

	/* multi-preview: the device's own screen with windows of its channels */

	public int startMultiPreview(final int did) {
		final SimDevice d = device(did);
		if (d == null) {
			return errorOf(did);
		}
		if (!d.multiPreview) {
			return Logic.LOGIC_ERRCODE_NOSUPPORT;
		}
		final Stream[] holder = new Stream[1];
		synchronized (this) {
			holder[0] = open("multi:" + did, did, 0, 0, d, 200, () -> multiTick(holder[0]));
			holder[0].windows = Math.min(4, d.channels);
		}
		return Logic.LOGIC_ERRCODE_SUCCESS;
	}

	private void multiTick(Stream s) {
		if (s == null) {
			return;
		}
		SimDevice d = s.device;
		int w = 704, h = 576;
		int grid = (int) Math.ceil(Math.sqrt(Math.max(1, s.windows)));
		TestPattern p = new TestPattern(w, h);
		for (int i = 0; i < grid * grid; i++) {
			int cw = w / grid & ~1, ch = h / grid & ~1;
			if (i < d.channels && i < s.windows) {
				p.drawCamera(i % grid * cw, i / grid * ch, cw, ch, i, s.frame, osd(deviceNow(d)), 0, 0, 100);
			} else {
				p.fill(i % grid * cw, i / grid * ch, cw, ch, 16, 128, 128);
			}
		}
		if (d.lastKey >= 0) {
			p.text(w - 60, 8, String.format("%3d", d.lastKey), 3);
		}
		if (d.mouseType >= 0) {
			int mx = (int) ((long) d.mouseX * w / 8192), my = (int) ((long) d.mouseY * h / 8192);
			p.fill(mx - 8, my - 1, 17, 3, 235, 128, 128);
			p.fill(mx - 1, my - 8, 3, 17, 235, 128, 128);
		}
		boolean iFrame = nextIsI(s, 5);
		LOGIC_VFRAME_INFO info = frameInfo(s, w, h, 5, iFrame);
		byte[] data = p.encode(iFrame);
		s.frame++;
		LogicMultiPreviewListener l = multiPreviewListener;
		if (l == null || stream(s.key) != s) {
			return;
		}
		l.onMultiPreviewVideo(s.did, info, data);
		l.onMultiPreviewDecoderYUV(s.did, info, p.y, p.u, p.v);
	}

	/** Shows the given number of windows (1, 4, 9 or 16). */
	public void switchMultiPreview(int did, int windows) {
		Stream s = stream("multi:" + did);
		if (s != null && windows > 0) {
			s.windows = windows;
			s.forceI = true;
		}
	}

	public void stopMultiPreview(int did) {
		stop("multi:" + did);
	}

	/* talk: the talk handle is the device handle */

	public int startTalk(final int did) {
		final SimDevice d = device(did);
		final int error = d == null ? errorOf(did) : !d.talk ? Logic.LOGIC_ERRCODE_NOSUPPORT : Logic.LOGIC_ERRCODE_SUCCESS;
		if (error == 0) {
			d.talking = true;
			final Stream[] holder = new Stream[1];
			synchronized (this) {
				holder[0] = open("talk:" + did, did, 0, 0, d, 200, () -> talkTick(holder[0]));
			}
		}
		later(() -> {
			LogicTalkListener l = talkListener;
			if (l != null) {
				l.onTalkResult(did, error);
			}
		});
		return error;
	}

	private void talkTick(Stream s) {
		if (s == null) {
			return;
		}
		byte[] pcm = tone(s.frame * 1600, 200, 600);
		s.frame++;
		LogicTalkListener l = talkListener;
		if (l != null && stream(s.key) == s) {
			l.onTalkAudio(s.did, audioInfo(s, deviceNow(s.device)), pcm);
		}
	}

	/** The device takes the app's PCM while a talk is open. */
	public void sendTalkData(int did, byte[] data) {
		SimDevice d = device(did);
		if (d != null && d.talking && data != null) {
			d.talkBytes += data.length;
		}
	}

	public void stopTalk(int did) {
		stop("talk:" + did);
		SimDevice d = device(did);
		if (d != null) {
			d.talking = false;
		}
	}
}
