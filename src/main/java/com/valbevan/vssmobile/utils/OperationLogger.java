/*
 * Records user actions for usage statistics: report maps an OperationType to a module code and
 * name, adds a per-process session id and the current account label, and hands the row to
 * StatDatabase with a compact date. init must run before report, because report reads the static
 * context that init stores. All state except viewMode is static, so every instance shares one
 * session id, context, ready flag and ready timer. Each init call restarts a three-second timer
 * that later sets the ready flag.
 */
package com.valbevan.vssmobile.utils;

import android.content.Context;

import com.valbevan.vssmobile.database.AppInfoDBManager;
import com.valbevan.vssmobile.database.StatDatabase;
import com.valbevan.vssmobile.model.OperationType;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 埋点工具类
 */
public class OperationLogger {

    // 会话ID
    private static String sessionId;

    /**
     * Per-instance copy of the view argument given to init; the static fields below are shared by
     * all instances.
     */
    private int viewMode = 0;

    /**
     * 获取会话ID，首次调用时生成
     */
    private static String getSessionId() {
        // Created lazily once per process: a random UUID with its hyphens stripped, leaving 32 hex
        // characters, so every report in one run carries the same id.
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
            sessionId = sessionId.replace("-", "");
        }
        return sessionId;
    }

    /**
     * Set false when a ready timer starts and set true by that timer's task three seconds later,
     * on the timer's own thread.
     */
    private static boolean ready = false;
    private static Timer readyTimer = null;

    private static AppPreferences loginManager;
    private static AppInfoDBManager localStore;
    private static Context context;
    /**
     * Guards the one-time lookup of the preference and database singletons across all instances.
     */
    private static boolean initialized = false;

    public boolean init(Context ctx, int view) {
        // Overwritten on every call, so report uses the Context from the most recent init.
        context = ctx;
        this.viewMode = view;

        // Only the first init in a process fetches the singletons and calls onInitComplete; later
        // calls just replace context and viewMode and restart the timer.
        if (!initialized) {

            loginManager = AppPreferences.getInstance(ctx);
            localStore = AppInfoDBManager.getInstance(ctx);

            onInitComplete();
            initialized = true;
        }

        startReadyTimer();

        // Returns the flag just after startReadyTimer cleared it, so the value is read before the
        // new three-second timer can fire; isReady gives the later state.
        return ready;
    }

    public boolean isReady() {
        return ready;
    }

    // Marks the logger ready 3 seconds after the latest start
    private void startReadyTimer() {
        ready = false;

        // Each call drops any earlier timer and schedules a new one.
        if (readyTimer != null) {
            // Cancelling drops the earlier pending task, so repeated init calls push readiness to
            // three seconds after the last call; for example, calls at 0 s and 2 s make it ready
            // at 5 s.
            readyTimer.cancel();
        }
        // Daemon timer thread, so a pending timer does not keep the process alive.
        readyTimer = new Timer(true);
        readyTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                ready = true;
            }

        }, 3000);
    }

    public static void report(OperationType operationType) {
        String[] info = getOperationInfo(operationType);
        String sessionId = getSessionId();

        String accountId = "";
        // With default view 0 the account id is the first element of getP2pCredentials(1), or
        // empty when that returns null; any other view reports the fixed local-login label
        // instead.
        if (AppPreferences.getInstance(context).getDefaultView() == 0) {
            localStore = AppInfoDBManager.getInstance(context);
            String[] account = localStore.getP2pCredentials(1);
            if (account != null) {
                accountId = account[0];
            }
        } else {
            accountId = "本地登录";
        }
        // info[0] is the module code and info[1] its name; an unmatched operation type sends two
        // empty strings.
        StatDatabase.recordClick(sessionId, accountId, info[0], info[1], DateUtils.getCompactDate());

    }

    /**
     * Codes are four digits: the first two give the group (01 real-time preview, 02 playback, 03
     * device, 04 event, 05 media, 06 personal) and the last two number the action within it, e.g.
     * REAL_TALK gives 0105.
     */
    private static String[] getOperationInfo(OperationType operationType) {
        String[] info = new String[2];
        String moduleId = "";
        String moduleName = "";
        switch (operationType) {
            // REAL
            case REAL_STOPPLAY:
                moduleId = "0101";
                moduleName = "实时预览-停止播放";
                break;
            case REAL_CHANGE_CHANNEL:
                moduleId = "0102";
                moduleName = "实时预览-通道切换";
                break;
            case REAL_VOICE:
                moduleId = "0103";
                moduleName = "实时预览-声音ON/OFF";
                break;
            case REAL_SCREENSHOT:
                moduleId = "0104";
                moduleName = "实时预览-截图";
                break;
            case REAL_TALK:
                moduleId = "0105";
                moduleName = "实时预览-语音对讲";
                break;
            case REAL_PZT:
                moduleId = "0106";
                moduleName = "实时预览-云台";
                break;
            case REAL_RECORD:
                moduleId = "0107";
                moduleName = "实时预览-录像";
                break;
            case REAL_TO_BIG:
                moduleId = "0108";
                moduleName = "实时预览-放大";
                break;
            case REAL_FAVORITE:
                moduleId = "0109";
                moduleName = "实时预览-喜爱组";
                break;
            // PLAYBACK
            case PLAYBACK_SCREENSHOT:
                moduleId = "0201";
                moduleName = "实时预览-截图";
                break;
            case PLAYBACK_RECORD:
                moduleId = "0202";
                moduleName = "远程回放-录像";
                break;
            case PLAYBACK_STOP_PLAY:
                moduleId = "0203";
                moduleName = "远程回放-暂停播放";
                break;
            case PLAYBACK_START_PLAY:
                moduleId = "0204";
                moduleName = "远程回放-开始播放";
                break;
            case PLAYBACK_FRAME_PLAY:
                moduleId = "0205";
                moduleName = "远程回放-逐帧播放";
                break;
            case PLAYBACK_SPEED:
                moduleId = "0206";
                moduleName = "远程回放-快进";
                break;
            case PLAYBACK_CUT:
                moduleId = "0207";
                moduleName = "远程回放-剪辑";
                break;
            // DEVICE
            case DEVICE_FAV_DEV:
                moduleId = "0301";
                moduleName = "设备管-设备收藏夹";
                break;
            case DEVICE_FAV_CHN:
                moduleId = "0302";
                moduleName = "设备管理-通道收藏夹";
                break;
            case DEVICE_FAV_FAV:
                moduleId = "0303";
                moduleName = "设备管理-喜爱组";
                break;
            case DEVICE_MODIFICATION:
                moduleId = "0304";
                moduleName = "设备管理-修改设备";
                break;
            case DEVICE_DEL:
                moduleId = "0305";
                moduleName = "设备管理-删除设备";
                break;
            case DEVICE_ZERO_PLAYER:
                moduleId = "0306";
                moduleName = "设备管理-零通道预览";
                break;
            case DEVICE_REMOTE_PLAYER:
                moduleId = "0307";
                moduleName = "设备管理-遥控器";
                break;
            case DEVICE_SETTING:
                moduleId = "0308";
                moduleName = "设备管理-设备设置";
                break;
            case DEVICE_PUSH:
                moduleId = "0309";
                moduleName = "设备管理-打开报警推送";
                break;
            case DEVICE_TO_FAV:
                moduleId = "0310";
                moduleName = "设备管理-添加到收藏夹";
                break;
            // EVENT
            case EVENT_SELECT:
                moduleId = "0401";
                moduleName = "事件中心-标识报警";
                break;
            // MEDIA
            case MEDIA_PIC:
                moduleId = "0501";
                moduleName = "本地媒体库-图片";
                break;
            case MEDIA_VIDEO:
                moduleId = "0502";
                moduleName = "本地媒体库-视频";
                break;
            case MEDIA_SHARE:
                moduleId = "0503";
                moduleName = "本地媒体库-文件分享";
                break;
            // PERSONAL
            case PERSONAL_AUDIO:
                moduleId = "0601";
                moduleName = "个人中心-默认音频：on/off";
                break;
            case PERSONAL_REMOTE_SHAKE:
                moduleId = "0602";
                moduleName = "个人中心-遥控器震动：on/off";
                break;
            case PERSONAL_SAVE_ALBUM:
                moduleId = "0603";
                moduleName = "个人中心-保存至系统相册：on/off";
                break;
            case PERSONAL_VIEW:
                moduleId = "0604";
                moduleName = "个人中心-默认视图：云/本地";
                break;
            case PERSONAL_SUB_STREAM:
                moduleId = "0605";
                moduleName = "个人中心-默认解码性能：硬解/软解";
                break;
            case PERSONAL_HELP:
                moduleId = "0606";
                moduleName = "个人中心-帮助";
                break;
            // Types not listed here keep the empty code and name.
            default:
                break;
        }
        info[0] = moduleId;
        info[1] = moduleName;
        return info;
    }

    /**
     * Empty hook, called once from the first init, before initialized is set.
     */
    private void onInitComplete() {
    }

}
