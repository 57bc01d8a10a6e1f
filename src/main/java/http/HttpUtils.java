/*
 * Sends form-encoded POST requests, one new thread per call, and hands the body back through the
 * callback on the main thread. The overloads that take a Context show a shared progress dialog and
 * close it before the callback runs. The overloads without one pass a null context and never touch
 * it. A null body, from any IOException, goes to onFailure; every other body, whatever it says,
 * goes to result.
 */
package http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单方式 POST 请求。请求在子线程中进行，callback 在主线程回调。
 */
public class HttpUtils {

    public interface callback {
        void result(String body);

        void onFailure();
    }

    public static void post(Context context, String url, callback cb, Map<String, String> params) {
        request(context, url, cb, params, true);
    }

    public static void post(Context context, String url, callback cb) {
        request(context, url, cb, null, true);
    }

    /**
     * Behaves exactly like postNoprogress: no dialog and no context.
     */
    public static void post(String url, callback cb, Map<String, String> params) {
        request(null, url, cb, params, false);
    }

    public static void postNoprogress(String url, callback cb, Map<String, String> params) {
        request(null, url, cb, params, false);
    }

    private static void request(final Context context, final String url, final callback cb,
                                final Map<String, String> params, boolean showProgress) {
        // The && short-circuits, so the null context of the no-progress overloads is never cast.
        // When a dialog is wanted, the context must be an Activity, and no dialog is shown if that
        // Activity is already finishing.
        final boolean progress = showProgress && !((Activity) context).isFinishing();
        if (progress) {
            HttpRequestProgress.showProgress(context, "加载中...");
        }
        // Bound to the main looper so the callback runs on the UI thread while the request runs on
        // the worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    body = doPost(url, params);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress) {
                            // Closed before the callback, so a callback that opens a new dialog
                            // does not have it dismissed here.
                            HttpRequestProgress.closeProgress();
                        }
                        if (result == null) {
                            cb.onFailure();
                        } else {
                            cb.result(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String doPost(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in the map's iteration order. For example, {name: "a
                // b"} becomes name=a+b, since URLEncoder turns a space into '+'.
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                form.append('=');
                // A null value is sent as an empty field, e.g. "key=".
                form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        // For HTTP error statuses HttpURLConnection throws here, so those requests also end in
        // onFailure.
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
