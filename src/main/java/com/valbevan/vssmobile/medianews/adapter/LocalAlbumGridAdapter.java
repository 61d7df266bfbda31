/*
 * Backs one album row's grid. Each cell shows a NewsItem's picture, loaded by path through
 * ImageLoader, with a marker for video cover pictures and, in delete mode, a check box that
 * reflects the item's selection flag. The item list and delete mode are fixed when the adapter is
 * built, which is why AlbumListAdapter creates a new one each time a row is bound.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.media.image.ImageLoader;
import com.valbevan.vssmobile.medianews.bean.NewsItem;

import java.util.ArrayList;

public class LocalAlbumGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NewsItem> items = new ArrayList<NewsItem>();
    private boolean deleteMode = false;

    private int screenWidth ;
    private int screenHeight ;

    private ImageLoader imageLoader;

    public LocalAlbumGridAdapter(Context context, boolean /** 是否是删除状态 */deleteMode, ArrayList<NewsItem> items) {
        mContext = context;
        this.deleteMode = deleteMode;
        this.items = items;

        // Screen width is read once here and sets the size of every cell.
        final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        imageLoader = ImageLoader.getInstance(3, ImageLoader.QueueMode.FIFO);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A new view is inflated on every call and convertView is never reused, so all of a cell's
        // state is set from scratch below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.locaalbum_item_layout, null);
        NewsItem bean = items.get(position);
        String path = bean.getText();

        ImageView icon = (ImageView) view.findViewById(R.id.iv_message_item_layout_iv);
        RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        // Cells are a third of the screen wide in a 4:3 box, using integer math. A 1080-pixel-wide
        // screen gives width 360 and height (358/4)*3 = 267.
        rllp.width = screenWidth / 3;
        rllp.height = (screenWidth /3 - 2)/4*3;
        icon.setLayoutParams(rllp);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView iconTag = (ImageView) view.findViewById(R.id.iv_message_item_layout_ivtag);
        ImageView check = (ImageView) view.findViewById(R.id.iv_message_item_layout_check);

        // Paths with the same VCT_ marker as LocalAlbumManager.cachePrefix are video covers and
        // show the extra tag icon.
        if (path.contains("VCT_")) {
            iconTag.setVisibility(View.VISIBLE);
        } else {
            iconTag.setVisibility(View.GONE);
        }

        // The view's tag holds the same path that is passed to the loader for this cell.
        icon.setTag(path);
        imageLoader.loadImage(path, icon);

        if (deleteMode) {
            Log.i("meitiku","删除选择  = 显示选择框");
            check.setVisibility(View.VISIBLE);
            if (bean.isSelected()) {
                check.setImageResource(R.drawable.check_c);
            } else {
                check.setImageResource(R.drawable.check);
            }
        } else {
            Log.i("meitiku","删除选择  = 不显示选择框");
            // INVISIBLE rather than GONE keeps the check box's space, so cells have the same
            // layout in both modes.
            check.setVisibility(View.INVISIBLE);
        }
        return view;
    }

}
