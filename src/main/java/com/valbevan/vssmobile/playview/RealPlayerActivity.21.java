package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.decoder.VideoDecoder;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.DisplayUtils;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.utils.ResolutionMap;
import com.valbevan.vssmobile.view.opengl.yuv.YuvFrameRenderer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import org.json.JSONObject;

public class RealPlayerActivity extends BaseActivity implements LogicRealPlayListener, LogicTalkListener {

    private boolean isNewApi;
    int denoiseValue;
    private float maxZoomStep;

    List<VideoRenderState> playWindows;
    private Context m_context;
    private int windowCount;//播放窗口数量
    private LinearLayout playRow1;//播放窗口布局1
    private LinearLayout playRow2;//播放窗口布局2
    private LinearLayout playRow3;//播放窗口布局3
    private LinearLayout playRow4;//播放窗口布局4
    private ArrayList<FrameLayout> playFrames;//播放窗口布局
    private SurfaceView mainSurfaceView;

    private Logic logic;

    private PopupWindow dropdownPopup;//下拉框

    private TextView resolutionText;//分辨率文本
    private String[] resolutionOptions;//分辨率数组
    private TextView bitRateText2;//码率文本
    private String[] bitRateOptions;//码率数组
    private TextView bitRateControlText2;//码流控制文本
    private String[] bitRateControlOptions;//码流控制数组
    private TextView qualityLabel;//画质标签
    private TextView qualityText;//画质文本
    private String[] qualityOptions;//画质数组


    /**
     * 当前所属设备json
     */
    private JSONObject deviceInfoJson;
    /**
     * 当前所属设备编码方式
     */
    private String videoStandard;
    /**
     * 当前所属设备码流控制方式
     */
    private String bitRateControl;

    private VideoDecoder decoderMain ;

    private VideoDecoder decoderExtra ;
    Hashtable<String, GLSurfaceView> glSurfaceViews;
    Hashtable<String, YuvFrameRenderer> yuvRenderers2;
    Hashtable<String, ImageView> imageViews;
    HashMap<String, String> imageIndexReverse;
    int i;

    private int frameWidth;
    private int frameHeight;








    private void findViews() {
        playRow1=(LinearLayout)findViewById(R.id.realplayer_playview_row01);
        playRow2=(LinearLayout)findViewById(R.id.realplayer_playview_row02);
        playRow3=(LinearLayout)findViewById(R.id.realplayer_playview_row03);
        playRow4=(LinearLayout)findViewById(R.id.realplayer_playview_row04);
        // The order of these calls sets each frame's index in playFrames, with 16 windows across
        // the four rows.
        addPlayFrame(R.id.realplayer_playview01);
        addPlayFrame(R.id.realplayer_playview02);
        addPlayFrame(R.id.realplayer_playview03);
        addPlayFrame(R.id.realplayer_playview04);
        addPlayFrame(R.id.realplayer_playview05);
        addPlayFrame(R.id.realplayer_playview06);
        addPlayFrame(R.id.realplayer_playview07);
        addPlayFrame(R.id.realplayer_playview08);
        addPlayFrame(R.id.realplayer_playview09);
        addPlayFrame(R.id.realplayer_playview10);
        addPlayFrame(R.id.realplayer_playview11);
        addPlayFrame(R.id.realplayer_playview12);
        addPlayFrame(R.id.realplayer_playview13);
        addPlayFrame(R.id.realplayer_playview14);
        addPlayFrame(R.id.realplayer_playview15);
        addPlayFrame(R.id.realplayer_playview16);

        initGlSurface(R.id.realplayer_glsurfaceview01);
        initGlSurface(R.id.realplayer_glsurfaceview02);
        initGlSurface(R.id.realplayer_glsurfaceview03);
        initGlSurface(R.id.realplayer_glsurfaceview04);
        initGlSurface(R.id.realplayer_glsurfaceview05);
        initGlSurface(R.id.realplayer_glsurfaceview06);
        initGlSurface(R.id.realplayer_glsurfaceview07);
        initGlSurface(R.id.realplayer_glsurfaceview08);
        initGlSurface(R.id.realplayer_glsurfaceview09);
        initGlSurface(R.id.realplayer_glsurfaceview10);
        initGlSurface(R.id.realplayer_glsurfaceview11);
        initGlSurface(R.id.realplayer_glsurfaceview12);
        initGlSurface(R.id.realplayer_glsurfaceview13);
        initGlSurface(R.id.realplayer_glsurfaceview14);
        initGlSurface(R.id.realplayer_glsurfaceview15);
        initGlSurface(R.id.realplayer_glsurfaceview16);

        // The main SurfaceView and the decoders are set up after the GL windows.
        initSurface();


    }

