/*
 * Holds process-wide state in one lazily created object: storage directory paths, video size and
 * mode, display metrics, and references to screens and layouts that register themselves through
 * setters. getInstance refreshes a static preferences handle on every call, and saveAccount and
 * getPrefsValue write and read the token through it. The class also connects the local favorite
 * and history databases with RemoteApi. The upload methods gather lists from the database managers
 * and send them with a mode number of 0, 1 or 2. syncFavorites and syncHistory download JSON,
 * parse it and rebuild local tables while holding one shared static lock.
 */
package com.valbevan.vssmobile.common;

import android.content.Context;
import android.util.DisplayMetrics;

import com.valbevan.vssmobile.MainActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.FavorChaDBManager;
import com.valbevan.vssmobile.database.FavorDevDBManager;
import com.valbevan.vssmobile.database.FavoriteChannelDBManager;
import com.valbevan.vssmobile.database.FavoriteDBManager;
import com.valbevan.vssmobile.database.HistoryInfoDBManager;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.RealPlayDBManager;
import com.valbevan.vssmobile.model.Channel;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.DirectoryInfo;
import com.valbevan.vssmobile.model.FavorNameInfo;
import com.valbevan.vssmobile.model.HistoryInfo;
import com.valbevan.vssmobile.model.SensorInfo;
import com.valbevan.vssmobile.network.RemoteApi;
import com.valbevan.vssmobile.event.EventActivity;
import com.valbevan.vssmobile.home.HistoryLayout;
import com.valbevan.vssmobile.home.HistoryLayoutCloud;
import com.valbevan.vssmobile.home.devices.DeviceManageActivityTwo;
import com.valbevan.vssmobile.home.devices.adddevice.AddDevicesActivityNew;
import com.valbevan.vssmobile.home.devices.adddevice.AddDomainLayout;
import com.valbevan.vssmobile.home.devices.adddevice.AddIpLayout;
import com.valbevan.vssmobile.home.devices.adddevice.AddP2pLayout;
import com.valbevan.vssmobile.home.devices.decicesetting.AdvancedConfig;
import com.valbevan.vssmobile.home.devices.decicesetting.BasicConfig;
import com.valbevan.vssmobile.home.devices.decicesetting.DeviceSettingActivity;
import com.valbevan.vssmobile.setting.SettingActivity;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存应用的全局状态。
 */
public class AppState {
    private DisplayMetrics displayMetrics = null;
    private static String savedAccount;
    private String appPicturesDir = null;
    private String serverAddress = null;
    /**
     * Static lock taken by both syncFavorites and syncHistory, so their downloads and table
     * rebuilds never overlap.
     */
    private static Lock lock = new ReentrantLock();
    /**
     * Reassigned from MainActivity.instance on every getInstance call, before the instance is
     * created. Because the constructor is private, any instance method runs after at least one
     * such assignment and uses the handle from the most recent call.
     */
    private static AppPreferences prefs;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AppState instance = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private AppState() {}
    private String rootPicturesDir = null;
    private String rootVideosDir = null;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoMode = 0; //录像方式
    private String pendingKey = null;
    private String ptzPicturesDir = null;
    private String appVideosDir = null;

    private String jniDir = null;
    private String coverDir = null;
    private String channelGroup = null;
    private String cameraDir = null;
    /**
     * Screen and layout references. Nothing in this class clears them, so each keeps pointing at
     * the last object set until its setter is called with another value or null.
     */
    private AddDevicesActivityNew addDevicesActivity = null;

    private HistoryLayout historyLayout = null;
    private HistoryLayoutCloud historyLayoutCloud = null;
    private List<DirectoryInfo> deviceList = null;
    private EventActivity eventActivity = null;
    private SettingActivity settingActivity = null;
    private MainActivity mainActivity = null;
    private AddP2pLayout addP2pLayout =null;
    private AddIpLayout addIpLayout = null;
    private AddDomainLayout addDomainLayout = null;
    private DeviceSettingActivity deviceSettingActivity = null;
    private AdvancedConfig advancedConfig = null;
    private BasicConfig basicConfig = null;
    private DeviceManageActivityTwo deviceManageActivity = null;

    public static AppState getInstance() {
        // Runs on every call, not just the first, so prefs follows MainActivity.instance whenever
        // that changes.
        prefs = AppPreferences.getInstance(MainActivity.instance);
        // The first check avoids locking once the object exists. The second check, inside the
        // lock, makes two threads that both passed the first check create only one instance.
        if (instance == null) {
            synchronized (AppState.class) {
                if (instance == null) {
                    instance = new AppState();
                }
            }
        }
        return instance;
    }

