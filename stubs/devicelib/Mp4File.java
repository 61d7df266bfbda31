/*
 * Stand-in for the device library's MP4 writer behind com.valbevan.mobilelogic.Mp4Enc (used
 * through ShadowMp4Enc): each instance writes the video and audio frames it is given, as they
 * come, into the mdat box of the file named by startWrite, after an ftyp box; stop closes the
 * mdat and adds a moov box whose mvhd holds the recorded duration in milliseconds.
 */
package com.valbevan.stubs.devicelib;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class Mp4File {

	private static final Map<Long, Mp4File> instances = new HashMap<>();
	private static long next = 1;

	public static synchronized long create() {
		instances.put(next, new Mp4File());
		return next++;
	}

	public static synchronized Mp4File of(long instance) {
		return instances.get(instance);
	}

	/* the last parameters set; kept as given */
	public int videoParam0, width, height;
	public long videoParam1;
	public int audioChannel, audioParam1, audioParam2;
	public int videoFrames, audioFrames;

	private RandomAccessFile out;
	private long mdatStart;
	private long firstFrame, lastFrame;

	public synchronized long startWrite(String filePath) {
		stop();
		try {
			out = new RandomAccessFile(filePath, "rw");
			out.setLength(0);
			out.writeInt(24);
			out.writeBytes("ftyp");
			out.writeBytes("isom");
			out.writeInt(0x200);
			out.writeBytes("isom");
			out.writeBytes("mp41");
			mdatStart = out.getFilePointer();
			out.writeInt(8);
			out.writeBytes("mdat");
			videoFrames = 0;
			audioFrames = 0;
			firstFrame = 0;
			lastFrame = 0;
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			out = null;
			return -1;
		}
	}

	public synchronized long insertVideo(byte[] data, long size) {
		if (write(data, size)) {
			long now = System.currentTimeMillis();
			if (videoFrames++ == 0) {
				firstFrame = now;
			}
			lastFrame = now;
			return 0;
		}
		return -1;
	}

	public synchronized long insertAudio(byte[] data, long size) {
		if (write(data, size)) {
			audioFrames++;
			return 0;
		}
		return -1;
	}

	private boolean write(byte[] data, long size) {
		if (out == null || data == null) {
			return false;
		}
		try {
			out.write(data, 0, (int) Math.min(size, data.length));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized long stop() {
		if (out == null) {
			return -1;
		}
		try {
			long end = out.getFilePointer();
			out.seek(mdatStart);
			out.writeInt((int) (end - mdatStart));
			out.seek(end);
			out.writeInt(8 + 108);
			out.writeBytes("moov");
			out.writeInt(108);
			out.writeBytes("mvhd");
			out.writeInt(0);			// version, flags
			out.writeInt(0);			// creation time
			out.writeInt(0);			// modification time
			out.writeInt(1000);			// time scale
			out.writeInt((int) (lastFrame - firstFrame));
			out.writeInt(0x00010000);	// rate 1.0
			out.writeShort(0x0100);		// volume 1.0
			out.write(new byte[10]);
			int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
			for (int m : matrix) {
				out.writeInt(m);
			}
			out.write(new byte[24]);
			out.writeInt(2);			// next track id
			out.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			out = null;
		}
	}
}
