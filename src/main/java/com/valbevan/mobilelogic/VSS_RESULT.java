package com.valbevan.mobilelogic;

/* 云服务调用结果 */
public class VSS_RESULT {
	/* 0 成功, 负数失败 (Logic.LOGIC_ERRCODE_*) */
	public int err;
	/* JSON text of the reply */
	public String str;
}
