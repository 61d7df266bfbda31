/*
 * Stand-in for the native MP4 writer behind com.valbevan.mobilelogic.Mp4Enc: a Robolectric
 * shadow (registered in src/test/resources/robolectric.properties) handing the static native
 * methods the app calls to Mp4File instances, keyed by the handle getInstance returns.
 */
package com.valbevan.stubs.devicelib;

import com.valbevan.mobilelogic.Mp4Enc;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Mp4Enc.class)
public class ShadowMp4Enc {

	@Implementation
	protected static long getInstance() {
		return Mp4File.create();
	}

	@Implementation
	protected static long setAudioParam(long instance, int channel, int samplerate, int bitperSample) {
		Mp4File f = Mp4File.of(instance);
		if (f == null) {
			return -1;
		}
		f.audioChannel = channel;
		f.audioParam1 = samplerate;
		f.audioParam2 = bitperSample;
		return 0;
	}

	@Implementation
	protected static long setVideoParam(long instance, int bitRate, long pts, int width, int height) {
		Mp4File f = Mp4File.of(instance);
		if (f == null) {
			return -1;
		}
		f.videoParam0 = bitRate;
		f.videoParam1 = pts;
		f.width = width;
		f.height = height;
		return 0;
	}

	@Implementation
	protected static long insertVideoBuffer(long instance, byte[] vframe, long vsize) {
		Mp4File f = Mp4File.of(instance);
		return f == null ? -1 : f.insertVideo(vframe, vsize);
	}

	@Implementation
	protected static long insertAudioBuffer(long instance, byte[] aframe, long asize) {
		Mp4File f = Mp4File.of(instance);
		return f == null ? -1 : f.insertAudio(aframe, asize);
	}

	@Implementation
	protected static long startWrite(long instance, String filePath) {
		Mp4File f = Mp4File.of(instance);
		return f == null ? -1 : f.startWrite(filePath);
	}

	@Implementation
	protected static long stop(long instance) {
		Mp4File f = Mp4File.of(instance);
		return f == null ? -1 : f.stop();
	}
}
