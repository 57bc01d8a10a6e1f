package http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 车辆网关的开锁、关锁命令：连上 Urls.HOST:Urls.GATEWAY_PORT，写一行命令，读一行回复。
 * 回调在主线程。
 */
public class NetConnection {

    private static final int ERROR_NETWORK = -1;
    private static final int ERROR_REPLY = 1;

    public interface CommonCallback {
        void onCommonSuccess(String result);

        void onCommonFail(int errorCode, String errorMsg);
    }

    private Context context;
    private CommonCallback callback;
    private String command;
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
        final boolean progress = showLoading && context instanceof Activity
                && !((Activity) context).isFinishing();
        if (progress) {
            HttpRequestProgress.showProgress(context, "请稍候...");
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String line = null;
                String error = null;
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(Urls.HOST, Urls.GATEWAY_PORT), 10000);
                    socket.setSoTimeout(10000);
                    OutputStream out = socket.getOutputStream();
                    out.write((command + "\n").getBytes("UTF-8"));
                    out.flush();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    line = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = "网络出现异常：" + e.getMessage();
                } finally {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final String result = line;
                final String errorMsg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress) {
                            HttpRequestProgress.closeProgress();
                        }
                        if (errorMsg != null) {
                            callback.onCommonFail(ERROR_NETWORK, errorMsg);
                        } else if (result == null || result.trim().length() == 0) {
                            callback.onCommonFail(ERROR_REPLY, "网关没有回复");
                        } else if (result.trim().equals("ERROR")) {
                            callback.onCommonFail(ERROR_REPLY, "车辆不存在");
                        } else {
                            callback.onCommonSuccess(result.trim());
                        }
                    }
                });
            }
        }).start();
    }
}
