/*
 * Lists albums from LocalAlbumManager in a RecyclerView and shows the same path list in a
 * ViewPager overlay, so a pager index and a path index name the same file. loadAlbums refills both
 * adapters; it runs at start, after each cover cache refresh and after every confirmed delete.
 * Taps arrive as EventBus events on the main thread and either open the preview at the tapped path
 * or add and remove entries in selectedPaths. Deletes go through a confirm dialog, and back
 * unwinds overlays one layer at a time.
 */
package com.valbevan.vssmobile.medianews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.j.ShareData;
import com.valbevan.vssmobile.j.SharePopup;
import com.valbevan.vssmobile.media.MediaCoverCache;
import com.valbevan.vssmobile.media.PlayVideoActivity;
import com.valbevan.vssmobile.medianews.adapter.AlbumListAdapter;
import com.valbevan.vssmobile.medianews.adapter.PhotoPagerAdapter;
import com.valbevan.vssmobile.medianews.decoration.StickyHeaderDecoration;
import com.valbevan.vssmobile.medianews.model.ItemInfo;
import com.valbevan.vssmobile.medianews.model.TitleInfo;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Local album: pictures and recordings grouped by date under sticky headers. A tap opens the
 * picture in a full-screen pager, where it can be deleted, shared or saved to Downloads, and a
 * video cover plays its recording. The right button switches to select mode for deleting several items.
 * The grid and pager report taps through EventBus (ItemInfo, TitleInfo).
 */
public class LocalAlbumsActivity extends BaseActivity {

    private DeviceUINavigationBar navigationBar;
    private RecyclerView albumList;
    private TextView emptyText;
    private View previewLayout;
    private ViewPager photoPager;
    private View deleteBar;
    private ImageView shareButton;
    /**
     * Kept so goBack can close an open share popup before anything else.
     */
    private SharePopup shareDialog;

    private AlbumListAdapter albumAdapter;
    private PhotoPagerAdapter pagerAdapter;
    private LocalAlbumManager albumManager;

