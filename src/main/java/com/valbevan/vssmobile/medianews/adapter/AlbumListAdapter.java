/*
 * Shows the local albums in a RecyclerView, one row per NewsGroup. Each row is a grid whose
 * LocalAlbumGridAdapter is rebuilt on every bind from that group's items and the current delete
 * mode. Taps on grid cells become ItemInfo events on the default EventBus rather than being
 * handled here. setAlbums shares the list by reference, and none of setAlbums, setDeleteMode or
 * clearSelection notifies the view, so callers must refresh it themselves.
 */
package com.valbevan.vssmobile.medianews.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.medianews.bean.NewsGroup;
import com.valbevan.vssmobile.medianews.bean.NewsItem;
import com.valbevan.vssmobile.medianews.model.ItemInfo;
import com.valbevan.vssmobile.view.NoScrollGridView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    private ArrayList<NewsGroup> albums = new ArrayList<NewsGroup>();
    /**
     * The grid click listener reads this at click time, but each grid adapter gets a copy only
     * when its row is bound, so a change needs a rebind to redraw the check boxes.
     */
    private boolean deleteMode = false;

    public AlbumListAdapter(Context context, boolean deleteMode) {
        mContext = context;
        this.deleteMode = deleteMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_recyclerview_item, parent, false);
        AlbumViewHolder albumViewHolder = new AlbumViewHolder(view);
        Log.i("meitiku","onCreateViewHolder");
        return albumViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final NoScrollGridView gridView = ((AlbumViewHolder) holder).gridView;
        ArrayList<NewsItem> items = new ArrayList<NewsItem>();
        // A position beyond the album list binds an empty grid instead of failing.
        if (albums.size() > position) {
            items = albums.get(position).getItems();
        }

        // A new grid adapter per bind picks up the current delete mode and the items' selection
        // flags.
        LocalAlbumGridAdapter adapter = new LocalAlbumGridAdapter(mContext, deleteMode, items);
        gridView.setAdapter(adapter);
        Log.i("meitiku","onItemClick  = onBindViewHolder  ");
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private NoScrollGridView gridView;

        public AlbumViewHolder(View view) {
            super(view);
            gridView = (NoScrollGridView) view.findViewById(R.id.localalbum_gv);

            // One listener per holder. It reads the item from whichever grid adapter the row has
            // at the moment, so it stays correct after the row is rebound.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    NewsItem item = (NewsItem) adapterView.getAdapter().getItem(i);
                    if (deleteMode) {
                        Log.i("meitiku","删除状态 下点击 = " +item.getText());
                        // In delete mode a tap toggles selection and posts code 1 when the item is
                        // now selected or 2 when deselected, with its path. The grid is then
                        // redrawn to update its check box.
                        item.setSelected(!item.isSelected());

                        if (item.isSelected()) {
                            EventBus.getDefault().post(new ItemInfo(deleteMode, 1, item.getText()));
                        } else {
                            EventBus.getDefault().post(new ItemInfo(deleteMode, 2, item.getText()));
                        }
                        ((LocalAlbumGridAdapter) adapterView.getAdapter()).notifyDataSetChanged();
                    } else {
                        Log.i("meitiku","展示状态 下点击 = " +item.getText());
                        // Outside delete mode a tap posts code 0 with the path.
                        EventBus.getDefault().post(new ItemInfo(deleteMode, 0, item.getText()));
                    }
                }
            });
        }
    }

    /**
     * True for the first row, or when a row's title differs from the previous row's title.
     */
    public boolean isFirstOfGroup(int position) {
        if (position == 0) {
            return true;
        } else {
            String prevDate = albums.get(position - 1).getTitle();
            String currentDate = albums.get(position).getTitle();
            return !prevDate.equals(currentDate);
        }
    }

    public String getGroupKey(int position) {
        String key = albums.get(position).getTitle();
        return key;
    }

    public void setAlbums(ArrayList<NewsGroup> albums) {
        this.albums = albums;
    }

    /**
     * Clears the selection flag on every item without redrawing anything.
     */
    public void clearSelection() {
        ArrayList<NewsItem> items;
        for (NewsGroup a : albums) {
            items = a.getItems();
            for (NewsItem b : items) {
                b.setSelected(false);
            }
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

}
