// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the stored authorization of a
// platform. No sign-in service exists here, so nothing is ever stored and every value is null.
package cn.sharesdk.framework;

public class PlatformDb {
    private String token;
    private String userId;
    private String userName;
    private String userIcon;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
