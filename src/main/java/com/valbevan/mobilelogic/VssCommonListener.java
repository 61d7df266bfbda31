package com.valbevan.mobilelogic;

/* 通用结果回调, registered through VssManager.setCommonListener */
public interface VssCommonListener {
}