    /**
     * 设置播放窗口布局
     */
    private void addPlayFrame(int id) {
        FrameLayout playframe = (FrameLayout) findViewById(id);

        playFrames.add(playframe);
    }

    /**
     * 初始化播放窗口
     */
    private void initGlSurface(int resId) {

        String suffix = resId + "";

        // The views are keyed by the resource id as a string, and a view is set up only once.
        // GLSurfaceView rejects a second setRenderer call.
        if (!(glSurfaceViews.containsKey(suffix) && yuvRenderers2.containsKey(suffix))) {
            GLSurfaceView glSurfaceView = (GLSurfaceView) findViewById(resId);
            glSurfaceViews.put(suffix, glSurfaceView);
            YuvFrameRenderer yuvFrameRenderer = new YuvFrameRenderer(glSurfaceView);
            yuvRenderers2.put(suffix, yuvFrameRenderer);
            // The GL version has to be set before setRenderer. The render mode can only be set
            // after it.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(yuvFrameRenderer);
            // Frames are drawn only when a render is requested, not in a continuous loop.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

    }

    /**
     * 新api始化播放窗口
     */
    private void initSurface() {
        mainSurfaceView=(SurfaceView)findViewById(R.id.realplayer_surfaceview01);
        if (isNewApi) {
            // Both decoders draw to the same Surface from mainSurfaceView. They are created only
            // on the new API path.
            decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),0);
            decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),1);

        }

    }

    /**
     * 重置SurfaceView布局
     */
    private void resetSurfaceLayout(SurfaceView sv) {

        // This cast requires the SurfaceView's parent to be a FrameLayout.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) sv.getLayoutParams();

        fl.height = FrameLayout.LayoutParams.MATCH_PARENT;
        fl.width = FrameLayout.LayoutParams.MATCH_PARENT;
        fl.setMargins(0, 0, 0, 0);
        sv.setLayoutParams(fl);

    }

    /**
     * 重置播放窗口
     */
    private void updatePlayView() {

        // With a single window, a denoise value of 0 plays through mainSurfaceView and hides the
        // first window's GL view. Any other value does the reverse. The visibility checks avoid
        // setting a state that is already in place.
        if (windowCount == 1 && playWindows != null && playWindows.size()>0) {
            if(denoiseValue==0){
                if(mainSurfaceView.getVisibility()==View.GONE){
                    mainSurfaceView.setVisibility(View.VISIBLE);
                }
                if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.VISIBLE){
                    playWindows.get(0).getGlSurfaceView().setVisibility(View.GONE);
                }
            }else{
                if(mainSurfaceView.getVisibility()==View.VISIBLE){
                    mainSurfaceView.setVisibility(View.GONE);
                }
                if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.GONE){
                    playWindows.get(0).getGlSurfaceView().setVisibility(View.VISIBLE);
                }
            }

            if((decoderMain==null||decoderMain.isAlive()) && isNewApi){
                decoderMain = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),0);
            }
            if((decoderExtra==null||decoderExtra.isAlive()) && isNewApi){
                decoderExtra = new VideoDecoder(mainSurfaceView.getHolder().getSurface(),1);
            }

            // The single window takes over the shared decoders and mainSurfaceView.
            playWindows.get(0).setStreamPlayer(decoderMain);
            playWindows.get(0).setRecording(true);
            playWindows.get(0).setExternalListener(decoderExtra);
            playWindows.get(0).setInitialized(true);
            playWindows.get(0).setSurfaceView(mainSurfaceView);


        }

        // With several windows, every window renders through GL, so the shared SurfaceView is
        // hidden.
        if (windowCount > 1 && playWindows != null && playWindows.size()>0) {
            if(mainSurfaceView.getVisibility()==View.VISIBLE){
                mainSurfaceView.setVisibility(View.GONE);
            }
            if(playWindows.get(0).getGlSurfaceView().getVisibility()==View.GONE){
                playWindows.get(0).getGlSurfaceView().setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * 在窗口对应的图片上显示最后一帧画面
     */
    private void showLastFrame(VideoRenderState state) {
        // Windows are indexed from 0 in playWindows, but imageIndexReverse is keyed by 1-based
        // strings, so window 0 looks up "1". A state missing from the list becomes 0 here.
        int indexOf = playWindows.indexOf(state);
        if (imageIndexReverse != null) {
            indexOf++;
            if (indexOf <= imageIndexReverse.size()) {
                String key = imageIndexReverse.get("" + indexOf);
                if (key != null) {
                    ImageView imageView = imageViews.get(key);
                    byte[] frameData = state.getFrameData();
                    int width = state.getFrameWidth();
                    int height = state.getFrameHeight();
                    // If there is no frame, a size is not positive, or decoding fails, the image
                    // shows the plain surface background colour instead.
                    if (frameData != null && width > 0 && height > 0) {
                        Bitmap bitmap = decodeFrameToBitmap(frameData, state.getFrameFormat(), width, height);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        } else {
                            imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                        }
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.surfaceviewbg));
                    }
                }
            }
        }
    }

    /**
     * 更新画面尺寸，并按缩放比例逐级放大
     */
    private void updateFrameSize(int width, int height) {
        YuvFrameRenderer renderer = yuvRenderers2.get("2131297156");
        if (frameWidth != width || frameHeight != height) {
            frameWidth = width;
            frameHeight = height;
            float zoomDiff = maxZoomStep - renderer.zoomScale;
            if (zoomDiff > 0.0F) {
                // Each pass adds 10% and truncates, once per 0.1 of zoom left below maxZoomStep.
                // With maxZoomStep 1.5 and zoomScale 1.0 there are 5 passes, so a width of 100
                // becomes 110, 121, 133, 146, 160.
                for (int step = 0; step < 10.0F * zoomDiff; step++) {
                    frameWidth = (int) (frameWidth + frameWidth * 0.1);
                    frameHeight = (int) (frameHeight + frameHeight * 0.1);
                }
            }
        }
    }

    /**
     * 下发编码配置
     */
    private void sendEncodeConfig(int position, int type) {
        if (deviceInfoJson != null) {
            VideoRenderState state = getCurrentPlayer();
            if (state != null && state.getCallback() != null && state.getCallback().getDeviceInfo() != null) {
                final int did = state.getCallback().getDeviceInfo().getDeviceId();
                // The callback's channel number starts at 1 and the device request expects 0, so
                // channel 1 is sent as 0.
                int chn = state.getCallback().getChannelNo() - 1;
                final JSONObject request = new JSONObject();
                try {
                    JSONObject params = new JSONObject();
                    params.put("channel", chn);
                    params.put("name", "Encode");
                    JSONObject video = null;
                    // Stream 0 edits MainFormat and stream 1 edits ExtraFormat. Any other stream
                    // leaves video null, so the first put for types 1 to 4 throws and the catch
                    // below drops the request.
                    if (state.getBufferSize() == 0) {
                        video = deviceInfoJson.getJSONArray("MainFormat").getJSONObject(0).getJSONObject("Video");
                    } else if (state.getBufferSize() == 1) {
                        video = deviceInfoJson.getJSONArray("ExtraFormat").getJSONObject(0).getJSONObject("Video");
                    }
                    if (type == 1) {
                        // The resolution string is split on "*", so "1280*720" gives width 1280
                        // and height 720.
                        String[] size = ResolutionMap.getResolutionSize(videoStandard, resolutionOptions[position]).split("\\*");
                        int width = Integer.valueOf(size[0]);
                        int height = Integer.valueOf(size[1]);
                        video.put("Width", width);
                        video.put("Height", height);
                    } else if (type == 2) {
                        video.put("BitRate", bitRateOptions[position]);
                    } else if (type == 3) {
                        // The position is ignored here. The item click handler sets bitRateControl
                        // to CBR or VBR before calling this method, so that assignment has to come
                        // first.
                        video.put("BitRateControl", bitRateControl);
                    } else if (type == 4) {
                        // Quality starts at 1 while list positions start at 0, so the first entry
                        // sends 1.
                        video.put("Quality", position + 1);
                    }
                    // The whole device table is sent, and the edit above changes deviceInfoJson in
                    // place, so every later request also carries the earlier edits.
                    params.put("table", deviceInfoJson);
                    request.put("params", params);
                    // The config call runs off the UI thread. The log records its result and the
                    // time it took in milliseconds.
                    new Thread() {
                        @Override
                        public void run() {
                            long startTime = System.currentTimeMillis();
                            LogHelper.i("dbg_20180703", "配置结果  "
                                    + logic.setDevConfig(did, request.toString()) + " time = "
                                    + (System.currentTimeMillis() - startTime));
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 对讲录音线程，采集音频数据并发送到设备
     */
    private class TalkRecordThread extends Thread {

        private int did;

        public TalkRecordThread(int did) {
            this.did = did;
        }

        public void run() {
            try {
                audioRecord.startRecording();
                // Reads come in blocks of 640. Short reads and error results are skipped, so only
                // full blocks are sent. audioBuffer is reused on each pass and must hold at least
                // 640 entries.
                while (talking) {
                    int bufferReadResult = audioRecord.read(audioBuffer, 0,
                            640);
                    if (bufferReadResult == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dbg_20170327", "发送录音 数据 m_audioData = "+audioBuffer.length);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * viewpager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        public ViewPagerAdapter(List<View> views) {
            super();
            pageViews = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page view itself is the key object, so isViewFromObject compares by identity.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    private class ChannelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (refreshButtonIndexes.containsKey(id + "")) {
                // Buttons are found by their view id as a string. A value that cannot be parsed
                // opens window 0.
                int index = MiscUtils.parseIntOrDefault(refreshButtonIndexes.get(id + ""), 0);
                startPlayWindow(index);
            }
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.realplayer_control_close_01:
                case R.id.realplayer_control_closeimg:
                    // Closing is ignored while there is no pager or while the pager reports that
                    // it is scrolling.
                    if (viewPager == null || viewPager.getScrollingState()) {
                        LogHelper.i("dbg_20180305", "不可以关闭");
                        return ;
                    }
                    stopRealPlayAll();
                    LogHelper.i("dbg_20180305", "可以关闭");
                    break;
            }
        }
    }

    private class DropdownClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //配置下拉框要判断通道是否异常,不得直接让他去配置,首先获取当前包含did chn
            VideoRenderState state = getCurrentPlayer();
            if ((state != null) &&(state.getCallback() != null) && (state.getCallback().getDeviceInfo() != null)) {
                int did = state.getCallback().getDeviceInfo().getDeviceId();
                int chn = state.getCallback().getChannelNo() - 1;
                // Stream type 4 is refused even while the channel is playing. The empty branch
                // means the checks passed and the handler carries on.
                int streamType = state.getBufferSize();

                //判断当前通道是否还在播放
                if (logic.getRealPlayState(did, chn, streamType).ok && (state.getBufferSize() != 4)) {

                } else {
                    LogHelper.i("dbg_20180703","通道异常，取消下拉框操作");
                    return;
                }
            } else {
                LogHelper.i("dbg_20180703","通道异常，取消下拉框操作");
                return;
            }


            // 显示清晰度选项
            switch (v.getId()) {
                case R.id.select_bitRate:
                    showOptionsDialog(bitRateOptions, 2);
                    break;
                case R.id.select_resolution:
                    if (resolutionOptions != null) {
                        showOptionsDialog(resolutionOptions, 1);
                    }
                    break;
                case R.id.select_bitratecontrol:
                    showOptionsDialog(bitRateControlOptions, 3);
                    break;
                case R.id.select_quality:
                    showOptionsDialog(qualityOptions, 4);
                    break;
            }
        }

        private void showOptionsDialog(final String[] options, final int type) {
            if (options == null) {
                return;
            }
            double height = 61.5;
            // An empty option list gets a popup 0 dp high, and the bit-rate control list is fixed
            // at 41 dp. The value is in dp and is converted to pixels when the height is set.
            if (options.length > 0) {
                height = height * 1.0;
            } else {
                height = height * (0.0);
            }
            LayoutInflater inflater=getLayoutInflater();
            View dropdownView=inflater.inflate(R.layout.home_realplay_alertdialog_resolution, null);
            dropdownPopup=new PopupWindow();
            dropdownPopup.setContentView(dropdownView);
            if (type == 1) {//分辨率

                // The popup is as wide as the text field it drops from.
                dropdownPopup.setWidth(resolutionText.getWidth());
            } else if (type == 2) {//码率
                dropdownPopup.setWidth(bitRateText2.getWidth());
            } else if (type == 3) {//码率控制
                dropdownPopup.setWidth(bitRateControlText2.getWidth());
                height=41*1.0;
            } else if (type == 4) {//画质
                dropdownPopup.setWidth(qualityText.getWidth());
            }

            dropdownPopup.setHeight(DisplayUtils.dpToPx(m_context, height));
            ListView lvResolution=(ListView) dropdownView.findViewById(R.id.lv_resolution);
            lvResolution.setAdapter(new BaseAdapter() {

                @Override
                public int getCount() {

                    return (options != null) ? options.length : 0;
                }

                @Override
                public Object getItem(int position) {
                    return position;
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view=LayoutInflater.from(m_context).inflate(R.layout.home_realplay_alertdialog_resolution_item, null);
                    try {
                        TextView itemResolution=(TextView) view.findViewById(R.id.item_resolution);
                        itemResolution.setText(options[position]);

                        // 设置当前清晰度选中颜色
                        boolean contains = true;
                        if (type == 1) {            //分辨率
                            contains=!resolutionText.getText().equals(options[position]);
                        } else if (type == 2) {     //码率
                            contains=!bitRateText2.getText().equals(options[position]);
                        } else if (type == 3) {     //码率控制
                            contains=!bitRateControlText2.getText().equals(options[position]);
                        } else if (type == 4) {     //画质
                            contains=!qualityText.getText().equals(options[position]);
                        }
                        if (!contains) {           //说明当前清晰度就是它，需要选中
                            itemResolution.setBackgroundColor(m_context.getResources().getColor(R.color.app_color_blue_01));
                            itemResolution.setTextColor(m_context.getResources().getColor(R.color.app_color_white_01));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return view;

                }
            });
            lvResolution.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    try {

                        String selected = options[position];
                        if (selected != null) {
                            if (type == 1) {        //分辨率
                                resolutionText.setText(selected);//更新界面
                                LogHelper.i("dbg_20180611", selected);
                            } else if (type == 2) { //码率
                                bitRateText2.setText(selected);//更新界面
                                LogHelper.i("dbg_20180611", selected);
                            } else if (type == 3) { //码率控制
                                bitRateControlText2.setText(selected);//更新界面
                                bitRateControlText2.setTag(position);

                                LogHelper.i("dbg_20180611", selected);

                                // Position 0 is CBR and hides the quality row. Any other position
                                // is VBR, which shows the row and resets it to the fourth quality
                                // option. If there are fewer than four options, the inner catch
                                // leaves the old text in place.
                                if (position == 0) {//如果选择 CBR, 隐藏画质选项 ， VBR 显示画质选项并设置默认画质
                                    // INVISIBLE keeps the row's space, so the layout does not
                                    // shift when switching between CBR and VBR.
                                    qualityLabel.setVisibility(View.INVISIBLE);
                                    qualityText.setVisibility(View.INVISIBLE);

                                    bitRateControl = "CBR";
                                } else {
                                    qualityLabel.setVisibility(View.VISIBLE);
                                    qualityText.setVisibility(View.VISIBLE);
                                    try {
                                        qualityText.setText(qualityOptions[3]);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }

                                    bitRateControl = "VBR";
                                }
                            } else if (type == 4) { //画质
                                qualityText.setText(selected);//更新界面
                            }

                            //下发编码配置
                            sendEncodeConfig(position, type);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.i("dbg_20180611", "配置失败");
                    }

                    // The popup is dismissed on every click, even when the config step threw.
                    dropdownPopup.dismiss();
                }
            });

            // The popup is focusable and touchable outside, and it has a background drawable.
            // Together these let a tap outside close it, and the interceptor returns false so it
            // does not take over touches.
            dropdownPopup.setFocusable(true);
            dropdownPopup.setOutsideTouchable(true);
            dropdownPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent MotionEvent) {

                        return false;
                }
            });
            dropdownPopup.setBackgroundDrawable(ContextCompat.getDrawable(m_context, R.drawable.lucency));

            if (type == 1) {        //分辨率
                dropdownPopup.showAsDropDown(resolutionText);
            } else if (type == 2) { //码率
                dropdownPopup.showAsDropDown(bitRateText2);
            } else if (type == 3) { //码率控制
                dropdownPopup.showAsDropDown(bitRateControlText2);
            } else if (type == 4) { //画质
                dropdownPopup.showAsDropDown(qualityText);
            }
        }

    }
}
