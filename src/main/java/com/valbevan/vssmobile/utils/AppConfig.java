/*
 * Holds process-wide settings as public static fields that any class can read or overwrite:
 * preview size, login credentials and token, server and site addresses, selected devices and
 * channels, playback time window, and decode and stream options. Every field starts with the
 * default shown here and keeps the last value written for the rest of the process.
 */
package com.valbevan.vssmobile.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AppConfig {

    /**
     * Default frame size 352*288, the same size ResolutionMap lists as PAL CIF.
     */
    public static int width = 352;
    public static int height = 288;
    public static boolean debugMode = false;
    public static String userName = "";
    public static String password = "";
    public static String token = "";
    public static String serverVersion = "";
    public static boolean autoLogin = false;
    public static String websiteUrl = "http://www.vendor-site.example";
    public static String cmsUrl = "http://cms.vendor-site.example:9601";
    public static String cmsHost = "cms.brand-cloud.example";
    public static int splitCount = 4; // 分割数量
    public static List<Integer> selectedChannels = new ArrayList<>();
    public static String deviceSerial = "";
    public static String deviceName = "";
    public static String deviceAddress = "";
    public static String channelName = "";
    public static String serverKey = "";
    public static boolean autoPlay = true;
    /**
     * Playback search window as HH:mm text; the defaults cover the whole day, 00:00 to 23:59.
     */
    public static String startTime = "00:00";
    public static String endTime = "23:59";
    public static int playbackIndex = 0;
    public static String recordPath = "";
    public static boolean soundEnabled = false;
    public static String serverUrl = "http://203.0.113.10:8300";
    public static boolean rememberPassword = false;

    public static boolean localViewEnabled = false; // 启动本地视图
    public static String lastDeviceId = "";
    public static String lastChannelId = "";
    public static boolean hardwareDecode = false;
    public static boolean subStreamEnabled = false;
    public static String accountId = "";
    public static String ownerName = "";
    /**
     * Shared mutable collections: every class sees the same instances, so changes made anywhere
     * persist for the rest of the process.
     */
    public static Map<String, Integer> channelIndexMap = new HashMap<>();

    private static Hashtable<String, Boolean> permissionCache = new Hashtable<>();
    public static JSONArray favoriteArray = new JSONArray();

    public static String currentPlayUrl = "";
}
