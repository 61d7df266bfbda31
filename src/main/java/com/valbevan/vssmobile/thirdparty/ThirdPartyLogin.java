/*
 * Static helpers that start and end a third-party sign-in through ShareSDK. loginByThirdParty
 * looks up the platform by name, can drop a stored authorization, sets the SSO mode, attaches a
 * listener and requests the user's details. The listener reports to the caller's Handler: what 0
 * with a Bundle of token, user id, name and icon on success, -1 on error and -2 on cancel. Both
 * methods keep the platform in one static field and log exceptions instead of throwing them.
 */
package com.valbevan.vssmobile.thirdparty;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.valbevan.vssmobile.utils.LogHelper;

import java.util.HashMap;

public class ThirdPartyLogin {

    /**
     * Shared by both methods; each call replaces it with the platform it looked up.
     */
    private static Platform platform;

    public static void loginByThirdParty(final Context context,final String name, final int checkAccount, final Handler handler) {
        try {
            platform = ShareSDK.getPlatform(name);
            LogHelper.i("jhk_20180605","开始 loginByThirdParty  "+name);
            // With checkAccount 0, a still-valid authorization is removed, so the user must
            // authorize again.
            if(checkAccount == 0 && platform.isAuthValid()) {
                platform.removeAccount(true);
            }
            if(name.equals(Facebook.NAME))
            {
                //设置将Facebook当作浏览器进行授权的开关，true为开启，反之则为关闭
                platform.SSOSetting(true);
            }else
            {
                //false则为客户端授权，true则为网页授权
                platform.SSOSetting(false);
            }
            // Only callbacks reach the caller; an exception thrown during setup is only logged, so
            // the handler gets no message.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                    LogHelper.i("jhk_20180605", "onComplete ---->  登录成功");
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    // The values are read from the platform's stored data after it completes, and
                    // put into the Bundle under the keys the caller reads.
                    bundle.putString("thirdPartyToken",platform.getDb().getToken());
                    bundle.putString("openId",platform.getDb().getUserId());
                    bundle.putString("nickName",platform.getDb().getUserName());
                    bundle.putString("icon",platform.getDb().getUserIcon());
                    msg.setData(bundle);
                    handler.sendMessage(msg);

                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    LogHelper.i("jhk_20180605", "onError ---->  登录失败");
                    handler.sendEmptyMessage(-1);
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    LogHelper.i("jhk_20180605", "onCancel ---->  登录取消");
                    handler.sendEmptyMessage(-2);

                }
            });
            // Starts authorization if needed and fetches the user's details; the outcome arrives
            // through the listener.
            platform.showUser(null);


        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "loginByThirdParty  Exception");
        }
    }

    public static void logoutByThirdParty(String name) {
        try {

            platform = ShareSDK.getPlatform(name);
            //删除当前用户登录授权信息并让用户重新登录
            platform.removeAccount(true);
            LogHelper.i("jhk_20180605","移除授权 ");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "logoutByThirdParty  Exception");
        }

    }
}