    /**
     * Mirrors the adapter's select mode; setDeleteMode changes both together.
     */
    private boolean deleteMode = false;
    /**
     * Holds the paths picked in select mode, without duplicates. It is cleared on every mode
     * change.
     */
    private ArrayList<String> selectedPaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_localalbums);

        albumManager = LocalAlbumManager.getInstance(getApplicationContext());
        initViews();
        // Registered here and unregistered in onDestroy, so item and play events reach only a live
        // activity.
        EventBus.getDefault().register(this);
        // The cover cache reports each finished refresh, after which the albums are listed again.
        MediaCoverCache.getInstance(getApplicationContext()).setHandler(refreshHandler);
        loadAlbums();
    }

    private void initViews() {
        navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_localalbums);
        albumList = (RecyclerView) findViewById(R.id.localalbums_list);
        emptyText = (TextView) findViewById(R.id.localalbums_empty);
        previewLayout = findViewById(R.id.localalbums_preview);
        photoPager = (ViewPager) findViewById(R.id.localalbums_pager);
        deleteBar = findViewById(R.id.localalbums_delete_bar);
        ImageView previewDelete = (ImageView) findViewById(R.id.localalbums_preview_delete);
        ImageView previewSave = (ImageView) findViewById(R.id.localalbums_preview_save);
        shareButton = (ImageView) findViewById(R.id.localalbums_preview_share);

        navigationBar.setStrTitle(getString(R.string.tab_media));
        navigationBar.getBtn_left().setOnClickListener(new TopBarClickListener());
        navigationBar.getBtn_right().setOnClickListener(new TopBarClickListener());

        // The adapter starts in normal mode, since deleteMode is still false here.
        albumAdapter = new AlbumListAdapter(this, deleteMode);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumList.addItemDecoration(new StickyHeaderDecoration(this));
        albumList.setAdapter(albumAdapter);

        pagerAdapter = new PhotoPagerAdapter(this);
        photoPager.setAdapter(pagerAdapter);
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Uses the index of the page being scrolled and hides sharing for "VCT_" paths.
                if (position < albumManager.getPaths().size()) {
                    shareButton.setVisibility(albumManager.getPaths().get(position).contains("VCT_") ? View.INVISIBLE : View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change makes the pager adapter refresh its pages' scale types.
                pagerAdapter.refreshScaleTypes();
            }
        });

        // The preview and delete bar start hidden. Taps and select mode show them later.
        previewLayout.setVisibility(View.GONE);
        deleteBar.setVisibility(View.GONE);
        ActionClickListener actionClickListener = new ActionClickListener();
        previewDelete.setOnClickListener(actionClickListener);
        previewSave.setOnClickListener(actionClickListener);
        shareButton.setOnClickListener(actionClickListener);
        deleteBar.setOnClickListener(actionClickListener);
    }

    private void loadAlbums() {
        // Both adapters are fed from the manager on each call, which keeps pager positions
        // matching getPaths.
        albumAdapter.setAlbums(albumManager.getLocalAlbums());
        albumAdapter.notifyDataSetChanged();
        pagerAdapter.setPaths(albumManager.getPaths());
        pagerAdapter.notifyDataSetChanged();
        emptyText.setVisibility(albumAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        // If the last picture goes while the preview is open, the empty preview is closed.
        if (previewLayout.getVisibility() == View.VISIBLE && pagerAdapter.getCount() == 0) {
            previewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the UI thread, so loadAlbums runs there whichever thread the cover cache posts
     * from.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A refresh that arrives while the activity is finishing is dropped.
            if (!isFinishing()) {
                loadAlbums();
            }
        }
    };

    /**
     * Level 0 is a tap outside select mode and opens the preview; in select mode 1 selects and 2
     * deselects the path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemEvent(ItemInfo info) {
        String path = info.getText();
        if (info.getLevel() == 0) {
            // A path no longer in the list gives -1, and the tap is ignored.
            int index = albumManager.getPaths().indexOf(path);
            if (index >= 0) {
                previewLayout.setVisibility(View.VISIBLE);
                // false jumps to the page without a scroll animation.
                photoPager.setCurrentItem(index, false);
            }
        } else if (info.getLevel() == 1) {
            // The contains check keeps a double select from adding the path twice, so a single
            // remove drops it.
            if (!selectedPaths.contains(path)) {
                selectedPaths.add(path);
            }
        } else if (info.getLevel() == 2) {
            selectedPaths.remove(path);
        }
    }

    /**
     * The pager's play button posts the recording behind a video cover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayEvent(TitleInfo info) {
        // The title field carries the recording's path.
        Intent playVideo = new Intent(this, PlayVideoActivity.class);
        playVideo.putExtra("Path", info.getTitle());
        startActivity(playVideo);
    }

    private void setDeleteMode(boolean mode) {
        deleteMode = mode;
        // Entering and leaving select mode both start from an empty selection, here and in the
        // adapter.
        selectedPaths.clear();
        albumAdapter.clearSelection();
        albumAdapter.setDeleteMode(mode);
        albumAdapter.notifyDataSetChanged();
        deleteBar.setVisibility(mode ? View.VISIBLE : View.GONE);
        // The right button's icon shows whether the next tap enters or cancels select mode.
        navigationBar.getBtn_right().setImageResource(mode ? R.drawable.cancelchoice : R.drawable.choice);
    }

    /**
     * Closes an open share popup first, then leaves the preview, then select mode, and only then
     * the screen.
     */
    private void goBack() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        } else if (previewLayout.getVisibility() == View.VISIBLE) {
            previewLayout.setVisibility(View.GONE);
        } else if (deleteMode) {
            setDeleteMode(false);
        } else {
            finish();
        }
    }

    /**
     * Deletes nothing until OK. Then each path loses its media and thumbnail, select mode ends and
     * the lists reload.
     */
    private void confirmDelete(final ArrayList<String> paths) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alertTitle);
        builder.setMessage(R.string.alertMsg45);
        builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (String path : paths) {
                    albumManager.deleteMediaWithThumb(path);
                }
                // Ending select mode after a delete also clears the selection that was just
                // removed.
                if (deleteMode) {
                    setDeleteMode(false);
                }
                loadAlbums();
            }
        });
        builder.setNegativeButton(R.string.alertCancel, null);
        // Skips the dialog once the activity is finishing, since a dialog needs a live window.
        if (!isFinishing()) {
            builder.show();
        }
    }

    private class TopBarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // tag 1: left button, tag 2: right button
            switch (Integer.parseInt(v.getTag().toString())) {
                case 1:
                    goBack();
                    break;
                case 2:
                    // The right button does nothing while the preview is open; select mode toggles
                    // only from the list.
                    if (previewLayout.getVisibility() != View.VISIBLE) {
                        setDeleteMode(!deleteMode);
                    }
                    break;
            }
        }
    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // All preview actions act on the page now shown.
            int position = photoPager.getCurrentItem();
            switch (v.getId()) {
                case R.id.localalbums_preview_delete:
                    // Acts only when the page index is inside the current path list. The delete
                    // list then holds just that one path.
                    if (position < albumManager.getPaths().size()) {
                        ArrayList<String> paths = new ArrayList<String>();
                        paths.add(albumManager.getPaths().get(position));
                        confirmDelete(paths);
                    }
                    break;
                case R.id.localalbums_preview_share:
                    if (position < albumManager.getPaths().size()) {
                        // The share popup is anchored to the first child of the content root at
                        // offset 0,0.
                        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
                        View contentView = parent.getChildAt(0);

                        ShareData data = new ShareData();
                        // Shares the current page's picture, with the share title taken from
                        // resources.
                        data.imagePath = albumManager.getPaths().get(position);
                        data.title = getResources().getString(R.string.weixin_share_title);
                        data.shareMode = 1;

                        shareDialog = new SharePopup(LocalAlbumsActivity.this);
                        shareDialog.setShareData(data);
                        shareDialog.showAt(contentView, 0, 0);
                    }
                    break;
                case R.id.localalbums_preview_save:
                    // Save passes the page position to the manager rather than a path.
                    albumManager.saveToGallery(position);
                    break;
                case R.id.localalbums_delete_bar:
                    // With nothing selected, an alert replaces the confirm dialog.
                    if (selectedPaths.isEmpty()) {
                        DialogUtils.showAlert(LocalAlbumsActivity.this, R.string.alertMsg47);
                    } else {
                        // A copy is passed, so the dialog deletes the selection as it stood when
                        // the bar was tapped, even if later taps or setDeleteMode change
                        // selectedPaths.
                        confirmDelete(new ArrayList<String>(selectedPaths));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and always routed to goBack instead of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
