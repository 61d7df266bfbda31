/*
 * Works out where the app keeps its pictures, preset pictures, videos and related folders, creates
 * them, and records them in the shared AppState so that the static getters can read them back. It
 * also lists and saves pictures, lists videos, and passes video and audio buffers to the Mp4Enc
 * encoder. The constructor must run before any static method, because it fetches the encoder
 * handle that every recording call uses and it stores the paths that the getters return. A
 * recording is startRecording, then any number of insertVideoFrame calls, then stopRecording.
 * These three share writeLock and the recording flag. Audio takes its own lock and does not check
 * the flag.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.mobilelogic.Mp4Enc;
import com.valbevan.vssmobile.common.AppState;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MediaFileManager {
    public static String PACKAGE_NAME;
    private static String picturesDir;
    private static String videosDir;
    private static String cameraDir;
    private static String ptzPointDir;
    public static String rootPicturesDir;
    public static String rootVideosDir;

    private static String jniDir;
    private static String tempDir;
    private static String coverDir;

    private static Deque<Object> pendingQueue = new LinkedList<>();
    /**
     * Set by the constructor from Mp4Enc.getInstance() and passed to every Mp4Enc call below. It
     * stays 0 until the constructor has run.
     */
    private static long encoderHandle = 0L;
    /**
     * Held by startRecording, stopRecording and insertVideoFrame, so a frame cannot reach the
     * encoder while writing is being started or stopped.
     */
    private static Lock writeLock = new ReentrantLock();
    private static Lock audioLock = new ReentrantLock();
    /**
     * True only between startRecording and stopRecording. While it is false, insertVideoFrame
     * drops frames.
     */
    private static boolean recording = false;
    private static int reservedIntA = 0;
    private static int reservedIntB = 0;
    private static int reservedIntC = 0;

    private static int BUFFER_SIZE = 96 * 24 * 1200;

    public MediaFileManager(Context mContext) {

        String path;

        PACKAGE_NAME = mContext.getPackageName();

        encoderHandle = Mp4Enc.getInstance();

        // Only one case uses the app's per-package external dirs: storage is mounted, its root
        // path is not empty, and all six getExternalFilesDir calls return non-null. Every other
        // case falls back to <data dir>/data/<package>/VssPath/<name>.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
            if (path == null || path.equals("")) {

                path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME;
                picturesDir = path + "/VssPath/pictures";
                ptzPointDir = path + "/VssPath/PTZpoint";
                videosDir = path + "/VssPath/videos";
                jniDir = path + "/VssPath/jni/";
                tempDir = path + "/VssPath/temp";
                coverDir = path + "/VssPath/Cover";
            } else if (mContext.getExternalFilesDir("pictures") == null || mContext.getExternalFilesDir("PTZpoint") == null || mContext.getExternalFilesDir("videos") == null
            || mContext.getExternalFilesDir("jni") == null || mContext.getExternalFilesDir("temp") == null || mContext.getExternalFilesDir("Cover") == null) {

                path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME;
                picturesDir = path + "/VssPath/pictures";
                ptzPointDir = path + "/VssPath/PTZpoint";
                videosDir = path + "/VssPath/videos";
                jniDir = path + "/VssPath/jni/";
                tempDir = path + "/VssPath/temp";
                coverDir = path + "/VssPath/Cover";
            } else {
                // Each of these getExternalFilesDir calls returned non-null in the check just
                // above.
                picturesDir = mContext.getExternalFilesDir("pictures").getPath();
                ptzPointDir = mContext.getExternalFilesDir("PTZpoint").getPath();

                videosDir = mContext.getExternalFilesDir("videos").getPath();
                jniDir = mContext.getExternalFilesDir("jni").getPath();
                tempDir = mContext.getExternalFilesDir("temp").getPath();
                coverDir = mContext.getExternalFilesDir("Cover").getPath();
            }

        } else {
            path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME;
            picturesDir = path + "/VssPath/pictures";
            ptzPointDir = path + "/VssPath/PTZpoint";
            videosDir = path + "/VssPath/videos";
            jniDir = path + "/VssPath/jni/";
            tempDir = path + "/VssPath/temp";
            coverDir = path + "/VssPath/Cover";
        }
        // These two are always built from path. In the external branch path is the storage root,
        // so they differ from picturesDir and videosDir. In both fallback branches they name the
        // same folders as picturesDir and videosDir.
        rootPicturesDir = path + "/VssPath/pictures";
        rootVideosDir = path+"/VssPath/videos";
        // The public DCIM/Camera folder is used whichever branch was taken above.
        cameraDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/Camera";
        LogHelper.i("jhk_20180105","PACKAGE_NAME = "+PACKAGE_NAME);
        LogHelper.i("jhk_20180105","path = "+path);
        LogHelper.i("jhk_20180105","path 1 = "+ Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME );
        // The getters below read these back.
        AppState.getInstance().setRootPicturesDir(rootPicturesDir);
        AppState.getInstance().setRootVideosDir(rootVideosDir);
        AppState.getInstance().setAppPicturesDir(picturesDir);
        AppState.getInstance().setPtzPicturesDir(ptzPointDir);
        AppState.getInstance().setAppVideosDir(videosDir);
        AppState.getInstance().setJniDir(jniDir);
        AppState.getInstance().setCoverDir(coverDir);
        AppState.getInstance().setCameraDir(cameraDir);

        // mkdirs also creates missing parents. A failed create is not reported here; it shows up
        // later as a null listFiles result, which the listing methods treat as an empty directory.
        File objRootPic = new File(rootPicturesDir);
        if (!objRootPic.exists()) {
            objRootPic.mkdirs();
        }
        File objRootVideo = new File(rootVideosDir);
        if (!objRootVideo.exists()) {
            objRootVideo.mkdirs();
        }


        File objPictures = new File(picturesDir);
        if (!objPictures.exists()) {
            objPictures.mkdirs();
        }

        File objPTZPicture = new File(ptzPointDir);
        if (!objPTZPicture.exists()) {
            objPTZPicture.mkdirs();
        }


        File objVideos = new File(videosDir);
        if (!objVideos.exists()) {
            objVideos.mkdirs();
        }

        File objJni = new File(jniDir);
        if (!objJni.exists()) {
            objJni.mkdirs();
        }

        File objCover = new File(coverDir);
        if (!objCover.exists()) {
            objCover.mkdirs();
        }

        File objCamera = new File(cameraDir);
        if (!objCamera.exists()) {
            objCamera.mkdirs();
        }

    }

    /**
     * Returns the root pictures dir, not picturesDir.
     */
    public static String getPicturesDir() {
        return AppState.getInstance().getRootPicturesDir();
    }

    /**
     * Returns the root videos dir, which listTempVideos scans together with the app videos dir.
     */
    public static String getCameraVideosDir() {
        return AppState.getInstance().getRootVideosDir();
    }

    public static String getAppPicturesDir() {
        return AppState.getInstance().getAppPicturesDir();
    }

    public static String getPtzPicturesDir() {
        return AppState.getInstance().getPtzPicturesDir();
    }

    public static String getAppVideosDir() {
        return AppState.getInstance().getAppVideosDir();
    }

    /**
     * Reads back the coverDir that the constructor publishes.
     */
    public static String getCoverDir() {
        return AppState.getInstance().getCoverDir();
    }

    /**
     * Reads the static field, not AppState, so it returns null until the constructor has run.
     */
    public static String getTempDir()
    {
        return tempDir;
    }


    // Returns "path;yyyy-MM-dd" entries, newest first
    public static List<String> listPhotos() {
        List<String> strPhotos = new ArrayList<String>();
        List<String> strFinalPhotos = new ArrayList<String>();
        List<String> strIntermediatePhotos = new ArrayList<String>();
        File objPictures = new File(getPicturesDir());
        File appObjPictures = new File(getAppPicturesDir());
        File[] files = objPictures.listFiles();
        File[] filesApp = appObjPictures.listFiles();

        // An unlistable root dir or app dir just counts as empty.
        if (files == null) {
            files = new File[0];
        }
        if (filesApp == null) {
            filesApp = new File[0];
        }
        // Each name becomes a yyyyMMdd... string in strTemp. VCT_ names longer than 18 characters
        // take the 14 characters just before .JPEG. Shorter VCT_ names keep strTemp empty and are
        // dropped by the length check further down.
        for (int i = 0; i < files.length; i++) {
            String strFileName = files[i].getAbsolutePath();
            String strTemp = "";
            String strFile = MiscUtils.getFileName(strFileName);
            if (strFile.toUpperCase().indexOf("VCT_") != -1) {
                if (strFile.length() > 18) {
                    if (strFile.toUpperCase().indexOf(".JPEG") != -1) {
                        strTemp = strFile.substring(strFile.toUpperCase().indexOf(".JPEG") - 14, strFile.toUpperCase().indexOf(".JPEG"));
                    } else {
                        continue;
                    }
                }
            } else {
                if (strFile.toUpperCase().indexOf("MN_") != -1) {
                    if (strFile.length() >= 18) {
                        if (strFile.toUpperCase().indexOf(".PNG") != -1) {
                            // This branch runs only when the name has no VCT_, so the replace
                            // leaves the string as it is. The cut is the 14 characters before
                            // .PNG.
                            strTemp = strFile.toUpperCase().substring(strFile.toUpperCase().replace("VCT_", "").indexOf(".PNG") - 14, strFile.toUpperCase().indexOf(".PNG"));
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    // Any other name has its known tags and every dash removed. For example,
                    // VSS-H264-<14 digits>.PNG becomes just the 14 digits.
                    strTemp = strFile.toUpperCase().replace("H264-", "").replace("H265-", "").replace("VCT_", "").replace(".PNG", "").replace("MN_", "").replace("-H264", "").replace("-H265", "").replace("VSS", "").replace("-", "");
                }
            }
            // At least eight characters are needed, because the first eight are read as year,
            // month and day. For example, YYYYMMDDhhmmss gives "YYYY-MM-DD;" followed by the full
            // path.
            if (strTemp.trim().length() >= 8) {
                strPhotos.add(strTemp.substring(0, 4) + "-" + strTemp.substring(4, 6) + "-" + strTemp.substring(6, 8) + ";" + strFileName);
            }
        }

        // Same parsing for the app dir, with three differences: it uses the bare file name, it
        // skips short VCT_ names explicitly, and its fallback also strips .JPEG.
        for (int i = 0; i < filesApp.length; i++) {
            String strFileName = filesApp[i].getAbsolutePath();
            String strTemp = "";
            String strFile = filesApp[i].getName();
            if (strFile.toUpperCase().indexOf("VCT_") != -1) {
                if (strFile.length() > 18) {
                    if (strFile.toUpperCase().indexOf(".JPEG") != -1) {
                        strTemp = strFile.substring(strFile.toUpperCase().indexOf(".JPEG") - 14, strFile.toUpperCase().indexOf(".JPEG"));
                    } else if (strFile.toUpperCase().indexOf(".PNG") != -1) {
                        // In the app dir, VCT_ names with ".PNG" instead of ".JPEG" are cut before
                        // ".PNG" rather than being skipped.
                        strTemp = strFile.substring(strFile.toUpperCase().indexOf(".PNG") - 14, strFile.toUpperCase().indexOf(".PNG"));
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                if (strFile.toUpperCase().indexOf("MN_") != -1) {
                    if (strFile.length() >= 18) {
                        if (strFile.toUpperCase().indexOf(".PNG") != -1) {
                            strTemp = strFile.toUpperCase().substring(strFile.toUpperCase().replace("VCT_", "").indexOf(".PNG") - 14, strFile.toUpperCase().indexOf(".PNG"));
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    strTemp = strFile.toUpperCase().replace("H264-", "").replace("H265-", "").replace("VCT_", "").replace(".JPEG", "").replace(".PNG", "").replace("MN_", "").replace("-H264", "").replace("-H265", "").replace("VSS", "").replace("-", "");
                }
            }
            if (strTemp.trim().length() >= 8) {
                strPhotos.add(strTemp.substring(0, 4) + "-" + strTemp.substring(4, 6) + "-" + strTemp.substring(6, 8) + ";" + strFileName);
            }
        }

        // The sort key is the last path segment of each entry, which is the file name. For names
        // containing VCT_ (matched case-sensitively here) the key is only the text after the last
        // dash.
        for (String strTemp : strPhotos) {

            String[] strFiles = strTemp.split("/");

            String strFile = strFiles[strFiles.length - 1];
            if (strFile.contains("VCT_")) {
                String[] strs = strFile.split("-");
                strFile = strs[strs.length - 1];
            }
            strIntermediatePhotos.add(strFile);
        }

        // Sorting the keys ascending and then reversing gives descending order, so timestamp-named
        // files come out newest first.
        Collections.sort(strIntermediatePhotos);

        Collections.reverse(strIntermediatePhotos);

        // Each entry whose text contains the key is appended, in key order. An entry can match
        // more than one key.
        for (String strPhoto : strIntermediatePhotos) {
            for (String strP : strPhotos) {
                if (strP.contains(strPhoto)) {
                    String[] strs = strP.split(";");
                    if (strs.length > 1) {
                        // The stored "date;path" is split on ';' and written back as "path;date".
                        strFinalPhotos.add(strs[1] + ";" + strs[0]);
                    }
                }
            }
        }

        return strFinalPhotos;
    }

    public static String savePhoto(Bitmap bm) {
        // The file name is the current time in yyyyMMddHHmmss plus .jpeg. Two saves within the
        // same second get the same name, and the second overwrites the first.
        Date objDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        String strFileName = sdf.format(objDate) + ".jpeg";
        String strDir = getAppPicturesDir();

        File file = new File(strDir, strFileName);
        try {
            // If the folder is missing, createNewFile throws and the error is only printed. mkdirs
            // then creates the parent, and FileOutputStream creates the file.
            file.createNewFile();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100. Any exception is only printed, and the method returns just the file
            // name, without its folder, whether or not the write succeeded.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strFileName;
    }

    /**
     * The file is named after the caller's preset name, so saving the same name again overwrites
     * the picture. The create and write steps work as in savePhoto.
     */
    public static void savePtzPicture(Bitmap bm,String name) {
        String strFileName = name + ".jpeg";
        String strDir = getPtzPicturesDir();
        LogHelper.i("jhk_20171207", "savePTZPicture 保存预置点 = " + " || " + name + " || " + strDir);
        File file = new File(strDir, strFileName);
        try {
            file.createNewFile();
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Does nothing for a missing path. The result of delete is not checked.
     */
    public static void deleteFile(String strFileName) {
        File file = new File(strFileName);
        if (file.exists())
            file.delete();
    }

    /**
     * Collects absolute paths from the root videos dir and then the app videos dir, in listFiles
     * order with no sorting.
     */
    public static List<String> listTempVideos() {
        List<String> strFiles = new ArrayList<String>();
        File objVideos = new File(getCameraVideosDir());
        File appObjVideos = new File(getAppVideosDir());
        File[] files = objVideos.listFiles();
        File[] filesApp = appObjVideos.listFiles();
        // Like listPhotos, an unlistable directory on either side just counts as empty.
        if (files == null) {
            files = new File[0];
        }
        if (filesApp == null) {
            filesApp = new File[0];
        }

        for (int i = 0; i < files.length; i++) {
            String strFileName = files[i].getAbsolutePath();
            if (strFileName == null || strFileName.trim().length() <= 0) {
                continue;
            }
            // Matches ".MP4" anywhere in the absolute path, in any letter case.
            if (strFileName.toUpperCase().indexOf(".MP4") != -1)
                strFiles.add(strFileName);
        }

        for (int i = 0; i < filesApp.length; i++) {
            String strFileName = filesApp[i].getAbsolutePath();
            if (strFileName == null || strFileName.trim().length() <= 0) {
                continue;
            }
            if (strFileName.toUpperCase().indexOf(".MP4") != -1)
                strFiles.add(strFileName);
        }
        LogHelper.i("jhk_20180105","temp视频数量 = "+strFiles.size()+"  filesApp = "+filesApp.length+" files ="+files.length);
        return strFiles;
    }

    public static void deleteFileIfExists(String strFileName) {
        File file = new File(strFileName);
        if (file.exists())
            file.delete();
    }
    //0:H264  1:H265
    public static String startRecording(int encodeType) {
        writeLock.lock();

        String strVideo = null;
        Date objDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if(encodeType== 1)
        {
            strVideo = sdf.format(objDate) + ".mp4";
            // The name becomes VSS-H265-<yyyyMMddHHmmss>.mp4, or VSS-H264-... for type 0.
            strVideo = "VSS-H265-"+strVideo;
        }else if(encodeType== 0)
        {
            strVideo = sdf.format(objDate) + ".mp4";
            strVideo = "VSS-H264-"+strVideo;
        }
        String path = getAppVideosDir()+"/" + strVideo;
        LogHelper.i("jhk_20180106","录像路径 = "+path);
        // The full path is also stored in AppConfig.recordPath, and it is returned to the caller.
        AppConfig.recordPath = path;
        Mp4Enc.startWrite(encoderHandle, path);
        // Width, height and mode are reset to 0 so that insertVideoFrame holds back frames until
        // frames have supplied all three.
        AppState.getInstance().setVideoWidth(0);
        AppState.getInstance().setVideoHeight(0);
        AppState.getInstance().setVideoMode(0);
        // The flag is set only after startWrite and while the lock is held, so no frame reaches
        // the encoder before writing has started.
        recording = true;
        writeLock.unlock();

        return path;

    }

    public static void stopRecording() {
        writeLock.lock();

        // The flag is cleared under the same lock before stop, so no frame is inserted after the
        // encoder stops.
        recording = false;
        Mp4Enc.stop(encoderHandle);

        writeLock.unlock();
    }

    /**
     * Returns 0 while recording but before width, height and frame count are all known. Returns 1
     * in every other case, including when not recording and the frame is dropped.
     */
    public static int insertVideoFrame(final byte[] rawData, int rawLen, int width, int height, int frameNum, int encodeType) {
        writeLock.lock();

        if (recording) {
            // Only positive values update AppState, so a frame that reports 0 keeps the earlier
            // value.
            if (width > 0)
                AppState.getInstance().setVideoWidth(width);
            if (height > 0)
                AppState.getInstance().setVideoHeight(height);
            if (frameNum > 0)
                AppState.getInstance().setVideoMode(frameNum);
            if (AppState.getInstance().getVideoWidth() == 0 || AppState.getInstance().getVideoHeight() == 0 || AppState.getInstance().getVideoMode() == 0) {
                // The lock is not taken in try/finally, so every exit path has to unlock it by
                // hand.
                writeLock.unlock();
                return 0;
            }
            // Passes this call's own encodeType, frameNum, width and height, not the values stored
            // in AppState.
            Mp4Enc.setVideoParam(encoderHandle, encodeType, frameNum, width, height);
            Mp4Enc.insertVideoBuffer(encoderHandle, rawData, rawLen);
        }
        writeLock.unlock();
        return 1;
    }

    /**
     * Uses its own audioLock, so audio can be inserted while a video frame is being written. It
     * does not check the recording flag.
     */
    public static void insertAudioSample(final byte[] audioBytes, int audioChannel, int bitsPerSample, int sampleRate) {
        audioLock.lock();
        Mp4Enc.setAudioParam(encoderHandle, audioChannel, bitsPerSample, sampleRate);
        Mp4Enc.insertAudioBuffer(encoderHandle, audioBytes, audioBytes.length);
        audioLock.unlock();
    }

}
