package com.valbevan.vssmobile.playview;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.valbevan.mobilelogic.LOGIC_RECORD_INFO;
import com.valbevan.mobilelogic.LOGIC_TIME;
import com.valbevan.mobilelogic.LOGIC_VFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicListener;
import com.valbevan.mobilelogic.LogicPlayBackListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.R;
import com.valbevan.vssmobile.common.DialogUtils;
import com.valbevan.vssmobile.device.DeviceManager;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.DeviceEntry;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.model.TimeSchedule;
import com.valbevan.vssmobile.utils.DateUtils;
import com.valbevan.vssmobile.utils.MiscUtils;
import com.valbevan.vssmobile.view.WindowSlidePager;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackPlayerActivity extends BaseActivity implements View.OnClickListener, LogicListener, LogicPlayBackListener {
    Logic logic = null;	//업무쓰레드
    private TimeSchedule deviceInfo = null;		// 선택된 장치 정보객체
    private Context m_context=null;

    private boolean isFlagX=false;	//표시화면그림이 x아이콘인가 flag변수

    private int deviceId;	//장치식별자
    private int channelId;
    private String channelName;

    private int selectedYear;	//선택된 년
    private int selectedMonth;		//선택된 월
    private int selectedDay;			//선택된 일
    private int queryHour;
    private int queryMinute;
    private int querySecond;

    private int baseYear;	//기본년
    private int baseMonth;		//기본달
    private int baseDay;			//기본진행 일
    private LOGIC_TIME currentTime;

    private long endTime;	//종료시간
    boolean isPlaying;		// 열기/닫기  flag
    private int countW;	//체녈개수
    private int selectedWindow;	//현재 선택된체녈번호 0,1,2,3
    private boolean allWindows;	//체녈이 일가진가 여부

    private VideoRenderState currentPlayer;		// 현재 선택된 체녈객체
    private ArrayList<VideoRenderState> playerList		=new ArrayList<VideoRenderState>();	//체녈들
    private ArrayList<SearchParam> channelInfos         =new ArrayList<SearchParam>();	//체녈정보들
    private boolean isClipping=false;	//클리핑진행중여부 flag
    AudioTrack audioTrack;
    private boolean audioEnabled;
    private int streamType;

    private ArrayList<Timer> channelTimers			=new ArrayList<Timer>();	//체녈에 해당한 timer 객체들
    private ArrayList<TextView> loadingTexts=new ArrayList<TextView>();
    private ArrayList<FrameLayout> frameLayouts		=new ArrayList<FrameLayout>();
    private ArrayList<FrameLayout> channelContainers      =new ArrayList<FrameLayout>();

    private FrameLayout gridFrame;
    private LinearLayout topRowLayout, bottomRowLayout;
    private WindowSlidePager slidePager;
    private int currentPage;
    private RelativeLayout channelLayout1,channelLayout2,channelLayout3,channelLayout4;	//4개창선택아이콘
    private ImageView addButton1,addButton2,addButton3,addButton4;
    private SharedPreferences playbackPrefs;
    private boolean decodeSuspended;
    private ArrayList<LOGIC_RECORD_INFO> recordList = new ArrayList<LOGIC_RECORD_INFO>();
    /**
     * Each entry maps did, channel, streamType, year, month and day to Integer values, and
     * "records" to that day's list.
     */
    private ArrayList<HashMap<String,Object>> recordCache= new ArrayList<HashMap<String,Object>>();

    /**
     * Monitor for recordList and recordCache. new String() gives an object of its own, whereas a
     * literal is interned and could be shared with other code that locks on the same text.
     */
    private String lock = new String();

    private Handler progressHandler;
    private Handler uiHandler;
    private Handler frameHandler;
    private Handler decodeHandler;
    private Handler timeHandler;
    private Handler stateHandler;

    TextView titleText, playSpeedText;
    boolean isRecording;
    Bitmap snapshotBitmap;
    private class TagClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // A tag that is not an integer maps to -1 and does nothing.
            switch(MiscUtils.toIntOrDefault(v.getTag(), -1)){
                case 1:
                    exitPlayback();
                    break;
                case 2:
                    openDeviceList();
                    break;
                default : break;
            }
        }
    }

    private void loadInitialState(Bundle i){
        try{
            String activityFrom = i.getString("isFromActivity", "");
            if(activityFrom==null||activityFrom.equals("MainActivity")){
                String cacheData = playbackPrefs.getString("cacheData", "");
                if(cacheData==null||cacheData.equals("")){
                    int channel = playbackPrefs.getInt("channel", 0);
                    int startYear = playbackPrefs.getInt("startYear", 0);
                    int startMonth = playbackPrefs.getInt("startMonth", 0);
                    int startDay = playbackPrefs.getInt("startDay", 0);
                    int startHour = playbackPrefs.getInt("startHour", 0);
                    int startMinute = playbackPrefs.getInt("startMinute", 0);
                    int startSecond = playbackPrefs.getInt("startSecond", 0);

                    String djLsh = playbackPrefs.getString("djLsh", " ");
                    int did=DeviceManager.getInstance().getDid(djLsh);
                    // A stored device that no longer resolves to an id above 0 opens nothing.
                    if(did>0){
                        initWindows(did, channel, startYear, startMonth, startDay, startHour, startMinute, startSecond);
                    }
                }
                else{
                    JSONArray ja = new JSONArray(cacheData);
                    int size = ja.length();
                    // Always builds four window states. Slots past the cached array stay
                    // placeholders, so playerList ends with four entries here.
                    for(int k=0;k<4;k++){
                        VideoRenderState vrs = new VideoRenderState();
                        if(k<size){
                            JSONObject jo = ja.getJSONObject(k);
                            String djLsh = jo.getString("djLsh");
                            int did = DeviceManager.getInstance().getDid(djLsh);
                            int channel = jo.getInt("channel");
                            logic.getDeviceState(did);
                            SearchParam sp = new SearchParam();
                            sp.setStreamType(did);
                            // The cached channel is zero-based; the search parameter takes it
                            // one-based.
                            sp.setChannelNo(channel + 1);
                            DeviceEntry dvr = DeviceManager.getInstance().getDeviceAt(did);
                            // Only entries whose device still resolves reach channelInfos. That
                            // size, not playerList's, decides the window count below.
                            if (dvr != null) {
                                channelInfos.add(sp);
                                sp.setDevice(dvr);
                            }
                            vrs.setCallback(sp);
                            vrs.setSessionId(channel);
                            vrs.setDeviceId(did);

                            // Each cached entry overwrites the selected date and time, so the last
                            // entry decides the start time.
                            selectedYear = jo.getInt("year");
                            selectedMonth = jo.getInt("month");
                            selectedDay = jo.getInt("day");
                            queryHour = jo.getInt("hour");
                            queryMinute = jo.getInt("minute");
                            querySecond = jo.getInt("second");

                            bindGlView(vrs, k);
                        }
                        // Every slot, filled or not, starts as not playing (-1) with buffer size
                        // 1. stopPlayBacks later passes that buffer size as the stream type.
                        vrs.setErrorCode(-1);
                        vrs.setBufferSize(1);
                        playerList.add(vrs);
                    }
                }
            }
            else{
                int did = i.getInt("did", 0);
                // The extra is one-based; window states use zero-based channels.
                int channel = i.getInt("channel", 0)-1;
                String startTime = i.getString("alarmTime","");
                // alarmTime is read by fixed offsets as yyyy-MM-dd HH:mm:ss. A field that does not
                // parse becomes 0. A string shorter than 19 characters throws and is caught below,
                // which skips everything after it.
                initWindows(did, channel,
                        MiscUtils.parseIntOrDefault(startTime.substring(0, 4), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(5, 7), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(8, 10), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(11, 13), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(14, 16), 0),
                        MiscUtils.parseIntOrDefault(startTime.substring(17, 19), 0));
                if (channelInfos.size() == 0)
                    return;
                int count = channelInfos.size();
                updateLayoutForCount(count);
                if (count == 1)
                    allWindows = false;
                selectWindow(0);
                setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
            }
            // With no resolved channel, the layout and selection are left as they were.
            int itemSize = channelInfos.size();
            if (itemSize == 0)
                return;
            if(itemSize==1)
                allWindows = false;
            updateLayoutForCount(itemSize);
            selectWindow(0);

            // The base date is copied from the restored selection before the time is applied.
            baseYear = selectedYear;
            baseMonth = selectedMonth;
            baseDay = selectedDay;
            setPlaybackTime(baseYear, baseMonth, baseDay, queryHour, queryMinute, querySecond, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void stopPlayBacks(boolean flag){
        int num = playerList.size();
        for(int i=0;i<num;i++ ){
            VideoRenderState vrs = playerList.get(i);
            int did = vrs.getDeviceId();
            int channel = vrs.getSessionId();
            int streamType = vrs.getBufferSize();
            logic.stopPlayBack(did, channel, streamType);
            Log.i("BackPlayerAcyivity", " backPlay()--  stopPlayBack()  did: "+did +" channel: "+channel +" streamType: "+streamType );

            // A true flag also resets each stream player; goToNextDay passes true.
            if (flag)
                vrs.getStreamPlayer().reset();

            // In single-window mode, the selected window swaps its SurfaceView out for the
            // GLSurfaceView.
            if(!allWindows){	///하나창일때 xicon 화면으로바꾸기
                Message msg=new Message();
                msg.what=15;
                msg.obj=(vrs.getSurfaceView());
                uiHandler.sendMessage(msg);

                if(isFlagX){	//flag값 초기화
                    isFlagX=false;
                }
                if(selectedWindow==i)
                {
                    SurfaceView sview = vrs.getSurfaceView();
                    GLSurfaceView gview = vrs.getGlSurfaceView();
                    if(sview!=null&&sview.getVisibility()==View.VISIBLE)
                        sview.setVisibility(View.GONE);
                    if(gview!=null&&gview.getVisibility()==View.GONE)
                        gview.setVisibility(View.VISIBLE);
                }
            }
            // -1 marks the window stopped, while selectWindow treats 1 as playing. State message 2
            // is sent once per window.
            vrs.setErrorCode(-1);
            stateHandler.sendEmptyMessage(2);
        }
        isPlaying = false;
    }

    private void updateLayoutForCount(int count) {
        for(TextView t : loadingTexts)
            t.setVisibility(View.GONE);
        // More than four channels still show only four windows. Zero channels skip the switch and
        // get the same message 9 as multi-window mode.
        if(count>4)
        	 count=4;
        if(count>1)
        {
            allWindows = true;
            uiHandler.sendEmptyMessage(9);
        }
        else if(count==1)
        {
            allWindows = false;
            slidePager.setVisibility(View.VISIBLE);
            slidePager.setScaling(true);
            slidePager.setTouchModes(true,true,true);
            slidePager.setCurrentItem(0);
            slidePager.setLastValue(-1);
            allWindows = false;
            uiHandler.sendEmptyMessage(8);
        }
        else
            uiHandler.sendEmptyMessage(9);

        switch(count)
        {
            case 1:
                bottomRowLayout.setVisibility(View.GONE);
                gridFrame.setVisibility(View.GONE);
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.VISIBLE);
                addButton3.setVisibility(View.VISIBLE);
                addButton4.setVisibility(View.VISIBLE);
                channelLayout1.setVisibility(View.VISIBLE);
                channelLayout2.setVisibility(View.GONE);
                channelLayout3.setVisibility(View.GONE);
                channelLayout4.setVisibility(View.GONE);
                break;
            case 2:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.VISIBLE);
                addButton4.setVisibility(View.VISIBLE);
                channelLayout1.setVisibility(View.VISIBLE);
                channelLayout2.setVisibility(View.VISIBLE);
                channelLayout3.setVisibility(View.GONE);
                channelLayout4.setVisibility(View.GONE);
                break;
            case 3:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.GONE);
                addButton4.setVisibility(View.VISIBLE);
                channelLayout1.setVisibility(View.VISIBLE);
                channelLayout2.setVisibility(View.VISIBLE);
                channelLayout3.setVisibility(View.VISIBLE);
                channelLayout4.setVisibility(View.GONE);
                break;
            case 4:
                addButton1.setVisibility(View.GONE);
                addButton2.setVisibility(View.GONE);
                addButton3.setVisibility(View.GONE);
                addButton4.setVisibility(View.GONE);
                channelLayout1.setVisibility(View.VISIBLE);
                channelLayout2.setVisibility(View.VISIBLE);
                channelLayout3.setVisibility(View.VISIBLE);
                channelLayout4.setVisibility(View.VISIBLE);
                break;
            default : break;
        }

        if(count> 1){
            topRowLayout.setVisibility(View.VISIBLE);
            bottomRowLayout.setVisibility(View.VISIBLE);
            for(FrameLayout lay : frameLayouts)
                lay.setVisibility(View.VISIBLE);
            // Shows the second child of each container when there is one, else the first.
            for (FrameLayout right : channelContainers) {
                if (right.getChildCount() > 1)
                    right.getChildAt(1).setVisibility(View.VISIBLE);
                else
                    right.getChildAt(0).setVisibility(View.VISIBLE);
            }
            slidePager.setVisibility(View.GONE);
        }
        else if (count == 1) {
            topRowLayout.setVisibility(View.VISIBLE);
            slidePager.setVisibility(View.VISIBLE);
            slidePager.setScaling(true);
            slidePager.setTouchModes(true, true, true);
            // In single-window mode, only the container at selectedWindow keeps visible children;
            // every container itself stays visible.
            for(FrameLayout right : channelContainers){
                int i = channelContainers.indexOf(right);
                for(int j = 0; j < right.getChildCount(); j++) {
                    View vw = right.getChildAt(j);
                    if(vw!=null) {
                        if(i!= selectedWindow) {
                            vw.setVisibility(View.GONE);
                        }
                        else
                            vw.setVisibility(View.VISIBLE);
                    }
                }
                right.setVisibility(View.VISIBLE);
            }
        }
        uiHandler.sendEmptyMessage(12);
    }

    private void addRecords(int did, int channel, int streamType, int year, int month, int day, ArrayList<LOGIC_RECORD_INFO> records) {
        synchronized (lock){
            // While clipping, main-stream (0) results go to recordList instead of the per-day
            // cache. On both paths, records whose start and end format the same are dropped as
            // zero-length.
            if(streamType == 0 && isClipping){
                for(int i =0; i<records.size(); i++){
                    LOGIC_RECORD_INFO r = records.get(i);
                    LOGIC_TIME start = r.start;
                    LOGIC_TIME end = r.end;
                    if(!start.format().equals(end.format()))
                        recordList.add(r);
                }
            }
            else{
                // The lock is reentrant, so this nested synchronized call does not block.
                ArrayList<LOGIC_RECORD_INFO> list = this.findCachedRecords(did, channel, streamType, year, month, day);
                if(list!=null){
                    // An empty list means nothing is stored yet for this day and channel. State
                    // message 0 carries the window index and is posted only when that window has a
                    // timer.
                    if(list.size()==0){
                        VideoRenderState vrs = this.findPlayView(did, channel);
                        if(vrs!=null){
                            int idx = this.playerList.indexOf(vrs);
                            if(idx!=-1){
                                if(idx < channelTimers.size()){
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = idx;
                                    stateHandler.sendMessage(msg);
                                }
                            }
                        }
                    }
                    for(int i =0; i<records.size(); i++){
                        LOGIC_RECORD_INFO r = records.get(i);
                        LOGIC_TIME start = r.start;
                        LOGIC_TIME end = r.end;
                        if(start.format().equals(end.format()))
                            continue;
                        list.add(r);
                    }
                }
            }
        }
    }

    /**
     * Returns the cached list object itself, so callers append straight into the cache. With no
     * entry matching all six keys, it returns a new empty list that recordCache does not hold. The
     * first match wins. Every key must hold an Integer, or the cast and unboxing throw.
     */
    private ArrayList<LOGIC_RECORD_INFO> findCachedRecords(int did, int channel, int streamType, int year, int month, int day) {
        synchronized (lock){
            ArrayList<LOGIC_RECORD_INFO> list = new ArrayList<>();
            for(int i=0; i<recordCache.size(); i++){
                HashMap<String,Object> item = recordCache.get(i);
                int t_did = (Integer)item.get("did");
                int t_channel = (Integer)item.get("channel");
                int t_streamType = (Integer)item.get("streamType");
                int t_year = (Integer)item.get("year");
                int t_month = (Integer)item.get("month");
                int t_day = (Integer)item.get("day");
                if(did == t_did && t_channel ==channel && t_streamType == streamType && year == t_year && month == t_month && day == t_day){
                    list = (ArrayList<LOGIC_RECORD_INFO>) item.get("records");
                    break;
                }
            }

            return list;
        }
    }

    private void selectWindow(int index){
        // Single-window mode leaves every border white; only multi-window mode highlights the
        // index.
        for(int i= 0; i< frameLayouts.size(); i++){
            FrameLayout backLay = frameLayouts.get(i);
            if(!allWindows)
            {
                backLay.setBackgroundResource(R.drawable.white_border);
            }
            else
            {
                if(i==index)
                    backLay.setBackgroundResource(R.drawable.select_border);
                else
                    backLay.setBackgroundResource(R.drawable.white_border);
            }
        }
        // An out-of-range index still becomes selectedWindow below, but currentPlayer, the title
        // and the time messages stay unchanged.
        if(index> -1 && index < playerList.size()){
            this.currentPlayer = playerList.get(index);
            deviceId = currentPlayer.getDeviceId();
            channelId = currentPlayer.getSessionId();
            int vst = currentPlayer.getBufferSize();

            // A device id of 0 marks an empty slot.
            if(deviceId== 0){//channel나라지고 remote dvr가 없는경우
                if(!allWindows)
                    uiHandler.sendEmptyMessage(9);
                titleText.setText("");
            } else{
                if(!allWindows)
                    uiHandler.sendEmptyMessage(8);
                channelName = "";
                SearchParam info = currentPlayer.getCallback();
                if(info!=null) {
                    DeviceEntry dvr = info.getDevice();
                    if(dvr !=null)
                        channelName = dvr.getDeviceFirmware();
                }
                // Names over 20 characters are cut: a 25-character name shows its first 20
                // characters followed by "..". The title shows channelId+1, so channel 0 reads as
                // 1.
                if(channelName !=null && channelName.length()>20)
                    channelName = channelName.substring(0,20)+"..";
                titleText.setText(channelName+"["+getString(R.string.home_chn)+(channelId+1) + "]");
                // errorCode 1 means playing, the only state that keeps the speed text; any other
                // state clears it.
                if(currentPlayer.getErrorCode()==1)
                {
                    uiHandler.sendEmptyMessage(0);
                    if(!allWindows) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.obj = vst;
                        timeHandler.sendMessage(msg);
                    }
                }
                else
                    playSpeedText.setText("");
            }
            Message msg = new Message();
            msg.obj = vst;
            msg.what=2;
            timeHandler.sendMessage(msg);
        }
        this.selectedWindow=index;
    }

    /**
     * Expects "yyyy-MM-dd". Calendar carries the added day into the next month or year, so the
     * last day of December becomes January 1. A date that fails to parse throws before any field
     * changes.
     */
    private void goToNextDay(String date) {
        try{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date dt = df.parse(date);
            Calendar c = Calendar.getInstance();
            c.setTime(dt);
            c.add(Calendar.DATE, 1);
            String nextDay = df.format(c.getTime());
            int year = Integer.parseInt(nextDay.substring(0, 4));
            int month = Integer.parseInt(nextDay.substring(5, 7));
            int day = Integer.parseInt(nextDay.substring(8, 10));
            selectedYear = year;		//선택된 년
            selectedMonth = month;		//선택된 월
            selectedDay = day;
            // The next day is queried from midnight.
            queryHour = 0;
            queryMinute = 0;
            querySecond = 0;
            baseYear = selectedYear;	//기본년
            baseMonth = selectedMonth;	//기본달
            baseDay = selectedDay;
            if (channelInfos.size() > 0) {
                stopRecordQueries(countW);
            }
            stopPlayBacks(true);
            updateSlideItemTypes();
            // Single-window mode keeps the current stream type; multi-window mode always asks for
            // 1.
            int type = !allWindows ? streamType : 1;
            Message msg = new Message();
            msg.obj = type;
            msg.what = 3;
            uiHandler.sendMessage(msg);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void renderVideoFrame(LOGIC_VFRAME_INFO frameInfo, byte[] yBytes, byte[] uBytes, byte[] vBytes) {
        // The result is copied as ARGB_8888, so it must hold width*height*4 bytes; for example,
        // 640x480 needs 1,228,800. copyPixelsFromBuffer throws if it is shorter. If conversion
        // returns null, the blank bitmap is still published.
        byte[] vst = logic.yuv2rgb(yBytes, uBytes, vBytes, frameInfo.width, frameInfo.height, 1);
        Bitmap bmp = Bitmap.createBitmap(frameInfo.width, frameInfo.height, Bitmap.Config.ARGB_8888);
        if (vst != null) {
            ByteBuffer copyByte = java.nio.ByteBuffer.wrap(vst);
            bmp.copyPixelsFromBuffer(copyByte);
        }
        if (bmp != null) {
            // Stored before the message is sent, so the frame handler reads this frame.
            snapshotBitmap = bmp;
            frameHandler.sendEmptyMessage(0);
        }
    }

    private void handleFrameData(byte[] rowBytes, LOGIC_VFRAME_INFO frameInfo, LOGIC_TIME time) {
        // While decoding is suspended, frames are dropped without reaching the media file.
        if (decodeSuspended) {
            decodeHandler.sendEmptyMessage(3);
            return;
        }
        int flag = MediaFileManager.insertVideoFrame(rowBytes, rowBytes.length, frameInfo.width, frameInfo.height, frameInfo.fps, frameInfo.encodeType);

        long curTime = DateUtils.parseTimestamp(time.format());
        // The long difference is cast to int, then integer division cuts it to whole seconds and
        // multiplies by 10, so 0 to 100 covers 0 to 10 seconds past endTime. For example, 4500 ms
        // gives 4, then 40. Frames before endTime give a negative value and post nothing.
        int percent = (int) (curTime - endTime) / 1000 * 100 / 10;
        if (percent >= 0 && percent <= 100) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = percent;
            MiscUtils.sendMessageSafe(progressHandler, msg);
        }

        // flag 1 with an empty frame ends the clip: progress is forced to 100 and clipping stops.
        if (flag == 1 && rowBytes.length == 0) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = 100;
            MiscUtils.sendMessageSafe(progressHandler, msg);
            isClipping = false;
            decodeHandler.sendEmptyMessage(0);
        }
    }

    private void onWindowSelected(int index) {
        // Switching windows is refused while recording or clipping.
        if (isRecording) {
            DialogUtils.showAlert(m_context, R.string.alertMsg39);
        } else if (isClipping) {
            DialogUtils.showAlert(m_context, R.string.playback_clipping);
        } else {
            // currentTime must be non-null here; it is copied into the query fields before
            // selectWindow runs.
            selectedYear = currentTime.year; // 선택된 년
            selectedMonth = currentTime.month; // 선택된 월
            selectedDay = currentTime.day; // 선택된 일
            queryHour = currentTime.hour;
            queryMinute = currentTime.minute;
            querySecond = currentTime.second;

            selectWindow(index);

            if (allWindows == false) {// allWindows is true when more than one
                // window is shown
                for (int i = 0; i < frameLayouts.size(); i++) {
                    FrameLayout backLay = frameLayouts.get(i);
                    if (i != index)
                        backLay.setBackgroundResource(R.drawable.white_border);
                    else
                        backLay.setBackgroundResource(R.drawable.select_border);
                }
                slidePager.setVisibility(View.GONE);
                restoreBaseTime();
                uiHandler.sendEmptyMessage(9);
            } else {// allWindows == true
                currentPage = index;
                // Pages 0 and 3 are the first and last of four windows and get their own touch
                // modes.
                if (currentPage == 0)
                    slidePager.setTouchModes(false, true, false);
                if (currentPage == 3)
                    slidePager.setTouchModes(false, false, true);

                if (deviceInfo != null)
                    streamType = deviceInfo.getPeriod();
                setPaneLayout(index, true);
                clearLoadedSlides();
                if (currentPlayer != null
                        && currentPlayer.getErrorCode() == 1)
                    uiHandler.sendEmptyMessage(8);
                slidePager.setVisibility(View.VISIBLE);
                slidePager.moveToPage(index, false);
                slidePager.setLastValue(-1);
                slidePager.setScaling(true);
            }

            if (audioEnabled) {
                // The AudioTrack is created once, as 8 kHz mono 16-bit PCM with the minimum
                // buffer, and reused on later selections. Message 14 is sent on every selection
                // while audio is enabled.
                if (audioTrack == null) {
                    int minBufSize = AudioTrack.getMinBufferSize(8000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT);
                    audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            8000,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();
                }
                uiHandler.sendEmptyMessage(14);
            }
        }
    }
}
