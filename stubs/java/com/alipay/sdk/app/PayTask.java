// Stand-in for the Alipay SDK's PayTask (the pay client): no billing. It answers unpaid
// (resultStatus "6001") unless a test called setTestPaid(true); then, as the provider's server
// would, it POSTs out_trade_no to the notify_url in orderInfo and answers paid ("9000").
// payV2 blocks: call it off the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean testPaid;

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
            return result;
        }
        Map<String, String> order = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            String[] kv = pair.split("=", 2);
            order.put(kv[0], kv[1]);
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(("out_trade_no=" + order.get("out_trade_no")).getBytes("UTF-8"));
            out.close();
            conn.getResponseCode();
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        result.put("resultStatus", "9000");
        return result;
    }
}
