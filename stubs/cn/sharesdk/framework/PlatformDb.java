// Stand-in for ShareSDK (not served; sign-in/share service): only the members this project calls.
package cn.sharesdk.framework;

/** Holds no account: nobody has signed in through a platform. */
public class PlatformDb {
    public String get(String key) {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getToken() {
        return null;
    }

    public long getExpiresIn() {
        return 0;
    }

    public String getUserIcon() {
        return null;
    }

    public String getUserName() {
        return null;
    }
}
