/*
 * Wraps an Android MediaCodec that decodes H.264 or H.265 packets straight onto a Surface. The
 * constructor configures and starts the codec. Each decodeFrame call then queues one packet and
 * renders every output buffer that is ready, until the codec reports nothing more. Configure,
 * decode and release all hold the same lock object, so they never touch the codec at the same
 * time. The decoder releases itself on any exception or after many calls with no output, and
 * isAlive then turns false.
 */
package com.valbevan.vssmobile.decoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint({"InlinedApi","NewApi"})
public class VideoDecoder {
	//定义解码器
	Surface mSurface;
	MediaCodec mCodec;
	ByteBuffer[] mInputBuffers;
	ByteBuffer[] mOutputBuffers;

	private boolean mAlive = true;
	private boolean mReleased = false;
	private boolean mPaused = false;
	private int mEmptyOutputCount = 0;
	private boolean mFailed = false;
	private String mLock = new String();
	
	private int mCodecType = 0;  // 0 h264 1 h265
	
	private int width;//图像宽度
	private int height;//图像高度

	static int mFrameRate = 25;
	static int mBitRate = 80000000;
	
	public boolean isAlive(){
		return mAlive;
	}
	public VideoDecoder(Surface surface, int codecType){
		width = width;
		height = height;
		mSurface = surface;
		mCodecType = codecType;
		configure(surface, mCodecType);
	}
	/**
	 * 配置解码器
	 * @param surface 需要解码video渲染的surface
	 * @param codecType 0 h264 1 h265
	 */
	public void configure(Surface surface, int codecType) {
		// Codec type 1 selects HEVC and any other value falls back to AVC. Only
		// IllegalStateException marks the decoder dead; other failures are logged and leave mAlive
		// true.
		synchronized(mLock){
			try{
				String mime = MediaFormat.MIMETYPE_VIDEO_AVC;// video/avc
				if(codecType == 1){
					mime = MediaFormat.MIMETYPE_VIDEO_HEVC;//video/hevc
				}
				MediaFormat format = MediaFormat.createVideoFormat(mime, 352, 288);
				mCodec = MediaCodec.createDecoderByType(mime);
				mReleased = false;
				mAlive = true;
				//解码器配置
				mCodec.configure(format, surface, null, 0);
				//解码器开始工作
				mCodec.start();
			}catch(IllegalArgumentException e){
				e.printStackTrace();
			}catch (IllegalStateException e){
				e.printStackTrace();
				mAlive = false;
			} catch(IOException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void release(){
		synchronized(mLock){
			// The mReleased flag turns repeated release calls into no-ops, so the codec is
			// released at most once.
			if(!mReleased){
				Log.v("debug", "....mediaThread.release....");
				mAlive = false;
				if(mCodec != null){
					mCodec.release();
				}
				mReleased = true;
			}
		}
	}
	
	private static long computeTimestamp(int frameIndex) {
		// At 25 frames per second, index 0 gives 132 and index 25 gives 132 + 1000000 = 1000132
		// microseconds.
		return 132+frameIndex * 1000000 / mFrameRate;
	} 

	
	@SuppressLint("NewApi")
	public  int decodeFrame(byte[] in, int pktSize) {
		synchronized(mLock){
			if(mCodec==null){
				return 0;
			}
			try {
				// Every completed call ends on one INFO_TRY_AGAIN_LATER, which adds 1, while a
				// rendered buffer first resets the count to 0, so a call with output leaves 1.
				// After 50 further calls with no output the count is 51, and the next call
				// releases the codec instead of decoding.
				if(mEmptyOutputCount>50){
					mAlive = false;
					release();
					mReleased = true;
					mFailed = true;
					return 0;
				}
				mInputBuffers = mCodec.getInputBuffers();
				mOutputBuffers = mCodec.getOutputBuffers();
				// Waits up to 500 ms for an input slot; if none frees up, the packet is not queued
				// and only the draining below runs.
				int inputIndex = mCodec.dequeueInputBuffer(500000L);//取出可用输入buffer的index
				if(inputIndex >= 0){
					long pts = computeTimestamp(0);//pts
					ByteBuffer inputBuffer = mInputBuffers[inputIndex];
					((Buffer) inputBuffer).clear();
					inputBuffer.put(in);//往buffer填入数据
					// Only pktSize bytes from offset 0 are submitted, with presentation time 0 and
					// no flags.
					mCodec.queueInputBuffer(inputIndex, 0, pktSize, 0, 0);
				}

				boolean outputDone = false;
				boolean firstWait = true;
				// The loop exits only on INFO_TRY_AGAIN_LATER or an exception, so every buffer
				// already decoded is drained before returning.
				while (!outputDone) {
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					//第一次轮询等待80ms，之后的轮询不等待
					int outputIndex = mCodec.dequeueOutputBuffer(info, firstWait ? 80000 : 0);//取出存放解码后数据的buffer的index
					switch (outputIndex) {
						case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
							Log.d("DecodeActivity", "New format " + mCodec.getOutputFormat());
							break;
						case MediaCodec.INFO_TRY_AGAIN_LATER:
							mEmptyOutputCount++;
							Log.d("DecodeActivity", "dequeueOutputBuffer timed out AGAIN_LATER!");
							outputDone = true;
							break;

						case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
							mEmptyOutputCount = 0;
							Log.d("DecodeActivity", "INFO_OUTPUT_BUFFERS_CHANGED");
							mOutputBuffers = mCodec.getOutputBuffers();
							break;
						default:
							mEmptyOutputCount = 0;
							// Passing true renders the buffer to the configured Surface and hands
							// it back to the codec.
							mCodec.releaseOutputBuffer(outputIndex, true);
							break;
					}
					firstWait = false;
				}
			}catch(Exception e){
				mAlive = false;
				release();
				mReleased = true;
				e.printStackTrace();
			}catch(Throwable e){
				mAlive = false;
				release();
				mReleased = true;
				e.printStackTrace();
			}

			return 0;
		}
	}	


}
