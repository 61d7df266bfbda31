/*
 * Declares an activity built on BaseActivity that acts as both a real-play listener and a talk
 * listener, and holds a preset list adapter, a loading dialog, a Logic reference and an integer
 * audio mode.
 */
package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;
import com.valbevan.vssmobile.view.LoadingDialog;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

/**
 * Because it implements both listener interfaces, one instance can be passed wherever either a
 * LogicRealPlayListener or a LogicTalkListener is expected.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener  {

    private PlayerListAdapter presetAdapter;
    /**
     * Like the other reference fields, this stays null until assigned.
     */
    private LoadingDialog progressDialog;
    private Logic logic;













    /**
     * Has package-private access, so classes in the playview package can read or change it; it is
     * 0 until assigned.
     */
    int audioMode;

























}
