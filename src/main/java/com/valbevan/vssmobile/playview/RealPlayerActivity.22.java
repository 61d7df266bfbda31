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

    private class PinchTouchListener implements View.OnTouchListener {
        boolean allowPageFlip = true;
        float lastSpan = 0.0f;
        float downY= 0;

        // Distance between the first two pointers, or 0 if there are fewer than two.
        public float getDistance(MotionEvent event) {
            try {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt((x * x) + (y * y));
            } catch (Exception e) {
                return 0;
            }
        }

    }

    private class PlayerListAdapter extends BaseAdapter {
        /**
         * -1 means no item is selected.
         */
        private int selectedIndex = -1;

        public int getCount() {
            return RealPlayerActivity.this.pageViews2.size();
        }

        public Object getItem(int position) {
            return RealPlayerActivity.this.pageViews2.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Returns the stored view for this position and ignores convertView, so each position
            // always maps to the same view.
            View itemView = (View) RealPlayerActivity.this.pageViews2.get(position);
            LinearLayout ll_bg = (LinearLayout) itemView.findViewById(R.id.realplayer_ptzbtn_preset);
            TextView tv = (TextView) itemView.findViewById(R.id.realplayer_ptzbtn_preset_tv);
            tv.setText("" + (position + 1));
            ImageView iv = (ImageView) itemView.findViewById(R.id.realplayer_ptzbtn_preset_img);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            VideoRenderState videoRenderState = RealPlayerActivity.this.getCurrentPlayer();
            if (!(videoRenderState == null || videoRenderState.getCallback() == null || videoRenderState.getCallback().getDevice() == null)) {
                // Snapshot key is "<id>_<channel>_<position+1>": type 0 devices use the address,
                // type 2 the domain, others the UUID. For example, channel 3 at position 0 gives
                // "<uuid>_3_1".
                String filename = videoRenderState.getCallback().getDevice().getUuid() + "_" + videoRenderState.getCallback().getChannel() + "_" + (position + 1);
                if (videoRenderState.getCallback().getDevice().getDeviceType() == 0) {
                    filename = videoRenderState.getCallback().getDevice().getAddress() + "_" + videoRenderState.getCallback().getChannel() + "_" + (position + 1);
                } else if (videoRenderState.getCallback().getDevice().getDeviceType() == 2) {
                    filename = videoRenderState.getCallback().getDevice().getDomain() + "_" + videoRenderState.getCallback().getChannel() + "_" + (position + 1);
                }
                Bitmap bitmap = RealPlayerActivity.this.loadSnapshot(filename);
                // A missing snapshot leaves the image as it was, and since item views are reused
                // from pageViews2, an earlier bitmap may still show.
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
            // Only non-selected items get the text background color; the selected item keeps
            // whatever background it already has.
            if (this.selectedIndex == position) {
                LogHelper.i("dev_20180104", "选中的item = " + position);
            } else {
                LogHelper.i("dev_20180104", "no = " + position);
                ll_bg.setBackgroundResource(R.color.realplayer_text_back_color);
            }
            return itemView;
        }
    }

    private class TalkRecordThread extends Thread {
        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();
                // Loops until talking becomes false; any exception ends the thread without
                // stopping the recorder here.
                while (talking) {
                    // Only complete 640-element reads are sent; shorter reads are dropped.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(this.did, audioBuffer);
                        LogHelper.i("dev_20170327", "发送录音 数据 m_audioData = " + audioBuffer.length);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
