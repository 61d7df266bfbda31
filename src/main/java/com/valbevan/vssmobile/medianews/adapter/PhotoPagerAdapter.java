/*
 * Pages through a list of picture paths in a ViewPager, inflating one page per path and drawing a
 * screen-wide, downscaled bitmap into a zoomable image view. Video cover pictures, marked by VCT_
 * in the path, are not zoomable and show a play button. Tapping it posts a TitleInfo event
 * carrying the cover path from MediaCoverCache. Live pages are tracked so refreshScaleTypes can
 * reset zoomable ones, and setPaths replaces the list without notifying, so the caller must
 * refresh the pager.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.medianews.model.TitleInfo;
import com.valbevan.vssmobile.medianews.util.ThumbnailDecoder;
import com.valbevan.vssmobile.view.MyZoomImageView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context mContext;

    private ArrayList<String> paths = new ArrayList<String>();
    private String lock = "";

    private final int screenWidth;
    private final int screenHeight;

    /**
     * Pages currently attached to the pager. instantiateItem adds to this list and destroyItem
     * removes from it.
     */
    private ArrayList<View> views = new ArrayList<>();

    public PhotoPagerAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);

        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Every page counts as changed, so notifyDataSetChanged destroys and recreates all pages, for
     * example after setPaths.
     */
    @Override
    public int getItemPosition(Object object) {
        // 重新刷新整个adapter
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.album_item_view, null);
        String path = paths.get(position);
        loadImage(path, imageLayout);
        container.addView(imageLayout, 0);
        views.add(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(object);

    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    // Shows the picture at path in the page; video covers get a play button instead of zooming.
    private void loadImage(final String path, final View item) {
        // Page loads are serialized on lock. An exception is only printed and leaves the page as
        // far as it got.
        synchronized (lock) {
            try {
                MyZoomImageView image = (MyZoomImageView) item.findViewById(R.id.image);
                ImageView mp4Play = (ImageView) item.findViewById(R.id.play);
                // The path stored in the button's tag is what the click handler reads to find the
                // cover.
                mp4Play.setTag(path);
                mp4Play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = (String) view.getTag();

                        if (tag != null && tag.trim().length() > 0) {
                            // A tap looks up the cover path for this page's path and posts it only
                            // if that file exists.
                            String coverPath = MediaCoverCache.getInstance(mContext).getCoverPath(tag);
                            File file = new File(coverPath);
                            if (file.exists()) {
                                EventBus.getDefault().post(new TitleInfo(coverPath));
                            }
                        }

                    }
                });
                // Decoded with the screen width as target width and three quarters of it as
                // height, e.g. a 1080-pixel-wide screen asks for 1080 by 810. The screen size is
                // passed as well.
                image.setImageBitmap(ThumbnailDecoder.decode(path, screenWidth, (int) ((double) screenWidth * 0.75), screenWidth, screenHeight));
                // Video covers show the play button and have zoom off, while other pictures have
                // zoom on. This flag also decides which pages updateScaleTypes changes.
                if (path != null && path.contains("VCT_")) {
                    mp4Play.setVisibility(View.VISIBLE);
                    image.setZoom(false);
                } else {
                    mp4Play.setVisibility(View.GONE);
                    image.setZoom(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshScaleTypes() {
        updateScaleTypes();
    }

    /**
     * Only pages with zoom enabled are set to CENTER; video cover pages keep their scale type.
     */
    private void updateScaleTypes() {
        for (View v : views) {
            MyZoomImageView image = (MyZoomImageView) v.findViewById(R.id.image);
            boolean isZoom = image.getZoom();
            if (isZoom) {
                image.setScaleType(ImageView.ScaleType.CENTER);
            }
        }
    }

}
