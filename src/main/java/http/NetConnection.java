/*
 * Each execute call opens a new socket to HOST and GATEWAY_PORT on a worker thread, writes the
 * command, and reads a single reply line. It reports that line through the callback on the main
 * thread. setShowLoading only takes effect if it is called before execute.
 */
package http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 车辆网关的开锁、关锁命令：连上 Urls.HOST:Urls.GATEWAY_PORT，写一行命令，读一行回复。
 * 回调在主线程。
 */
public class NetConnection {

    public interface CommonCallback {
        void onCommonSuccess(String result);

        void onCommonFail(int errorCode, String errorMsg);
    }

    private Context context;
    private CommonCallback callback;
    private String command;
    /**
     * Defaults to true, which requires context to be an Activity.
     */
    private boolean showLoading = true;

    public NetConnection(Context context, CommonCallback callback, String command) {
        this.context = context;
        this.callback = callback;
        this.command = command;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void execute() {
        // With showLoading false the context is never cast, so any Context works.
        final boolean progress = showLoading && !((Activity) context).isFinishing();
        if (progress) {
            HttpRequestProgress.showProgress(context, "请稍候...");
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String line = null;
                try {
                    Socket socket = new Socket(Urls.HOST, Urls.GATEWAY_PORT);
                    OutputStream out = socket.getOutputStream();
                    // The newline ends the command as one line.
                    out.write((command + "\n").getBytes("UTF-8"));
                    out.flush();
                    // readLine returns null when the connection closes before any reply data
                    // arrives.
                    line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String result = line;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress) {
                            HttpRequestProgress.closeProgress();
                        }
                        // Failure covers no reply (null, which includes any IOException) and a
                        // reply of exactly "ERROR". Both use error code 1, and errorMsg is then
                        // null or "ERROR".
                        if (result == null || result.equals("ERROR")) {
                            callback.onCommonFail(1, result);
                        } else {
                            callback.onCommonSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }
}
