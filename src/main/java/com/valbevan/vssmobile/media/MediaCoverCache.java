/*
 * Keeps an in-memory index of the app's photos and video covers, grouped by the token after ";" in
 * each record that MediaFileManager.listPhotos() returns. refreshAll renames the videos from the
 * previous listing into one naming scheme, lists the temp videos again, writes a JPEG cover into
 * the app pictures directory for each video that lacks one, deletes covers whose video is gone,
 * and then rebuilds the index through refreshPicListInfo. refreshAsync runs these steps on a
 * background thread while holding this instance's lock, then sends message 0 to the handler given
 * to setHandler. removeFile and deleteFile trim the same lists and maps in place without a
 * rebuild.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.AppConfig;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaCoverCache {
    /**
     * Created by the first getInstance call that passes a non-null context.
     */
    private static MediaCoverCache instance = null;
    private Handler refreshHandler = null;
    private String pngExtension="PNG";
    private String jpegExtension="JPEG";
    private String mp4Extension="MP4";
    private boolean picRefreshing = false;
    private boolean videoRefreshing = false;
    private static Context appContext = null;

    List<String> videoPaths = new ArrayList<String>();
    public List<String> picNames = new ArrayList<String>();
    public List<String> fileNames = new ArrayList<String>();
    /**
     * Example: the records "A;G1" and "B;G1" give the keys "G1_0" and "G1_1" with the indexes "0"
     * and "1" in picNames.
     */
    private HashMap<String, String> nameIndexMap = new HashMap<String, String>();//所有文件名集合<文件名_组号,索引>
    private HashMap<String, String> fileToGroup = new HashMap<String,String>();//所有文件名集合(带组号)<文件名, 组号>
    private HashMap<String, String> groupToFiles = new HashMap<String, String>();//组号对应的文件名集合<组号, 文件名;文件名>
    private HashMap<String, String> fileToGroupKey = new HashMap<String, String>();//当前组文件的文件名集合<文件名, 组号>
    private List<String> groupNames = new ArrayList<String>();//组号集合<组号>
    private List<String> uppercaseNames = new ArrayList<String>();//封面图片集合
    private HashMap<String, String> coverPathMap = new HashMap<String, String>();//<封面绝对路径,原视频路径>
    /**
     * Entries without a ";" are skipped by refreshPicListInfo.
     */
    private List<String> rawRecords = new ArrayList<String>();//原始文件集合(带组号)【文件名;组号】
    /**
     * Returns "" rather than null when no cover path is stored under this key, so callers test for
     * an empty string.
     */
    public  String getCoverPath(String fileName){
        String path = "";
        if(coverPathMap.containsKey(fileName)){
            path = coverPathMap.get(fileName);
        }
        return path;
    }

    /**
     * Returns the list itself, so its contents change whenever refreshPicListInfo clears and
     * refills it.
     */
    public List<String> getFileNames(){
        return fileNames;
    }
    public List<String> getPicNames(){
        return picNames;
    }
    public HashMap<String,String> getGroupFiles(){
        return groupToFiles;
    }
    public List<String> getGroupNames(){
        return groupNames;
    }
    /**
     * The context is stored only when the instance is first created, and later arguments are
     * ignored; with no instance yet and a null context this returns null.
     */
    public static MediaCoverCache getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new MediaCoverCache();
            appContext = context;
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        refreshHandler = handler;
    }

    /**
     * Works on the uppercased name, and only files that still exist are considered; a name that
     * matches no case is left alone, and the new name stays in the same directory.
     */
    private void normalizeFileNames()
    {
        for(int i = 0; i < videoPaths.size(); i++){
            String filePath = videoPaths.get(i);
            File itemFile = new File(filePath);
            String fileName = itemFile.getName().toUpperCase();
            if(itemFile.exists()) {
                String newName = "";
                // Example: "MN_A_B_C.MP4" splits on "_" into four parts and becomes
                // "MN_A_B-H264-C.MP4".
                if (fileName.indexOf("MN_") != -1 && fileName.indexOf("H26") == -1) {
                    String[] names = fileName.split("_");
                    if (names.length > 3)
                        newName = names[0] + "_" + names[1] + "_" + names[2] + "-H264-" + names[3];
                }
                else if (fileName.indexOf("MN_") == -1 && fileName.indexOf("VSS-H264") == -1 && fileName.indexOf("H264") != -1) {
                    // Example: "X-H264-12.MP4" keeps only the part after its last "-" and becomes
                    // "VSS-H264-12.MP4".
                    String[] names = fileName.split("-");
                    if (names.length > 0)
                        newName = "VSS-H264-" + names[names.length - 1];
                }
                else if (fileName.indexOf("MN_") == -1 && fileName.indexOf("VSS-H265") == -1 && fileName.indexOf("H265") != -1) {
                    String[] names = fileName.split("-");
                    if (names.length > 0)
                        newName = "VSS-H265-" + names[names.length - 1];
                }
                else if (fileName.trim().length() == 18) {
                    newName = "VSS-H264-" + fileName;
                }
                if (newName.trim().length() > 0) {
                    itemFile.renameTo(new File(itemFile.getParent(), newName));
                }
            }
        }
    }

    /**
     * Rebuilds every derived list and map from rawRecords; coverPathMap, uppercaseNames and
     * videoPaths are left as they are. Any exception is logged, and the structures are left as far
     * as they had been filled.
     */
    public void refreshPicListInfo(){
        try {
            picNames.clear();
            nameIndexMap.clear();
            groupToFiles.clear();
            fileToGroupKey.clear();
            groupNames.clear();
            fileToGroup.clear();
            fileNames.clear();

            String currgroupKey = "";
            String[] sepfile = null;
            HashMap<String, String> nameGroup = new HashMap<String, String>();
            int picStartIndex = 0;
            int kill = 0;
            int len = rawRecords.size();
            LogHelper.i("dev_20180119","图片 数量"+rawRecords.size());
            for(int i = 0; i < len; i++){
                    currgroupKey = rawRecords.get(i);
                    sepfile = currgroupKey.split(";");
                    if (sepfile.length < 2) {
                        continue;
                    }
                    // A repeated file name gets only one index entry, but it is still added to its
                    // group below.
                    if (!picNames.contains(sepfile[0])) {
                        picNames.add(sepfile[0]);
                        picStartIndex = picNames.indexOf(sepfile[0]);
                        // kill counts the names seen so far in each group, so every group numbers
                        // its files from 0.
                        if (nameGroup.containsKey(sepfile[1])) {
                            kill = MiscUtils.toIntOrDefault(nameGroup.get(sepfile[1]), 0) + 1;
                        }
                        else {
                            kill = 0;
                        }
                        nameGroup.put(sepfile[1], "" + kill);
                        nameIndexMap.put(sepfile[1] + "_" + kill, "" + picStartIndex);
                        //所有文件名<文件名_组号,索引>
                        fileToGroup.put(sepfile[0], sepfile[1]);
                        //所有文件名(带组号)【文件名 : 组号】
                    }
                    //当前组
                    currgroupKey = sepfile[1].replace("VCT_", "");
                    // The group key drops "VCT_", so records tagged "VCT_G1" and "G1" end up in
                    // the same group.
                    if (!groupNames.contains(currgroupKey)) {
                        groupNames.add(currgroupKey);
                    }

                    //拿到当前组对应的所有文件名
                    String currGroupFiles = "";
                    if (groupToFiles.containsKey(currgroupKey)) {
                        currGroupFiles = groupToFiles.get(currgroupKey);
                    }
                    // Group membership is a substring test on name + ";" within the group's joined
                    // string.
                    if (currGroupFiles.indexOf(sepfile[0]+";") == -1) {
                        currGroupFiles += sepfile[0] + ";";
                        if (currGroupFiles.trim().length() > 0) {
                            groupToFiles.put(currgroupKey, currGroupFiles);//所有文件名<文件名;文件名>
                            fileToGroupKey.put(sepfile[0], currgroupKey);//当前组文件名<文件名:组号>
                        }
                    }


            }

            // Repeatedly takes the largest remaining string to sort the groups in descending
            // order; for example ["B","C","A"] becomes ["C","B","A"].
            List<String> newAry = new ArrayList<String>();
            int length = groupNames.size();
            for(int j = 0; j < length; j++){
                String maxItem = Collections.max(groupNames);
                newAry.add(maxItem);
                groupNames.remove(maxItem);
            }

            groupNames.clear();
            String files = "";
            String[] ary = null;
            for(String item : newAry){
                groupNames.add(item);
                // Every group in newAry was put into groupToFiles by the first loop, so this
                // lookup finds a string.
                files = groupToFiles.get(item);
                if (files.trim().length() > 0){
                    ary = files.split(";");
                    for(String str : ary){
                        if (str.trim().length() > 0){
                            // fileNames ends up ordered by group, highest first, and within each
                            // group in the order the records appeared.
                            fileNames.add(str);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogHelper.e("dev","RefreshPicListInfo()出现异常");
        }
    }
    /**
     * rawRecords is replaced by the list that listPhotos returns, and then the index is rebuilt
     * from it.
     */
    public void reloadRecords(){
        rawRecords.clear();
        rawRecords = MediaFileManager.listPhotos();
        refreshPicListInfo();
    }
    /**
     * The cover path is mapped to the video even when coverExists is true, so getCoverPath works
     * for covers made earlier.
     */
    public void generateCover(String videoPath, Context ctx, int defaultResID, boolean coverExists){
        File mfile = new File(videoPath);
        if(!mfile.exists()){
            return;
        }

        String fileName = mfile.getName();
        fileName = buildCoverName(fileName);
        String appDir = MediaFileManager.getAppPicturesDir();
        File coverFile = new File(appDir,fileName);

        // The first video recorded for a cover path is kept.
        if (!coverPathMap.containsKey(coverFile.getAbsolutePath())) {
            coverPathMap.put(coverFile.getAbsolutePath(), videoPath);
        }
        //存在封面的情况下,直接返回
        if(coverExists)
            return;
        LogHelper.i("dev_20180125","videoPath = "+videoPath);
        Bitmap coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        // Up to four attempts are made in all: one here and three retries.
        if (coverBitmap == null){
            //假设生成失败，重新尝试3次，都不行则采用默认图片
            for (int retry = 0; retry < 3 && coverBitmap == null; retry++) {
                coverBitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                        MediaStore.Images.Thumbnails.MINI_KIND);
            }
        }
        if (coverBitmap == null) {
            coverBitmap = BitmapFactory.decodeResource(ctx.getResources(), defaultResID);
        }
        else {
            // Extracting at the bitmap's own width and height keeps its size.
            coverBitmap = ThumbnailUtils.extractThumbnail(coverBitmap, coverBitmap.getWidth(), coverBitmap.getHeight());
        }
        try{
            // If the file cannot be created, the default image is used instead, and writing is
            // still attempted.
            coverFile.createNewFile();
        }catch(IOException e){
            e.printStackTrace();
            coverBitmap = BitmapFactory.decodeResource(ctx.getResources(), defaultResID);
        }
        if(!coverFile.exists()){
            File parentDir = coverFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
        }
        FileOutputStream out=null;
        try{

            // Any write error is only printed, and the cover stays whatever the failed write left.
            out=new FileOutputStream(coverFile);
            if (coverBitmap != null) {
                coverBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: "clip01.mp4" becomes "VCT_CLIP01.JPEG"; only the text before the first "." is kept.
     */
    private String buildCoverName(String s){
        return "VCT_" + s.toUpperCase().split("\\.")[0] + "." + jpegExtension;
    }
    /**
     * The order matters: the video pass needs the freshly listed videoPaths, and the photos are
     * listed again only after covers have been created and deleted, so rawRecords includes those
     * changes.
     */
    public void refreshAll() {
        normalizeFileNames();
        videoPaths = MediaFileManager.listTempVideos();
        processCovers("video");
        processCovers("cover");
        rawRecords = MediaFileManager.listPhotos();
        refreshPicListInfo();
    }

    /**
     * Any photo record containing "VCT" counts as a cover.
     */
    private void processCovers(String sourceType){
        List<String> imageList = MediaFileManager.listPhotos();
        List<String> coverList = new ArrayList<String>();
        for(String item : imageList){
            if (item.contains("VCT")) {
                coverList.add(item);
            }
        }
        if(sourceType.equals("video")){
            for (String videoItem : videoPaths) {
                String un[] = videoItem.split("/");
                String vtemp = un[un.length - 1];String[] furl = vtemp.split("\\.");
                String videoName = furl[0];

                boolean exist = false;
                for (String item : coverList) {
                    // A cover counts as existing when its record contains the uppercased video
                    // base name anywhere.
                    if (item.contains(videoName.toUpperCase())) {
                        exist = true;
                        break;
                    }
                }
                generateCover(videoItem, appContext, R.drawable.novideocoverimage, exist);
            }
        }
        else if(sourceType.equals("cover")){
            for(String coverItem : coverList){
                String un[] = coverItem.split("/");
                String uCover = un[un.length - 1];
                String[] furl1 = uCover.split("\\.");
                // The video name is the text after the last "_" in the cover's base name; for
                // example ".../VCT_CLIP01.JPEG" gives "CLIP01".
                String[] furl2 = furl1[0].split("_");
                String videoName = furl2[furl2.length-1];
                boolean exist = false;
                for(String item : videoPaths) {
                    if (new File(item).getName().toUpperCase().contains(videoName)) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    // Only the text before the first ";" of the record is passed on as the path to
                    // delete.
                    String[] unit = coverItem.split(";");
                    String coverName = unit[0];
                    MediaFileManager.deleteFile(coverName);
                }
            }
        }

    }

    /**
     * refreshType 0 makes a cover for AppConfig.recordPath and then runs refreshAll, 1 only
     * reloads the photo records, and any other value does both.
     */
    public void refreshAsync(final int refreshType) {
        // Nothing starts while either refresh is running, and the request is dropped rather than
        // queued. A request that gets past this check before a flag is set waits for the running one.
        if (!videoRefreshing && !picRefreshing) {
            new Thread() {
                @Override
                public void run() {
                    // The lock makes overlapping runs wait for each other, and the flags inside
                    // skip any step that is already marked as running.
                    synchronized (MediaCoverCache.this) {
                    if (refreshType == 0) {
                        if (!videoRefreshing) {
                            videoRefreshing = true;
                            generateCover(AppConfig.recordPath,appContext, R.drawable.novideocoverimage, false);
                            refreshAll();
                            videoRefreshing = false;
                        }
                    }
                    else if (refreshType == 1) {
                        if (!picRefreshing) {
                            picRefreshing = true;
                            reloadRecords();
                            picRefreshing = false;
                        }
                    }
                    else {
                        if (!videoRefreshing) {
                            videoRefreshing = true;
                            refreshAll();
                            videoRefreshing = false;
                        }
                        if (!picRefreshing) {
                            picRefreshing = true;
                            reloadRecords();
                            picRefreshing = false;
                        }
                    }
                    }
                    // Sent after the lock is released, even when every step was skipped.
                    MiscUtils.sendEmptyMessageSafe(refreshHandler,0);
                    LogHelper.i("dev_20180125","通知刷新 = "+(refreshHandler == null?false:true));
                }
            }.start();
        }
    }

    /**
     * path must be the same string used as a record name, because it is the key for fileToGroup,
     * fileNames, videoPaths and the group strings. picNames and groupNames are not changed.
     */
    public void removeFile(String path) {
        MediaFileManager.deleteFile(path);
        String pathGroup = "";
        if(fileToGroup.containsKey(path)) {
            pathGroup = fileToGroup.get(path);
            pathGroup = path + ";" + pathGroup;
            if(rawRecords.contains(pathGroup)) {
                rawRecords.remove(pathGroup);
            }
        }
        if (fileNames.contains(path)) {
            fileNames.remove(path);
        }
        if(uppercaseNames.contains(path.toUpperCase())){
            uppercaseNames.remove(path.toUpperCase());
            // The cover map is keyed by the uppercased path here.
            coverPathMap.remove(path.toUpperCase());
        }
        if(videoPaths.contains(path)) {
            videoPaths.remove(path);
        }
        if (fileToGroupKey.containsKey(path)) {
            String keyStr1 = fileToGroupKey.get(path);
            if (keyStr1.trim().length() > 0) {
                String files = groupToFiles.get(keyStr1);
                // The group keeps its entry even when its file string becomes empty.
                files = files.replace(path + ";", "");
                groupToFiles.put(keyStr1, files);
                fileToGroupKey.remove(path);
            }
        }
    }

    /**
     * path is treated as a cover path: the video mapped to it in coverPathMap is deleted as well
     * and removed from videoPaths.
     */
    public void deleteFile(String path) {
        MediaFileManager.deleteFile(path);
        String pathGroup = "";
        String coverPath = "";
        if(coverPathMap.containsKey(path)){
            coverPath = coverPathMap.get(path);
            // If path has no group entry, pathGroup becomes path followed by ";null", and no
            // record matches it.
            pathGroup = fileToGroup.get(path);
            pathGroup = path + ";" + pathGroup;
            if(rawRecords.contains(pathGroup)) {
                rawRecords.remove(pathGroup);
            }
            if(uppercaseNames.contains(path)) {
                uppercaseNames.remove(path);
            }
            if(coverPathMap.containsKey(path)) {
                coverPathMap.remove(path);
            }
        }
        if(coverPath.length() > 0){
            MediaFileManager.deleteFileIfExists(coverPath);
            if(videoPaths.contains(coverPath)) {
                videoPaths.remove(coverPath);
            }
        }

        if (fileToGroupKey.containsKey(path)) {
            String keyStr1 = fileToGroupKey.get(path);
            if (keyStr1.trim().length() > 0) {
                String files = groupToFiles.get(keyStr1);
                files = files.replace(path+";", "");
                groupToFiles.put(keyStr1, files);
                fileToGroupKey.remove(path);
            }
        }
    }
}
