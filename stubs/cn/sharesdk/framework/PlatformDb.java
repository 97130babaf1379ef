// Stand-in for ShareSDK's PlatformDb (see ShareSDK.java): the signed-in user of a platform, none
// until a test completes an authorize request.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId, userName;

    void set(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
