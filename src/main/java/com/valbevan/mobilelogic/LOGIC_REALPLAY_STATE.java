/*
 * Live-view state passed to LogicRealPlayListener.onRealPlayStateChange: success flag, started
 * flag and error code.
 */
package com.valbevan.mobilelogic;

/* 实时观看状态 */
public class LOGIC_REALPLAY_STATE
{
	public boolean ok;
	public boolean start;
	public int error;
}
