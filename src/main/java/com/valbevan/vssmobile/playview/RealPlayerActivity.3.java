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

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener  {
    private String qualityArray[];
    private String bitRateControlArray[];

    private Context m_context;


    private int windowCount;
    private int playMode;
    private boolean isLandscape;

    private int defaultSplitCount;

    private int pageCount;

    private LinearLayout playRow1;
    private LinearLayout playRow2;
    private LinearLayout playRow3;
    private LinearLayout playRow4;

    private int sdkVersion;
    private AppInfoDBManager settingsStore;
    private P2pDeviceDatabase deviceStore;
    private boolean firstShow;
    private boolean isNewApi;
    private Logic logic;
    private AppPreferences settings;
    private PermissionHelper permissionHelper;
    private boolean isFromHome;
    int deviceCount;
    List<SearchParam> channelList2;
    private List<SearchParam> allChannels;
    private HashMap<String, SearchParam> allChannelMap;
    private HashMap<String, Integer> allChannelIndex;
    private HashMap<Integer, String> allChannelKeys;
    List<SearchParam> channelList;
    private HashMap<String, SearchParam> channelMap;
    private HashMap<String, Integer> channelIndex;
    private HashMap<Integer, String> deviceKeyByIndex;
    Hashtable<String, View> channelViews;
    HashMap<String, String> slotByResId;
    HashMap<String, String> resIdBySlot;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    HashMap<String, String> slotByLayoutId;
    HashMap<String, String> layoutIdBySlot;
    int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;

        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        logic = Logic.instance();
        logic.setRealPlayListener(this);
        logic.setTalkListener(this);
        settings = AppPreferences.getInstance(this);
        playMode = settings.getDefaultView();
        defaultSplitCount = settings.getDefaultMode();
        settingsStore = AppInfoDBManager.getInstance(this);
        deviceStore = P2pDeviceDatabase.getInstance(this);
        permissionHelper = new PermissionHelper(m_context);
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        // Only API 17 and above count as the new API.
        if(sdkVersion>16){
            isNewApi = true;
        }

        bitRateControlArray = getResources().getStringArray(R.array.home_realplay_dialog_bit_ratecontrol_array);
        qualityArray = getResources().getStringArray(R.array.home_realplay_dialog_quality_array);

        // Channels must load before the layout is built, because windowCount, which is set there,
        // picks the split used by applySplitLayout.
        loadChannels();

        this.setContentView(R.layout.activity_realplayer_all);
        initViews();
        setupClickListeners();
        initPtzViews();
        // Any orientation other than portrait, including undefined, is treated as landscape.
        isLandscape = this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        updateViewMode(isLandscape);

        loadPlaySettings();
        initAudioOutput();
        // The split layout sets up the slot maps before the pager and window layout are built, and
        // streams start only after the views exist.
        applySplitLayout(windowCount);
        setupViewPager(windowCount);
        rebuildWindowLayout();
        startAllStreams();
        refreshInBackground();
    }


    private void applySplitLayout(int count) {
        slotByResId.clear();
        resIdBySlot.clear();
        switch (count) {
            case 1:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.GONE);
                playRow3.setVisibility(View.GONE);
                playRow4.setVisibility(View.GONE);
                slotByResId.put(R.id.realplay_1_1 + "", "1");
                slotByResId.put(R.id.realplay_1_2 + "", "2");
                slotByResId.put(R.id.realplay_1_3 + "", "3");
                slotByResId.put(R.id.realplay_1_4 + "", "4");
                slotByResId.put(R.id.realplay_2_1 + "", "5");
                slotByResId.put(R.id.realplay_2_2 + "", "6");
                slotByResId.put(R.id.realplay_2_3 + "", "7");
                slotByResId.put(R.id.realplay_2_4 + "", "8");
                slotByResId.put(R.id.realplay_3_1 + "", "9");
                slotByResId.put(R.id.realplay_3_2 + "", "10");
                slotByResId.put(R.id.realplay_3_3 + "", "11");
                slotByResId.put(R.id.realplay_3_4 + "", "12");
                slotByResId.put(R.id.realplay_4_1 + "", "13");
                slotByResId.put(R.id.realplay_4_2 + "", "14");
                slotByResId.put(R.id.realplay_4_3 + "", "15");
                slotByResId.put(R.id.realplay_4_4 + "", "16");
                break;
            case 4:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.GONE);
                playRow4.setVisibility(View.GONE);
                // The first four slots are 1_1, 1_2, 2_1 and 2_2, the top-left 2x2 block, so
                // hiding slots above 4 leaves a square grid. The other twelve cells still get
                // slots 5 to 16 so every cell is mapped.
                slotByResId.put(R.id.realplay_1_1 + "", "1");
                slotByResId.put(R.id.realplay_1_2 + "", "2");
                slotByResId.put(R.id.realplay_2_1 + "", "3");
                slotByResId.put(R.id.realplay_2_2 + "", "4");
                slotByResId.put(R.id.realplay_1_3 + "", "5");
                slotByResId.put(R.id.realplay_1_4 + "", "6");
                slotByResId.put(R.id.realplay_2_3 + "", "7");
                slotByResId.put(R.id.realplay_2_4 + "", "8");
                slotByResId.put(R.id.realplay_3_1 + "", "9");
                slotByResId.put(R.id.realplay_3_2 + "", "10");
                slotByResId.put(R.id.realplay_3_3 + "", "11");
                slotByResId.put(R.id.realplay_3_4 + "", "12");
                slotByResId.put(R.id.realplay_4_1 + "", "13");
                slotByResId.put(R.id.realplay_4_2 + "", "14");
                slotByResId.put(R.id.realplay_4_3 + "", "15");
                slotByResId.put(R.id.realplay_4_4 + "", "16");
                break;
            case 9:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.VISIBLE);
                playRow4.setVisibility(View.GONE);
                // The first nine slots cover the top-left 3x3 block, row by row. Column 4 and row
                // 4 take slots 10 to 16.
                slotByResId.put(R.id.realplay_1_1 + "", "1");
                slotByResId.put(R.id.realplay_1_2 + "", "2");
                slotByResId.put(R.id.realplay_1_3 + "", "3");
                slotByResId.put(R.id.realplay_2_1 + "", "4");
                slotByResId.put(R.id.realplay_2_2 + "", "5");
                slotByResId.put(R.id.realplay_2_3 + "", "6");
                slotByResId.put(R.id.realplay_3_1 + "", "7");
                slotByResId.put(R.id.realplay_3_2 + "", "8");
                slotByResId.put(R.id.realplay_3_3 + "", "9");
                slotByResId.put(R.id.realplay_1_4 + "", "10");
                slotByResId.put(R.id.realplay_2_4 + "", "11");
                slotByResId.put(R.id.realplay_3_4 + "", "12");
                slotByResId.put(R.id.realplay_4_1 + "", "13");
                slotByResId.put(R.id.realplay_4_2 + "", "14");
                slotByResId.put(R.id.realplay_4_3 + "", "15");
                slotByResId.put(R.id.realplay_4_4 + "", "16");
                break;
            case 16:
                playRow1.setVisibility(View.VISIBLE);
                playRow2.setVisibility(View.VISIBLE);
                playRow3.setVisibility(View.VISIBLE);
                playRow4.setVisibility(View.VISIBLE);
                slotByResId.put(R.id.realplay_1_1 + "", "1");
                slotByResId.put(R.id.realplay_1_2 + "", "2");
                slotByResId.put(R.id.realplay_1_3 + "", "3");
                slotByResId.put(R.id.realplay_1_4 + "", "4");
                slotByResId.put(R.id.realplay_2_1 + "", "5");
                slotByResId.put(R.id.realplay_2_2 + "", "6");
                slotByResId.put(R.id.realplay_2_3 + "", "7");
                slotByResId.put(R.id.realplay_2_4 + "", "8");
                slotByResId.put(R.id.realplay_3_1 + "", "9");
                slotByResId.put(R.id.realplay_3_2 + "", "10");
                slotByResId.put(R.id.realplay_3_3 + "", "11");
                slotByResId.put(R.id.realplay_3_4 + "", "12");
                slotByResId.put(R.id.realplay_4_1 + "", "13");
                slotByResId.put(R.id.realplay_4_2 + "", "14");
                slotByResId.put(R.id.realplay_4_3 + "", "15");
                slotByResId.put(R.id.realplay_4_4 + "", "16");
                break;
            // Any count other than 1, 4, 9 or 16 leaves both maps empty and row visibility
            // unchanged, so the loops below do nothing.
            default:
                break;
        }

        // ==  == == == == == == 每次修改slotByResId，要修改resIdBySlot == == == == == == ==
        for (Map.Entry<String, String> entry : slotByResId.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();
            resIdBySlot.put(key, value);
        }


        slotByLayoutId.clear();
        layoutIdBySlot.clear();
        // This switch reads the windowCount field, not the count parameter. onCreate passes
        // windowCount, so the two agree there; a call with any other count gets a root map for the
        // old window count.
        switch (windowCount) {
            case 1:
                slotByLayoutId.put(R.id.realplay_root_1 + "", "1");
                slotByLayoutId.put(R.id.realplay_root_2 + "", "2");
                slotByLayoutId.put(R.id.realplay_root_3 + "", "3");
                slotByLayoutId.put(R.id.realplay_root_4 + "", "4");
                slotByLayoutId.put(R.id.realplay_root_5 + "", "5");
                slotByLayoutId.put(R.id.realplay_root_6 + "", "6");
                slotByLayoutId.put(R.id.realplay_root_7 + "", "7");
                slotByLayoutId.put(R.id.realplay_root_8 + "", "8");
                slotByLayoutId.put(R.id.realplay_root_9 + "", "9");
                slotByLayoutId.put(R.id.realplay_root_10 + "", "10");
                slotByLayoutId.put(R.id.realplay_root_11 + "", "11");
                slotByLayoutId.put(R.id.realplay_root_12 + "", "12");
                slotByLayoutId.put(R.id.realplay_root_13 + "", "13");
                slotByLayoutId.put(R.id.realplay_root_14 + "", "14");
                slotByLayoutId.put(R.id.realplay_root_15 + "", "15");
                slotByLayoutId.put(R.id.realplay_root_16 + "", "16");
                break;
            case 4:
                // Root ids are numbered row by row, four per row. Root 5 is the first cell of row
                // 2, so for 4 windows slots 1 to 4 fall on roots 1, 2, 5 and 6, which matches the
                // cell order above.
                slotByLayoutId.put(R.id.realplay_root_1 + "", "1");
                slotByLayoutId.put(R.id.realplay_root_2 + "", "2");
                slotByLayoutId.put(R.id.realplay_root_5 + "", "3");
                slotByLayoutId.put(R.id.realplay_root_6 + "", "4");
                slotByLayoutId.put(R.id.realplay_root_3 + "", "5");
                slotByLayoutId.put(R.id.realplay_root_4 + "", "6");
                slotByLayoutId.put(R.id.realplay_root_7 + "", "7");
                slotByLayoutId.put(R.id.realplay_root_8 + "", "8");
                slotByLayoutId.put(R.id.realplay_root_9 + "", "9");
                slotByLayoutId.put(R.id.realplay_root_10 + "", "10");
                slotByLayoutId.put(R.id.realplay_root_11 + "", "11");
                slotByLayoutId.put(R.id.realplay_root_12 + "", "12");
                slotByLayoutId.put(R.id.realplay_root_13 + "", "13");
                slotByLayoutId.put(R.id.realplay_root_14 + "", "14");
                slotByLayoutId.put(R.id.realplay_root_15 + "", "15");
                slotByLayoutId.put(R.id.realplay_root_16 + "", "16");
                break;
            case 9:
                // For 9 windows, slots 1 to 9 fall on roots 1-3, 5-7 and 9-11, the top-left 3x3
                // block. The rest take slots 10 to 16.
                slotByLayoutId.put(R.id.realplay_root_1 + "", "1");
                slotByLayoutId.put(R.id.realplay_root_2 + "", "2");
                slotByLayoutId.put(R.id.realplay_root_3 + "", "3");
                slotByLayoutId.put(R.id.realplay_root_5 + "", "4");
                slotByLayoutId.put(R.id.realplay_root_6 + "", "5");
                slotByLayoutId.put(R.id.realplay_root_7 + "", "6");
                slotByLayoutId.put(R.id.realplay_root_9 + "", "7");
                slotByLayoutId.put(R.id.realplay_root_10 + "", "8");
                slotByLayoutId.put(R.id.realplay_root_11 + "", "9");
                slotByLayoutId.put(R.id.realplay_root_4 + "", "10");
                slotByLayoutId.put(R.id.realplay_root_8 + "", "11");
                slotByLayoutId.put(R.id.realplay_root_12 + "", "12");
                slotByLayoutId.put(R.id.realplay_root_13 + "", "13");
                slotByLayoutId.put(R.id.realplay_root_14 + "", "14");
                slotByLayoutId.put(R.id.realplay_root_15 + "", "15");
                slotByLayoutId.put(R.id.realplay_root_16 + "", "16");
                break;
            case 16:
                slotByLayoutId.put(R.id.realplay_root_1 + "", "1");
                slotByLayoutId.put(R.id.realplay_root_2 + "", "2");
                slotByLayoutId.put(R.id.realplay_root_3 + "", "3");
                slotByLayoutId.put(R.id.realplay_root_4 + "", "4");
                slotByLayoutId.put(R.id.realplay_root_5 + "", "5");
                slotByLayoutId.put(R.id.realplay_root_6 + "", "6");
                slotByLayoutId.put(R.id.realplay_root_7 + "", "7");
                slotByLayoutId.put(R.id.realplay_root_8 + "", "8");
                slotByLayoutId.put(R.id.realplay_root_9 + "", "9");
                slotByLayoutId.put(R.id.realplay_root_10 + "", "10");
                slotByLayoutId.put(R.id.realplay_root_11 + "", "11");
                slotByLayoutId.put(R.id.realplay_root_12 + "", "12");
                slotByLayoutId.put(R.id.realplay_root_13 + "", "13");
                slotByLayoutId.put(R.id.realplay_root_14 + "", "14");
                slotByLayoutId.put(R.id.realplay_root_15 + "", "15");
                slotByLayoutId.put(R.id.realplay_root_16 + "", "16");
                break;
            default:
                break;
        }
        for (Map.Entry<String, String> entry : slotByLayoutId.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();
            layoutIdBySlot.put(key, value);
        }
        // ==  == == == == == == 每次修改slotByLayoutId，要修改layoutIdBySlot == == == == == == ==

        for (Map.Entry<String, String> entry : resIdBySlot.entrySet()) {
            String key = entry.getValue().toString();
            String value = entry.getKey();

            View viewRes = channelViews.get(key);
            // Slots above count are hidden, so the slot order in the first switch decides which
            // cells stay on screen. A slot string that does not parse counts as 0 and stays
            // visible. Every resource id in resIdBySlot must have an entry in channelViews, or
            // viewRes is null here.
            if(MiscUtils.parseIntOrDefault(value, 0) > count){
                viewRes.setVisibility(View.GONE);
            } else {
                viewRes.setVisibility(View.VISIBLE);
            }
        }

        // ==  == == == == == == 每次修改布局，修改root的可视状态== == == == == == ==
        for (int i = 0; i < windowCount; i++) {
            String index = "" + (i+1);
            if (layoutIdBySlot.containsKey(index)){
                String page = layoutIdBySlot.get(index);
                if (glSurfaceViews.containsKey(page)){
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(page);
                    if(glSurfaceView.getVisibility() == View.GONE){
                        glSurfaceView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
        for (int i = windowCount; i < 16; i++) {
            String index = "" + (i+1);
            if (layoutIdBySlot.containsKey(index)){
                String page = layoutIdBySlot.get(index);
                if (glSurfaceViews.containsKey(page)){
                    GLSurfaceView glSurfaceView = glSurfaceViews.get(page);
                    if(glSurfaceView.getVisibility() == View.VISIBLE){
                        glSurfaceView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }


    private void loadChannels() {

        try {
            List<SearchParam> channelList3 = new ArrayList<SearchParam>();

            firstShow = this.getIntent().getBooleanExtra("firstShow", false);
            isFromHome = this.getIntent().getBooleanExtra("fromMainActivity", false);

            List<DeviceEntry> devices = DeviceManager.getInstance().getDevices2();
            if(devices != null){
                for (int i = 0; i < devices.size(); i++) {
                    DeviceEntry page = devices.get(i);
                    // The device address is parsed as a channel count. A value that does not parse
                    // gives 0, so that device adds no channels.
                    int count = MiscUtils.parseIntOrDefault(page.getDeviceAddress(), 0);
                    for (int j = 1; j <= count; j++) {
                        SearchParam entry = new SearchParam();
                        entry.setDevice(page);
                        entry.setChannelNo(j);
                        allChannels.add(entry);
                    }
                }

                for (int i = 0; i < allChannels.size(); i++) {
                    SearchParam entry = allChannels.get(i);
                    String key = entry.getDevice().getDid() + "_" + entry.getChannelNo();
                    allChannelMap.put(key, entry);
                    // Keys have the form did_channelNo. For example, a device with did 7 and 3
                    // channels gives 7_1, 7_2 and 7_3. The index is 1-based in list order.
                    allChannelIndex.put(key, i + 1);
                    allChannelKeys.put(i + 1, key);
                }

                pageCount = allChannels.size();
            }

            LogHelper.i("jhk_20170607", "所有的通道 总数 = " + allChannels.size());

            if (firstShow) {
                if(playMode == 0){
                    deviceStore.ensureLoaded();
                    int cloudCount = RealPlayInfoDBManager.getCloudCount();
                    if(cloudCount > 0){

                        List<DeviceInfo2> cloudList = RealPlayInfoDBManager.getCloudList();
                        int index = 0;
                        for (DeviceInfo2 entry : cloudList) {
                            // Only the first 16 cloud entries are looked at. index also counts
                            // entries whose device is not found, so unmatched entries still use up
                            // the 16 places.
                            if (index < 16) {
                                String uuid = entry.getUuid();
                                // The device type field is used as the channel number here and in
                                // the local branch.
                                int channelNo = entry.getDeviceType();
                                SearchParam searchParam = new SearchParam();
                                searchParam.setChannelNo(channelNo);
                                DeviceEntry device = DeviceManager.getInstance().findDeviceByName(uuid);
                                if(device != null){
                                    searchParam.setDevice(device);
                                    channelList3.add(searchParam);
                                }
                                index++;
                            }

                        }
                        // channelList2 is set only when the stored list is non-empty. Otherwise it
                        // keeps its earlier value, which may be null.
                        channelList2 = channelList3;
                        deviceCount = channelList2.size();


                    }
                } else {
                    List<DeviceEntry> devices3 = DeviceManager.getInstance().getDevices2();
                    int localCount = RealPlayInfoDBManager.getLocalCount();
                    if (localCount > 0) {
                        List<DeviceInfo2> localList = RealPlayInfoDBManager.getLocalList();// 设备列表
                        if (devices3.size() > 0) {// 以设备对应的通道列表为主
                            for (DeviceInfo2 localEntry : localList) {
                                int pageSize = localEntry .getPageSize();
                                int channelNo = localEntry.getDeviceType();
                                for (DeviceEntry device : devices3) {
                                    int deviceId = MiscUtils.parseIntOrDefault(device.getDeviceId(), -1);
                                    // pageSize is compared with the parsed device id. An id that
                                    // does not parse becomes -1 and never matches a non-negative
                                    // pageSize. The break stops at the first matching device, so
                                    // each local entry adds at most one channel.
                                    if (deviceId == pageSize) {// 和设备对于的是就把当前设备的不同通道添加进list
                                        SearchParam searchParam = new SearchParam();

                                        searchParam.setChannelNo(channelNo);
                                        DeviceEntry searchDevice = DeviceManager.getInstance().findDeviceBySerial(pageSize + "");
                                        if (searchDevice != null) {
                                            searchParam.setDevice(searchDevice);
                                            channelList3.add(searchParam);

                                        }

                                        break;
                                    }
                                }

                            }
                        } else {// 以通道为主
                            // With no devices listed, each entry is looked up by serial directly.
                            // Only this branch also copies a page number, taken from the timeout
                            // field.
                            for (DeviceInfo2 localEntry : localList) {
                                int pageSize = localEntry.getPageSize();
                                int channelNo = localEntry.getDeviceType();
                                SearchParam param = new SearchParam();
                                param.setPageNo(localEntry.getTimeout());
                                param.setChannelNo(channelNo);
                                DeviceEntry device2 = DeviceManager.getInstance().findDeviceBySerial(pageSize + "");
                                if (device2 != null) {
                                    param.setDevice(device2);
                                    channelList3.add(param);
                                }

                            }
                        }
                        channelList2 = channelList3;
                        deviceCount = channelList2.size();

                    }


                }
            } else {
                if (this.getIntent().getSerializableExtra("RealPlayer_devices") != null) {
                    List sourceData = (List) this.getIntent().getSerializableExtra("RealPlayer_devices");
                    // Lists longer than 16 are cut to their first 16 items and appended to the
                    // existing channelList2. Shorter lists replace it outright. Items are assumed
                    // to be SearchParam.
                    if(sourceData.size() > 16){
                        for (int i = 0; i < 16; i++) {
                            ((List) channelList2).add(sourceData.get(i));
                        }

                    } else {
                        channelList2 = sourceData;
                    }
                    deviceCount = channelList2.size();
                }
            }

            if (channelList2 != null){
                for (SearchParam entry : channelList2) {
                    // channelList holds copies, so later changes to its entries do not write
                    // through to channelList2 or the intent data.
                    SearchParam p = new SearchParam();
                    p.copyFrom(entry);
                    channelList.add(p);
                }
            }

            int index = 0;
            for(int i = 0; i < channelList.size(); i++){
                SearchParam entry = channelList.get(i);

                String key = entry.getDevice().getDid() + "_" + entry.getChannelNo();
                channelMap.put(key, entry);
                // Window indexes are 1-based. If two entries share a device id and channel, the
                // map and index keep the later one, but deviceKeyByIndex keeps both indexes.
                channelIndex.put(key, ++index);
                deviceKeyByIndex.put(index, key);
            }


            if (channelList2 == null) {
                channelList2 = new ArrayList<SearchParam>();
                deviceCount = 0;
            }
            windowCount = computeGridSize(deviceCount);

            // A grid size below 1 falls back to the 4-window layout.
            if(windowCount < 1){
                windowCount = 4;
            }

            computePageCounts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Reads 640-byte microphone frames and sends them to the device while talking is on.
    private class TalkRecordThread extends Thread {
        private int did;
        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                // The talking flag is checked once per read, so the thread stops only after the
                // current read returns.
                while(talking == true) {
                    int len = audioRecord.read(audioBuffer, 0, 640);
                    // Short reads are dropped rather than sent, so the device only gets full
                    // 640-element frames.
                    if(len == 640){
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("jhk_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
