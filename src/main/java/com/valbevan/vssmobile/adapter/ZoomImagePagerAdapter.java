/*
 * Pages through a list of image files, inflating one page per file and showing a bitmap scaled to
 * fit the given maximum size in a zoomable view. Paths containing "VCT_" also get a play button. A
 * click on it looks up a cover path through MediaCoverCache and passes it to the registered
 * OnPlayClickListener when that file exists. Attached pages are tracked in itemViews from
 * instantiateItem to destroyItem, so refreshScale can reset their scale type.
 */
package com.valbevan.vssmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.view.MyZoomImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片显示适配器.
 */
public class ZoomImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

    private Context m_context;

    private ArrayList<String> imageList = new ArrayList<>();

    private LayoutInflater inflater = null;

    private String lock = "";

    private int maxWidth = 0;
    private int maxHeight = 0;

    /**
     * Pages now attached to the container: filled by instantiateItem, emptied by destroyItem and
     * walked by resetScaleType.
     */
    private ArrayList<View> itemViews = new ArrayList<>();

    public OnPlayClickListener playListener =null;

    public ZoomImagePagerAdapter(Context context, ArrayList<String> aList, int maxWidth, int maxHeight) {
        m_context = context;
        imageList = aList;
        inflater = LayoutInflater.from(m_context);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }


    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        itemViews.remove(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = inflater.inflate(R.layout.album_item_view, null);
        String filePath = imageList.get(position);

        loadImage(filePath, view);

        container.addView(view, 0);
        itemViews.add(view);

        return view;
    }

    private void loadImage(String filePath, View view) {
        synchronized (lock) {
            // Any failure while finding views or decoding is caught and printed, which leaves the
            // page without an image.
            try {
                MyZoomImageView imgView = (MyZoomImageView) view.findViewById(R.id.image);
                ImageView playView = (ImageView) view.findViewById(R.id.play);
                // The file path is stored on the play button's tag so the shared onClick knows
                // which page was tapped.
                playView.setTag(filePath);
                playView.setOnClickListener(this);

                // Every image is scaled to fit within maxWidth by maxHeight, keeping its shape.
                Bitmap thumb = decodeScaled(filePath, maxWidth, maxHeight);

                imgView.setImageBitmap(thumb);

                // Paths containing VCT_ show the play button with zoom turned off; all other paths
                // hide the button and allow zooming.
                if (filePath != null && filePath.contains("VCT_")) {
                    playView.setVisibility(View.VISIBLE);
                    imgView.setZoom(false);
                } else {
                    playView.setVisibility(View.GONE);
                    imgView.setZoom(true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged,
        // so a changed image list is redrawn.
        return POSITION_NONE;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.play) {
            String filePath = (String) v.getTag();

            // Blank or missing tags are ignored, and the click is dropped silently when the cover
            // file is absent or no listener is set.
            if(filePath != null && filePath.trim().length() > 0) {
                String coverName = MediaCoverCache.getInstance(m_context).getCoverPath(filePath);
                File coverFile = new File(coverName);
                if(coverFile.exists() && playListener != null) {
                    playListener.onVideoPlay(coverName);
                }
            }
        }
    }

    /**
     * 图片压缩
     *
     * @param photo     要压缩的图片路径
     * @param maxWidth  压缩后图片的宽
     * @param maxHeight 压缩后图片的高
     * @return 压缩后的图片
     */
    private Bitmap decodeScaled(String photo, int maxWidth, int maxHeight) {
        // Decode image size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first pass only reads the image dimensions into opts, without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, opts);

        int tempWidth = opts.outWidth; // original width
        int tempHeight = opts.outHeight; // original height

        opts.inSampleSize = 1; // default value

        // The longer side picks the limit and integer division gives the sample size: a 4000x3000
        // image with maxWidth 800 gives 4000/800 = 5. Square images use the height limit, and
        // images already within the limit decode at full size.
        if (tempWidth > tempHeight) // horizontal image
        {
            if (tempWidth > this.maxWidth) {
                opts.inSampleSize = tempWidth / this.maxWidth;
            }
        } else // vertical image
        {
            if (tempHeight > this.maxHeight) {
                opts.inSampleSize = tempHeight / this.maxHeight;
            }
        }

        opts.inJustDecodeBounds = false;

        // Sampling only shrinks in whole steps, so the matrix below finishes the fit, and because
        // scale can exceed 1, images smaller than the limit are enlarged. A file that cannot be
        // decoded gives null here, so the next line throws and loadImage catches it.
        Bitmap tempB = BitmapFactory.decodeFile(photo, opts);
        int width = tempB.getWidth();
        int height = tempB.getHeight();

        Matrix matrix = new Matrix();
        // One scale factor is used for both axes, so aspect ratio is kept: a 1000x1000 sample
        // fitted to 800x600 uses 0.6.
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        matrix.postScale(scale, scale);// 载入缩放比例

        Bitmap resizedBitmap = Bitmap.createBitmap(tempB, 0, 0, width, height, matrix, true);

        return resizedBitmap;
    }

    public interface OnPlayClickListener {
        void onVideoPlay(String path);
    }

    public void setPlayListener(OnPlayClickListener listener) {
        this.playListener = listener;
    }

    /**
     * Only pages with zoom enabled, meaning those without VCT_ in their path, are set back to
     * CENTER; the others keep their scale type.
     */
    private void resetScaleType() {
        for(View v : itemViews) {
            MyZoomImageView imgView = (MyZoomImageView) v.findViewById(R.id.image);
            if(imgView.getZoom() ) {
                imgView.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            }
        }
    }

    public void refreshScale() {
        resetScaleType();
    }

}
