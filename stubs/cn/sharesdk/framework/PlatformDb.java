// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the stored authorization of a
// platform. Platform.showUser fills it and removeAccount clears it; until then every value is null.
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

    void fill(String token, String userId, String userName, String userIcon) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.userIcon = userIcon;
    }
}
