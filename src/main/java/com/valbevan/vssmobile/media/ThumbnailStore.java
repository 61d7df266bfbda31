/*
 * Picks a thumbnails folder when the object is constructed: the app's external "thumbnails" dir if
 * storage is mounted and that dir is available, otherwise <data
 * dir>/data/<package>/VssPath/thumbnails. It creates the folder and stores its path in AppState.
 * The static methods read the path back to save JPEG thumbnails named <key>_<index>.jpeg, or to
 * build paths named after a width and height.
 */
package com.valbevan.vssmobile.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.valbevan.vssmobile.common.AppState;

import java.io.File;
import java.io.FileOutputStream;

public class ThumbnailStore {

    public static String PACKAGE_NAME;
    public static String thumbnailDir;

    public ThumbnailStore(Context mContext){

        String path;

        PACKAGE_NAME = mContext.getPackageName();

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && mContext.getExternalFilesDir("thumbnails") != null){
                path = Environment.getExternalStorageDirectory().toString();
                thumbnailDir = mContext.getExternalFilesDir("thumbnails").getPath();
        }else{
            path = Environment.getDataDirectory().getPath() + "/data/" + PACKAGE_NAME;
            thumbnailDir = path+"/VssPath/thumbnails";
        }
        // The path is stored through setChannelGroup, and getThumbnailDir reads it back through
        // getChannelGroup, so the two calls must stay paired.
        AppState.getInstance().setChannelGroup(thumbnailDir);
        File objThumbnail = new File(thumbnailDir);
        if (!objThumbnail.exists()){
            objThumbnail.mkdirs();
        }
    }

    private static String getThumbnailDir(){
        return AppState.getInstance().getChannelGroup();
    }

    public static void saveThumbnail(Bitmap bm, String strKey, int index){
        String strDir = getThumbnailDir();
        // The same key and index always map to the same file, so saving again overwrites it. The
        // create and write steps mirror MediaFileManager.savePhoto.
        File file = new File(strDir, strKey + "_" + index +".jpeg");
        try{
            file.createNewFile();
        }catch (java.io.IOException e){
            e.printStackTrace();
        }
        if (!file.exists()){
            file.getParentFile().mkdirs();
        }
        try{
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 80. Any exception is only printed.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getThumbnailPath(int width, int height){
        // Only builds the path and does not check that the file exists. For example, 640 and 480
        // give <dir>/640_480.jpeg.
        return getThumbnailDir()+"/"+String.format("%d_%d", width, height)+".jpeg";
    }

    public static String getThumbnailPathByName(String strKey, int index){
        String strDir = getThumbnailDir();
        return strDir + "/" + strKey + "_" + index + ".jpeg";
    }
}
