/*
 * Declares the state of a playback activity that also acts as the real-play and talk listener for
 * Logic: context, orientation and split-screen settings, storage and permission helpers, and keyed
 * lookups over two channel lists and their views.
 */
package com.valbevan.vssmobile.playview;

import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DeviceInfo2;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.permission.PermissionHelper;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implementing both listener interfaces lets one instance be passed wherever either callback type
 * is expected.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener  {

    private Context m_context;


    private int playMode;
    private boolean isLandscape;

    private int defaultSplitCount;

    private int pageCount;


    private int sdkVersion;
    private AppInfoDBManager settingsStore;
    private P2pDeviceDatabase deviceStore;
    private boolean isNewApi;
    private Logic logic;
    private PermissionHelper permissionHelper;
    private boolean isFromHome;
    /**
     * Package-private, like channelList2, channelList and the view tables, so other classes in
     * this package can read and write it directly.
     */
    int deviceCount;
    List<SearchParam> channelList2;
    private List<SearchParam> allChannels;
    /**
     * With the two maps below, it pairs String keys with SearchParam entries and with Integer
     * positions, and maps Integer positions back to String keys.
     */
    private HashMap<String, SearchParam> allChannelMap;
    private HashMap<String, Integer> allChannelIndex;
    private HashMap<Integer, String> allChannelKeys;
    List<SearchParam> channelList;
    private HashMap<String, SearchParam> channelMap;
    private HashMap<String, Integer> channelIndex;
    private HashMap<Integer, String> deviceKeyByIndex;
    /**
     * Unlike the HashMap fields, a Hashtable rejects null keys and values, and its methods are
     * synchronized.
     */
    Hashtable<String, View> channelViews;
    HashMap<String, String> slotByResId;
    HashMap<String, String> resIdBySlot;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    int i;







}
