// Stand-in for JPush's JPushInterface: no push service. The registration id is derived from the
// package name; pushes reach the app as the broadcasts TuiSongReceiver takes.
package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

public class JPushInterface {

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        initialized = true;
    }

    public static String getRegistrationID(Context context) {
        byte[] name = context.getPackageName().getBytes();
        return UUID.nameUUIDFromBytes(name).toString().replace("-", "").substring(0, 19);
    }
}
