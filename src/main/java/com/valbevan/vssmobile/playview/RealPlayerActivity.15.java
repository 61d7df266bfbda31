package com.valbevan.vssmobile.playview;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_REALPLAY_STATE;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.media.ThumbnailStore;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.nio.ByteBuffer;
import java.util.List;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener,
        LogicTalkListener {

    private int windowCount; //当前窗口数量
    int currentWindow; //当前窗口
    private float lastScale; //缩放级别

    private boolean isNewApi;
    private boolean hasRestarted;
    private Logic logic;
    private float currentZoom; //当前放大比例
    private AppPreferences settings; //配置文件
    private VideoDecoder decoderMain, decoderExtra;
    private Handler playHandler,messageHandler,snapshotHandler,messageHandler2,presetHandler;
    private boolean spreadActive;
    private boolean isPtzVisible;
    private SurfaceView mainSurfaceView;
    int denoiseValue; //降噪
    boolean firstPlayerPending;
    private boolean audioPermissionGranted;
    boolean exiting; //退出播放
    boolean isRecording; //是否开始录制
    boolean isMuted; //录像已从关键帧开始
    private int playMode;
    private int pendingPresetIndex; //预置点索引
    public long lastRefreshTime;

    List<VideoRenderState> playWindows; //窗口列表数据
    private int width,height;

    int index;

    VideoRenderState currentPlayer; //当前播放器


    //监听图片关闭
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewItemId = v.getId();
            switch (viewItemId) {
                //监听点击关闭按钮的id
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is refused while the pager is scrolling, so a swipe cannot tear down
                    // playback mid-transition.
                    if (viewPager != null && !viewPager.getScrollingState()) {
                        stopRealPlayAll();
                        LogHelper.i("dbg_20180305", "可以关闭");
                    } else {
                        LogHelper.i("dbg_20180305", "不可以关闭");
                    }
                    break;
            }
        }
    }

    /**
     * Each upload flag is cleared only when the server call returns 0, so a failed upload is
     * retried on the next call. The calls run in sequence on one background thread.
     */
    public void uploadRecords() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                LogHelper.i("dbg_20161130", "是否开始上传历史记录=" + AppConfig.rememberPassword);
                //历史记录上传
                if (AppConfig.rememberPassword) {
                    int result = AppState.getInstance()
                            .getFavoriteState(AppConfig.token, playMode);
                    if (result == 0) {
                        AppConfig.rememberPassword = false;
                    } else {
                        LogHelper.i("dbg", "历史纪录上传失败");
                    }
                }

                //收藏夹上传
                if (AppConfig.autoLogin) {
                    //调用服务器接口
                    int result = AppState.getInstance()
                            .uploadFavorites(AppConfig.token, playMode, RealPlayerActivity.this);
                    LogHelper.i("dbg_20161019", "收藏夹上传到服务器");
                    if (result == 0) {
                        AppConfig.autoLogin = false;
                    } else {
                        LogHelper.i("dbg", "收藏夹上传失败");
                    }
                }

                //喜爱组上传
                if (AppConfig.localViewEnabled) {
                    //调用服务器接口
                    int result = AppState.getInstance()
                            .uploadFavChannels(AppConfig.token, playMode, RealPlayerActivity.this);
                    LogHelper.i("dbg_20161019", "喜爱组上传到服务器");
                    if (result == 0) {

                        AppConfig.localViewEnabled = false;
                    } else {
                        LogHelper.i("dbg", "预案上传失败");
                    }
                }

            }
        }.start();
    }


    @Override
    protected void onStop() {
        super.onStop();
        try {
            LogHelper.i("dbg_20170318", "onStop");
            // When exiting is set, streams are not stopped here. One exception aborts the loop,
            // leaving later windows running.
            if (!exiting) {
                if (playWindows != null && playWindows.size() > 0) {
                    for (VideoRenderState state : playWindows) {
                        if (state.getCallback() != null) {
                            if (state.getCallback().getDevice() != null) {
                                int did = state.getCallback().getDevice().getDid();
                                // Windows store one-based channel numbers, while logic takes
                                // zero-based ones.
                                int channelNum = state.getCallback().getChannelNum() - 1;
                                int isSubStream = state.getBufferSize();
                                logic.stopRealPlay(did, channelNum, isSubStream);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.i("dbg_20170318", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogHelper.i("dbg_20170318", "onRestart");
        // The first restart skips restarting playback. Every later one stops nothing but starts
        // every window's stream again.
        if (!hasRestarted) {
            hasRestarted = true;
            LogHelper.i("dbg_20170318", "onRestart  不需要重启视频");
        } else {
            LogHelper.i("dbg_20170318", "onRestart  需要重启视频");
            if (playWindows != null && playWindows.size() > 0) {
                for (VideoRenderState state : playWindows) {
                    if (state.getCallback() != null) {
                        if (state != null && state.getYuvRenderer() != null) {
                            if (state.getYuvRenderer().getViewMode() != 1 &&
                                    firstPlayerPending) {
                                if (state.getGlSurfaceView() != null &&
                                        state.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                    state.getYuvRenderer().resetView();
                                }
                                currentZoom = state.getYuvRenderer().scaleY;
                                firstPlayerPending = false;
                            }
                            if (state.getYuvRenderer().getViewMode() == 1 &&
                                    state.getYuvRenderer().getDisplayMode() != 1) {
                                if (state.getGlSurfaceView() != null &&
                                        state.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                                    state.getYuvRenderer().resetView();
                                }
                                currentWindow = 0;
                                lastScale = state.getYuvRenderer().scaleX;
                            }

                            // With a single window, denoise off and spreadActive off, playback
                            // moves back from the GL view to the hardware SurfaceView. The
                            // decoders are always attached to window 0, not to the window being
                            // iterated.
                            if (windowCount == 1) {
                                //重新切换回硬编,surface
                                if (denoiseValue == 0 && !spreadActive) {
                                    SurfaceView surfaceView = state.getSurfaceView();
                                    if (surfaceView != null) {
                                        resetSurfaceLayout(surfaceView);
                                        surfaceView.setVisibility(View.VISIBLE);
                                        if ((decoderMain == null || decoderMain.isAlive()) && isNewApi) {
                                            decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(), 0);
                                        }
                                        if ((decoderExtra == null || decoderExtra.isAlive()) && isNewApi) {
                                            decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(), 1);
                                        }
                                        playWindows.get(0).setFrameListener(decoderMain);
                                        playWindows.get(0).setRecording(true);
                                        playWindows.get(0).setExternalListener(decoderExtra);
                                        playWindows.get(0).setInitialized(true);
                                    }
                                    GLSurfaceView glSurfaceView = state.getGlSurfaceView();
                                    if (glSurfaceView != null) {
                                        glSurfaceView.setVisibility(View.GONE);
                                    }
                                }
                                // -1 makes the next frame set the code to 1 and notify playHandler
                                // again.
                                state.setErrorCode(-1);
                                updateChannelImage(state);
                            }
                        }
                        final VideoRenderState player = state;
                        // startRealPlay runs off the UI thread, one thread per window.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    int did = player.getCallback().getDevice().getDid();
                                    int channelNum = player.getCallback().getChannelNum() - 1;
                                    int isSubStream = player.getBufferSize();
                                    boolean isSubStream2 = false;
                                    // The second flag is true in exactly the cases where
                                    // onRealPlayVideo bypasses hardware decoding: more than one
                                    // window, denoise on, or spreadActive.
                                    if (windowCount != 1) {
                                        isSubStream2 = true;
                                    } else {
                                        if (denoiseValue == 1 || spreadActive) {
                                            isSubStream2 = true;
                                        }
                                    }
                                    logic.startRealPlay(did, channelNum,
                                            isSubStream, isSubStream2);
                                    LogHelper.i("dbg_20171116", "isSubStream 3 = " + isSubStream);
                                    LogHelper.i("dbg_20170318", "onRestart ,重启视频  did = " + did + " || channelNum = " + channelNum);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                }
            }
        }
    }

    @Override
    public void onRealPlayStateChange(int did, int channel, int serial, LOGIC_REALPLAY_STATE state) {
        try{
            int error = state.error;
            boolean ok = state.ok;
            boolean start = state.start;
            int channelNo = channel + 1;
            LogHelper.i("dbg_20170320", "onRealPlayStateChange   did = " + did + "|| channel = "
                    + channelNo + "|| streamType = " + serial + "|| error = " + error + "|| ok = " + ok + "|| start = " + start);
            LogHelper.i("dbg_20180705", "onRealPlayStateChange   did = " + did + " channel = "
                    + channel +"---"+ logic.getRealPlayState(did,channel,serial).ok);
            // channel is zero-based. Window lookups and stopRealPlay/startRealPlay use it as-is,
            // while logs and thumbnails use channelNo.
            VideoRenderState holder = findChannelItem(did, channel);
            int curIndex = holder.getCallback().getWindowIndex();
            // Only errors -2 to -5 reach the UI, as what 21 with the window index and the code.
            // Any other failure returns silently. Resetting an error code of 1 to 0 lets the next
            // frame announce playback again.
            if (error != 0 || !ok) {
                if (error == -2) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                } else if (error == -3) {
                    //用户名密码错误
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                    LogHelper.i("dbg_20170707", "窗口 = " + curIndex + "|| 用户名密码错误 通道 = "
                            + channelNo + "|| 播放状态 =" + holder.getErrorCode());

                } else if (error == -4) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                } else if (error == -5) {
                    if (holder.getErrorCode() == 1) {
                        holder.setErrorCode(0);
                    }
                    Message msg = new Message();
                    msg.what = 21;
                    Bundle bundle = new Bundle();
                    bundle.putInt("play_winIndex", curIndex);
                    bundle.putInt("state", error);
                    msg.setData(bundle);
                    MiscUtils.sendMessageSafe(messageHandler, msg);
                }
                return;
            }else{
                // On success the stream support is queried and what 13 is posted. Only this path
                // reaches the UI refresh below, because the failure path returns.
                queryStreamSupport(holder);
                Message msg = new Message();
                msg.what = 13;
                Bundle bundle = new Bundle();
                bundle.putInt("tag", curIndex);
                msg.setData(bundle);
                MiscUtils.sendMessageSafe(messageHandler, msg);
            }
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayStateChange 出现异常");
            return;
        }
        //当前通道则刷新界面
        try {
            VideoRenderState currentPlayer = getCurrentPlayer();
            if (currentPlayer != null && currentPlayer.getCallback() != null &&
                    currentPlayer.getCallback().getDevice() != null) {
                int mDid = currentPlayer.getCallback().getDevice().getDid();
                int mChannelNum = currentPlayer.getCallback().getChannelNum() - 1;
                // The control text colour is refreshed only when the callback is for the current
                // window's device and channel and the PTZ panel is shown.
                if (mDid == did && mChannelNum == channel) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPtzVisible) {
                                applyTextColor(true);
                                LogHelper.i("dbg_20180705", "回调刷新UI");

                            }

                        }
                    });
                } else {
                    LogHelper.i("dbg_20180705", "回调刷新UI，通道不对，不刷新");

                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onRealPlayVideo(int did, int channel, int streamType, LOGIC_VFRAME_INFO frameInfo, byte[] framedata) {
        try{
            int encodeType = frameInfo.encodeType;
            int frameType = frameInfo.frameType;
            int height = frameInfo.height;
            int width = frameInfo.width;
            int pts = frameInfo.pts;
            int time = frameInfo.time;
            int frameRate = frameInfo.fps;
            // Grows by the byte size of every frame on every channel.
            lastRefreshTime += framedata.length;
            int channelNo = channel + 1;
            LogHelper.i("dbg_20170316", "onRealPlayVideo  " +
                    channelNo + " streamType: " + streamType + " encodeType: " + encodeType);
            // Only frames of type 0 are kept as the image data used for thumbnails, snapshots and
            // preset images, so those always decode from a type 0 frame.
            if (frameType == 0) {
                VideoRenderState holder = findChannelItem(did, channel);
                if (holder != null) {
                    holder.setImageData(framedata);
                    holder.setWidth(width);
                    holder.setHeight(height);
                    if (encodeType != holder.getOrientation()) {
                        holder.setOrientation(encodeType);
                    }
                    // Single-window playback with denoise off notifies playHandler only once per
                    // error-code reset. Setting the code to 1 blocks repeats until onRestart or a
                    // failure callback changes it.
                    if (windowCount == 1) {
                        if (denoiseValue == 0) {
                            if (holder.getErrorCode() != 1) {
                                holder.setErrorCode(1);
                                int curIndex = holder.getCallback().getWindowIndex();
                                playHandler.sendEmptyMessageDelayed(curIndex, 500);
                            }
                        }
                    }
                }
            }

            if (currentPlayer != null && currentPlayer.getCallback() != null) {
                int mDid = currentPlayer.getCallback().getDevice().getDid();
                int mChannelNum = currentPlayer.getCallback().getChannelNum() - 1;
                if (mDid == did && mChannelNum == channel) {
                    if (isRecording) { //开始录像
                        // Recording starts at the first frame of type 0 after isRecording is set.
                        // Earlier frames are not written, and isMuted is never cleared in this
                        // method.
                        if (frameType == 0) {
                            if (!isMuted) {
                                isMuted = true;
                            }
                        }
                        if (isMuted) {
                            LogHelper.i("dbg_20170323", "onRealPlayVideo  m_isRecord  开始录像  " +
                                    channelNo + "|| frameType = " + frameType);
                            try {
                                MediaFileManager.insertVideoFrame(framedata,
                                        framedata.length, width, height, frameRate, encodeType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            //硬编解码
            VideoRenderState state = findChannelItem(did, channel);
            if (state != null) {
                if (windowCount == 1) {
                    int index = playWindows.indexOf(state);
                    GLSurfaceView glSurface = state.getGlSurfaceView();
                    VideoDecoder decoder;
                    boolean isDate;
                    // Type 1 frames go to the external decoder, gated by isInitialized. All other
                    // frames go to the frame listener, gated by isRecording. onRestart sets up the
                    // same pairs: decoderExtra with setInitialized, decoderMain with setRecording.
                    if (encodeType == 1) {
                        decoder = state.getExternalListener();
                        isDate = state.isInitialized();
                    } else {
                        decoder = state.getFrameListener();
                        isDate = state.isRecording();
                    }
                    if (isDate) {
                        // With denoise on or spreadActive set, the hardware decoder is bypassed
                        // and every frame re-requests software decoding plus a key frame.
                        if (denoiseValue != 1 && !spreadActive) {
                            if (decoder != null && decoder.isAlive()) {
                                decoder.decodeFrame(framedata, framedata.length);
                                if (glSurface.getVisibility() == View.VISIBLE || mainSurfaceView.getVisibility() == View.GONE) {
                                    Message msg = new Message();
                                    msg.obj = index;
                                    msg.what = 0;
                                    messageHandler2.sendMessage(msg);
                                }
                            } else {
                                if (encodeType == 1) {
                                    state.setInitialized(false);
                                } else {
                                    state.setRecording(false);
                                }
                                LogHelper.i("dbg_20170316", "onRealPlayVideo  switchDecoder() end");
                                logic.switchDecoder(0, did, channel, streamType, true);
                                logic.forceIframe(did, channel, streamType);
                                if (glSurface.getVisibility() == View.GONE || mainSurfaceView.getVisibility() == View.VISIBLE) {
                                    Message msg = new Message();
                                    msg.obj = index;
                                    msg.what = 1;
                                    messageHandler2.sendMessage(msg);
                                }
                            }
                        } else { //OpenGL播放
                            if (glSurface.getVisibility() == View.GONE) {
                                Message msg = new Message();
                                msg.obj = index;
                                msg.what = 1;
                                messageHandler2.sendMessage(msg);
                            }
                            logic.switchDecoder(0, did, channel, streamType, true);
                            logic.forceIframe(did, channel, streamType);
                        }
                    }
                }
                //生成缩略图
                if (!state.isLocked()) {
                    Bitmap bitmap = decodeFrameToBitmap(state.getImageData(), encodeType,
                            state.getWidth(), state.getHeight());
                    if (bitmap != null) {
                        state.setLocked(true);
                        if (settings.getDefaultView() == 1) {
                            String thumbPath = state.getCallback().getDevice().getThumbnailPath();
                            if (thumbPath != null) {
                                ThumbnailStore.saveThumbnail(bitmap, thumbPath, channelNo);
                                LogHelper.i("dbg_20170324", "保存缩略图 = " + thumbPath + "|| " + channelNo);
                            }
                        } else if (settings.getDefaultView() == 0) {
                            String uuid = state.getCallback().getDevice().getUuid();
                            if (uuid != null) {
                                ThumbnailStore.saveThumbnail(bitmap, uuid, channelNo);
                                LogHelper.i("dbg_20170324", "保存缩略图 = " + uuid + "|| " + channelNo);
                            }
                        }
                    }
                }

            }

            //截图
            if (getCurrentPlayer() != null && audioPermissionGranted) {
                int winDid = getCurrentPlayer().getDeviceId();
                int winChannel = getCurrentPlayer().getSessionId();
                if (did == winDid && channelNo == winChannel) {
                    byte[] imageData = getCurrentPlayer().getImageData();
                    if (imageData != null) {
                        // Cleared before decoding, so each request yields at most one snapshot
                        // even if decoding fails. The window is matched by its one-based channel
                        // number.
                        audioPermissionGranted = false;
                        Bitmap snapshot = decodeFrameToBitmap(imageData, encodeType,
                                getCurrentPlayer().getWidth(), getCurrentPlayer().getHeight());
                        LogHelper.i("dbg_20170320", "截图15");
                        if (snapshot != null) {
                            getCurrentPlayer().setImageBitmap(snapshot);
                            MiscUtils.sendEmptyMessageSafe(snapshotHandler, 0);
                        } else {
                            LogHelper.i("dbg_20170320", "bmp == null");
                        }
                    }
                }
            }

            // -1 means no request is pending. The index is cleared before decoding, so a request
            // whose decode fails or finds no image is dropped.
            if (pendingPresetIndex != -1) {
                int presetIndex = pendingPresetIndex;
                pendingPresetIndex = -1;
                VideoRenderState playerHolder = getCurrentPlayer();
                if (playerHolder != null && playerHolder.getCallback() != null) {
                    byte[] imageData = playerHolder.getImageData();
                    if (imageData != null) {
                        Bitmap backBitmap = decodeFrameToBitmap(imageData, encodeType,
                                playerHolder.getWidth(), playerHolder.getHeight());
                        if (backBitmap != null) {
                            playerHolder.setBackBitmap(backBitmap);
                            LogHelper.i("dbg_20171207", "预支点 " + presetIndex);
                            MiscUtils.sendEmptyMessageSafe(presetHandler, presetIndex);
                        } else {
                            LogHelper.i("dbg_20171207", "bmp == null");
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayVideo 出现异常");
        }
    }

    @Override
    public void onRealPlayDecoderYUV(int did, int channel, int serial, LOGIC_VFRAME_INFO frameInfo, byte[] y, byte[] u, byte[] v) {
        try {
            int encodeType = frameInfo.encodeType;
            int frameType = frameInfo.frameType;
            int height = frameInfo.height;
            int width = frameInfo.width;
            int index = frameInfo.index;
            int pts = frameInfo.pts;
            int time = frameInfo.time;
            int channelNo = channel + 1;
            // Only the first YUV frame while the error code is not 1 marks the window as playing
            // and posts its index to playHandler at once; the raw-frame path waits 500 ms instead.
            LogHelper.i("dbg_20170315", "onRealPlayDecoderYUV  " +
                    "did = " + did + "|| channel = " + channelNo + "|| encodeType = " +
                    encodeType + "|| 码流 = " + serial + "|| frameType = " + frameType + "|| " +
                    "height = " + height + "|| width = " + width + "|| index = " + index
                    + "|| pts = " + pts + "|| time = " + time + "|| y = " + y.length +
                    "|| u = " + u.length + "|| v = " + v.length);
            VideoRenderState holder = findChannelItem(did, channel);
            holder.setEnabled(true);
            // The renderer takes height before width here, the reverse of Bitmap.createBitmap
            // below.
            holder.getStreamPlayer().uploadFrame(y, u, v, height, width);

            if (holder.getErrorCode() != 1) {
                holder.setErrorCode(1);
                holder.setOrientation(encodeType);
                int curIndex = holder.getCallback().getWindowIndex();
                playHandler.sendEmptyMessage(curIndex);
            }
            //缩略图
            if (!holder.isLocked()) {
                // Locked before conversion, so a failed conversion is not retried on later frames,
                // unlike the raw-frame thumbnail path.
                holder.setLocked(true);
                //进行yuv转换为rgb
                byte[] argBuffer = logic.yuv2rgb565(y, u, v, width, height);
                //生成bitmap
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(argBuffer));

                // Thumbnails are keyed by the device thumbnail path when getDefaultView is 1 and
                // by its uuid when it is 0. Any other value saves nothing, but the holder stays
                // locked.
                if (settings.getDefaultView() == 1) {
                    String thumbPath = holder.getCallback().getDevice().getThumbnailPath();
                    if (thumbPath != null) {
                        ThumbnailStore.saveThumbnail(bitmap, thumbPath, channelNo);
                        LogHelper.i("dbg_20170324", "保存缩略图 = " + thumbPath + "|| " + channelNo);
                    }
                } else if (settings.getDefaultView() == 0) {
                    String uuid = holder.getCallback().getDevice().getUuid();
                    if (uuid != null) {
                        ThumbnailStore.saveThumbnail(bitmap, uuid, channelNo);
                        LogHelper.i("dbg_20170324", "保存缩略图 = " + uuid + "|| " + channelNo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dbg_20170320", "onRealPlayDecoderYUV 出现异常");
        }
    }

    /**
     * Pages are built ahead of time. The adapter only adds and removes them.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        //存放待显示的view的集合
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the right match.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Streams microphone audio to the device until talking is cleared. An exception ends the loop
     * without stopping audioRecord.
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    int readLength = audioRecord.read(audioBuffer, 0, 640);
                    // Short reads are dropped, so only full 640-byte chunks are sent.
                    if (readLength == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
