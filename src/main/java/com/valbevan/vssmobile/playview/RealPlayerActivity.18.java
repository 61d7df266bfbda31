/*
 * A real-time playback screen that receives real-play and talk callbacks and keeps, for each play
 * window, its views and lookups between view ids and window indexes, all stored as strings.
 * Clicking a registered refresh button maps the button's id to its window index and starts
 * playback in that window.
 */
package com.valbevan.vssmobile.playview;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 实时播放Activity
 */
public class RealPlayerActivity extends BaseActivity implements
		LogicRealPlayListener, LogicTalkListener {
	private int windowCount;

	/**
	 * Keys are strings, so numeric ids and indexes must be converted with "" + value before
	 * lookup.
	 */
	Hashtable<String, View> windowViews;
	HashMap<String, String> windowIndexById;

	Hashtable<String, ImageView> windowImageViews;
	HashMap<String, String> imageIdByIndex;
	HashMap<String, String> imageIndexById;

	Hashtable<String, TextView> detailTextViews;
	HashMap<String, String> detailIndexById;
	HashMap<String, String> detailIdByIndex;

	Hashtable<String, ImageButton> refreshButtons;
	HashMap<String, String> refreshIndexById;
	HashMap<String, String> refreshIdByIndex;

	/**
	 * 通道点击事件监听器
	 */
	private class ChannelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// Clicks from views whose id is not a key in refreshButtonIndexes do nothing.
			if (refreshButtonIndexes.containsKey("" + viewId)) {
				// The stored index is a string; 0 is passed as the default if it cannot be parsed.
				int windowIndex = MiscUtils.parseIntOrDefault(
						refreshButtonIndexes.get("" + viewId), 0);
				startPlayWindow(windowIndex);
			}
		}

	}





}