    public void setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    /**
     * Returns the token held in preferences, the value that saveAccount stores.
     */
    public String getPrefsValue() {
        return prefs.getToken();
    }

    public void saveAccount(String account) {
        // A null account is ignored and leaves both the static copy and the stored token
        // unchanged. Otherwise the account is set as the token and flushed immediately.
        if (account != null) {
            AppState.savedAccount = account;
            prefs.setToken(account);
            prefs.flush();
        }
    }

    public HistoryLayout getHistoryLayout() {
        return historyLayout;
    }

    public void setHistoryLayoutCloud(HistoryLayoutCloud historyLayoutCloud) {
        this.historyLayoutCloud = historyLayoutCloud;
    }

    public HistoryLayoutCloud getHistoryLayoutCloud() {
        return historyLayoutCloud;
    }

    public void setHistoryLayout(HistoryLayout historyLayout) {
        this.historyLayout = historyLayout;
    }

    public String getAppPicturesDir() {
        return this.appPicturesDir;
    }

    public String getRootPicturesDir() {
        return rootPicturesDir;
    }

    public void setRootPicturesDir(String rootPicturesDir) {
        this.rootPicturesDir = rootPicturesDir;
    }

    public void setAppPicturesDir(String appPicturesDir) {
        this.appPicturesDir = appPicturesDir;
    }

    public String getRootVideosDir() {
        return rootVideosDir;
    }

