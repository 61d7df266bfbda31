/*
 * Part of a live-playback activity that also supports two-way talk. A recording thread sends
 * microphone audio to the logic layer for as long as the shared talking flag stays set, so
 * clearing the flag ends the loop after its current read. A pager adapter shows a fixed list of
 * views as swipeable pages. The other fields hold handlers, playback windows, channel lists and
 * progress bars.
 */
package com.valbevan.vssmobile.playview;
import android.content.pm.PackageManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.LOGIC_INT;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.database.RealPlayInfoDBManager;
import com.valbevan.vssmobile.utils.AppPreferences;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ToastUtils;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealPlayerActivity extends BaseActivity
        implements LogicRealPlayListener, LogicTalkListener {

    private com.valbevan.vssmobile.permission.PermissionHelper permissionHelper;
    /**
     * Checked by TalkRecordThread before every read, so setting it false stops the audio stream.
     */
    private boolean talking;
    private boolean audioPermissionGranted;
    boolean exiting;
    int index;
    private int windowCount;
    int streamType;
    AudioTrack audioTrack;

    private boolean spreadActive;
    boolean cloudDisabled;
    private Handler messageHandler;
    Handler channelStateHandler;
    private Handler loadingHandler;
    private Logic logic;
    private AppPreferences settings;

    List<com.valbevan.vssmobile.model.ChannelItem> channelList2;
    List<com.valbevan.vssmobile.model.VideoRenderState> playWindows;

    private class TalkRecordThread extends Thread {
        private int did;

        /**
         * did is passed unchanged with every chunk given to sendTalkData, so one thread talks to a
         * single target.
         */
        public TalkRecordThread(int did) {
            this.did = did;
        }

        @Override
        public void run() {

            // An exception from starting or reading ends the thread after printing its trace, and
            // talking is not cleared here.
            try {
                audioRecord.startRecording();
                while (talking) {
                    int size = audioRecord.read(audioBuffer, 0, 640);
                    // Only full 640-byte reads are sent. A short or negative result, such as 320,
                    // is dropped and the loop reads again.
                    if (size == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        com.valbevan.vssmobile.utils.LogHelper.info("dbg_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    //定义Viewpager滑动页适配器
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> viewList) {
            this.pageViews = viewList;
        }

        //销毁position位置的界面
        @Override
        public void destroyItem(ViewGroup container, int position, Object arg2) {
            container.removeView(pageViews.get(position));
        }

        //获得当前界面数
        @Override
        public int getCount() {
            return pageViews.size();
        }

        //初始化position位置的界面
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view added to the container is the same object returned, which is what the
            // identity check in isViewFromObject relies on.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        //判断是否由对象生成界面
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }
    }

    /**
     * Progress bars looked up by string key.
     */
    Hashtable<String, ProgressBar> progressBars;







}
