/*
 * Stand-in for one device behind the native device library (com.valbevan.mobilelogic.Logic):
 * its login data, channels, recordings, configuration and PTZ, talk and remote-control state,
 * read from one entry of the data file (see DeviceSim) and changed in memory by the app's calls;
 * a test can stall a channel's playback.
 */
package com.valbevan.stubs.devicelib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimDevice {

	public static class Record {
		public int channel;
		public long start;
		public long end;
		public int type;
	}

	/** Pan, tilt and zoom of one channel, moved while a ptzControl command is held. */
	public static class Ptz {
		public double pan, tilt, zoom = 100, focus = 50, iris = 50;
		public int moving = -1;
		public int step;
		public long since;
		public boolean cruise, pattern;
		public Map<Integer, double[]> presets = new HashMap<>();

		/** Applies the held command up to now: step units every 100 ms, at least one. */
		public synchronized void advance(long now, boolean stop) {
			if (moving < 0) {
				return;
			}
			double d = Math.max(stop ? 1 : 0, (now - since) / 100.0) * step;
			since = now;
			switch (moving) {
				case 0: tilt -= d; break;
				case 1: tilt += d; break;
				case 2: pan -= d; break;
				case 3: pan += d; break;
				case 32: pan -= d; tilt -= d; break;
				case 33: pan += d; tilt -= d; break;
				case 34: pan -= d; tilt += d; break;
				case 35: pan += d; tilt += d; break;
				case 4: zoom = Math.min(400, zoom + d); break;
				case 5: zoom = Math.max(100, zoom - d); break;
				case 7: focus = Math.min(100, focus + d); break;
				case 8: focus = Math.max(0, focus - d); break;
				case 9: iris = Math.min(100, iris + d); break;
				case 10: iris = Math.max(0, iris - d); break;
				default: break;
			}
			if (stop) {
				moving = -1;
			}
		}
	}

	public String name;
	public int protocol;
	public String address;
	public String p2pId;
	public int port;
	public String user;
	public String password;
	public int channels;
	public int devType;
	public boolean ptz, talk, multiPreview, lan;
	public int controlAbility;
	public List<Integer> streams = new ArrayList<>();
	public List<Record> records = new ArrayList<>();
	private JSONObject defaults;
	private JSONObject caps;
	private final Map<String, String> config = new HashMap<>();
	/** Channels whose playback opens but sends nothing, as a stalled recorder's does (a test sets them). */
	public List<Integer> stalledChannels = new ArrayList<>();

	/* changed by the app */
	public long timeOffset;
	public Ptz[] ptzState;
	public String lastPtzCommand = "";
	public boolean talking;
	public long talkBytes;
	public int lastKey = -1;
	public int mouseType = -1, mouseX, mouseY;
	public String inputText = "";

	public static SimDevice fromJson(JSONObject o) {
		SimDevice d = new SimDevice();
		d.name = o.getString("name");
		d.protocol = o.getIntValue("protocol");
		d.address = o.getString("address");
		d.p2pId = o.getString("p2pId");
		d.port = o.getIntValue("port");
		d.user = o.getString("user");
		d.password = o.getString("password");
		d.channels = o.getIntValue("channels");
		d.devType = o.getIntValue("devType");
		d.ptz = o.getBooleanValue("ptz");
		d.talk = o.getBooleanValue("talk");
		d.multiPreview = o.getBooleanValue("multiPreview");
		d.lan = o.getBooleanValue("lan");
		d.controlAbility = o.getIntValue("controlAbility");
		d.streams = o.getJSONArray("streams").toJavaList(Integer.class);
		d.defaults = o.getJSONObject("config");
		d.caps = o.getJSONObject("caps");
		d.ptzState = new Ptz[d.channels];
		for (int i = 0; i < d.channels; i++) {
			d.ptzState[i] = new Ptz();
		}
		ZoneId zone = ZoneId.systemDefault();
		JSONArray recs = o.getJSONArray("records");
		for (int i = 0; i < recs.size(); i++) {
			JSONObject r = recs.getJSONObject(i);
			LocalDate day = LocalDate.now().minusDays(r.getIntValue("daysAgo"));
			Record rec = new Record();
			rec.channel = r.getIntValue("channel");
			rec.start = day.atTime(LocalTime.parse(r.getString("start"))).atZone(zone).toInstant().toEpochMilli();
			rec.end = day.atTime(LocalTime.parse(r.getString("end"))).atZone(zone).toInstant().toEpochMilli();
			rec.type = r.getIntValue("type");
			d.records.add(rec);
		}
		return d;
	}

	/** The table of a config: the one set for the channel, else the device-wide one, else the data file's. */
	public synchronized Object getConfig(String name, int channel) {
		String s = config.get(name + "#" + channel);
		if (s == null) {
			s = config.get(name + "#-1");
		}
		if (s != null) {
			return JSON.parse(s, Feature.OrderedField);
		}
		return defaults.containsKey(name) ? JSON.parse(JSON.toJSONString(defaults.get(name)), Feature.OrderedField) : null;
	}

	public synchronized void setConfig(String name, int channel, Object table) {
		config.put(name + "#" + channel, JSON.toJSONString(table));
	}

	public JSONObject getCaps(String name) {
		return caps.getJSONObject(name);
	}

	/** Width, height and frame rate of a stream: 0 reads MainFormat, the others ExtraFormat. */
	public int[] videoFormat(int channel, int stream) {
		int[] f = {352, 288, 5};
		try {
			JSONObject table = (JSONObject) getConfig("Encode", channel);
			JSONObject video = table.getJSONArray(stream == 0 ? "MainFormat" : "ExtraFormat")
					.getJSONObject(0).getJSONObject("Video");
			f[0] = video.getIntValue("Width") & ~1;
			f[1] = video.getIntValue("Height") & ~1;
			f[2] = Math.max(1, Math.min(25, video.containsKey("FrameRate") ? video.getIntValue("FrameRate") : 5));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}

	public int alarmOutCount() {
		Object t = getConfig("AlarmOut", -1);
		return t instanceof JSONArray ? ((JSONArray) t).size() : 0;
	}
}
