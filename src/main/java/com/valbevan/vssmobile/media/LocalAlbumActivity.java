/*
 * Shows locally stored media grouped into albums, each album row holding a grid of thumbnails, and
 * switches to a full-screen pager viewer when a thumbnail is tapped. All data comes from the
 * MediaCoverCache singleton. Album names and their semicolon-joined file strings feed the list and
 * grids, while its flat file-name list feeds both the hidden Gallery and the ViewPager, so a
 * path's index there is its viewer position. onCreate inflates the views, then posts to
 * loadHandler, which builds the adapters; the cache is also given refreshHandler so it can request
 * redraws later. The shared fields currentPath, selectedPosition and savedPosition carry the
 * viewed item between the click listeners and the delete, share and save actions, while selectMode
 * switches grid taps from opening the viewer to toggling multi-selection.
 */
package com.valbevan.vssmobile.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.adapter.ZoomImagePagerAdapter;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.j.ShareData;
import com.valbevan.vssmobile.j.SharePopup;
import com.valbevan.vssmobile.media.image.ImageLoader;
import com.valbevan.vssmobile.utils.BitmapUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MediaPlayer;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.DeviceUINavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalAlbumActivity extends BaseActivity
{

	boolean galleryVisible = false;
	/**
	 * Index last reported by the Gallery selection listener, or -1 when nothing is selected; the
	 * single-item delete uses it to pick the next path from the cache's picture names.
	 */
	int selectedPosition = -1;

	View galleryContainer = null;
	Gallery gallery = null;
	PreviewGalleryAdapter galleryAdapter = null;
	ListView listView = null;
	AlbumListAdapter listAdapter = null;

	ImageView deleteItemButton = null;
	ImageView shareButton = null;
	ImageView saveButton = null;

	private DeviceUINavigationBar navigationBar = null;

	private Context context;

	/**
	 * Paths ticked in select mode; the bulk delete walks this list and then clears it, and every
	 * toggle of select mode also clears it.
	 */
	private List<String> selectedPaths = new ArrayList<String>();

	/**
	 * Path of the item the viewer is on, updated by grid taps, Gallery selection and pager page
	 * changes; share, delete and save all act on it.
	 */
	String currentPath = null;
	LinearLayout bottomMenu;
	private SharePopup shareDialog;
	private LinearLayout deleteLayout;

	List<String> pathList = new ArrayList<String>();

	/**
	 * When true, grid taps toggle selection and cells show a check mark instead of opening the
	 * viewer.
	 */
	private boolean selectMode;
	private Dialog loadingDialog = null;
	/**
	 * Filled in initViews; the width sizes grid thumbnails and both values are passed to the pager
	 * adapter.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ViewPager viewPager;
	/**
	 * Used both as the request code when starting the video player and as a case label in
	 * onActivityResult.
	 */
	private final int playRequestCode = 1;
	private final int refreshRequestCode = 2;
	/**
	 * Viewer index remembered when a grid tap opens an item that is not the last one; after a
	 * single delete the viewer returns to it, or leaves the viewer when it is -1 or past the end.
	 */
	private int savedPosition = -1;
	/**
	 * Flat file list backing the ViewPager, taken from the cache when adapters are built and after
	 * each delete; the page listeners index into it.
	 */
	private ArrayList<String> mediaPaths = new ArrayList<String>();
	private ZoomImagePagerAdapter pagerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_localalbum);
		initViews();
		// Adapter creation is deferred to loadHandler, and refreshHandler is registered so the
		// cache can post redraw requests.
		loadAlbums();
		MediaCoverCache picInfo = MediaCoverCache.getInstance(context);
		picInfo.setHandler(refreshHandler);
	}

	private void initViews()
	{
		navigationBar = (DeviceUINavigationBar) findViewById(R.id.navigation_localalbum);
		gallery = (Gallery) findViewById(R.id.localalbum_gallery);
		listView = (ListView) findViewById(R.id.localalbum_listview);
		galleryContainer = findViewById(R.id.localalbum_gallery_view);
		deleteItemButton = (ImageView) findViewById(R.id.localalbum_deleteitem);
		shareButton = (ImageView) findViewById(R.id.localalbum_share);
		saveButton = (ImageView) findViewById(R.id.localalbum_savetosystem);
		bottomMenu = (LinearLayout) findViewById(R.id.localalbum_buttom_meun);
		deleteLayout = (LinearLayout) findViewById(R.id.localalbum_delete);
		// Every action button gets a listener that dispatches on view id, and both bar buttons get
		// one that dispatches on view tag.
		gallery.setOnItemSelectedListener(new GallerySelectionListener());
		deleteItemButton.setOnClickListener(new ActionClickListener());
		shareButton.setOnClickListener(new ActionClickListener());
		saveButton.setOnClickListener(new ActionClickListener());
		deleteLayout.setOnClickListener(new ActionClickListener());
		deleteLayout.setVisibility(View.GONE);
		navigationBar.getBtn_left().setOnClickListener(new TopBarClickListener());
		navigationBar.getBtn_right().setOnClickListener(new TopBarClickListener());

		// The activity starts in list mode with the viewer and bottom actions hidden.
		showListOnly();
		WindowManager wm = this.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		viewPager = (ViewPager) findViewById(R.id.local_album);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i1)
			{
				// Position i is the page being scrolled from. Paths containing VCT_ hide the share
				// button and others show it, and the size check keeps an empty list from being
				// indexed.
				if (mediaPaths != null && mediaPaths.size() > 0)
				{
					String path = mediaPaths.get(i);
					if (path.contains("VCT_"))
					{
						shareButton.setVisibility(View.INVISIBLE);
					}
					else
					{
						shareButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageSelected(int i)
			{
				// When a new page settles, its zoom is reset through refreshScale and its path
				// becomes the current one; the bound check skips indices beyond the list.
				if (pagerAdapter != null)
				{
					pagerAdapter.refreshScale();
				}
				if (mediaPaths != null && i < mediaPaths.size())
				{
					currentPath = mediaPaths.get(i);
				}
				Log.i("LocalAlbumActivity", "onPageSelected()  position: " + i);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				Log.i("LocalAlbumActivity", "onPageScrollStateChanged()  state: " + state);
			}
		});
	}

	private void showListOnly()
	{
		listView.setVisibility(View.VISIBLE);
		galleryContainer.setVisibility(View.GONE);
		bottomMenu.setVisibility(View.GONE);
	}

	private void loadAlbums()
	{
		// Posts message 0 so the adapters are built by loadHandler rather than inline in onCreate.
		MiscUtils.sendEmptyMessageSafe(loadHandler, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event)
	{
		// Back first closes an open share popup, and otherwise leaves the viewer or the activity;
		// either way the key is consumed, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			if (shareDialog != null && shareDialog.isShowing())
			{
				shareDialog.dismiss();
			}
			else
			{

				exitGallery();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void exitGallery()
	{
		// A hidden gallery container means the list is already showing, so back closes the
		// activity; otherwise the adapters are redrawn and the list and select button are
		// restored.
		if (galleryContainer.getVisibility() == View.GONE)
		{
			finish();
		}
		else
		{
			listAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			showListOnly();
			navigationBar.getBtn_right().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One instance is created per album grid binding, holding that album's key and the path list
	 * built for the grid, so a tapped position maps straight to its path.
	 */
	class GridItemClickListener implements AdapterView.OnItemClickListener
	{
		private List<String> paths;
		private String albumKey = "";

		GridItemClickListener(final String albumKey, List<String> paths)
		{
			this.albumKey = albumKey;
			this.paths = paths;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			currentPath = paths.get(position);
			if (!selectMode)
			{
				parent.getItemAtPosition(position).toString();
				File file = new File(currentPath);
				if (file.exists())
				{
					// The viewer is positioned by the path's index in the cache's flat file list;
					// a path missing from it (-1) does nothing.
					int galleryIndex = galleryAdapter.indexOfPath(currentPath);
					if (galleryIndex != -1)
					{
						// savedPosition changes only when the item is not the last: with 5 files,
						// index 3 gives 5 > 4 and is saved, while index 4 gives 5 > 5 and keeps
						// the old value.
						if (MediaCoverCache.getInstance(context).getFileNames().size() > galleryIndex + 1)
						{
							savedPosition = galleryIndex;
						}
						// Switches to viewer mode: shows the pager and bottom actions, hides the
						// list, select button and bulk-delete bar, and moves the Gallery too so
						// that selectedPosition follows.
						galleryContainer.setVisibility(View.VISIBLE);
						viewPager.setCurrentItem(galleryIndex, false);
						bottomMenu.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						navigationBar.getBtn_right().setVisibility(View.INVISIBLE);
						deleteLayout.setVisibility(View.GONE);
						galleryVisible = true;
						gallery.setSelection(galleryIndex, true);
					}
				}
				else
				{
					// A path listed by the cache whose file no longer exists shows an alert
					// instead of opening.
					DialogUtils.showAlert(LocalAlbumActivity.this, R.string.alertMsg47);
				}

			}
			else
			{
				// In select mode the path is toggled in both selectedPaths and selectedPathMap,
				// which records the album it came from, and the tick image on the tapped cell is
				// swapped.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (selectedPaths.contains(currentPath))
				{
					selectedPaths.remove(currentPath);
					holder.checkMark.setImageResource(R.drawable.check);
					selectedPathMap.remove(currentPath);
				}
				else
				{
					selectedPaths.add(currentPath);
					selectedPathMap.put(currentPath, albumKey);
					holder.checkMark.setImageResource(R.drawable.check_c);
				}
				view.refreshDrawableState();
			}
		}
	}

	class GallerySelectionListener implements AdapterView.OnItemSelectedListener
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// The Gallery mirrors the viewer, so its selection sets the path and index that the
			// delete action reads.
			currentPath = parent.getItemAtPosition(position).toString();
			selectedPosition = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
			// Losing the selection clears the viewed item and drops back to list mode.
			currentPath = null;
			selectedPosition = -1;
			galleryVisible = false;
			showListOnly();
			galleryAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds one row per album group name in the cache; each row holds a title and a GridView of
	 * that album's files.
	 */
	class AlbumListAdapter extends BaseAdapter
	{
		/**
		 * Rows and grid adapters are kept per album name; a cached grid adapter is reused and only
		 * given the freshly split paths.
		 */
		HashMap<String, View> viewCache = new HashMap<String, View>();
		HashMap<String, ImageGridAdapter> gridAdapterCache = new HashMap<String, ImageGridAdapter>();
		Context context;

		AlbumListAdapter(Context context)
		{
			super();
			this.context = context;
		}

		@Override
		public int getCount()
		{
			// Counts and items are re-read from the cache on every call, so notifyDataSetChanged
			// picks up cache changes.
			return MediaCoverCache.getInstance(context).getGroupNames().size();
		}

		@Override
		public Object getItem(int position)
		{
			return MediaCoverCache.getInstance(context).getGroupNames().get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Splits the album's file string on ';' into paths, so 'a.jpg;b.mp4' gives two cells; a
		 * missing key or blank string gives an empty grid. The grid is stored on the title under
		 * tag_second so the title click can toggle it.
		 */
		public void bindAlbumGrid(View view, final String albumKey, TextView albumName)
		{
			GridView grid = (GridView) view.findViewById(R.id.localalbum_gv);
			List<String> paths = new ArrayList<String>();
			if (MediaCoverCache.getInstance(context).getGroupFiles().containsKey(albumKey))
			{
				String files = MediaCoverCache.getInstance(context).getGroupFiles().get(albumKey);
				if (files.trim().length() > 0)
				{
					String[] pathArray = files.split(";");
					if (pathArray.length > 0)
					{
						for (String path : pathArray)
						{
							paths.add(path);
						}
					}
				}
			}
			ImageGridAdapter gridAdapter = null;
			if (gridAdapterCache.containsKey(albumKey))
			{
				gridAdapter = gridAdapterCache.get(albumKey);
				gridAdapter.setPaths(paths);
			}
			else
			{
				gridAdapter = new ImageGridAdapter(context, albumKey, paths);
				gridAdapterCache.put(albumKey, gridAdapter);
			}
			grid.setAdapter(gridAdapter);

			// A new listener is attached on each bind so it sees this bind's path list.
			grid.setOnItemClickListener(new GridItemClickListener(albumKey, paths));
			albumName.setTag(R.string.tag_second, grid);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = null;
			final String key = (String) MediaCoverCache.getInstance(context).getGroupNames().get(position);
			if (convertView == null)
			{
				rowView = LayoutInflater.from(context).inflate(R.layout.locaalbum_listitem_layout, null);
				ViewHolder holder = new ViewHolder();
			}
			else
			{
				rowView = convertView;
				ViewHolder holder = (ViewHolder) rowView.getTag();
			}
			TextView albumName = (TextView) rowView.findViewById(R.id.localalbum_listite_title);
			albumName.setVisibility(View.VISIBLE);
			albumName.setText(key);
			bindAlbumGrid(rowView, key, albumName);
			// tag_first records whether the grid counts as expanded, and every bind resets it to
			// true.
			albumName.setTag(R.string.tag_first, true);

			// Tapping the album title toggles its grid
			albumName.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Flips the flag in tag_first and shows or hides the grid stored in
					// tag_second. The first tap after a bind reads true, hides the grid and stores
					// false.
					if (v != null)
					{
						Object tag = v.getTag(R.string.tag_first);
						boolean expandedTagValue = Boolean.parseBoolean(tag.toString());
						boolean toExpand = !expandedTagValue;
						Object makView = v.getTag(R.string.tag_second);
						if (makView != null)
						{
							GridView gv = (GridView) makView;
							if (gv != null)
							{
								gv.setVisibility(toExpand ? View.VISIBLE : View.GONE);
								v.setTag(R.string.tag_first, toExpand);
							}
						}
					}
				}
			});
			viewCache.put(key, rowView);
			return rowView;
		}
	}

	/**
	 * Holds the views of one thumbnail cell and is stored as the cell's tag so recycled cells skip
	 * the lookups; grid taps in select mode read checkMark from it.
	 */
	private class ViewHolder
	{
		ImageView thumbnail;
		ImageView videoTag;
		ImageView checkMark;
	}

	/**
	 * Supplies the cells for one album grid from the given path list, loading thumbnails through
	 * ImageLoader and marking videos and selection state.
	 */
	class ImageGridAdapter extends BaseAdapter
	{
		Context context;
		List<String> paths = null;
		HashMap<String, Image> bitmapCache = new HashMap<String, Image>();
		private ImageLoader imageLoader;
		String albumName;

		ImageGridAdapter(final Context context, final String albumName, List<String> paths)
		{
			super();
			this.context = context;
			this.albumName = albumName;
			this.paths = paths;
			imageLoader = ImageLoader.getInstance(3, ImageLoader.QueueMode.FIFO);
		}

		public void setPaths(List<String> paths)
		{
			this.paths = paths;
		}

		@Override
		public int getCount()
		{
			return paths.size();
		}

		@Override
		public Object getItem(int position)
		{
			return paths.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = null;
			ViewHolder holder = null;
			if (convertView == null)
			{
				String path = paths.get(position);
				rowView = LayoutInflater.from(context).inflate(R.layout.locaalbum_item_layout, null);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView) rowView.findViewById(R.id.iv_message_item_layout_iv);
				// Thumbnails take a third of the screen width at roughly 4:3. For a 1080-pixel
				// width, the width is 360 and the height is ((360 - 2) / 4) * 3 = 89 * 3 = 267
				// under integer division.
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
				param.width = screenWidth / 3;
				param.height = ((screenWidth / 3 - 2) / 4) * 3;
				holder.thumbnail.setLayoutParams(param);
				holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.videoTag = (ImageView) rowView.findViewById(R.id.iv_message_item_layout_ivtag);
				holder.checkMark = (ImageView) rowView.findViewById(R.id.iv_message_item_layout_check);
				// Names containing VCT_ get the video badge.
				if (path.indexOf("VCT_") != -1)
				{
					holder.videoTag.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.videoTag.setVisibility(View.GONE);
				}
				rowView.setTag(holder);
				// The thumbnail is tagged with its path before loading, so a recycled cell carries
				// the path it now shows.
				holder.thumbnail.setTag(path);
				imageLoader.loadImage(path, holder.thumbnail);
			}
			else
			{
				rowView = convertView;
				holder = (ViewHolder) rowView.getTag();
				String path = paths.get(position);
				holder.thumbnail.setTag(path);
				imageLoader.loadImage(path, holder.thumbnail);
				// For recycled cells the badge is decided from the tag just set, which holds the
				// same path.
				if (MiscUtils.toStringOrDefault(holder.thumbnail.getTag(), "").indexOf("VCT_") != -1)
				{
					holder.videoTag.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.videoTag.setVisibility(View.GONE);
				}
			}

			// Check marks are visible only in select mode; their ticked or unticked image is set
			// by the grid click listener.
			if (selectMode)
			{
				holder.checkMark.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.checkMark.setVisibility(View.INVISIBLE);
			}
			return rowView;
		}
	}

	/**
	 * Backs the hidden Gallery with the cache's flat file list; its selection keeps currentPath
	 * and selectedPosition in step, and indexOfPath gives grid taps their viewer position.
	 */
	class PreviewGalleryAdapter extends BaseAdapter
	{
		Context context;

		PreviewGalleryAdapter(Context context)
		{
			this.context = context;
		}

		public int indexOfPath(final String path)
		{
			int index = -1;
			// contains followed by indexOf yields the first matching index, or -1 when the path is
			// absent.
			if (MediaCoverCache.getInstance(context).getFileNames().contains(path))
			{
				index = MediaCoverCache.getInstance(context).getFileNames().indexOf(path);
			}
			return index;
		}

		public ImageView createImageView(final int position)
		{
			String pathItem = MediaCoverCache.getInstance(context).getFileNames().get(position);

			ImageView imageView = new ImageView(context);
			// The light gray background shows when decoding fails, because the exception is only
			// printed and the view is returned without a bitmap.
			imageView.setBackgroundColor(Color.rgb(240, 240, 240));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

			Bitmap bitmap;
			try
			{
				bitmap = BitmapUtils.decodeBitmap(pathItem, LocalAlbumActivity.this);
				imageView.setImageBitmap(bitmap);
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}

			return imageView;
		}

		@Override
		public int getCount()
		{
			int count = MediaCoverCache.getInstance(context).getFileNames().size();
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			Object item = MediaCoverCache.getInstance(context).getFileNames().get(position);
			return item;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Each call builds a fresh ImageView and decodes a new bitmap; convertView is not
			// reused.
			View v = createImageView(position);
			return v;
		}
	}

	/**
	 * Created with the activity on the main thread, so messages run there. It builds the Gallery,
	 * list and pager adapters, dismisses a showing loading dialog and wires video taps to the
	 * player.
	 */
	Handler loadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			galleryAdapter = new PreviewGalleryAdapter(context);
			gallery.setAdapter(galleryAdapter);
			listAdapter = new AlbumListAdapter(context);
			listView.setAdapter(listAdapter);
			if (loadingDialog != null && loadingDialog.isShowing())
			{
				loadingDialog.dismiss();
			}

			// The pager and the page listeners share this file-name list from the cache.
			mediaPaths = (ArrayList<String>) MediaCoverCache.getInstance(context).getFileNames();

			pagerAdapter = new ZoomImagePagerAdapter(context, mediaPaths, screenWidth, screenHeight);
			pagerAdapter.setPlayListener(new ZoomImagePagerAdapter.OnPlayClickListener()
			{
				@Override
				public void onVideoPlay(String path)
				{

					// Video pages report taps here; the player is started for a result so that
					// onActivityResult can react.
					if (path != null)
					{
						Intent playVideo = new Intent(context, PlayVideoActivity.class);
						playVideo.putExtra("Path", path);
						startActivityForResult(playVideo, playRequestCode);
					}
				}
			});
			viewPager.setAdapter(pagerAdapter);
			pagerAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Given to the cache in onCreate. Each message redraws the list and the Gallery, with null
	 * checks because a message may arrive before loadHandler has built the adapters.
	 */
	public Handler refreshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LogHelper.i("jhk_20180125", "通知刷新");
			if (listAdapter != null)
			{
				listAdapter.notifyDataSetChanged();
				LogHelper.i("jhk_20180125", "通知刷新-1");
			}
			if (galleryAdapter != null)
			{
				galleryAdapter.notifyDataSetChanged();
				LogHelper.i("jhk_20180125", "通知刷新-2");
			}
		}
	};

	class ActionClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Dispatches on view id for share, single delete, bulk delete and save to system.
			switch (v.getId())
			{
			case R.id.localalbum_share:
				// The popup is anchored to the root of the activity's content view at offset 0,0
				// and shares currentPath as an image.
				ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
				View contentView = parent.getChildAt(0);

				ShareData data = new ShareData();
				data.imagePath = currentPath;
				data.title = getResources().getString(R.string.weixin_share_title);
				data.shareMode = 1;

				shareDialog = new SharePopup(context);
				shareDialog.setShareData(data);
				shareDialog.showAt(contentView, 0, 0);
				break;

			case R.id.localalbum_deleteitem:
				AlertDialog.Builder builder = new AlertDialog.Builder(LocalAlbumActivity.this);
				builder.setTitle(R.string.alertTitle);
				builder.setMessage(R.string.alertMsg45);
				builder.setPositiveButton(R.string.alertOK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Removes the viewed path from the cache, and for VCT_ paths also deletes
						// the file. currentPath is then reset from the picture names at
						// selectedPosition, or at index 0 when exactly one picture remains.
						String currentPath1 = currentPath;
						MediaCoverCache.getInstance(context).removeFile(currentPath1);
						if (currentPath1.contains("VCT_"))
						{
							MediaCoverCache.getInstance(context).deleteFile(currentPath1);
						}
						if (MediaCoverCache.getInstance(context).getPicNames().size() == 1)
						{
							selectedPosition = 0;
							currentPath = MediaCoverCache.getInstance(context).getPicNames().get(selectedPosition);
						}
						else if (selectedPosition < MediaCoverCache.getInstance(context).getPicNames().size())
						{
							currentPath = MediaCoverCache.getInstance(context).getPicNames().get(selectedPosition);
						}
						// Adapters are redrawn before refreshPicListInfo, and a savedPosition past
						// the new end is dropped. For example, savedPosition 3 with 3 files left
						// resets to -1 and exits the viewer, while with 5 files left the viewer
						// jumps to index 3.
						mediaPaths = (ArrayList<String>) MediaCoverCache.getInstance(context).getFileNames();
						pagerAdapter.notifyDataSetChanged();
						galleryAdapter.notifyDataSetChanged();
						listAdapter.notifyDataSetChanged();
						MediaCoverCache.getInstance(context).refreshPicListInfo();
						if (MediaCoverCache.getInstance(context).getFileNames().size() <= savedPosition)
						{
							savedPosition = -1;
						}
						if (savedPosition != -1)
						{
							String prePath = MediaCoverCache.getInstance(context).getFileNames().get(savedPosition);
							if (!prePath.equals(""))
							{
								currentPath = prePath;
							}
							viewPager.setCurrentItem(savedPosition, false);
						}
						else
						{
							exitGallery();
						}
					}
				});

				builder.setNegativeButton(R.string.alertCancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});

				// The dialog is not shown while the activity is finishing.
				if (!LocalAlbumActivity.this.isFinishing())
				{
					builder.show();
				}
				break;

			case R.id.localalbum_delete:
				// Each ticked path is removed from the cache, and when its file name before the
				// first dot is longer than 14 characters the file is deleted too.
				// 'abcdefghijklmno.jpg' has a 15-character title, so that file is deleted.
				int selectedSize = selectedPaths.size();
				if (selectedSize > 0)
				{
					for (int i = 0; i < selectedPaths.size(); i++)
					{
						String mediaName = MiscUtils.getFileName(selectedPaths.get(i));
						String mediaTitle = mediaName.split("\\.")[0];
						if (mediaTitle.length() > 14)
						{
							MediaCoverCache.getInstance(context).removeFile(selectedPaths.get(i));
							MediaCoverCache.getInstance(context).deleteFile(selectedPaths.get(i));
						}
						else
						{
							MediaCoverCache.getInstance(context).removeFile(selectedPaths.get(i));
						}
					}
				}
				// The refresh and redraw run even when nothing was ticked, and the selection is
				// cleared afterwards.
				MediaCoverCache.getInstance(context).refreshPicListInfo();

				selectedPaths.clear();
				mediaPaths = (ArrayList<String>) MediaCoverCache.getInstance(context).getFileNames();
				pagerAdapter.notifyDataSetChanged();
				galleryAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				break;

			case R.id.localalbum_savetosystem:
				// Copies the viewed item, or its cover path when the cache has a non-blank one,
				// into Downloads. A non-empty destination is announced to the media scanner so it
				// shows in system galleries, and any exception shows a save-failed toast.
				String selectedPath = currentPath;
				try
				{
					String coverPath = MediaCoverCache.getInstance(context).getCoverPath(selectedPath);
					if (coverPath != null && coverPath.trim().length() > 0)
					{
						selectedPath = coverPath;
					}
					LogHelper.i("下载", "path = " + selectedPath);
					String destPath = MediaPlayer.copyToDownloads(LocalAlbumActivity.this, selectedPath);

					if (!destPath.equals(""))
					{
						sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(destPath))));
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ToastUtils.showToastResource(R.string.toast_save_failed);
				}
				break;
			default:
				break;
			}
		}
	}

	private class TopBarClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Bar buttons are told apart by integer tag: tag 1 acts like back, tag 2 toggles
			// select mode, and a missing or non-numeric tag maps to -1 and is ignored.
			int tag = MiscUtils.toIntOrDefault(v.getTag(), -1);
			switch (tag)
			{
			case 1:

				exitGallery();
				break;

			case 2:
				// Every toggle starts with an empty selection. The right button icon and the
				// bulk-delete bar follow the mode, and the adapters redraw so cells show or hide
				// their check marks.
				selectedPaths.clear();
				if (selectMode == false)
				{
					selectMode = true;
					deleteLayout.setVisibility(View.VISIBLE);
					navigationBar.getBtn_right().setImageResource(R.drawable.cancelchoice);
				}
				else
				{
					selectMode = false;
					deleteLayout.setVisibility(View.GONE);
					navigationBar.getBtn_right().setImageResource(R.drawable.choice);
				}
				navigationBar.getBtn_right().refreshDrawableState();
				galleryAdapter.notifyDataSetChanged();
				listAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Maps each ticked path to the album key it was ticked in; grid taps fill and empty it
	 * alongside selectedPaths.
	 */
	private HashMap<String, String> selectedPathMap = new HashMap<String, String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Dispatches on the result code. playRequestCode deletes the file named by the 'img' extra
		// and refreshes, refreshRequestCode reloads the whole cache, and other codes only reach
		// the superclass.
		switch (resultCode)
		{
		case playRequestCode:
		{
			String path = data.getStringExtra("img");
			MediaCoverCache.getInstance(context).deleteFile(path);
			MediaCoverCache.getInstance(context).refreshPicListInfo();
			listAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			break;
		}
		case refreshRequestCode:
			MediaCoverCache.getInstance(context).refreshAll();
			listAdapter.notifyDataSetChanged();
			galleryAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
