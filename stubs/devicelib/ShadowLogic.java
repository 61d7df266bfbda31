/*
 * Stand-in for the native device library behind com.valbevan.mobilelogic.Logic: a Robolectric
 * shadow (registered in src/test/resources/robolectric.properties) whose methods replace the
 * native methods the app calls. The devices are simulated by DeviceSim (see there for the data
 * file); the picture conversions are TestPattern's.
 */
package com.valbevan.stubs.devicelib;

import com.valbevan.mobilelogic.LOGIC_AVDECODE;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_INIT_PARAM;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicMultiPreviewListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicSearchListener;
import com.valbevan.mobilelogic.LogicTalkListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;

/**
 * Each implementation hands its call on to the one shared DeviceSim returned by DeviceSim.get();
 * the five picture conversions (codestream2yuv, yuv2rgb, rgb2yuv, yuv2rgb565, yuv2rgb32) go to
 * TestPattern's static methods instead. The listener setters store the listener in a DeviceSim
 * field, and the simulator uses those fields for its callbacks. Several arguments are dropped
 * before the call reaches the simulator: init's params, refresh's flag, checkDevice's timeout,
 * getMonthRecord's type, startPlayBack's file list, stopPlayBack's frame state and
 * startMultiPreview's offline flag. getMonthRecord passes month.value, not the LOGIC_INT holder.
 */
@Implements(Logic.class)
public class ShadowLogic {

	/**
	 * Robolectric runs this resetter between tests, so each test starts from DeviceSim.reset()
	 * rather than from the simulator state an earlier test left behind.
	 */
	@Resetter
	public static void reset() {
		DeviceSim.reset();
	}


	private static DeviceSim sim() {
		return DeviceSim.get();
	}

	@Implementation
	protected void init(LOGIC_INIT_PARAM params) {
		sim().init();
	}

	@Implementation
	protected void refresh(boolean multiPreview) {
		sim().refresh();
	}

	@Implementation
	protected void setSearchListener(LogicSearchListener listener) {
		sim().searchListener = listener;
	}

	@Implementation
	protected void setListener(LogicListener listener) {
		sim().listener = listener;
	}

	@Implementation
	protected void setRealPlayListener(LogicRealPlayListener listener) {
		sim().realPlayListener = listener;
	}

	@Implementation
	protected void setPlayBackListener(LogicPlayBackListener listener) {
		sim().playBackListener = listener;
	}

	@Implementation
	protected void setMultiPreviewListener(LogicMultiPreviewListener multiPreviewListener) {
		sim().multiPreviewListener = multiPreviewListener;
	}

	@Implementation
	protected void setTalkListener(LogicTalkListener listener) {
		sim().talkListener = listener;
	}

	@Implementation
	protected void searchDevice() {
		sim().searchDevice();
	}

	@Implementation
	protected LOGIC_SERVER_STATE getServerState() {
		return sim().getServerState();
	}

	@Implementation
	protected LOGIC_DEVICE_STATE checkDevice(LOGIC_DEVICE_LOGIN_PARAM loginInfo, int timeout) {
		return sim().checkDevice(loginInfo);
	}

	@Implementation
	protected LOGIC_DEVICE_STATE getDeviceState(int loginHandle) {
		return sim().getDeviceState(loginHandle);
	}

	@Implementation
	protected int startRealPlay(int loginHandle, int channel, int index, boolean isSupportTalk) {
		return sim().startRealPlay(loginHandle, channel, index, isSupportTalk);
	}

	@Implementation
	protected void stopRealPlay(int loginHandle, int channel, int index) {
		sim().stopRealPlay(loginHandle, channel, index);
	}

	@Implementation
	protected LOGIC_REALPLAY_STATE getRealPlayState(int loginHandle, int channel, int index) {
		return sim().getRealPlayState(loginHandle, channel, index);
	}

	@Implementation
	protected int getRealPlayFlux(int loginHandle, int channel, int index) {
		return sim().getRealPlayFlux(loginHandle, channel, index);
	}

	@Implementation
	protected void forceIframe(int loginHandle, int channel, int index) {
		sim().forceIframe(loginHandle, channel, index);
	}

	@Implementation
	protected void switchDecoder(int type, int loginHandle, int channel, int index, boolean softDecode) {
		sim().switchDecoder(type, loginHandle, channel, index, softDecode);
	}

	@Implementation
	protected LOGIC_AVDECODE codestream2yuv(byte[] vframe, int stream_type, int width, int height) {
		return TestPattern.decode(vframe, width, height);
	}

	@Implementation
	protected int setDeviceTime(int loginHandle, LOGIC_TIME time) {
		return sim().setDeviceTime(loginHandle, time);
	}

	@Implementation
	protected String getDevConfig(int loginHandle, String config, int channel) {
		return sim().getDevConfig(loginHandle, config, channel);
	}

	@Implementation
	protected int setDevConfig(int loginHandle, String config) {
		return sim().setDevConfig(loginHandle, config);
	}

	@Implementation
	protected String getConfigCaps(int loginHandle, int channel, String name) {
		return sim().getConfigCaps(loginHandle, channel, name);
	}

