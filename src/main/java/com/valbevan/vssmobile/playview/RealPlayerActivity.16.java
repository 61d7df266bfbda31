package com.valbevan.vssmobile.playview;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import com.valbevan.mobilelogic.LOGIC_AFRAME_INFO;
import com.valbevan.mobilelogic.Logic;
import com.valbevan.mobilelogic.LogicRealPlayListener;
import com.valbevan.mobilelogic.LogicTalkListener;
import com.valbevan.vssmobile.BaseActivity;
import com.valbevan.vssmobile.media.MediaFileManager;
import com.valbevan.vssmobile.model.SearchParam;
import com.valbevan.vssmobile.model.VideoRenderState;
import com.valbevan.vssmobile.utils.LogHelper;
import com.valbevan.vssmobile.utils.MiscUtils;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Live-view screen. Logic delivers live audio and talk callbacks here, and slideLeft pages the
 * play windows through the second-list channels and then the all-channels list.
 */
public class RealPlayerActivity  extends BaseActivity implements LogicRealPlayListener,LogicTalkListener{

    int i;
    //进来时的播放的个数
    private int windowCount;
    boolean cloudDisabled;
    List<SearchParam> backupChannelInfos;//备份的通道集合

    List<VideoRenderState> playWindows;
    VideoRenderState currentPlayer;


    List<SearchParam>channelList;//第二列表的通道集合
    List<SearchParam>channelList2;//当前窗口的通道集合
    private List<SearchParam> allChannels;//所有（第一列表拿过来的）可滑动的通道集合
    Handler handler;


    int audioMode;

    boolean isRecording;

    /**
     * Indices in these maps are one-based and are rebuilt from channelList after each slide
     * through the all-channels list.
     */
    private HashMap<String, Integer> channelIndex;//key是（deviceId_channelNo），value为下标
    private HashMap<Integer, String> deviceKeyByIndex;//key是下标，value（deviceId_channelNo），
    private HashMap<String, SearchParam> channelMap;//key是（deviceId_channelNo），value为通道信息

    /**
     * These three maps describe allChannels, using the same deviceId_channelNo keys and one-based
     * indices.
     */
    private HashMap<String, Integer> allChannelIndex;//key是（deviceId_channelNo），value为下标
    private HashMap<Integer, String> allChannelKeys;//key是下标，value（deviceId_channelNo），
    private HashMap<String, SearchParam> allChannelMap;//key是（deviceId_channelNo），value为通道信息

    private Logic logic;

    private boolean alarmOutputActive;
    int streamType;

    AudioTrack audioTrack;
    private AudioTrack audioTrack2;
    private boolean talking;//实时对讲

    private HashMap<String, Boolean> clearStreamSupport;//播放清晰的标志位
    private boolean dragging;//窗口正在拖动中

    private boolean spreadActive;


    private Handler uiHandler;
    private Handler talkFailHandler;
    private Handler messageHandler2;

