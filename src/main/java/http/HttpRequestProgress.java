/*
 * Keeps one static progress dialog and its owning context. showProgress closes any dialog already
 * open before showing a new one. closeProgress dismisses the dialog unless its Activity is
 * destroyed, then always clears both fields.
 */
package http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求等待框，同一时间只有一个。
 */
public class HttpRequestProgress {

    private static ProgressDialog dialog;
    private static Context owner;

    public static void showProgress(Context context, String message) {
        closeProgress();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        owner = context;
    }

    public static void closeProgress() {
        // The owner must be an Activity, or this cast fails.
        if (dialog != null && dialog.isShowing() && !((Activity) owner).isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
    }
}
