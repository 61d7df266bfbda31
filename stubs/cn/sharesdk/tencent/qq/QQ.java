// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform class: only its NAME, the key
// ShareSDK.getPlatform takes.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