	@Implementation
	protected int supportStream(int loginHandle, int channel, int support, LOGIC_INT err) {
		return sim().supportStream(loginHandle, channel, support, err);
	}

	@Implementation
	protected void queryRecord(int loginHandle, int channel, int index, LOGIC_TIME begin, LOGIC_TIME end, int type) {
		sim().queryRecord(loginHandle, channel, index, begin, end, type);
	}

	@Implementation
	protected int getMonthRecord(int loginHandle, int channel, int type, int year, LOGIC_INT month) {
		return sim().getMonthRecord(loginHandle, channel, year, month.value);
	}

	@Implementation
	protected int startPlayBack(int loginHandle, int channel, int index, LOGIC_TIME begin, LOGIC_TIME end,
			ArrayList<LOGIC_RECORD_INFO> files, boolean support) {
		return sim().startPlayBack(loginHandle, channel, index, begin, end, support);
	}

	@Implementation
	protected void stopPlayBack(int loginHandle, int channel, int framestate) {
		sim().stopPlayBack(loginHandle, channel);
	}

	/** The app passes the stream index where the declaration says time. */
	@Implementation
	protected void seekPlayBack(int loginHandle, int channel, int time, LOGIC_TIME timeinfo) {
		sim().seekPlayBack(loginHandle, channel, time, timeinfo);
	}

	/** The app passes (handle, channel, stream index, PLAYBACK_CTRL_* code). */
	@Implementation
	protected void controlPlayBack(int loginHandle, int channel, int control, int step) {
		sim().controlPlayBack(loginHandle, channel, control, step);
	}

	@Implementation
	protected int startTalk(int loginHandle) {
		return sim().startTalk(loginHandle);
	}

	@Implementation
	protected void sendTalkData(int talkHandle, byte[] data) {
		sim().sendTalkData(talkHandle, data);
	}

	@Implementation
	protected void stopTalk(int talkHandle) {
		sim().stopTalk(talkHandle);
	}

	@Implementation
	protected byte[] yuv2rgb(byte[] y, byte[] u, byte[] v, int width, int height, int type) {
		return TestPattern.convert(y, u, v, width, height, type);
	}

	@Implementation
	protected byte[] rgb2yuv(byte[] rgb, int width, int height, int type) {
		return TestPattern.fromRgb(rgb, width, height, type);
	}

	@Implementation
	protected byte[] yuv2rgb565(byte[] y, byte[] u, byte[] v, int width, int height) {
		return TestPattern.toRgb(y, u, v, width, height, 2);
	}

	@Implementation
	protected byte[] yuv2rgb32(byte[] y, byte[] u, byte[] v, int width, int height) {
		return TestPattern.toRgb(y, u, v, width, height, 4);
	}

	@Implementation
	protected int startMultiPreview(int loginHandle, boolean offline) {
		return sim().startMultiPreview(loginHandle);
	}

	@Implementation
	protected void stopMultiPreview(int loginHandle) {
		sim().stopMultiPreview(loginHandle);
	}

	/** The app passes (handle, window count). */
	@Implementation
	protected void switchMultiPreview(int index, int offset) {
		sim().switchMultiPreview(index, offset);
	}

	@Implementation
	protected void ptzControl(int loginHandle, int channel, int control, int param0, boolean param1) {
		sim().ptzControl(loginHandle, channel, control, param0, param1);
	}

	@Implementation
	protected void ptzCtrlCamera(int loginHandle, int channel, int control) {
		sim().ptzCtrlCamera(loginHandle, channel, control);
	}

	@Implementation
	protected void ptzCtrlCreise(int loginHandle, int channel, int control, boolean param) {
		sim().ptzCtrlCruise(loginHandle, channel, control, param);
	}

	@Implementation
	protected void ptzCtrlPattern(int loginHandle, int channel, int control, boolean param) {
		sim().ptzCtrlPattern(loginHandle, channel, control, param);
	}

	@Implementation
	protected void ptzCallPreset(int loginHandle, int channel, int point) {
		sim().ptzCallPreset(loginHandle, channel, point);
	}

	@Implementation
	protected void ptzSetPreset(int entity, int channel, int point) {
		sim().ptzSetPreset(entity, channel, point);
	}

	@Implementation
	protected int getControlAbility(int loginHandle, LOGIC_INT ability) {
		return sim().getControlAbility(loginHandle, ability);
	}

	@Implementation
	protected int controlMouseClick(int loginHandle, int type, int x, int y) {
		return sim().controlMouseClick(loginHandle, type, x, y);
	}

	@Implementation
	protected void keyboardControl(int loginHandle, int key) {
		sim().keyboardControl(loginHandle, key);
	}

	@Implementation
	protected int controlTextInput(int loginHandle, String text) {
		return sim().controlTextInput(loginHandle, text);
	}

	@Implementation
	protected String getP2PVersion() {
		return sim().getP2PVersion();
	}

	@Implementation
	protected int getOutSlots(int loginHandle, LOGIC_INT outslots) {
		return sim().getOutSlots(loginHandle, outslots);
	}
}
