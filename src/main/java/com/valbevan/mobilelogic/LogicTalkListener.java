/*
 * Voice talk callbacks keyed by talk id: a result with its error code, and audio frames.
 */
package com.valbevan.mobilelogic;

/* 语音对讲回调, registered through Logic.setTalkListener */
public interface LogicTalkListener
{
	void onTalkResult(int talkId, int error);
	void onTalkAudio(int talkId, LOGIC_AFRAME_INFO info, byte[] aframeData);
}
