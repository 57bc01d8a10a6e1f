/*
 * Opens the market details page for packageName. startActivity throws when no installed app
 * handles market links.
 */
package utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 跳转到应用市场
 */
public class MarkUtil {

    public static void gotoMarket(Activity activity, String packageName) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
