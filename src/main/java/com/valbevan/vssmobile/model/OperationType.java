package com.valbevan.vssmobile.model;

/**
 * 操作类型
 */
public enum OperationType {
    /**
     * The prefix names the screen an action belongs to. Inserting or reordering constants shifts
     * their ordinal() values.
     */
    REAL_STOPPLAY,//停止预览
    REAL_CHANGE_CHANNEL,//切换通道
    REAL_VOICE,//语音
    REAL_SCREENSHOT,//抓拍
    REAL_TALK,//对讲
    REAL_PZT,//云台
    REAL_RECORD,//录像
    REAL_TO_BIG,//最大化
    REAL_FAVORITE,//收藏
    PLAYBACK_SCREENSHOT,//抓拍
    PLAYBACK_RECORD,//录像
    PLAYBACK_STOP_PLAY,//停止播放
    PLAYBACK_START_PLAY,//开始播放
    PLAYBACK_FRAME_PLAY,//单帧播放
    PLAYBACK_SPEED,//速度
    PLAYBACK_CUT,//剪切
    DEVICE_FAV_DEV,//收藏设备
    DEVICE_FAV_CHN,//收藏通道
    DEVICE_FAV_FAV,//收藏夹
    DEVICE_MODIFICATION,//修改设备
    DEVICE_DEL,//删除设备
    DEVICE_ZERO_PLAYER,//零通道预览
    DEVICE_REMOTE_PLAYER,//远程预览
    DEVICE_SETTING,//设置
    DEVICE_PUSH,//推送
    DEVICE_TO_FAV,//通道收藏
    EVENT_SELECT,//事件选择
    MEDIA_PIC,//图片
    MEDIA_VIDEO,//录像
    MEDIA_SHARE,//分享
    PERSONAL_AUDIO,//声音
    PERSONAL_REMOTE_SHAKE,//摇一摇
    PERSONAL_SAVE_ALBUM,//保存图像
    PERSONAL_VIEW,//视图
    PERSONAL_SUB_STREAM,//副码流
    PERSONAL_HELP//帮助
}
