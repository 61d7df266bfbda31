/*
 * Builds the local album model from the media listing and acts on its entries. getLocalAlbums
 * parses MediaFileManager.listPhotos() into NewsGroup rows of NewsItem entries, and also fills a
 * parallel list of distinct file paths. The other methods work on those paths: deletion removes a
 * file and any recorded video it is the cover of, and saveToGallery copies a picture or its video
 * to downloads, picked by index into the path list. getInstance must have been called with a
 * non-null context before saveToGallery, because that method uses the static mContext.
 */
package com.valbevan.vssmobile.medianews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.medianews.bean.NewsGroup;
import com.valbevan.vssmobile.medianews.bean.NewsItem;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MediaPlayer;
import com.valbevan.vssmobile.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumManager {
    /**
     * Marks a video cover picture in a file path. Such items get type NewsGroup.initialPage and
     * others NewsGroup.totalCount, and the adapters test paths for the same text.
     */
    public final String cachePrefix = "VCT_";

    private String pngExt = "PNG";
    private String jpegExt = "JPEG";
    private String mp4Ext = "MP4";

    /**
     * Both lists are cleared and refilled in place by getLocalAlbums, so a list a caller got
     * earlier changes on the next refresh.
     */
    private ArrayList<NewsGroup> albums = new ArrayList<NewsGroup>();
    private ArrayList<String> paths = new ArrayList<String>();

    // 单例模式需要的静态实例
    private static LocalAlbumManager instance = null;
    private static Context mContext;

    /**
     * Only the first call with a non-null context creates the instance and keeps that context.
     * Later contexts are ignored, and a call with a null context before then returns null.
     */
    public static LocalAlbumManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new LocalAlbumManager();
            mContext = context;
        }
        return instance;
    }

    public LocalAlbumManager() {
        super();
    }

    public ArrayList<NewsGroup> getLocalAlbums() {
        albums.clear();
        paths.clear();
        List<String> all = MediaFileManager.listPhotos();
        for (String a : all) {
            Log.i("getLocalAlbumBeans", a + "");
            // Each entry is split on ";" into a path and a title, e.g. "/p/a.JPEG;T" gives path
            // "/p/a.JPEG" and title "T". The path is recorded even when there is no title part,
            // but only two-part entries become album items.
            String[] datas = a.split(";");
            if (!paths.contains(datas[0])) {
                paths.add(datas[0]);
            }
            if (datas.length == 2) {
                NewsGroup group = null;
                NewsItem item = null;

                // Groups are matched by title, so entries sharing a title go into one group, and
                // groups keep the order in which their titles first appear.
                for (NewsGroup g : albums) {
                    if (g.getTitle().equals(datas[1])) {
                        group = g;
                        break;
                    }
                }

                if (group != null) {
                    ArrayList<NewsItem> items = group.getItems();
                    for (NewsItem i : items) {
                        if (i.getText().equals((datas[1]))) {
                            item = i;
                            break;
                        }
                    }

                    // When no existing item matches, a new item is appended to the group that was
                    // found.
                    if (item == null) {
                        item = new NewsItem();
                        item.setTitle(datas[1]);
                        item.setText(datas[0]);

                        if (datas[0].contains(cachePrefix)) {
                            item.setType(NewsGroup.initialPage);
                        } else {
                            item.setType(NewsGroup.totalCount);
                        }

                        items.add(item);
                    }
                } else {
                    // First entry for this title: a new group is created holding just this item.
                    item = new NewsItem();
                    item.setTitle(datas[1]);
                    item.setText(datas[0]);

                    if (datas[0].contains(cachePrefix)) {
                        item.setType(NewsGroup.initialPage);
                    } else {
                        item.setType(NewsGroup.totalCount);
                    }

                    group = new NewsGroup();
                    group.setTitle(datas[1]);

                    ArrayList<NewsItem> items = group.getItems();
                    items.add(item);
                    albums.add(group);
                }
            }

        }

        Log.i("meitiku", "刷新数据 = " + albums.size());
        return albums;
    }


    public ArrayList<String> getPaths() {
        return paths;
    }

    public void deleteMedia(String path) {
        MediaFileManager.deleteFile(path);
    }

    /**
     * Deletes the picture first, then any recorded video whose cover it is. An empty result from
     * findMp4Path means no video is touched.
     */
    public void deleteMediaWithThumb(String path) {
        MediaFileManager.deleteFile(path);
        String mp4Path = findMp4Path(path);
        if (mp4Path != null && !mp4Path.isEmpty()) {
            MediaFileManager.deleteFileIfExists(mp4Path);
        }
    }

    // Finds the recorded video whose cover picture has the given path, or "" if none.
    public String findMp4Path(String path) {
        String mp4Path = "";
        List<String> allVideos = MediaFileManager.listTempVideos();
        for (String a : allVideos) {
            // Maps a video path to its expected cover path, e.g. ".../videos/VSS1.mp4" becomes
            // ".../pictures/VCT_VSS1.JPEG". That result must equal the given path exactly to
            // match.
            String result = a.replace("/videos/VSS", "/pictures/VCT_VSS").replace(".mp4", ".JPEG");
            Log.i("replace ", "replace = " + result);
            if (path.equals(result)) {
                mp4Path = a;
                break;
            }
        }
        return mp4Path;
    }
    /**
     * 保存到画廊
     */
    public void saveToGallery(int position) {

        String path = "";
        // A position at or past the end of paths leaves path empty.
        if (paths.size() > position) {
            path = paths.get(position);
        }

        try {
            String mp4Path = findMp4Path(path);
            LogHelper.i("下载", "mp4path = " + mp4Path);

            // For a video cover picture, the recorded video is copied instead of the picture.
            if (mp4Path != null && mp4Path.trim().length() > 0) {
                path = mp4Path;
            }

            LogHelper.i("下载", "path = " + path);
            String videoPath = MediaPlayer.copyToDownloads(mContext, path);

            // A non-empty result is the copied file's path, and the media scanner broadcast makes
            // it show up in the device gallery.
            if (!videoPath.equals("")) {
                mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(videoPath))));
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastResource(R.string.toast_save_failed);
        }

    }

}
