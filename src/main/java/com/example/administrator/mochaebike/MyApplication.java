/*
 * Performs process-wide setup at start-up and exposes the application and the WeChat API
 * statically. onCreate initializes the map SDK, analytics, share credentials, WeChat API
 * registration, JPush, the location service and the vibrator. The platform runs this before any
 * activity, so the static getters return null only if called before then.
 */
package com.example.administrator.mochaebike;

import Location.LocationService;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

public class MyApplication extends Application {

    /**
     * Assigned in onCreate, which getMyApplication relies on.
     */
    private static MyApplication instance;
    private static IWXAPI api;
    public LocationService locationService;
    public Vibrator mVibrator;
    /**
     * Start at 0.0; this class only initializes them and never updates them.
     */
    public static double mCurrentLat = 0.0;
    public static double mCurrentLon = 0.0;
    public static boolean isLocType;

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first, so getMyApplication already works for anything the later initialization
        // calls.
        instance = this;
        SDKInitializer.initialize(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Lets the analytics SDK record uncaught exceptions.
        MobclickAgent.setCatchUncaughtExceptions(true);
        UMShareAPI.get(this);
        // Registers app credentials for WeChat, QQ Zone and Sina Weibo sharing; the Weibo call
        // also takes a redirect URL.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com");

        // Created with the application context and registered under the same app id as the share
        // config, so getWXApi hands out an already registered instance.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // The returned registration id is discarded here.
        JPushInterface.getRegistrationID(this);

        // Built with the application context, so it is not tied to any activity's lifetime.
        locationService = new LocationService(getApplicationContext());
        mVibrator = (Vibrator)getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(getApplicationContext());
    }


    public static MyApplication getMyApplication() {
        return instance;
    }

    public static IWXAPI getWXApi() {
        return api;
    }

}
