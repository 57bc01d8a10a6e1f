// Stand-in for the Umeng share SDK's PlatformConfig: takes the app keys given for each platform; no
// share service uses them.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String id, String secret) {
    }

    public static void setQQZone(String id, String key) {
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
    }
}
