package com.valbevan.mobilelogic;

/*视频帧信息*/
public class LOGIC_VFRAME_INFO
{
	public int width;
	public int height;
	/* Logic.VFRAME_TYPE_I or VFRAME_TYPE_P */
	public int frameType;
	/* Logic.VIDEO_ENCODE_TYPE_H264 or VIDEO_ENCODE_TYPE_H265 */
	public int encodeType;
	public int fps;
	public int index;
	public int pts;
	public int time;				//时间 毫秒
}
