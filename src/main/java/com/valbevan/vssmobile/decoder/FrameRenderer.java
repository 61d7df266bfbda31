/*
 * Passes decoded Y, U and V planes to a YuvFrameRenderer taken from a VideoRenderState. setPlayer
 * must run first, or the renderer is null and every frame is dropped. renderFrameWithSize forwards
 * the planes and dimensions to renderFrame. stopRender stops the renderer and clears the frame
 * counter.
 */
package com.valbevan.vssmobile.decoder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 帧渲染类
 */
@SuppressLint({"InlinedApi","NewApi"})
public class FrameRenderer {
	private SurfaceHolder mHolder = null;
	private YuvFrameRenderer mYuvRenderer = null;
	private byte[] mFrameBytes = null;
	private ByteBuffer mFrameBuffer = null;
	private Bitmap mBitmap = null;
	private Rect 	rect = null;
	private Lock lock = new ReentrantLock();
	private int mWidth = 0;
	private int mHeight = 0;
	private boolean mHasFrame = false;
	private int mFrameCount = 0;
	private boolean mDirty = false;
	private boolean mSourceSet = false;
	
	public void setPlayer(VideoRenderState videoState){
		mSourceSet = false;
		// The renderer is replaced only when the state has a GL surface view; otherwise the
		// previous renderer, possibly null, stays in use.
		if(videoState != null && videoState.getGlSurfaceView() != null){
			mYuvRenderer = videoState.getYuvRenderer();
		}
	}
	
	public void renderFrame(byte[] y, byte[] u, byte[] v, int width, int height) {
		// A missing Y plane skips the frame; the U and V planes are not checked here.
		if(mYuvRenderer == null || y == null)
			return;
		// The renderer receives the dimensions as (height, width) before the planes are uploaded.
		mYuvRenderer.update(height, width);  //width height顺序反了
		mYuvRenderer.uploadFrame(y, u, v);
	}

	public void renderFrameWithSize(byte[] y, byte[] u, byte[] v, int framesize, int w, int h) {
		renderFrame(y, u, v, w, h);
	}
	
	public void stopRender(){
		if(mYuvRenderer != null){
			mYuvRenderer.stop();
		}
		mFrameCount = 0;
	}
	
	public void reset() {

	}
}
