// Stand-in for the Umeng share SDK's PlatformConfig: keeps the app keys given for each platform.
package com.umeng.socialize;

public class PlatformConfig {

    private static String weixinId, weixinSecret;
    private static String qqId, qqKey;
    private static String sinaKey, sinaSecret, sinaRedirectUrl;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        sinaKey = key;
        sinaSecret = secret;
        sinaRedirectUrl = redirectUrl;
    }
}
