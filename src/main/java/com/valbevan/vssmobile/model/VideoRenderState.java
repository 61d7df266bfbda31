/*
 * Holds the playback state of one video window: counters and flags read and written through public
 * fields, the Android views and bitmaps it draws to, two ReentrantLocks, the YUV working buffers,
 * a lazily created FrameRenderer and a ScaleHelper for zoom and pan. Buffer allocation follows the
 * GL video size: setGlVideoWidth only stores the width, and setGlVideoHeight rebuilds every
 * working buffer when the height changes, so callers set the width first and the height second.
 * getStreamPlayer creates a renderer on demand and binds it back to this state, and
 * releaseStreamPlayer stops it so that the next call creates a fresh one.
 */
package com.valbevan.vssmobile.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

import com.valbevan.vssmobile.decoder.FrameRenderer;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VideoRenderState implements Serializable {
    /**
     * The constructor runs after these initializers and reassigns the same values, so changing a
     * default here has no effect unless the matching constructor line changes too.
     */
    public int deviceId = 0;
    public int sessionId = 0;
    public int decodeCount = 0;
    public int renderCount = 0;
    public int dropCount = 0;
    public int status = 0;
    public int errorCode = -1;
    public boolean audioEnabled = true;
    public boolean muted = false;
    public int bufferSize = 0;
    public long startTime = 0;
    public long lastFrameTime = 0;
    public long totalBytes = 0;
    /**
     * Null at declaration, but the constructor replaces it with an empty ArrayList.
     */
    public List<Long> timestamps = null;
    public long pauseTime = 0;
    public int videoCodec = 0;
    public int audioCodec = 0;
    public int fpsCount = 0;

    public SearchParam callback = null;
    public SurfaceView surfaceView = null;
    public Rect displayRect;
    public Bitmap imageBitmap = null;
    public Bitmap backBitmap = null;
    public boolean frameReady = false;
    public long lastRenderTime = -1;
    /**
     * Both locks are null at declaration and become new ReentrantLock instances in the
     * constructor; only frameLock has a getter, and bufferLock is reached through its public
     * field.
     */
    public Lock frameLock = null;
    public Lock bufferLock = null;
    public byte[] imageData = null;

    /**
     * Created lazily by getStreamPlayer; setStreamPlayer and releaseStreamPlayer are the only
     * other places that write it.
     */
    private FrameRenderer streamPlayer;

    public VideoDecoder getFrameListener() {
        return frameListener;
    }

    public void setFrameListener(VideoDecoder frameListener) {
        this.frameListener = frameListener;
    }

    private VideoDecoder frameListener;
    private boolean paused;
    private boolean locked;
    private boolean visible = true;
    private int streamState = -1;
    private boolean cropping;
    private boolean scaling;
    private boolean filtering;
    private boolean antiAliasing;
    private boolean stretching;
    private int balance;
    private int volume;
    private int contrast;
    private int orientation;
    private int lastFrameIndex;
    private boolean recording;
    private byte[] yPlane;
    private byte[] uPlane;
    private byte[] vPlane;
    /**
     * width and height start at -1 and change only through their setters; they are separate from
     * glVideoWidth and glVideoHeight, which alone size the YUV buffers.
     */
    private int height = -1;
    private int width = -1;
    public GLSurfaceView glSurfaceView = null;
    private boolean enabled = true;
    private boolean destroyed;
    /**
     * yuv渲染器
     */
    private YuvFrameRenderer yuvRenderer;

    private int glVideoWidth = 0;


    /**
     * Ten-slot array allocated with every instance, independent of the video size.
     */
    private int[] timestampBuffer = new int[10];
    private byte[] rgbBuffer = null;
    private byte[] yuv422Buffer = null;
    private int glVideoHeight = 0;
    /**
     * Y, U and V working planes, allocated together by reallocateYuvBuffers and nulled together by
     * releaseBuffers; they stay null while either GL dimension is 0.
     */
    byte[] yBuffer = null;
    byte[] uBuffer = null;
    byte[] vBuffer = null;
    private int lastWidth = 0;
    private int lastHeight = 0;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }




    public int getGlVideoWidth() {
        return glVideoWidth;
    }

    /**
     * Frees the old buffers first so their memory can be reclaimed before the new arrays are
     * requested, then sizes every buffer from the current glVideoWidth and glVideoHeight.
     */
    private void reallocateYuvBuffers() {
        releaseBuffers();

        // A zero or negative dimension leaves every buffer null, the same state that follows a
        // failed allocation.
        if ((glVideoWidth > 0) && (glVideoHeight > 0)) {
            try {
                LogHelper.i("dev_20170112", "重新开YUVData GLVideoWidth="+glVideoWidth+"||GLVideoHeight="+ glVideoHeight);

                // Y takes one byte per pixel and U and V a quarter of that each; at 640x480 that
                // gives 307200 bytes for Y and 76800 each for U and V.
                int videoBufferSize = (glVideoWidth * glVideoHeight);
                int videoBufferHalf = videoBufferSize / 4;

                yBuffer = new byte[videoBufferSize];
                uBuffer = new byte[videoBufferHalf];
                vBuffer = new byte[videoBufferHalf];
                // The buffer named for 4:2:2 takes 2 bytes per pixel and the RGB buffer 3, so
                // 640x480 needs 614400 and 921600 bytes.
                yuv422Buffer = new byte[glVideoWidth * glVideoHeight * 2];
                rgbBuffer = new byte[glVideoWidth * glVideoHeight * 3];
                LogHelper.i("dev_20170112", "重新开出来的 ||Y="+yBuffer+"||U="+uBuffer+"||V="+vBuffer);
            } catch (OutOfMemoryError e) {
                glVideoWidth = 0;
                glVideoHeight = 0;
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the width only; buffers follow a width change only when a later setGlVideoHeight call
     * changes the height.
     */
    public void setGlVideoWidth(int glVideoWidth) {
        boolean isDifferent = false;
        if (glVideoWidth != this.glVideoWidth) {
            isDifferent = true;
        }

        this.glVideoWidth = glVideoWidth;


    }

    public int getGlVideoHeight() {
        return glVideoHeight;
    }

    /**
     * Rebuilds the buffers only when the height actually changes: going from 640x480 to 1280x480
     * keeps buffers sized for 640x480, while 640x480 to 640x360 rebuilds them with whatever width
     * is stored at that moment.
     */
    public void setGlVideoHeight(int glVideoHeight) {
        boolean isDifferent = false;
        if (glVideoHeight != this.glVideoHeight) {
            isDifferent = true;
        }

        this.glVideoHeight = glVideoHeight;

        if (isDifferent) {
            LogHelper.i("dev_20170112", "重新开YUVData ||GLVideoHeight="+this.glVideoHeight);
            reallocateYuvBuffers();
        }
    }

    /**
     * Besides resetting the public defaults, this creates the timestamp list and both locks, sets
     * lastFrameIndex to -1 and switches on anti-aliasing, filtering, scaling, cropping and
     * stretching, so every new instance starts with these options enabled.
     */
    public VideoRenderState() {
        deviceId = 0;
        sessionId = 0;
        decodeCount = 0;
        renderCount = 0;
        dropCount = 0;
        status = 0;
        errorCode = -1;
        audioEnabled = true;
        muted = false;
        bufferSize = 0;
        startTime = 0;
        lastFrameTime = 0;
        timestamps = new ArrayList<Long>();
        pauseTime = 0;
        videoCodec = 0;
        audioCodec = 0;
        fpsCount = 0;
        callback = null;
        surfaceView = null;
        imageBitmap = null;
        backBitmap = null;
        frameReady = false;
        lastRenderTime = -1;
        frameLock = new ReentrantLock();
        bufferLock = new ReentrantLock();
        imageData = null;

        lastFrameIndex = -1;

        antiAliasing = true;

        filtering = true;

        scaling = true;

        cropping = true;

        stretching = true;
    }

    /**
     * Drops the references to all five working buffers and requests a collection; System.gc is
     * only a request, so memory may not be returned at once. The buffers stay null until
     * reallocateYuvBuffers runs again.
     */
    public void releaseBuffers() {
        yBuffer = null;
        uBuffer = null;
        vBuffer = null;
        yuv422Buffer = null;
        rgbBuffer = null;
        System.gc();
    }

    public GLSurfaceView getGlSurfaceView() {
        return this.glSurfaceView;
    }

    public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
    }

    public YuvFrameRenderer getYuvRenderer() {
        return this.yuvRenderer;
    }

    public void setYuvRenderer(YuvFrameRenderer yuvRenderer) {
        this.yuvRenderer = yuvRenderer;
    }

    /**
     * Binds the given renderer back to this state through setPlayer; passing null clears the slot
     * without calling stopRender on the previous renderer, which releaseStreamPlayer does.
     */
    public void setStreamPlayer(FrameRenderer frameRenderer) {
        streamPlayer = frameRenderer;
        if (frameRenderer != null){
            streamPlayer.setPlayer(this);
        }
    }

    /**
     * Creates, resets and binds a renderer on first use, so the result is never null; after
     * releaseStreamPlayer the next call builds a fresh instance.
     */
    public FrameRenderer getStreamPlayer(){
        if (streamPlayer == null){
            streamPlayer = new FrameRenderer();
            streamPlayer.reset();
            streamPlayer.setPlayer(this);
        }
        return  streamPlayer;
    }

    /**
     * Stops rendering before dropping the reference, and does nothing when no renderer exists.
     */
    public void releaseStreamPlayer(){
        if (streamPlayer!=null){
            streamPlayer.stopRender();
            streamPlayer = null;
        }
    }

    public boolean isAntiAliasing() {
        return antiAliasing;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isFiltering() {
        return filtering;
    }

    public boolean isScaling() {
        return scaling;
    }

    public boolean isCropping() {
        return cropping;
    }

    public boolean isStretching() {
        return stretching;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public SearchParam getCallback() {
        return callback;
    }

    public void setCallback(SearchParam callback) {
        this.callback = callback;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Stores the caller's Rect reference, so later changes to that object are seen here.
     */
    public void setDisplayRect(Rect rect){
        this.displayRect = rect;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setImageBitmap(Bitmap imageBitmap) {
        this.imageBitmap = imageBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    public Lock getFrameLock() {
        return frameLock;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }


    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The plane setters keep the caller's arrays by reference; these are separate from yBuffer,
     * uBuffer and vBuffer, which reallocateYuvBuffers allocates.
     */
    public void setYPlane(byte[] yPlane) {

        this.yPlane = yPlane;
    }

    public void setUPlane(byte[] uPlane) {
        this.uPlane = uPlane;
    }

    public void setVPlane(byte[] vPlane) {
        this.vPlane = vPlane;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /**
     * A second VideoDecoder slot kept apart from frameListener; setting one leaves the other
     * untouched.
     */
    public VideoDecoder getExternalListener() {
        return externalListener;
    }

    public void setExternalListener(VideoDecoder externalListener) {
        this.externalListener = externalListener;
    }

    private VideoDecoder externalListener = null;


    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    /**
     * False until setInitialized(true) is called; nothing in this class sets it.
     */
    private boolean initialized = false;



    /**
     * One ScaleHelper per state, final, so every caller of getScaleHelper shares and changes the
     * same object.
     */
    private final ScaleHelper scaleHelper = new ScaleHelper();

    /** Zoom and pan of the picture in this window. */
    public ScaleHelper getScaleHelper() {
        return scaleHelper;
    }

    /** The window's zoom: scale now and before the last gesture; zoom and move states (1 = active). */
    public static class ScaleHelper {
        /**
         * scale and lastScale start at 1.0f, which means no zoom.
         */
        public float scale = 1.0f;
        public float lastScale = 1.0f;
        /**
         * The zoom and move states have getters but no setters, so outside this helper they change
         * only through reset, while both scale fields are public.
         */
        private int zoomState = 0;
        private int moveState = 0;

        public int getZoomState() {
            return zoomState;
        }

        public int getMoveState() {
            return moveState;
        }

        /**
         * Puts both scales back to 1.0f and both states to 0, the inactive value.
         */
        public void reset() {
            scale = 1.0f;
            lastScale = 1.0f;
            zoomState = 0;
            moveState = 0;
        }
    }
}
