/*
 * Live-playback activity that also handles two-way talk; its recording thread captures microphone
 * audio and hands each full 640-element chunk to the logic layer for one device, repeating until
 * the activity's talking flag clears.
 */
package com.valbevan.vssmobile.playview;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import java.util.ArrayList;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {
    private ArrayList<View> pageViews2;
    int index;



    private class TalkRecordThread extends Thread {
        private int did;

        /**
         * The device id is fixed per thread, so every chunk this thread sends goes to the same
         * device.
         */
        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();
                // The loop re-checks the talking flag before each read, so clearing it stops the
                // thread.
                while (talking) {
                    // Only complete 640-element reads are sent; shorter or negative results are
                    // dropped and the read is retried.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(this.did, audioBuffer);
                        LogHelper.info("dev_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
