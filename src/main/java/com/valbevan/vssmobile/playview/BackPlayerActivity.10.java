/*
 * Holds the state of a video playback screen: per-window layouts, per-channel render states, the
 * selected window, and flags for recording, clipping and playback speed. SurfaceSizeListener
 * passes a surface's measured size to its render state once, on the first draw after it is
 * registered. TagClickListener reads an integer tag from the clicked view and either exits
 * playback or opens the device list. The class also takes view clicks and callbacks from the
 * mobile logic layer through the interfaces it implements.
 */
package com.valbevan.vssmobile.playview;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.OperationType;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.utils.ScaleScrollView;
import com.valbevan.vssmobile.utils.PermissionHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.utils.OperationLogger;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener,
        LogicListener, LogicPlayBackListener {
    /**
     * UI content handler
     */
    private Handler uiHandler;

    /**
     * UI view - Video stream layout
     */
    private ArrayList<FrameLayout> channelContainers;

    /**
     * Channel rendered context
     */
    private ArrayList<VideoRenderState> playerList;

    /**
     * Currently selected channel rendered context
     */
    private VideoRenderState currentPlayer;

    private ArrayList<SearchParam> channelInfos;

    /**
     * Currently selected window index
     */
    private int selectedWindow;

    private ArrayList<HashMap<String, Object>> cacheList;


    private long lastClickTime;

    private boolean filterByChannel;
    private boolean isFlagX;

    /**
     * Whether it is in recording state
     */
    boolean isRecording;
    boolean isPlaying;

    /**
     * Whether it is in clipping state
     */
    private boolean isClipping;

    /**
     * Playback speed
     */
    private float playSpeed;

    /**
     * Playback time scroll view (scale)
     */
    private ScaleScrollView timeScrollView;

    private int deviceId;


    private boolean dateChanging;


    private boolean allWindows;

    private Context m_context;

    private int currentPage;


    private boolean firstLoad;
    private int doubleTapState;

    private long lastSeekTime;

    private WindowSlidePager slidePager;

    private SharedPreferences.Editor prefsEditor;

    ImageView playIcon;
    TextView playSpeedText;
    TextView playText;
    TextView titleText;
    LinearLayout rateLayout02;

    /**
     * One-shot pre-draw hook that ties one render state to one surface view, so the render state
     * learns the surface's real pixel size only after layout has measured it.
     */
    private class SurfaceSizeListener implements ViewTreeObserver.OnPreDrawListener {
        VideoRenderState player = null;
        SurfaceView surfaceView = null;

        SurfaceSizeListener(VideoRenderState player, SurfaceView surfaceView) {
            this.player = player;
            this.surfaceView = surfaceView;
        }

        @Override
        public boolean onPreDraw() {
            // At pre-draw time layout has finished, so the measured sizes are final for this pass
            // rather than zero as they can be before layout.
            int width = surfaceView.getMeasuredWidth();
            int height = surfaceView.getMeasuredHeight();
            // The rect uses the surface's own coordinates, so it starts at the origin; for
            // example, a 1080 by 608 surface gives Rect(0, 0, 1080, 608).
            player.setDisplayRect(new Rect(0, 0, width, height));
            // Unregistering here makes the sizing run only once, so later layout passes do not
            // call setDisplayRect again.
            surfaceView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning true lets the current draw go ahead instead of cancelling it.
            return true;
        }
    }

    /**
     * Routes clicks by the clicked view's tag rather than its id, so one instance can serve
     * several views.
     */
    private class TagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The -1 fallback matches no case, so views without a usable tag do nothing.
            int tagIndex = MiscUtils.toIntOrDefault(v.getTag(), -1);
            switch (tagIndex) {
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();// Open device list
                    break;
                default:
                    break;
            }
        }
    }

}
