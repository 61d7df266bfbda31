package com.valbevan.mobilelogic;

/* 用户信息回调, registered through VssManager.setUserListener */
public interface VssUserListener {
}
