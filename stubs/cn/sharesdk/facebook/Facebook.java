// Stand-in for ShareSDK's cn.sharesdk.facebook.Facebook platform class: only its NAME, the key
// ShareSDK.getPlatform takes.
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
