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
	/**
	 * Number of windows in the layout. The init methods handle only 1, 4, 9 and 16. Any other
	 * value leaves every view and index table empty, so no window gets a touch listener and no
	 * refresh button gets a click listener.
	 */
	private int windowCount;

	/**
	 * Each kind of per-window view (window, image, detail text, refresh button) keeps three
	 * tables: the view keyed by an id string, the 1-based window index keyed by that same id
	 * string, and the reverse of the index map. Each init method rebuilds its three tables
	 * together, so they stay in step.
	 */
	Hashtable<String, View> windowViews;
	HashMap<String, String> windowIndexById;
	HashMap<String, String> idByWindowIndex;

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

		/**
		 * One instance is shared by every refresh button, so the clicked button is told apart only
		 * by its id.
		 */
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			// The lookup key is the view id written as a decimal string, so keys in
			// refreshButtonIndexes must use that same form or the click is ignored.
			if (refreshButtonIndexes.containsKey("" + viewId)) {
				// A stored index that does not parse yields 0, the default passed here. That is
				// outside the 1-based range ("1" to "16") filled in by the init methods.
				int windowIndex = MiscUtils.parseIntOrDefault(
						refreshButtonIndexes.get("" + viewId), 0);
				startPlayWindow(windowIndex);
			}
		}

	}


	/**
	 * 初始化窗口对应的视图
	 */
	private void initWindowViews(View targetView) {
		// Clearing first matters when the layout shrinks. Going from 16 to 4 windows would
		// otherwise keep entries for windows 5 to 16 that point at views of the old layout.
		windowViews.clear();
		windowIndexById.clear();
		idByWindowIndex.clear();

		// Each larger case repeats the smaller cases' entries first, so window N keeps the same
		// key and index in every layout that has it. Every findViewById here must find its view in
		// targetView, because Hashtable.put throws NullPointerException on a null value.
		switch (windowCount) {
			case 1:
				// Index strings are 1-based and unpadded ("1" to "16"), unlike the two-digit
				// suffixes of the layout ids.
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));

				windowIndexById.put("2131297361", "1");
				break;
			case 4:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				break;
			case 9:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));
				windowViews.put("2131297365", targetView.findViewById(R.id.realplayer_win_05));
				windowViews.put("2131297366", targetView.findViewById(R.id.realplayer_win_06));
				windowViews.put("2131297367", targetView.findViewById(R.id.realplayer_win_07));
				windowViews.put("2131297368", targetView.findViewById(R.id.realplayer_win_08));
				windowViews.put("2131297369", targetView.findViewById(R.id.realplayer_win_09));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				windowIndexById.put("2131297365", "5");
				windowIndexById.put("2131297366", "6");
				windowIndexById.put("2131297367", "7");
				windowIndexById.put("2131297368", "8");
				windowIndexById.put("2131297369", "9");
				break;
			case 16:
				windowViews.put("2131297361", targetView.findViewById(R.id.realplayer_win_01));
				windowViews.put("2131297362", targetView.findViewById(R.id.realplayer_win_02));
				windowViews.put("2131297363", targetView.findViewById(R.id.realplayer_win_03));
				windowViews.put("2131297364", targetView.findViewById(R.id.realplayer_win_04));
				windowViews.put("2131297365", targetView.findViewById(R.id.realplayer_win_05));
				windowViews.put("2131297366", targetView.findViewById(R.id.realplayer_win_06));
				windowViews.put("2131297367", targetView.findViewById(R.id.realplayer_win_07));
				windowViews.put("2131297368", targetView.findViewById(R.id.realplayer_win_08));
				windowViews.put("2131297369", targetView.findViewById(R.id.realplayer_win_09));
				windowViews.put("2131297370", targetView.findViewById(R.id.realplayer_win_10));
				windowViews.put("2131297371", targetView.findViewById(R.id.realplayer_win_11));
				windowViews.put("2131297372", targetView.findViewById(R.id.realplayer_win_12));
				windowViews.put("2131297373", targetView.findViewById(R.id.realplayer_win_13));
				windowViews.put("2131297374", targetView.findViewById(R.id.realplayer_win_14));
				windowViews.put("2131297375", targetView.findViewById(R.id.realplayer_win_15));
				windowViews.put("2131297376", targetView.findViewById(R.id.realplayer_win_16));

				windowIndexById.put("2131297361", "1");
				windowIndexById.put("2131297362", "2");
				windowIndexById.put("2131297363", "3");
				windowIndexById.put("2131297364", "4");
				windowIndexById.put("2131297365", "5");
				windowIndexById.put("2131297366", "6");
				windowIndexById.put("2131297367", "7");
				windowIndexById.put("2131297368", "8");
				windowIndexById.put("2131297369", "9");
				windowIndexById.put("2131297370", "10");
				windowIndexById.put("2131297371", "11");
				windowIndexById.put("2131297372", "12");
				windowIndexById.put("2131297373", "13");
				windowIndexById.put("2131297374", "14");
				windowIndexById.put("2131297375", "15");
				windowIndexById.put("2131297376", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : windowIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// The reverse map assumes each index appears once. A repeated index would keep
			// whichever id the HashMap iteration visits last, and that order is unspecified. For a
			// 4-window layout this maps "1" to "4" back to their four id keys.
			idByWindowIndex.put(index, id);
		}

		for (Map.Entry<String, View> entry : windowViews.entrySet()) {

			View view = entry.getValue();
			String id = entry.getKey();
			// Each window view in the table gets its own PlayViewTouchListener instance. Views of
			// the layout that are not in the table get none.
			view.setOnTouchListener(new PlayViewTouchListener());
		}
	}

	/**
	 * 初始化窗口对应的图片视图
	 */
	private void initWindowImages(View targetView) {
		// Same clear-then-fill order as initWindowViews, so a smaller layout leaves no stale image
		// entries.
		windowImageViews.clear();
		imageIdByIndex.clear();
		imageIndexById.clear();

		switch (windowCount) {
			case 1:
				// Each realplayer_img view must exist in targetView and be an ImageView. A view of
				// another type fails the cast with ClassCastException, and a missing one makes
				// Hashtable.put throw NullPointerException.
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				imageIndexById.put("2131297172", "1");
				break;
			case 4:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				break;
			case 9:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				windowImageViews.put("2131297176", (ImageView) targetView.findViewById(R.id.realplayer_img05));
				windowImageViews.put("2131297177", (ImageView) targetView.findViewById(R.id.realplayer_img06));
				windowImageViews.put("2131297178", (ImageView) targetView.findViewById(R.id.realplayer_img07));
				windowImageViews.put("2131297179", (ImageView) targetView.findViewById(R.id.realplayer_img08));
				windowImageViews.put("2131297180", (ImageView) targetView.findViewById(R.id.realplayer_img09));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				imageIndexById.put("2131297176", "5");
				imageIndexById.put("2131297177", "6");
				imageIndexById.put("2131297178", "7");
				imageIndexById.put("2131297179", "8");
				imageIndexById.put("2131297180", "9");
				break;
			case 16:
				windowImageViews.put("2131297172", (ImageView) targetView.findViewById(R.id.realplayer_img01));
				windowImageViews.put("2131297173", (ImageView) targetView.findViewById(R.id.realplayer_img02));
				windowImageViews.put("2131297174", (ImageView) targetView.findViewById(R.id.realplayer_img03));
				windowImageViews.put("2131297175", (ImageView) targetView.findViewById(R.id.realplayer_img04));
				windowImageViews.put("2131297176", (ImageView) targetView.findViewById(R.id.realplayer_img05));
				windowImageViews.put("2131297177", (ImageView) targetView.findViewById(R.id.realplayer_img06));
				windowImageViews.put("2131297178", (ImageView) targetView.findViewById(R.id.realplayer_img07));
				windowImageViews.put("2131297179", (ImageView) targetView.findViewById(R.id.realplayer_img08));
				windowImageViews.put("2131297180", (ImageView) targetView.findViewById(R.id.realplayer_img09));
				windowImageViews.put("2131297181", (ImageView) targetView.findViewById(R.id.realplayer_img10));
				windowImageViews.put("2131297182", (ImageView) targetView.findViewById(R.id.realplayer_img11));
				windowImageViews.put("2131297183", (ImageView) targetView.findViewById(R.id.realplayer_img12));
				windowImageViews.put("2131297184", (ImageView) targetView.findViewById(R.id.realplayer_img13));
				windowImageViews.put("2131297185", (ImageView) targetView.findViewById(R.id.realplayer_img14));
				windowImageViews.put("2131297186", (ImageView) targetView.findViewById(R.id.realplayer_img15));
				windowImageViews.put("2131297187", (ImageView) targetView.findViewById(R.id.realplayer_img16));
				imageIndexById.put("2131297172", "1");
				imageIndexById.put("2131297173", "2");
				imageIndexById.put("2131297174", "3");
				imageIndexById.put("2131297175", "4");
				imageIndexById.put("2131297176", "5");
				imageIndexById.put("2131297177", "6");
				imageIndexById.put("2131297178", "7");
				imageIndexById.put("2131297179", "8");
				imageIndexById.put("2131297180", "9");
				imageIndexById.put("2131297181", "10");
				imageIndexById.put("2131297182", "11");
				imageIndexById.put("2131297183", "12");
				imageIndexById.put("2131297184", "13");
				imageIndexById.put("2131297185", "14");
				imageIndexById.put("2131297186", "15");
				imageIndexById.put("2131297187", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : imageIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// Same single-occurrence rule as for the window indexes: a duplicated index would
			// leave an unspecified winner in imageIdByIndex.
			imageIdByIndex.put(index, id);
		}
	}

	/**
	 * 初始化窗口对应的详细文本视图
	 */
	private void initDetailTexts(View targetView) {
		// Cleared before refilling so that switching to fewer windows drops the detail texts of
		// the higher windows.
		detailTextViews.clear();
		detailIdByIndex.clear();
		detailIndexById.clear();

		switch (windowCount) {
			case 1:
				// Each detail text view must exist and be a TextView. A null from findViewById is
				// rejected by Hashtable.put, and another view type fails the cast.
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailIndexById.put("2131297237", "1");
				break;
			case 4:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				break;
			case 9:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailTextViews.put("2131297241", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext05));
				detailTextViews.put("2131297242", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext06));
				detailTextViews.put("2131297243", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext07));
				detailTextViews.put("2131297244", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext08));
				detailTextViews.put("2131297245", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext09));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				detailIndexById.put("2131297241", "5");
				detailIndexById.put("2131297242", "6");
				detailIndexById.put("2131297243", "7");
				detailIndexById.put("2131297244", "8");
				detailIndexById.put("2131297245", "9");
				break;
			case 16:
				detailTextViews.put("2131297237", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext01));
				detailTextViews.put("2131297238", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext02));
				detailTextViews.put("2131297239", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext03));
				detailTextViews.put("2131297240", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext04));
				detailTextViews.put("2131297241", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext05));
				detailTextViews.put("2131297242", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext06));
				detailTextViews.put("2131297243", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext07));
				detailTextViews.put("2131297244", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext08));
				detailTextViews.put("2131297245", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext09));
				detailTextViews.put("2131297246", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext10));
				detailTextViews.put("2131297247", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext11));
				detailTextViews.put("2131297248", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext12));
				detailTextViews.put("2131297249", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext13));
				detailTextViews.put("2131297250", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext14));
				detailTextViews.put("2131297251", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext15));
				detailTextViews.put("2131297252", (TextView) targetView.findViewById(R.id.realplayer_most_detailtext16));
				detailIndexById.put("2131297237", "1");
				detailIndexById.put("2131297238", "2");
				detailIndexById.put("2131297239", "3");
				detailIndexById.put("2131297240", "4");
				detailIndexById.put("2131297241", "5");
				detailIndexById.put("2131297242", "6");
				detailIndexById.put("2131297243", "7");
				detailIndexById.put("2131297244", "8");
				detailIndexById.put("2131297245", "9");
				detailIndexById.put("2131297246", "10");
				detailIndexById.put("2131297247", "11");
				detailIndexById.put("2131297248", "12");
				detailIndexById.put("2131297249", "13");
				detailIndexById.put("2131297250", "14");
				detailIndexById.put("2131297251", "15");
				detailIndexById.put("2131297252", "16");
				break;
			default:
				break;
		}

		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : detailIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// detailIdByIndex is derived only from detailIndexById, so an entry placed in
			// detailTextViews without a matching index entry never appears here.
			detailIdByIndex.put(index, id);
		}
	}

	/**
	 * 初始化窗口对应的刷新按钮
	 */
	private void initRefreshButtons(View targetView) {
		// Cleared before refilling. The click handler looks buttons up by id, so a stale entry
		// from a larger layout would still start playback for a window that no longer exists.
		refreshButtons.clear();
		refreshIndexById.clear();
		refreshIdByIndex.clear();

		switch (windowCount) {
			case 1:
				// Each refresh button must exist in targetView and be an ImageButton. A missing
				// one makes Hashtable.put throw NullPointerException, and another view type fails
				// the cast.
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshIndexById.put("2131297285", "1");
				break;
			case 4:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				break;
			case 9:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshButtons.put("2131297289", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh05));
				refreshButtons.put("2131297290", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh06));
				refreshButtons.put("2131297291", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh07));
				refreshButtons.put("2131297292", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh08));
				refreshButtons.put("2131297293", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh09));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				refreshIndexById.put("2131297289", "5");
				refreshIndexById.put("2131297290", "6");
				refreshIndexById.put("2131297291", "7");
				refreshIndexById.put("2131297292", "8");
				refreshIndexById.put("2131297293", "9");
				break;
			case 16:
				refreshButtons.put("2131297285", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh01));
				refreshButtons.put("2131297286", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh02));
				refreshButtons.put("2131297287", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh03));
				refreshButtons.put("2131297288", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh04));
				refreshButtons.put("2131297289", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh05));
				refreshButtons.put("2131297290", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh06));
				refreshButtons.put("2131297291", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh07));
				refreshButtons.put("2131297292", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh08));
				refreshButtons.put("2131297293", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh09));
				refreshButtons.put("2131297294", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh10));
				refreshButtons.put("2131297295", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh11));
				refreshButtons.put("2131297296", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh12));
				refreshButtons.put("2131297297", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh13));
				refreshButtons.put("2131297298", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh14));
				refreshButtons.put("2131297299", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh15));
				refreshButtons.put("2131297300", (ImageButton) targetView.findViewById(R.id.realplayer_most_refresh16));
				refreshIndexById.put("2131297285", "1");
				refreshIndexById.put("2131297286", "2");
				refreshIndexById.put("2131297287", "3");
				refreshIndexById.put("2131297288", "4");
				refreshIndexById.put("2131297289", "5");
				refreshIndexById.put("2131297290", "6");
				refreshIndexById.put("2131297291", "7");
				refreshIndexById.put("2131297292", "8");
				refreshIndexById.put("2131297293", "9");
				refreshIndexById.put("2131297294", "10");
				refreshIndexById.put("2131297295", "11");
				refreshIndexById.put("2131297296", "12");
				refreshIndexById.put("2131297297", "13");
				refreshIndexById.put("2131297298", "14");
				refreshIndexById.put("2131297299", "15");
				refreshIndexById.put("2131297300", "16");
				break;
			default:
				break;
		}

		// 为刷新按钮设置点击监听
		ChannelClickListener clickListener = new ChannelClickListener();
		// Listeners are attached only after the switch has filled the table, so only the buttons
		// of the current layout get the shared listener.
		for (Map.Entry<String, ImageButton> entry : refreshButtons.entrySet()) {
			entry.getValue().setOnClickListener(clickListener);
		}
		// 初始化id和index的反向映射
		for (Map.Entry<String, String> entry : refreshIndexById.entrySet()) {
			String id = entry.getKey();
			String index = entry.getValue().toString();

			// Built last, after the listeners, from refreshIndexById alone. Each index must occur
			// once, or the id kept for it depends on HashMap iteration order.
			refreshIdByIndex.put(index, id);
		}
	}
}
