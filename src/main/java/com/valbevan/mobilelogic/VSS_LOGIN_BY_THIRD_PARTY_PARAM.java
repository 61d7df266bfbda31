package com.valbevan.mobilelogic;

/**
 * Passed to VssManager.loginByThirdParty along with a timeout.
 */
public class VSS_LOGIN_BY_THIRD_PARTY_PARAM {
	/*服务器类型  0 表示国内 1表示国际*/
	public int  type;
	/*第三方登录用户唯一标志*/
	public String openId;
	/*第三方登录用自己的token*/
	public String thirdPartyToken;
	/*第三方登录用户昵称*/
	public String nickName;
	/*第三方登录用户头像*/
	public String icon;
	/*服务器域名*/
	public String server;
	/*服务端口*/
	public int port;
}
