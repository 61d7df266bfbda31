/*
 * Keeps an in-memory list of DeviceEntry records in step with local storage, with the
 * DevicesManager login registry and, when a user name is set, with the cloud device list reached
 * through VssManager. loginThirdParty must run first: it clears old state, registers this object
 * for callbacks, loads the stored devices sorted by firmware string, registers each one with
 * DevicesManager and then logs in on a background thread. The cloud callbacks onVssLogin and
 * onGetDevices fetch and merge the cloud list, adjust push registrations and answer the handlers
 * queued by refreshDevices. Add, edit and delete calls run on worker threads and call the cloud
 * first when logged in. They then update memory, storage and the registry under deviceLock and
 * report a code through a Handler message.
 */
package com.valbevan.vssmobile.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.valbevan.mobilelogic.DevicesManager;
import com.valbevan.mobilelogic.LOGIC_DEVICE_LOGIN_PARAM;
import com.valbevan.mobilelogic.LOGIC_DEVICE_STATE;
import com.valbevan.mobilelogic.LOGIC_SERVER_STATE;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.VSS_LOGIN_BY_THIRD_PARTY_PARAM;
import com.valbevan.mobilelogic.VSS_LOGIN_PARAM;
import com.valbevan.mobilelogic.VSS_RESULT;
import com.valbevan.mobilelogic.VssDeviceListener;
import com.valbevan.mobilelogic.VssManager;
import com.valbevan.mobilelogic.VssManagerListener;
import com.valbevan.vssmobile.database.P2pDeviceDatabase;
import com.valbevan.vssmobile.database.DeviceInfoDao;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.push.PushUtil;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.JsonRequests;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListManager extends DeviceManager implements LogicListener, VssDeviceListener, VssManagerListener {

    /**
     * A non-empty value is what isLoggedIn treats as logged in, so it also picks the cloud-backed
     * store over DeviceInfoDao; logout sets it to "".
     */
    private String userName;
    /**
     * Read only by the login thread, for login methods -1 and 6.
     */
    private String password;
    private Context context;
    /**
     * Monitor for devices and the DevicesManager registrations; new String() gives a distinct
     * object rather than an interned literal, so no other code can share this lock by chance.
     */
    private String deviceLock = new String();
    /**
     * Passed to getDevices and to the unbind request in connect.
     */
    private String sessionToken;
    /**
     * Working entries, replaced by a sorted copy at login and changed only while deviceLock is
     * held; lookups hand out copies of these entries.
     */
    private List<DeviceEntry> devices = new ArrayList<>();

    /**
     * Separate monitor for fetchingDevices and pendingHandlers, so a fetch request never waits on
     * device-list work.
     */
    private String loginLock = new String();
    /**
     * True from the moment getDevices is issued until onGetDevices finishes; while true,
     * refreshDevices queues its handler instead of sending a second request.
     */
    private boolean fetchingDevices = false;
    /**
     * Handlers waiting for the fetch in flight; each gets exactly one message with the fetch
     * result, then the list is emptied.
     */
    private List<Handler> pendingHandlers = new ArrayList<>();

    @Override
    public void onServerStateChange(LOGIC_SERVER_STATE logic_server_state) {

    }

    /**
     * Maps the registry's integer did back to an entry. Online stores the channel count as text in
     * the address field and sets port "1"; offline sets port "0" and leaves the address as it is.
     * The entry is then persisted. Any exception is printed and swallowed.
     */
    @Override
    public void onDeviceStateChange(int i, LOGIC_DEVICE_STATE p) {
        try {
            synchronized (deviceLock) {
                DeviceEntry f = findDeviceByDid(i);
                if (f != null) {
                    if (p.online) {
                        // addDevice2 and removeDevice later parse this field with default 1 and
                        // send 2 when it is 1 and 1 otherwise; for example, "4" channels sends 1.
                        f.setDeviceAddress("" + p.channels);
                        f.setDevicePort("1");
                    } else {
                        f.setDevicePort("0");
                    }
                    saveDevice(f);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFavorites(int err) {

    }

    @Override
    public void onDownloadFavorites(String favorites, int err) {

    }

    /**
     * Only a successful login starts the cloud fetch; its result arrives in onGetDevices, which
     * clears fetchingDevices. A failed login requests nothing here.
     */
    @Override
    public void onVssLogin(int err) {
        if (err == 0) {
            try {
                synchronized (loginLock) {
                    fetchingDevices = true;
                    VssManager.instance().getDevices(sessionToken, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAddDevice(int err) {

    }

    @Override
    public void onDeleteDevice(int err) {

    }

    @Override
    public void onModifyDevice(int err) {

    }

    /**
     * Merges the cloud list into local state, tells listeners about additions and removals,
     * adjusts push registration, then always answers the queued handlers.
     */
    @Override
    public void onGetDevices(String devices, int err) {
        try {
            // 先尝试解析一下, 说不定返回的state: -3之类的脏东西.
            try {
                // If the payload is a JSON array whose first item has state -3, err is forced to
                // 0; for example, err 5 with [{"state":-3}] goes on to the merge. A payload that
                // does not parse leaves err unchanged.
                JSONArray jsonArrays = new JSONArray(devices);
                if (jsonArrays.length() > 0) {
                    JSONObject item = (JSONObject) jsonArrays.get(0);
                    int e = item.getInt("state");
                    if (e == -3) {
                        err = 0;
                    }
                }
            } catch (JSONException jsonException) {

            }

            // The merge fills three lists: added and updated hold copies, while removed holds the
            // entries that were taken out of the list.
            if (err == 0) {
                ArrayList<DeviceEntry> added = new ArrayList<>();
                ArrayList<DeviceEntry> removed = new ArrayList<>();
                ArrayList<DeviceEntry> updated = new ArrayList<>();
                mergeCloudDevices(devices, added, removed, updated);
                // Listeners hear only about additions and removals; updated entries alone trigger
                // no notification.
                if (added.isEmpty() == false || removed.isEmpty() == false) {
                    ListenerManager.getInstance().onSyncCloudChanged(added, removed);
                }

                // 设备添加了.
                if (added.size() > 0) {
                    List<String> addedUuids = new ArrayList<>();
                    for (DeviceEntry i : added) {
                        addedUuids.add(i.getUuid());
                    }
                    // Mode 0 registers push for the new uuids; mode 1 below unregisters the
                    // removed ones.
                    PushUtil.registerOrUnRegister2(addedUuids, 0, context);
                }

                // 设备移除了.
                if (removed.size() > 0) {
                    List<String> removedUuids = new ArrayList<>();
                    for (DeviceEntry i: removed) {
                        removedUuids.add(i.getUuid());
                    }
                    PushUtil.registerOrUnRegister2(removedUuids, 1, context);
                }

                if (updated.size() > 0) {
                    // updated holds every device that survived the merge, changed or not.
                    PushUtil.flipPushStates(updated, context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so every waiting handler still gets err (possibly
            // rewritten above) and the flag is reset, letting the next refreshDevices send a new
            // request.
            synchronized (loginLock) {
                if (pendingHandlers != null) {
                    for (Handler handler : pendingHandlers) {
                        MiscUtils.sendEmptyMessageSafe(handler, err);
                    }
                    pendingHandlers.clear();
                }
                fetchingDevices = false;
            }
        }
    }

    /**
     * The store is chosen by login state at call time: P2pDeviceDatabase when a user name is set,
     * DeviceInfoDao otherwise. serializeDevice and deleteDeviceById follow the same rule.
     */
    private void saveDevice(DeviceEntry e) {
        if (isLoggedIn()) {
            P2pDeviceDatabase.getCachedInstance().updateDevice(e);
        } else {
            DeviceInfoDao.updateDevice(e);
        }
    }

    /**
     * Inserts the entry and returns the id string that callers then set as its device id.
     */
    private String serializeDevice(DeviceEntry e) {
        if (isLoggedIn()) {
            return P2pDeviceDatabase.getCachedInstance().addDevice(e);
        } else {
            return DeviceInfoDao.insertDevice(e);
        }
    }

    /**
     * Ids are parsed as int, and non-numeric text becomes -1.
     */
    private void deleteDeviceById(String id) {
        if (isLoggedIn()) {
            P2pDeviceDatabase.getCachedInstance().removeDeviceByNo(MiscUtils.parseIntOrDefault(id, -1));
        } else {
            DeviceInfoDao.deleteDevice(MiscUtils.parseIntOrDefault(id, -1));
        }
    }

    /**
     * Deep-copies the list, then bubble-sorts the copies in ascending order by comparing firmware
     * strings as text, so "10" sorts before "9". Swaps happen only on strictly greater, so equal
     * firmware keeps its input order. A null input gives an empty list.
     */
    private ArrayList<DeviceEntry> copySortedDevices(List<DeviceEntry> devices) {
        ArrayList<DeviceEntry> ret = new ArrayList<>();
        ArrayList<DeviceEntry> copy = new ArrayList<>();
        if (devices != null) {
            for (DeviceEntry v : devices) {
                DeviceEntry c = new DeviceEntry();
                c.copyFrom(v);
                copy.add(c);
            }

            //冒泡排序
            for (int i = 0; i < copy.size() - 1; i++) {
                for (int j = 0; j < copy.size() - 1 - i; j++)
                    if ((copy.get(j).getDeviceFirmware().compareTo(copy.get(j + 1).getDeviceFirmware())) > 0) {
                        DeviceEntry temp = copy.get(j);
                        copy.set(j, copy.get(j + 1));
                        copy.set((j + 1), temp);
                    }
            }

            ret.clear();
            ret.addAll(copy);
        }
        return ret;
    }

    /**
     * Device type 0 uses the MAC as host and type 2 uses the domain; both use protocol 0, the
     * stored user and a port parsed from the serial (default 8000, so "abc" gives 8000). Type 1
     * and any other type use protocol 1, the uuid as host, port 0 and an empty user. The password
     * is always the device nick.
     */
    private LOGIC_DEVICE_LOGIN_PARAM buildLoginParam(DeviceEntry f) {
        LOGIC_DEVICE_LOGIN_PARAM p = new LOGIC_DEVICE_LOGIN_PARAM();

        if (f.getDeviceType() == 1) {
            p.protocol = 1;
            p.ip = f.getUuid();
            p.port = 0;
            p.user = "";
            p.pwd = f.getDeviceNick();


        } else if (f.getDeviceType() == 0) {
            p.protocol = 0;
            p.ip = f.getDeviceMac();
            p.port = MiscUtils.parseIntOrDefault(f.getDeviceSerial(), 8000);
            p.user = f.getUserName();
            p.pwd = f.getDeviceNick();
        }
        else if (f.getDeviceType() == 2) {
            p.protocol = 0;
            p.ip = f.getDomain();
            p.port = MiscUtils.parseIntOrDefault(f.getDeviceSerial(), 8000);
            p.user = f.getUserName();
            p.pwd = f.getDeviceNick();
        }
        else {
            p.protocol = 1;
            p.ip = f.getUuid();
            p.port = 0;
            p.user = "";
            p.pwd = f.getDeviceNick();
        }

        return p;
    }

    public DeviceListManager() {

    }

    @Override
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Runs logout first, so old registrations and entries are gone before the new credentials are
     * set.
     */
    @Override
    public void loginThirdParty(final Context context, final VSS_LOGIN_BY_THIRD_PARTY_PARAM loginParam, String sessionToken, final String user, final String pwd, final Handler uiHandler) {
        logout();
        this.userName = user;
        this.password = pwd;
        this.sessionToken = sessionToken;

        ListenerManager.getInstance().addLogicListener(this);
        ListenerManager.getInstance().addVssManagerListener(this);
        VssManager.instance().setDeviceListener(this);

        // isLoggedIn now reflects the user just assigned: an empty user loads from DeviceInfoDao,
        // a non-empty one from the P2p database.
        synchronized (deviceLock) {
            if (isLoggedIn() == false) {
                devices = copySortedDevices(DeviceInfoDao.getAllDevices());
            } else {
                devices = copySortedDevices(P2pDeviceDatabase.getInstance(this.context).getDevices());
            }

            for (DeviceEntry f : devices) {
                LOGIC_DEVICE_LOGIN_PARAM l = buildLoginParam(f);
                // Only entries with a host are registered; the did returned by the registry is
                // what onDeviceStateChange and getDeviceAt look entries up by.
                if (l.ip != null && l.ip != "") {
                    DevicesManager.instance().addDevice(f.getDeviceId(), l);
                    f.setDid(DevicesManager.instance().getDid(f.getDeviceId()));
                }
            }
        }


        // 异步去后台请求登录
        new Thread() {
            @Override
            public void run() {
                int err = 0;
                if (isLoggedIn()) {
                    int logintype = AppPreferences.getInstance(DeviceListManager.this.context).getLoginMethod();
                    // Methods 1, 3, 4 and 5 use the third-party parameters, reporting 0 when they
                    // are null. Methods -1 and 6 log in with the stored user and password on port
                    // 80. Any other method reports 0 without logging in. Each cloud call waits up
                    // to 30 seconds.
                    switch (logintype) {
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                            if (loginParam != null) {
                                err = VssManager.instance().loginByThirdParty(loginParam, 30 * 1000);
                            }
                            MiscUtils.sendEmptyMessageSafe(uiHandler, err);
                            break;
                        case -1:
                        case 6:
                            VSS_LOGIN_PARAM param = new VSS_LOGIN_PARAM();
                            param.user = userName;
                            param.pwd = password;
                            param.server = "www.device-cloud.example"; // 硬编码.
                            param.port = 80;
                            err = VssManager.instance().login(param, 30 * 1000);
                            MiscUtils.sendEmptyMessageSafe(uiHandler, err);
                            break;
                        default:
                            MiscUtils.sendEmptyMessageSafe(uiHandler, err);
                            break;
                    }
                } else {
                    MiscUtils.sendEmptyMessageSafe(uiHandler, err);
                }
            }
        }.start();
    }

    /**
     * Clears the registry and the list and empties the credentials under the lock, so isLoggedIn
     * turns false; the cloud logout happens outside the lock. sessionToken is kept.
     */
    @Override
    public void logout() {
        synchronized (deviceLock) {
            DevicesManager.instance().clearDevices();
            devices.clear();
            userName = "";
            password = "";
        }

        VssManager.instance().logout();
    }

    /**
     * Replaces the token used by later fetches and unbind requests.
     */
    @Override
    public void setAccount(String sessionToken) {
        if (this.sessionToken != sessionToken) {
            this.sessionToken = sessionToken;
        }
    }

    /**
     * Device status is always refreshed. When logged in, at most one cloud fetch is in flight: two
     * calls made before the reply send one request, and both handlers get its result in
     * onGetDevices. A handler queued twice gets only one message. When not logged in, 0 is sent at
     * once.
     */
    @Override
    public void refreshDevices(Handler uiHandler) {
        // 刷新设备状态.
        Logic.instance().refresh(false);

        if (this.isLoggedIn()) {
            synchronized (loginLock) {
                if (fetchingDevices == false) {
                    VssManager.instance().getDevices(sessionToken, 0);
                    fetchingDevices = true;
                }
                if (pendingHandlers.contains(uiHandler) == false) {
                    pendingHandlers.add(uiHandler);
                }
            }
        } else {
            MiscUtils.sendEmptyMessageSafe(uiHandler, 0);
        }
    }

    /**
     * The caller gets sorted copies, so editing them does not touch the shared list.
     */
    @Override
    public List<DeviceEntry> getDevices2() {
        synchronized (deviceLock) {
            List<DeviceEntry> ret = copySortedDevices(devices);
            return ret;
        }
    }

    private boolean isLoggedIn() {
        if (userName != null) {
            return !userName.isEmpty();
        }
        return false;
    }

    /**
     * Returns true when an entry was removed, added, got a new nick or got new firmware. It does
     * nothing when not logged in. The loop iterates over a snapshot so that devices can be removed
     * from the live list safely during the scan. Matching is by uuid.
     */
    private boolean mergeCloudDevices(String src,
                                      ArrayList<DeviceEntry> added,
                                      ArrayList<DeviceEntry> removed,
                                      ArrayList<DeviceEntry> updated) {
        boolean ret = false;
        if (isLoggedIn() == false) {
            return ret;
        }

        synchronized (deviceLock) {
            List<DeviceEntry> arr = JsonRequests.parseDeviceList(src);

            // 在本地没有的设备, 插入进来.
            // 本地已经存在的设备, 更新.
            // 拷贝一份原表.
            List<DeviceEntry> nativeDevices = new ArrayList<>();
            nativeDevices.addAll(devices);

            // 检查是否有被删除的元素, 没有的时候说明是原来有备移除的.
            Iterator<DeviceEntry> d = nativeDevices.iterator();
            while (d.hasNext()) {
                DeviceEntry r = null;
                DeviceEntry nv = d.next();
                for (DeviceEntry f : arr) {
                    if (nv.getUuid().equals(f.getUuid())) {
                        r = f;
                        break;
                    }
                }
                // A uuid missing from the cloud is removed from memory, storage and the registry.
                if (r == null) {
                    devices.remove(nv);
                    deleteDeviceById(nv.getDeviceId());
                    DevicesManager.instance().delDevice(nv.getDeviceId());
                    ret = true;
                    if (removed != null) {
                        removed.add(nv);
                    }
                } else {
                    // 密码不一样时, 重新设置设备登录参数.
                    if (nv.getDeviceNick().equals(r.getDeviceNick()) == false) {
                        nv.setDeviceNick(r.getDeviceNick());
                        DevicesManager.instance().modifyDevice(nv.getDeviceId(), buildLoginParam(nv));
                        nv.setDid(DevicesManager.instance().getDid(nv.getDeviceId()));
                        ret = true;
                    } else if (nv.getDeviceFirmware().equals(r.getDeviceFirmware()) == false) {
                        ret = true;
                    }

                    // Firmware, nick, model and sort index are overwritten and saved even when
                    // unchanged, and every matched entry is copied into updated.
                    nv.setDeviceFirmware(r.getDeviceFirmware());

                    nv.setDeviceNick(r.getDeviceNick());
                    nv.setDeviceModel(r.getDeviceModel());
                    nv.setSortIndex(r.getSortIndex());
                    this.saveDevice(nv);

                    if (updated != null) {
                        DeviceEntry copy = new DeviceEntry();
                        copy.copyFrom(nv);
                        updated.add(copy);
                    }
                }
            }

            // 添加新添加的设备.
            for (DeviceEntry newItem : arr) {
                boolean exist = false;
                for (DeviceEntry oldItem : nativeDevices) {
                    if (oldItem.getUuid().equals(newItem.getUuid())) {
                        exist = true;
                        break;
                    }
                }
                if (exist == false) {
                    devices.add(newItem);
                    newItem.setDeviceId(serializeDevice(newItem));

                    // 更新状态
                    DevicesManager.instance().addDevice(newItem.getDeviceId(), buildLoginParam(newItem));
                    newItem.setDid(DevicesManager.instance().getDid(newItem.getDeviceId()));
                    ret = true;
                    if (added != null) {
                        DeviceEntry copy = new DeviceEntry();
                        copy.copyFrom(newItem);
                        added.add(copy);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * When logged in, the cloud add is done first, and a failure sends its code and leaves local
     * state untouched. Without a login the device is only added locally. On success the message
     * has what 0 and obj set to the new device id.
     */
    @Override
    public void addDevice2(final DeviceEntry newDevice, final Handler uiHandler) {
        new Thread() {
            @Override
            public void run() {
                if (isLoggedIn()) {
                    // The last argument is 2 when the address parses to 1 or fails to parse, and 1
                    // otherwise.
                    String str = JsonRequests.buildAddDeviceJson(VssManager.instance().getToken(),
                            newDevice.getUuid(),
                            newDevice.getDeviceFirmware(),
                            newDevice.getDeviceNick(),
                            ( (MiscUtils.parseIntOrDefault(newDevice.getDeviceAddress(), 1) == 1) ? 2 : 1));
                    VSS_RESULT re = VssManager.instance().addDevice(str, 30 * 1000);
                    if (re.err != 0) {
                        MiscUtils.sendEmptyMessageSafe(uiHandler, re.err);
                        return;
                    }
                }

                // A copy is stored, so the caller's object is never put into the list.
                synchronized (deviceLock) {
                    DeviceEntry v = new DeviceEntry();
                    v.copyFrom(newDevice);
                    devices.add(v);

                    String no = DeviceListManager.this.serializeDevice(v);

                    // 设置设备编号.
                    v.setDeviceId(no);

                    DevicesManager.instance().addDevice(v.getDeviceId(), buildLoginParam(v));
                    v.setDid(DevicesManager.instance().getDid(v.getDeviceId()));

                    Message m = new Message();
                    m.what = 0;
                    m.obj = no;
                    MiscUtils.sendMessageSafe(uiHandler, m);
                }
            }
        }.start();
    }

    /**
     * Writes the edited fields of an existing device. When logged in, it builds update JSON from
     * the new and the stored entry and calls the cloud only if they differ. It then copies the
     * fields over the stored entry, saves it and re-registers it. An unknown id sends -1.
     */
    @Override
    public void removeDevice(final DeviceEntry newDevice, final Handler uiHandler) {
        new Thread() {
            @Override
            public void run() {
                if (isLoggedIn()) {
                    // Looks up by device id and returns a copy, so the comparison below sees the
                    // state before the edit.
                    DeviceEntry device = findDeviceBySerial(newDevice.getDeviceId());
                    if (device == null) {
                        MiscUtils.sendEmptyMessageSafe(uiHandler, -1);
                        return;
                    }

                    String oStr = JsonRequests.buildUpdateDeviceJson(VssManager.instance().getToken(),
                            newDevice,
                            ( (MiscUtils.parseIntOrDefault(newDevice.getDeviceAddress(), 1) == 1) ? 2 : 1));
                    String nStr = JsonRequests.buildUpdateDeviceJson(VssManager.instance().getToken(),
                            device,
                            ( (MiscUtils.parseIntOrDefault(device.getDeviceAddress(), 1) == 1) ? 2 : 1));

                    // 发生了变化才修改.
                    if (oStr.equals(nStr) == false) {
                        VSS_RESULT re = VssManager.instance().modifyDevice(oStr, 30 * 1000);
                        if (re.err != 0) {
                            MiscUtils.sendEmptyMessageSafe(uiHandler, re.err);
                            return;
                        }
                    }
                }

                synchronized (deviceLock) {
                    // Looked up again under the lock, because connect may have removed the entry
                    // while the cloud call ran.
                    DeviceEntry device = findDeviceById(newDevice.getDeviceId());
                    if (device == null) {
                        MiscUtils.sendEmptyMessageSafe(uiHandler, -1);
                        return;
                    }

                    device.copyFrom(newDevice);
                    DeviceListManager.this.saveDevice(device);

                    // The registry gets fresh login parameters because the host, port, user or
                    // nick may have changed.
                    DevicesManager.instance().modifyDevice(device.getDeviceId(), buildLoginParam(device));
                    device.setDid(DevicesManager.instance().getDid(device.getDeviceId()));
                }

                MiscUtils.sendEmptyMessageSafe(uiHandler, 0);
            }
        }.start();
    }

    /**
     * Deletes a device. When logged in, it first unbinds the uuid in the cloud, and a failure
     * reports that code. It then removes the entry from storage, the registry and the list. The
     * message always carries the device id in obj, with what set to 0, -1 when the id is unknown,
     * or the cloud error.
     */
    @Override
    public void connect(final String deviceId, final Handler uiHandler) {
        new Thread() {
            @Override
            public void run() {
                Message m = new Message();
                m.what = 0;
                m.obj = deviceId;

                if (isLoggedIn()) {
                    DeviceEntry d = findDeviceBySerial(deviceId);
                    if (d == null) {
                        m.what = -1;
                        MiscUtils.sendMessageSafe(uiHandler, m);
                        return;
                    }
                    String oStr = JsonRequests.buildUnbindDeviceJson(VssManager.instance().getToken(),
                            sessionToken,
                            d.getUuid());
                    VSS_RESULT re = VssManager.instance().deleteDevice(oStr, 30 * 1000);
                    if (re.err != 0) {
                        m.what = re.err;
                        MiscUtils.sendMessageSafe(uiHandler, m);
                        return;
                    }
                }

                synchronized (deviceLock) {
                    DeviceEntry v = findDeviceById(deviceId);
                    if (v == null) {
                        m.what = -1;
                        MiscUtils.sendMessageSafe(uiHandler, m);
                        return;
                    }

                    DeviceListManager.this.deleteDeviceById(deviceId);
                    DevicesManager.instance().delDevice(deviceId);
                    DeviceListManager.this.devices.remove(v);
                }

                MiscUtils.sendMessageSafe(uiHandler, m);
            }
        }.start();
    }

    /**
     * Passes straight to the registry, so it works even for ids missing from the list.
     */
    @Override
    public int getDid(String deviceId) {
        return DevicesManager.instance().getDid(deviceId);
    }

    /**
     * Unlocked helper; its callers hold deviceLock. It returns the first entry with that did, or
     * null.
     */
    private DeviceEntry findDeviceByDid(int v) {
        for (DeviceEntry i : devices) {
            if (i.getDid() == v) {
                return i;
            }
        }
        return null;
    }

    /**
     * Returns a copy, or null when no entry has that did.
     */
    @Override
    public DeviceEntry getDeviceAt(int did) {
        synchronized (deviceLock) {
            DeviceEntry f = findDeviceByDid(did);
            if (f == null) {
                return null;
            }
            DeviceEntry ret = new DeviceEntry();
            ret.copyFrom(f);
            return ret;
        }
    }

    /**
     * Unlocked helper called under deviceLock; it matches by uuid.
     */
    private DeviceEntry findDeviceByUuid(String v) {
        for (DeviceEntry i : devices) {
            if (i.getUuid().equals(v)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Looks up by uuid, not by any display name, and returns a copy or null.
     */
    @Override
    public DeviceEntry findDeviceByName(String v) {
        synchronized (deviceLock) {
            DeviceEntry f = findDeviceByUuid(v);
            if (f == null) {
                return null;
            }
            DeviceEntry ret = new DeviceEntry();
            ret.copyFrom(f);
            return ret;
        }
    }

    /**
     * Unlocked helper called under deviceLock; it matches by the store-assigned device id.
     */
    private DeviceEntry findDeviceById(String v) {
        for (DeviceEntry i : devices) {
            if (i.getDeviceId().equals(v)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Looks up by device id and returns a copy or null.
     */
    @Override
    public DeviceEntry findDeviceBySerial(String v) {
        synchronized (deviceLock) {
            DeviceEntry f = findDeviceById(v);
            if (f == null) {
                return null;
            }
            DeviceEntry ret = new DeviceEntry();
            ret.copyFrom(f);
            return ret;
        }
    }

    /**
     * Downloads the account picture, reads the base64 "avatar" field, decodes it to a Bitmap and
     * saves it as user_headimage.jpeg in the media temp directory, recording the path in
     * AppConfig.lastChannelId. The message has what set to the download error code and obj set to
     * the bitmap, which is null when the field is missing or decoding fails.
     */
    @Override
    public void syncDevices(final Handler uiHandler) {
        new Thread() {
            @Override
            public void run() {
                VSS_RESULT re = VssManager.instance().downloadPicture(30 * 1000);
                String base64Str = null;
                Bitmap bm = null;
                if (re.err == 0) {
                    try {
                        JSONObject obj = new JSONObject(re.str);
                        base64Str = obj.getString("avatar");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (base64Str != null && base64Str.length() > 0) {
                        final byte[] bitmapArray;
                        try {
                            bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);
                            bm = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

                            AppConfig.lastChannelId = MediaFileManager.getTempDir() + "/" + userName + "_headimage.jpeg";
                            BitmapUtils.saveBitmap(bm, AppConfig.lastChannelId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                Message m = new Message();
                m.what = re.err;
                m.obj = bm;
                MiscUtils.sendMessageSafe(uiHandler, m);
            }
        }.start();
    }

    /**
     * Blocks the calling thread for up to 30 seconds and returns the response's "state" value, or
     * -4 when the response cannot be read as JSON with that field.
     */
    @Override
    public int getErrorCode() {
        int err = -4;
        VSS_RESULT re = VssManager.instance().downloadPicture(30 * 1000);
        try {
            JSONObject dob = new JSONObject(re.str);
            err = dob.getInt("state");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return err;
    }
}