    /**
     * Streams microphone data for talk to device did until talking is cleared. An exception ends
     * the thread.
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
                    // Only full 640-byte reads are sent. A shorter read is dropped and the loop
                    // reads again until talking is cleared.
                    if (audioRecord.read(audioBuffer, 0, 640) == 640) {
                        logic.sendTalkData(did, audioBuffer);
                        LogHelper.i("dev_20170327","发送录音 数据 m_audioData = "+audioBuffer.length);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


    @Override
    public void onRealPlayAudio(int did,int channelNo , int dCodeType, LOGIC_AFRAME_INFO info, byte[] aframeData) {
        try {
            // Live audio reaches the speaker only in audioMode 1 and never while talk is on, so
            // talk playback on audioTrack2 has the output to itself.
            if (audioMode==1&&!talking){
                VideoRenderState currentPlayer = getCurrentPlayer();
                if (currentPlayer == null) {
                    return;
                }
                // The callback's channelNo is zero-based, while SearchParam channel numbers are
                // one-based, hence the +1. For example, a frame for channel 0 matches the player
                // showing channel 1.
                if (currentPlayer.getCallback().getDevice().getId()==did&& currentPlayer.getCallback()!=null&&currentPlayer.getCallback().getChannelNo() == channelNo+1) {
                    if (audioTrack!=null){
                        audioTrack.write(aframeData, 0, aframeData.length);

                    }
                }
            }
            // Recording takes audio from the current player's channel whether or not live audio is
            // being played, so a recording keeps its sound while talk is on.
            if (isRecording&&currentPlayer!=null&&currentPlayer.getCallback()!=null&&currentPlayer.getCallback().getDevice().getId()==did&&currentPlayer.getCallback().getChannelNo()==channelNo+1){
                MediaFileManager.insertAudioSample(aframeData, info.encode_type, info.sampleRate, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170320","onRealPlayAudio 出现异常");
        }
    }



    @Override
    public void onTalkResult(final int dTalkID, final int dError) {
        try {
            // This sleeps the thread that delivers the callback for 1.5 s before message 0 reaches
            // handler.
            Thread.sleep(1500);
            MiscUtils.sendEmptyMessageSafe(handler, 0);
            LogHelper.i("dev_20170315","onTalkResult" + "  error =  "+ dError);
            // Only error 0 counts as success. Any other value posts an empty message to
            // talkFailHandler.
            if (dError == 0) {
                LogHelper.i("dev_20170315","onTalkResult" + "  对讲开启成功 =  ");
            } else {
                Message message = new Message();
                MiscUtils.sendMessageSafe(talkFailHandler, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170315","onTalkResult" + "  error =异常  ");
        }
    }

    @Override
    public void onTalkAudio(int dTalkID, LOGIC_AFRAME_INFO info, byte[] aframeData) {
        try {
            LogHelper.i("dev_20170315","onTalkAudio" +  "   ");
            // Frames that arrive after talking is cleared are dropped.
            if (talking){
                if (audioTrack2!=null){
                    audioTrack2.write(aframeData, 0, aframeData.length);
                    LogHelper.i("dev_20170315","onTalkAudio" + "  m_talkAudioTrack.write ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.i("dev_20170320","onTalkAudio 出现异常");
        }
    }

    /**
     * Stops every window, picks the next page of channels, rebinds the windows and restarts the
     * streams. what is passed on to uiHandler unchanged.
     */
    private void slideLeft(int what) {
        try {
            if (channelList2!=null&&channelList2.size()>0){
                //停掉所有窗口
                stopAllRealPlay();
                //拿到所有打开窗口的个数
                int pageCount = windowCount;
                //拿到播放的最后一个通道信息
                //最后一个视频窗口的LCN
                String last_lcn=null;
                // The key is deviceId_sessionId of the last window with a positive session.
                // Windows left empty (session 0) are skipped. The key matches the
                // deviceId_channelNo maps because sessionId is filled from the channel number.
                for (VideoRenderState playWindow:playWindows){
                    if (playWindow.getSessionId()>0){
                        last_lcn=playWindow.getDeviceId()+"_"+playWindow.getSessionId();
                    }

                }
                if (last_lcn!=null){
                    int lastIndex;
                    int lastIndex2;
                    int index2;
                    int allCount;
                    int count2;
                    String currentKey;
                    //判断是哪个列表中的滑动，滑动谁
                    //第二列表中当前所播放的索引
                    SearchParam lastChannel = channelList.get(channelList.size() - 1);
                    // Indices in allChannelIndex are one-based positions in the all-channels list.
                    // A key that is absent unboxes null here and throws, which the outer catch
                    // absorbs, and the slide is abandoned after all streams were stopped.
                    lastIndex = allChannelIndex.get(lastChannel.getDevice().getId() + "_" + lastChannel.getChannelNo());//2.总共的通道列表
                    Integer integer = allChannelIndex.get(last_lcn);
                    lastIndex2=integer;//当前播放的通道列表中的索引
                    // Below the second list's last channel, paging stays inside the second list.
                    // At that channel, paging moves through the all-channels list. Past it, no
                    // window changes, but the streams are still stopped and restarted below.
                    if( lastIndex2<lastIndex ){
                        LogHelper.i("dev_20170615","播放列表内滑动");
                        Integer integer2 = channelIndex.get(last_lcn);
                        index2=integer2;//哪个列表中当前所播放窗口的索引
                        // index2 is the last playing channel's one-based position in the second
                        // list.
                        count2 = windowCount;
                        //当前窗口播放的通道列表中最后一个通道的索引小于播放列表中最后一个通道的索引
                        if (index2+count2>channelMap.size()){
                            //说明 进行对所有文件夹的拉取
                            //全部清空
                            channelList2.clear();
                            //拉取所有窗口的数据
                            for (int i=1;i<=count2;i++) {
                                // Too few channels remain for a full page, so the last windowCount
                                // entries are shown instead. For example, with 10 entries and 4
                                // windows: 8+4=12>10, so keys 7, 8, 9 and 10 are used (10-4+1
                                // through 10).
                                String key = deviceKeyByIndex.get(channelList.size() - count2 + i);//全部的
                                SearchParam allResource = channelMap.get(key);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    // The page number is the window position, 1 to windowCount.
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);//讲当前窗口播放的通道列表的数据拉取下来
                                    //执行播放

                                    int deviceId = searchParam1.getDevice().getId();
                                    int sessionId = searchParam1.getChannelNo();
                                    // Every refilled window is unlocked and its error code reset
                                    // to -1 before playback restarts.
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    // A key with no channel leaves the window empty: device 0,
                                    // session 0 and no callback.
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                        } else if(index2+count2<=channelMap.size()){
                            //1,2第二个列表内滑动
                            channelList2.clear();
                            for (int i=1;i<=count2;i++){
                                // The next page starts right after the last playing channel. With
                                // index2 3 and 4 windows, keys 4 to 7 are shown.
                                String s = deviceKeyByIndex.get(index2 + i);
                                SearchParam channelInfo = channelMap.get(s);
                                if (channelInfo!=null){
                                    SearchParam searchParam1 = new SearchParam();
                                    SearchParam channelInfo2 = channelMap.get(s);
                                    searchParam1.copyFrom(channelInfo2);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    int deviceId = searchParam1.getDevice().getId();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("dev_20170607","切换后的 设备通道 "+s);
                                }else {
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }


                            }
                        }
                    }else if( lastIndex2==lastIndex){
                        LogHelper.i("dev_20170615","所有通道列表内滑动"+lastIndex2+"_"+lastIndex);
                        // At this point the last playing channel is the second list's last one, so
                        // its all-channels position is where paging continues.
                        index2=lastIndex2;//当前播放的通道列表中的索引（当前正在播放的通道）
                        allCount=allChannels.size();//（所有文件夹）的所有资源个数
                        count2= windowCount;
                        // This is the last page of the all-channels list when it holds at least
                        // one full page. With 12 channels, 4 windows and index2 10, keys 9 to 12
                        // are used.
                        if (index2+count2>allChannels.size()&&allChannels.size()>=windowCount){
                            //说明 进行对所有文件夹的拉取
                            //全部清空
                            channelList2.clear();
                            //拉取所有窗口的数据
                            for (int i=1;i<=count2;i++){
                                currentKey = allChannelKeys.get(allCount - count2 + i);//全部的
                                SearchParam allResource = allChannelMap.get(currentKey);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);//讲当前窗口播放的通道列表的数据拉取下来
                                    //处理第二列表数据
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有

                                        Boolean isExist = true;
                                        // If channelList is empty, this loop never runs, isExist
                                        // stays true and nothing is added to the second list.
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            //判断
                                            String key = searchParam.getDevice().getId() + "_" + searchParam.getChannelNo();
                                            // A channel already in the second list is moved to its
                                            // end as the new copy, so the list keeps its length.
                                            if (currentKey.equals(key)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getId() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + currentKey);
                                            channelList.add( searchParam1);
                                        } else {
                                            LogHelper.i("dev_20170615", " 第二列表无变化");
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getId();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                        }else if (index2+count2>allChannels.size()&&allChannels.size()<windowCount){
                            //说明 所有文件夹的资源不够窗口个数（0个也算。0个虽然不拉取，二列表的数据不变化）
                            channelList2.clear();
                            for (int i=1;i<=allChannels.size();i++){
                                currentKey = allChannelKeys.get(i);
                                SearchParam allResource = allChannelMap.get(currentKey);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有
                                        Boolean isExist = true;
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            String key2 = searchParam.getDevice().getId() + "_" + searchParam.getChannelNo();
                                            if (currentKey.equals(key2)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getId() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + currentKey);
                                            channelList.add( searchParam1);
                                        } else {
                                            LogHelper.i("dev_20170615", " 第二列表无变化");
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getId();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }else if(allResource==null){
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                                LogHelper.i("dev_20170607","切换后的 设备通道 "+channelList.size());
                            }
                            //多出来的窗口置为空
                            for (int i=allChannels.size()+1;i<=windowCount;i++){
                                playWindows.get(i - 1).setLocked(false);
                                playWindows.get(i - 1).setDeviceId(0);
                                playWindows.get(i - 1).setSessionId(0);
                                playWindows.get(i - 1).setCallback(null);
                                playWindows.get(i - 1).setErrorCode(-1);
                            }
                        }else if(index2+count2<=allChannels.size()){
                            channelList2.clear();
                            //拉取当前窗口的数据
                            for (int i=1;i<=count2;i++){
                                // The normal next page of the all-channels list is keys index2+1
                                // through index2+windowCount.
                                String s = allChannelKeys.get(index2 + i);
                                SearchParam allResource = allChannelMap.get(s);
                                if (allResource!=null) {
                                    SearchParam searchParam1 = new SearchParam();
                                    searchParam1.copyFrom(allResource);
                                    searchParam1.setPageNo(i);//从几开始
                                    channelList2.add(searchParam1);
                                    //处理二列表数据
                                    if (channelList!=null){
                                        //遍历判断 切换后的第二列表中有么有
                                        Boolean isExist = true;
                                        for (int i1=0;i1<channelList.size();i1++) {
                                            SearchParam searchParam = channelList.get(i1);
                                            String key2 = searchParam.getDevice().getId() + "_" + searchParam.getChannelNo();
                                            if (s.equals(key2)) {
                                                isExist = true;
                                                channelList.remove(i1);
                                                channelList.add(searchParam1);
                                                break;
                                            } else {
                                                isExist = false;
                                            }
                                        }
                                        //二列表中不存在
                                        if (!isExist) {
                                            //移除下标为0
                                            if (channelList.size() >= windowCount) {
                                                LogHelper.i("dev_20170615", "删除 第二列表中" + channelList.get(0).getDevice().getId() + "_" + channelList.get(0).getChannelNo() + " 通道信息 ");
                                                channelList.remove(0);
                                            }
                                            LogHelper.i("dev_20170615", "添加 该通道 = " + s);
                                            channelList.add( searchParam1);
                                        }
                                    }
                                    int deviceId = searchParam1.getDevice().getId();
                                    int sessionId = searchParam1.getChannelNo();
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(deviceId);
                                    playWindows.get(i - 1).setSessionId(sessionId);
                                    playWindows.get(i - 1).setCallback(channelList2.get(i - 1));
                                    playWindows.get(i - 1).setErrorCode(-1);
                                    LogHelper.i("dev_20170607","切换后的 设备通道 "+s);
                                }else {
                                    playWindows.get(i - 1).setLocked(false);
                                    playWindows.get(i - 1).setDeviceId(0);
                                    playWindows.get(i - 1).setSessionId(0);
                                    playWindows.get(i - 1).setCallback(null);
                                    playWindows.get(i - 1).setErrorCode(-1);
                                }
                            }
                        }
                        //清空第二列表 并且重新生成
                        channelMap.clear();
                        channelIndex.clear();
                        deviceKeyByIndex.clear();
                        //重新生成第二列表
                        for (int i=0;i<channelList.size();i++){
                            SearchParam searchParam = channelList.get(i);//拿到当前对象
                            String key2 = searchParam.getDevice().getId() + "_" + searchParam.getChannelNo();
                            channelMap.put(key2,searchParam);//存下key+数据
                            channelIndex.put(key2,i+1);//存下key+下标
                            deviceKeyByIndex.put(i+1,key2);//存下下标+key
                            LogHelper.i("dev_20170615"," 二级列表 "+key2);
                        }
                    }
                    final VideoRenderState currentPlayer = getCurrentPlayer();
                    //切换整体的 同步刷新清晰标志位
                    if (currentPlayer!=null&&currentPlayer.getCallback()!=null&& currentPlayer.getCallback().getDevice()!=null){
                    //判断清晰标志位
                    if (clearStreamSupport.containsKey(currentPlayer.getCallback().getDevice().getId() + "-" + currentPlayer.getCallback().getChannelNo())) {
                        //进入清晰码流支持
                        if (streamType==4){
                            // Stream type 4 falls back to 1 when the new current channel is
                            // flagged false or has no flag at all. Both the field and the player
                            // are updated.
                            if (!clearStreamSupport.get(currentPlayer.getCallback().getDevice().getId() + "-" + currentPlayer.getCallback().getChannelNo() ) ){
                                //查询出支持清晰码流的时候不支持则切换成普通码流
                                streamType=1;
                                setStreamType(1);
                                LogHelper.i("dev_20171127", " 左滑 不支持标清，切换成默认码流" + currentPlayer.getCallback().getDevice().getName());
                            }
                        }
                    } else {
                    //没有查询出支持情标
                        //进入清晰码流支持
                        if (streamType==4) {
                            streamType = 1;
                            setStreamType(1);
                            LogHelper.i("dev_20171127", " 左滑 不支持标清，切换成默认码流" + currentPlayer.getCallback().getDevice().getName());
                        }
                    }
                    }

                    //初始化所有播放器
                        for (VideoRenderState  window:  playWindows){
                            // Message 3 carries each window's index to messageHandler2. Windows
                            // are handled in list order.
                            final int index = playWindows.indexOf(window);
                            Message message = new Message();
                            message.obj=index;
                            message.what=3;
                            messageHandler2.sendMessage(message);
                        }
                        MiscUtils.sendEmptyMessageSafe(uiHandler, what);
                        // In single-window mode the current player is marked paused and
                        // initialized before the streams start.
                        if (windowCount==1){
                            currentPlayer.setPaused(true);
                            currentPlayer.setInitialized(true);
                        }
                        startAllStreams();

                }else {
                    LogHelper.e("dev","左滑的时候，最后一个窗口的通道 不存在");
                }
            }
            //该窗口有没有备份通道（丢弃的通道）
            //是否存在，如果存在则不添加，不存在则添加
            //是否正在拖动，双指放大中
            //是否正在报警输出（设备报警而播放对应报警通道）
            //防止在屏幕拖动，报警输出等期间，有新通道进入
            if (windowCount == 1&&cloudDisabled&&!dragging&&!spreadActive&&!alarmOutputActive){
                SearchParam searchParam2 = channelList2.get(0);//第一个窗口的通道数据
                final int lcn = searchParam2.getDevice().getId();
                final int channelNo = searchParam2.getChannelNo();
                boolean exist = true;
                if (backupChannelInfos!=null&&backupChannelInfos.size()>0){
                    for (SearchParam searchParam :backupChannelInfos){
                        int lcn4 = searchParam.getDevice().getId();
                        if (lcn4==lcn&&searchParam.getChannelNo()==channelNo){
                            exist = true;
                            break;
                        }else {
                            exist = false;
                        }
                    }
                }else {
                    exist =false;
                }
                //不存在,可以当作备份通道
                if (!exist){
                    SearchParam searchParam3 = new SearchParam();
                    searchParam3.copyFrom(searchParam2);
                    backupChannelInfos.remove(0);
                    backupChannelInfos.add(searchParam3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e("dev","左滑的时候，出现异常");
        }
    }

}
