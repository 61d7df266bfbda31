// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform class: only its NAME, the key
// ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
