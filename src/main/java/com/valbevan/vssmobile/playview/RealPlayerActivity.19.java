package com.valbevan.vssmobile.playview;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.SettingDBManager;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.ToastUtils;
import com.valbevan.vssmobile.view.IndexViewPager;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Live-view screen that shows 1, 4, 9 or 16 play windows on a looping pager and can send
 * microphone audio for talk-back.
 */
public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    /**
     * Static, so the choice is shared by every instance of this screen. When true, a layout switch
     * without a button grows 1→4→9→16. When false, it shrinks 16→9→4→1.
     */
    static boolean autoSplit = true;
    int streamType;
    private ImageView channel1Icon;
    private ImageView channel4Icon;
    private ImageView channel9Icon;
    private ImageView channel16Icon;
    private IndexViewPager viewPager;
    private List<View> pageViews;
    private LoopPagerAdapter pagerAdapter;
    private boolean alarmOutputActive;
    private int selectedWindow = 0;
    boolean isRecording;
    boolean cloudDisabled;
    private boolean talking;
    private boolean isLandscape;
    private boolean dragging;
    private boolean spreadActive;
    private int pageCount;
    private List<SearchParam> allChannels;
    List<SearchParam> channelList;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    private int pendingIndex;
    /**
     * Only 1, 4, 9 and 16 are laid out. The init methods leave their maps empty for any other
     * value.
     */
    private int windowCount;
    boolean firstPlayerPending;
    /**
     * Keys are 1-based slot numbers as strings ("1".."16"). Values are the keys shared by
     * glSurfaceViews and yuvRenderers2.
     */
    HashMap<String, String> layoutIdBySlot;
    int index;
    int leftPages;
    private int defaultChannel;
    int leftNumber;
    /**
     * Fakes endless swiping with only five real page views. Adapter position p shows
     * pageViews.get(p % 5), so positions five apart share one view and must never be attached at
     * the same time.
     */
    private class LoopPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private List<View> pageViews;

        private int pendingRefreshCount = 0;

        public LoopPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Same mapping as instantiateItem, so the view that was added for a position is the
            // one removed.
            int pageIndex = position % 5;
            container.removeView(pageViews.get(pageIndex));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int pageIndex = position % 5;
            View view = pageViews.get(pageIndex);
            container.addView(view);
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every getItemPosition call until this counter runs out reports POSITION_NONE.
            // Starting it at getCount() (10000) covers every attached page, so all of them are
            // rebuilt rather than only the first.
            pendingRefreshCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if (pendingRefreshCount > 0) {
                pendingRefreshCount--;
                return POSITION_NONE; // 强制刷新
            }
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Large fixed count so the pager can start mid-range at 5000 and swipe about 5000
            // times either way. Because 5000 % 5 == 0, that start shows pageViews.get(0).
            return 10000;
        }
    }
    List<VideoRenderState> playWindows;
    List<SearchParam> channelList2;
    HashMap<String, String> progressBarIndex;
    Hashtable<String, ImageView> channelImages;
    HashMap<String, String> channelImageIndex;
    HashMap<String, String> progressBarKeys;
    HashMap<String, String> channelImageKeys;
    Hashtable<String, ProgressBar> progressBars2;
    /**
     * Maps each progress-bar id (as a string) to its view for the current windowCount, plus id →
     * 1-based slot in progressBarIndex. The view must contain every id for that count, because
     * Hashtable rejects a null from findViewById with a NullPointerException.
     */
    private void initProgressBars(View view) {
        // Cleared first so a smaller layout keeps no bars from the previous, larger one.
        progressBars2.clear();
        progressBarKeys.clear();
        progressBarIndex.clear();
        if (windowCount == 1) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
        } else if (windowCount == 4) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));

            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
        } else if (windowCount == 9) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress05), view.findViewById(R.id.realplayer_most_progress05));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress06), view.findViewById(R.id.realplayer_most_progress06));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress07), view.findViewById(R.id.realplayer_most_progress07));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress08), view.findViewById(R.id.realplayer_most_progress08));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress09), view.findViewById(R.id.realplayer_most_progress09));
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress05), "5");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress06), "6");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress07), "7");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress08), "8");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress09), "9");
        } else if (windowCount == 16) {
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress01), view.findViewById(R.id.realplayer_most_progress01));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress02), view.findViewById(R.id.realplayer_most_progress02));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress03), view.findViewById(R.id.realplayer_most_progress03));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress04), view.findViewById(R.id.realplayer_most_progress04));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress05), view.findViewById(R.id.realplayer_most_progress05));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress06), view.findViewById(R.id.realplayer_most_progress06));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress07), view.findViewById(R.id.realplayer_most_progress07));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress08), view.findViewById(R.id.realplayer_most_progress08));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress09), view.findViewById(R.id.realplayer_most_progress09));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress10), view.findViewById(R.id.realplayer_most_progress10));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress11), view.findViewById(R.id.realplayer_most_progress11));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress12), view.findViewById(R.id.realplayer_most_progress12));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress13), view.findViewById(R.id.realplayer_most_progress13));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress14), view.findViewById(R.id.realplayer_most_progress14));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress15), view.findViewById(R.id.realplayer_most_progress15));
            progressBars2.put(  String.valueOf(R.id.realplayer_most_progress16), view.findViewById(R.id.realplayer_most_progress16));

            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress01), "1");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress02), "2");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress03), "3");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress04), "4");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress05), "5");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress06), "6");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress07), "7");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress08), "8");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress09), "9");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress10), "10");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress11), "11");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress12), "12");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress13), "13");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress14), "14");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress15), "15");
            progressBarIndex.put(String.valueOf(R.id.realplayer_most_progress16), "16");
        }
        // Builds the inverse map, slot → id. For example "3" → the string of
        // R.id.realplayer_most_progress03.
        for (Map.Entry<String, String> entry : progressBarIndex.entrySet()) {
            String value = entry.getValue().toString();
            String key = entry.getKey();
            progressBarKeys.put(value, key);
        }
    }

    /**
     * Same scheme as initProgressBars, for the add-channel images. Every id for the current
     * windowCount must be in the view, for the same Hashtable null rule.
     */
    private void initChannelImages(View view) {
        channelImages.clear();
        channelImageIndex.clear();
        channelImageKeys.clear();
        if (windowCount == 1) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
        } else if (windowCount == 4) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
        } else if (windowCount == 9) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel5_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel5_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel6_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel6_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel7_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel7_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel8_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel8_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel9_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel9_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
            channelImageIndex.put(String.valueOf(R.id.addchannel5_activity_mostrealplayer), "5");
            channelImageIndex.put(String.valueOf(R.id.addchannel6_activity_mostrealplayer), "6");
            channelImageIndex.put(String.valueOf(R.id.addchannel7_activity_mostrealplayer), "7");
            channelImageIndex.put(String.valueOf(R.id.addchannel8_activity_mostrealplayer), "8");
            channelImageIndex.put(String.valueOf(R.id.addchannel9_activity_mostrealplayer), "9");
        } else if (windowCount == 16) {
            channelImages.put(  String.valueOf(R.id.addchannel1_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel1_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel2_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel2_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel3_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel3_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel4_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel4_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel5_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel5_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel6_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel6_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel7_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel7_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel8_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel8_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel9_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel9_activity_mostrealplayer));

            channelImages.put(  String.valueOf(R.id.addchannel10_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel10_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel11_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel11_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel12_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel12_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel13_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel13_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel14_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel14_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel15_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel15_activity_mostrealplayer));
            channelImages.put(  String.valueOf(R.id.addchannel16_activity_mostrealplayer), (ImageView) view.findViewById(R.id.addchannel16_activity_mostrealplayer));

            channelImageIndex.put(String.valueOf(R.id.addchannel1_activity_mostrealplayer), "1");
            channelImageIndex.put(String.valueOf(R.id.addchannel2_activity_mostrealplayer), "2");
            channelImageIndex.put(String.valueOf(R.id.addchannel3_activity_mostrealplayer), "3");
            channelImageIndex.put(String.valueOf(R.id.addchannel4_activity_mostrealplayer), "4");
            channelImageIndex.put(String.valueOf(R.id.addchannel5_activity_mostrealplayer), "5");
            channelImageIndex.put(String.valueOf(R.id.addchannel6_activity_mostrealplayer), "6");
            channelImageIndex.put(String.valueOf(R.id.addchannel7_activity_mostrealplayer), "7");
            channelImageIndex.put(String.valueOf(R.id.addchannel8_activity_mostrealplayer), "8");
            channelImageIndex.put(String.valueOf(R.id.addchannel9_activity_mostrealplayer), "9");

            channelImageIndex.put(String.valueOf(R.id.addchannel10_activity_mostrealplayer), "10");
            channelImageIndex.put(String.valueOf(R.id.addchannel11_activity_mostrealplayer), "11");
            channelImageIndex.put(String.valueOf(R.id.addchannel12_activity_mostrealplayer), "12");
            channelImageIndex.put(String.valueOf(R.id.addchannel13_activity_mostrealplayer), "13");
            channelImageIndex.put(String.valueOf(R.id.addchannel14_activity_mostrealplayer), "14");
            channelImageIndex.put(String.valueOf(R.id.addchannel15_activity_mostrealplayer), "15");
            channelImageIndex.put(String.valueOf(R.id.addchannel16_activity_mostrealplayer), "16");
        }
        // Inverse map, slot → image id string.
        for (Map.Entry<String, String> entry : channelImageIndex.entrySet()) {
            String value = entry.getValue().toString();
            String key = entry.getKey();
            channelImageKeys.put(value, key);
        }
    }



    /**
     * Changes the split count, tears down every current window, rebuilds the play state and pager
     * for the new count, then restarts streaming. A null clickedButton means step to the next
     * count in the direction set by autoSplit.
     */
    private void switchWindowLayout(View clickedButton) {
        // Alarm output, spread, or a drag in progress blocks the switch silently. Recording and
        // talk-back block it with a toast. These are checked in that order.
        if (alarmOutputActive || spreadActive) {
            return;
        } else if (dragging) {
            return;
        } else if (isRecording) {
            ToastUtils.showToastResource(R.string.alertMsg39);
            return;
        } else if (talking) {
            ToastUtils.showToastResource(R.string.stop_talk);
            return;
        } else {
            int newWindowCount;
            if (clickedButton != null) {
                switch (clickedButton.getId()) {
                    case R.id.win_select_img_4:
                        newWindowCount = 4;
                        break;
                    case R.id.win_select_img_9:
                        newWindowCount = 9;
                        break;
                    case R.id.win_select_img_16:
                        newWindowCount = 16;
                        break;
                    // Any other id, including the 1-window button, means a single window.
                    default:
                        newWindowCount = 1;
                }
            } else if (autoSplit) {
                if (windowCount == 1) {
                    newWindowCount = 4;
                } else if (windowCount == 4) {
                    newWindowCount = 9;
                } else if (windowCount == 9 || windowCount == 16) {
                    // 16 is the ceiling, so 16 maps to itself and the equality check below returns
                    // without changes.
                    newWindowCount = 16;
                } else {
                    // An unknown count falls back to 1.
                    newWindowCount = 1;
                }
            } else if (windowCount == 1 || windowCount == 4) {
                // 1 is the floor, so 1 maps to 1 and returns early below.
                newWindowCount = 1;
            } else if (windowCount == 9) {
                newWindowCount = 4;
            } else if (windowCount == 16) {
                newWindowCount = 9;
            } else {
                newWindowCount = 1;
            }
            // Returning here, before any teardown, keeps running streams untouched when the count
            // would not change.
            if (newWindowCount == windowCount) {
                return;
            }
            // Resets the current player's renderer only while its surface is visible. The flag is
            // cleared either way.
            if (firstPlayerPending) {
                VideoRenderState player = getCurrentPlayer();
                if (player != null && player.getYuvRenderer() != null && player.getGlSurfaceView() != null && player.getGlSurfaceView().getVisibility() == View.VISIBLE) {
                    player.getYuvRenderer().resetView();
                }
                firstPlayerPending = false;
            }
            // Leaving the cloud-disabled state restores the window that was selected before it,
            // and puts pendingIndex and defaultChannel back to 1.
            if (cloudDisabled) {
                cloudDisabled = false;
                defaultChannel = 1;
                selectedWindow = pendingIndex;
                pendingIndex = 1;
            }
            // Assigned before the icons and applySplitLayout so both use the new count.
            windowCount = newWindowCount;
            // The split icons are updated only in portrait. All four are reset first, so exactly
            // one shows the selected drawable.
            if (!isLandscape) {
                channel1Icon.setBackgroundResource(R.drawable.channelx1);
                channel4Icon.setBackgroundResource(R.drawable.channelx4);
                channel9Icon.setBackgroundResource(R.drawable.channelx9);
                channel16Icon.setBackgroundResource(R.drawable.channelx16);
                if (windowCount == 1) {
                    channel1Icon.setBackgroundResource(R.drawable.channelx1_c);
                } else if (windowCount == 4) {
                    channel4Icon.setBackgroundResource(R.drawable.channelx4_c);
                } else if (windowCount == 9) {
                    channel9Icon.setBackgroundResource(R.drawable.channelx9_c);
                } else if (windowCount == 16) {
                    channel16Icon.setBackgroundResource(R.drawable.channelx16_c);
                }
            }
            closeAllWindows();
            applySplitLayout(windowCount);
            // Walks the old window list, still sized by the old count. It re-shows each old slot's
            // surface and detaches its renderer, surface and stream.
            for (int i = 0; i < playWindows.size(); i++) {
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String layout = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(layout)) {
                        GLSurfaceView surfaceView = glSurfaceViews.get(layout);
                        if (surfaceView.getVisibility() == View.GONE) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                playWindows.get(i).setYuvRenderer(null);
                playWindows.get(i).setGlSurfaceView(null);

                playWindows.get(i).setStreamPlayer(null);
                playWindows.get(i).setErrorCode(-1);
                playWindows.get(i).setSurfaceView(null);
                VideoDecoder frameListener = playWindows.get(i).getFrameListener();
                if (frameListener != null) {
                    // The decoder is cleared from the state before release(), so the state never
                    // holds a released decoder.
                    playWindows.get(i).setFrameListener(null);
                    frameListener.release();
                }
            }
            // Hides the surfaces for slots windowCount+1 through 16. For example, going to 4 hides
            // slots 5..16.
            for (int i = windowCount; i < 16; i++) {
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String layout = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(layout)) {
                        GLSurfaceView surfaceView = glSurfaceViews.get(layout);
                        if (surfaceView.getVisibility() == View.VISIBLE) {
                            surfaceView.setVisibility(View.GONE);
                        }
                    }
                }
            }


            channelList2.clear();
            // A single window keeps whatever the current player was showing. This reads the old
            // window list, so it must stay before playWindows.clear(). With no current player or
            // no callback, the list stays empty and the window opens blank.
            if (windowCount == 1) {
                for (int i = 0; i < windowCount; i++) {
                    if (i < channelList.size()) {
                        SearchParam param = new SearchParam();
                        VideoRenderState player = getCurrentPlayer();
                        if (player != null) {
                            SearchParam callback = player.getCallback();
                            if (callback != null) {
                                param.copyFrom(callback);
                                param.setPageNo(i + 1);
                                channelList2.add(param);
                            }
                        }
                    }
                }

            } else {
                for (int i = 0; i < windowCount; i++) {
                    if (i < channelList.size()) {
                        // Copies the entry so that setting pageNo never changes the shared
                        // channelList entries. Page numbers are 1-based: entry i goes to slot i+1.
                        SearchParam param = new SearchParam();
                        param.copyFrom(channelList.get(i));
                        param.setPageNo(i + 1);
                        channelList2.add(param);
                    }
                }
            }


            // If the settings read fails, the previously stored streamType is kept.
            try {
                streamType = SettingDBManager.getSetting().getStreamType();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A single window uses the stream-type setting. Every multi-window layout uses 1. For
            // example, with streamType 0 and 4 windows, each gets 1.
            int bufferSize = streamType;
            if (windowCount > 1) {
                bufferSize = 1;
            }

            for (VideoRenderState player : playWindows) {

                VideoDecoder frameListener = player.getFrameListener();
                if (frameListener != null) {
                    frameListener.release();
                    player.setFrameListener(null);
                }
            }
            // A fresh state object per slot, so nothing carries over from the old layout.
            playWindows.clear();
            for (int i = 0; i < windowCount; i++) {
                VideoRenderState windowPlayer = new VideoRenderState();
                playWindows.add(windowPlayer);
            }

            for (VideoRenderState player : playWindows) {
                player.setBufferSize(bufferSize);
            }
            //查找渲染
            for (int i = 0; i < windowCount; i++) {

                // A slot gets a renderer only when both its GL surface and its renderer exist.
                // Otherwise that window's state keeps null for both.
                if (layoutIdBySlot.containsKey("" + (i + 1))) {
                    String slotLayoutId = layoutIdBySlot.get("" + (i + 1));
                    if (glSurfaceViews.containsKey(slotLayoutId)) {
                        GLSurfaceView view2 = glSurfaceViews.get(slotLayoutId);
                        YuvFrameRenderer yuvFrameRenderer = yuvRenderers2.get(slotLayoutId);
                        if (yuvFrameRenderer != null) {
                            if (view2 != null) {
                                if (playWindows != null) {
                                    if (playWindows.size() > i) {
                                        playWindows.get(i).setYuvRenderer(yuvFrameRenderer);
                                        playWindows.get(i).setGlSurfaceView(view2);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            updatePlayView();

            int count;
            // count = min(channelList2.size(), windowCount). For example, 3 channels in a 4-window
            // layout fill slots 1..3 and leave slot 4 empty.
            if (channelList2.size() > windowCount) {
                count = windowCount;
            } else {
                count = channelList2.size();
            }

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    int pageNo = channelList2.get(i).getPageNo();
                    // pageNo is 1-based, so slot pageNo uses index pageNo-1. The size check skips
                    // page numbers beyond the window list.
                    if (playWindows.size() >= pageNo) {
                        VideoRenderState player = playWindows.get(pageNo - 1);
                        player.setCallback(channelList2.get(i));
                        player.setDeviceId(channelList2.get(i).getDevice().getDeviceId());
                        player.setSessionId(channelList2.get(i).getChannelNo());
                        // -1 is set on every newly bound window, as in the teardown loop above.
                        player.setErrorCode(-1);
                    }
                }
            }

            pageViews = new ArrayList<>();

            pageCount = allChannels.size();

            // Exactly five pages, matching the % 5 in LoopPagerAdapter. Changing one number
            // without the other breaks the page mapping.
            for (int i = 0; i < 5; i++) {
                if (windowCount == 1) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win01, null);
                    pageViews.add(view);
                } else if (windowCount == 4) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win04, null);
                    pageViews.add(view);
                } else if (windowCount == 9) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win09, null);
                    pageViews.add(view);
                } else if (windowCount == 16) {
                    View view = getLayoutInflater().inflate(R.layout.activity_realplayer_win16, null);
                    pageViews.add(view);
                }
            }
            // Reset on the pager before the new adapter is attached.
            viewPager.setLastValue(-1);
            pagerAdapter = new LoopPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            computePageCounts();

            // Fills page 0 before moving to item 5000, because 5000 % 5 == 0 makes that item show
            // page 0.
            bindPage(0);

            viewPager.setCurrentItem(5000);
            // Forces every attached page to be re-created from the new views.
            pagerAdapter.notifyDataSetChanged();

            initChannelViews();

            // A multi-window layout keeps the earlier selection when it still lies in
            // 1..windowCount. Otherwise, and always for one window, window 1 is selected.
            if (windowCount > 1) {
                if (selectedWindow > 0 && selectedWindow <= windowCount) {
                    selectWindow(selectedWindow);
                } else {
                    selectWindow(1);
                }
            } else {
                selectWindow(1);
            }
            startAllStreams();
            LogHelper.i("dbg_20170703", "左滑可以 " + leftNumber + "次 ，右滑可以 " + leftPages + "次");
        }
    }

    /**
     * Streams microphone audio for device did while talking stays true. Any exception ends the
     * thread after printing the stack trace.
     */
    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {
            try {
                audioRecord.startRecording();
                while (talking) {
                    // Reads at most 640 elements at offset 0, so audioBuffer must hold at least
                    // 640.
                    int size = audioRecord.read(audioBuffer, 0, 640);
                    // Only full 640-element reads are sent. Short reads and AudioRecord's negative
                    // error codes are dropped, and the loop goes on reading.
                    if (size == 640) {
                        logic.sendTalkData(this.did, audioBuffer);
                        LogHelper.i("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
