/*
 * Holds one decoded picture as three separate Y, U and V byte arrays.
 */
package com.valbevan.mobilelogic;

public class LOGIC_AVDECODE 
{
	/**
     * Y通道数据
     */
	 public byte[] y;

    /**
     * U通道数据
     */
	 public byte[] u;

    /**
     * V通道数据
     */
	 public byte[] v;
}
