// Stand-in for the Alipay SDK's PayTask (the pay client): no billing. It answers unpaid
// (resultStatus "6001") unless a test called setTestPaid(true); then, as the provider's server
// would, it POSTs out_trade_no to the notify_url in orderInfo and answers paid ("9000").
// payV2 blocks: call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    /** Test aid: true makes every later payV2 answer paid. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!testPaid) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
            return result;
        }
        Map<String, String> order = parse(orderInfo);
        String notifyUrl = order.get("notify_url");
        String outTradeNo = order.get("out_trade_no");
        if (notifyUrl != null && outTradeNo != null) {
            notify(notifyUrl, outTradeNo);
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", orderInfo);
        return result;
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new HashMap<>();
        if (orderInfo == null) {
            return map;
        }
        for (String pair : orderInfo.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                try {
                    map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    map.put(pair.substring(0, i), pair.substring(i + 1));
                }
            }
        }
        return map;
    }

    /** The provider's server notification; its failure does not change the client's answer. */
    private static void notify(String notifyUrl, String outTradeNo) {
        HttpURLConnection conn = null;
        try {
            byte[] body = ("out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8")).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                byte[] buf = new byte[1024];
                while (in.read(buf) != -1) {
                    // read the reply to the end
                }
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
