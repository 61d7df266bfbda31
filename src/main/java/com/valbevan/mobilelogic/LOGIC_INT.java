/*
 * Mutable box for one integer output parameter, written in place by the callee.
 */
package com.valbevan.mobilelogic;

/* 整数输出参数 */
public class LOGIC_INT
{
	public int value;
}