    public void setRootVideosDir(String rootVideosDir) {
        this.rootVideosDir = rootVideosDir;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public SettingActivity getSettingActivity() {
        return settingActivity;
    }

    public void setSettingActivity(SettingActivity settingActivity) {
        this.settingActivity = settingActivity;
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Uploads the history records of the given type in mode 1, passing null for every favorites
     * argument, and returns RemoteApi's state code.
     */
    public int getFavoriteState(String user,int type){
        List<HistoryInfo> historyInfos = HistoryInfoDBManager.getHistoryList(type);
        int state = RemoteApi.uploadFavorites(user, 1, historyInfos, null, null, null, null, null);
        return state;
    }

    /**
     * Mode 0 upload. It collects favorite devices and favorite folders from managers opened under
     * the default-favorites string, plus the FavoriteDBManager list and the
     * FavoriteChannelDBManager channels. It sends all four in one call with the history and
     * real-play slots set to null, and returns the state code.
     */
    public int uploadFavorites(String user,int type,Context context){
        FavorDevDBManager favorDevDBManager = FavorDevDBManager.getInstance(context, context.getString(R.string.home_favdev_default));
        FavorChaDBManager favorChaDBManager = FavorChaDBManager.getInstance(context, context.getString(R.string.home_favdev_default));

        List<Channel> devices = favorDevDBManager.listDevices(type);
        List<FavorNameInfo> favorites = favorChaDBManager.listFavors(type);
        List favDevice = FavoriteDBManager.getFavorites(type, 1);
        LogHelper.i("app_20161125","设备收藏夹查询到的设备="+favDevice.size());
        List realTimePlays = FavoriteChannelDBManager.getAllChannels(type);
        int state = RemoteApi.uploadFavorites(user, 0, null, devices, favorites, favDevice, realTimePlays, null);

        LogHelper.i("app_20161125","上传的favDev="+favDevice.size()+"||state="+state);
        return state;
    }

    /**
     * Mode 2 upload carrying only the real-play list; the context parameter is not used.
     */
    public int uploadFavChannels(String user,int type,Context context){

        List realTimePlays = RealPlayDBManager.getRealPlayList(type);

        int state = RemoteApi.uploadFavorites(user, 2, null, null, null, null, null, realTimePlays);

        return state;
    }


    /**
     * Downloads mode 0 favorites and replaces the local favorite folders and favorite channels of
     * the given type. The shared lock is held throughout and released in finally, including on the
     * early return and on a JSON error.
     */
    public void syncFavorites(String user, int type,Context context) {
        long start = 0, end = 0;
        lock.lock();
        long time = System.currentTimeMillis();
        start = time;
        try {
            String data = RemoteApi.downloadFavorites(user, 0);
            JSONObject jsonObj = new JSONObject(data);
            int state = jsonObj.getInt("state");
            // Any nonzero state leaves the local tables untouched.
            if (state == 0) {
                FavorChaDBManager favorChaDBManager = FavorChaDBManager.getInstance(context, context.getString(R.string.home_favdev_default));

                // The favorites field is a JSON array encoded as a string, so it has to be parsed
                // a second time.
                String substring = jsonObj.getString("favorites");
                JSONArray array = new JSONArray(substring);
                JSONArray favChn = null;
                JSONArray favdev = null;
                // Each element is classified by its key: favChn supplies the folders,
                // favChnChnItem supplies the channel items, and favDev and favDevChnItem elements
                // are skipped. If the same key appears in several elements, the last one wins.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject obj = (JSONObject) array.get(i);
                    // favDev is tested first, so an element that also carries favChn is skipped
                    // entirely.
                    if (obj.has("favDev")) {
                        continue;
                    }
                    if(obj.has("favChn")){
                        favChn = obj.getJSONArray("favChn");
                    }
                    else if(obj.has("favDevChnItem")){
                        continue;
                    }
                    else if(obj.has("favChnChnItem")){
                        favdev = obj.getJSONArray("favChnChnItem");
                    }


                }
                // Both arrays are required. If either is missing, the method returns before
                // anything is cleared, and the local data stays as it was.
                if (favChn == null || favdev == null) {
                    return;
                }
                // Counts the default folders (scj_id 0) already added, so that at most one is
                // kept.
                int countd = 0;
                // Cleared only after both arrays were found. A JSON error in the loops below still
                // leaves the tables partly rebuilt.
                favorChaDBManager.clearFavors(type);
                for (int i = 0; i < favChn.length(); i++) {
                    JSONObject obj = (JSONObject) favChn.get(i);
                    int scj_ido = obj.getInt("scj_id");
                    // Example: entries with scj_id 0, 0, 5 add the first default folder and folder
                    // 5, and the second default is dropped.
                    if (scj_ido == 0) {
                        // 只保留第一个默认收藏夹
                        if(countd<1){
                            countd++;
                            String favorname = obj.getString("favorname");
                            // The server's Chinese or English default name is replaced by the
                            // matching local default label; other names are kept.
                            if (favorname.equals("默认列表")) {
                                favorname = "默认收藏夹";

                            } else if (favorname.equals("Default")) {
                                favorname = "Default Favorites";
                            }
                            favorChaDBManager.addFavor(type, scj_ido, favorname, "down");
                        }

                    } else {
                        String favorname = obj.getString("favorname");
                        favorChaDBManager.addFavor(type, scj_ido, favorname, "down");
                    }
                }

                // Cleared before re-adding, so the table ends up holding only the downloaded items
                // whose device is known locally.
                FavoriteChannelDBManager.clearChannels(type);
                for (int i = 0; i < favdev.length(); i++) {
                    JSONObject obj = (JSONObject) favdev.get(i);
                    // SensorInfo carries each item: dev_id goes into the value, selectchnnum into
                    // the flag, scj_id into the type, plus the uuid.
                    SensorInfo info = new SensorInfo();
                    info.setSensorValue(obj.getInt("dev_id"));
                    info.setSensorFlag(obj.getInt("selectchnnum"));
                    info.setSensorType(obj.getInt("scj_id"));
                    info.setUuid(obj.getString("uuid"));

                    // Items whose uuid matches no device in the cached P2P device list are
                    // dropped.
                    DeviceEntry db =  P2pDeviceDatabase.getCachedInstance()
                            .findDeviceByUuid(obj.getString("uuid"));
                    if(db != null) {
                        FavoriteChannelDBManager.addChannel(type, info);
                    }
                }
            }

        } catch (JSONException e) {
            // The JSON error is only printed and not rethrown, so the caller cannot tell a failed
            // sync from a successful one.
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        time = System.currentTimeMillis();
        end = time;
    }

    /**
     * Downloads mode 1 history and replaces the local history of the given type with the records
     * whose device exists locally. It uses the same shared lock as syncFavorites, released in
     * finally.
     */
    public void syncHistory(String user, int type) {
        lock.lock();
        List<String> uuidList = new ArrayList<String>();
        try {
            String data = RemoteApi.downloadFavorites(user, 1);
            JSONObject jsonObj = new JSONObject(data);
            int state = jsonObj.getInt("state");
            if (state == 0) {
                // Here the favorites field is a JSON object string, and its historyItem array
                // lists the records.
                String substring = jsonObj.getString("favorites");
                JSONObject json1 = new JSONObject(substring);
                JSONArray array = json1.getJSONArray("historyItem");
                List<DeviceEntry> entries = P2pDeviceDatabase.getCachedInstance().getDevices();
                // Builds the known device keys: uuids for type 0, device ids for type 1. Any other
                // type leaves the list empty, so the old history is still deleted but no record is
                // saved.
                for (DeviceEntry deviceEntry : entries) {
                    if (type == 0) {
                        uuidList.add(deviceEntry.getUuid());
                    } else if (type == 1) {
                        uuidList.add(deviceEntry.getDeviceId());
                    }
                }
                // New records are saved only if deleting the old ones for this type succeeded. A
                // failed delete keeps the old history and adds nothing.
                boolean delete = HistoryInfoDBManager.deleteByType(type);
                if (delete) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = (JSONObject) array.get(i);
                        HistoryInfo info = new HistoryInfo();
                        info.setDeviceId(obj.getInt("dev_id"));
                        info.setChannelNum(obj.getInt("chn_num"));
                        info.setTime(obj.getString("time"));
                        info.setUuid(obj.getString("uuid"));
                        info.setNotifyType(obj.getInt("ntype"));
                        // Only records of a known device are saved: by uuid for type 0, by
                        // device id for type 1. Every other record is only logged.
                        if (uuidList.contains(type == 0 ? info.getUuid() : info.getDeviceId() + "") ){
                            HistoryInfoDBManager.saveHistory(type, info);
                            LogHelper.i("app_20161206",info.getUuid()+"==该历史记录的设备存在设备列表中");
                        }
                        else{
                            LogHelper.i("app_20161206",info.getUuid()+"==该历史记录的设备不存在设备列表中");
                        }


                    }
                }
                // Logs the number of downloaded records, not the number saved.
                LogHelper.i("app_20161130","历史已经下载="+array.length());


            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }
    /**
     * The remaining getters return whatever the matching setter last stored, or null or the
     * field's initial value if it was never called.
     */
    public AdvancedConfig getAdvancedConfig() {
        return advancedConfig;
    }

    public void setAdvancedConfig(AdvancedConfig advancedConfig1) {
        this.advancedConfig = advancedConfig1;
    }

    public BasicConfig getBasicConfig() {
        return basicConfig;
    }

    public void setBasicConfig(BasicConfig basicConfig1) {
        this.basicConfig = basicConfig1;
    }

    public DeviceSettingActivity getDeviceSettingActivity() {
        return deviceSettingActivity;
    }

    public void setDeviceSettingActivity(DeviceSettingActivity deviceSettingActivity) {
        this.deviceSettingActivity = deviceSettingActivity;
    }

    public AddP2pLayout getAddP2pLayout() {
        return addP2pLayout;
    }

    public void setAddP2pLayout(AddP2pLayout addP2pLayout1) {
        this.addP2pLayout = addP2pLayout1;
    }

    public AddIpLayout getAddIpLayout() {
        return addIpLayout;
    }

    public void setAddIpLayout(AddIpLayout addIpLayout1) {
        this.addIpLayout = addIpLayout1;
    }

    public AddDomainLayout getAddDomainLayout() {
        return addDomainLayout;
    }

    public void setAddDomainLayout(AddDomainLayout addDomainLayout1) {
        this.addDomainLayout = addDomainLayout1;
    }

    public DeviceManageActivityTwo getDeviceManageActivity() {
        return deviceManageActivity;
    }

    public void setDeviceManageActivity(DeviceManageActivityTwo deviceManageActivity) {
        this.deviceManageActivity = deviceManageActivity;
    }

    public String getPtzPicturesDir() {
        return this.ptzPicturesDir;
    }

    public void setPtzPicturesDir(String ptzPicturesDir) {
        this.ptzPicturesDir = ptzPicturesDir;
    }

    public String getAppVideosDir() {
        return this.appVideosDir;
    }

    public void setAppVideosDir(String appVideosDir) {
        this.appVideosDir = appVideosDir;
    }

    public void setJniDir(String jniDir) {
        this.jniDir = jniDir;
    }

    public String getCoverDir() {
        return this.coverDir;
    }

    public void setCoverDir(String coverDir) {
        this.coverDir = coverDir;
    }

    public String getChannelGroup() {
        return this.channelGroup;
    }

    public void setChannelGroup(String channelGroup) {
        this.channelGroup = channelGroup;
    }

    public String getServerAddress() {
        return this.serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public String getCameraDir() {
        return this.cameraDir;
    }

    public void setCameraDir(String cameraDir) {
        this.cameraDir = cameraDir;
    }
}
