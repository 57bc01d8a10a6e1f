// Stand-in for JPush's JPushInterface: no push service and no registration id; pushes reach the app
// as the broadcasts TuiSongReceiver takes.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }
}
