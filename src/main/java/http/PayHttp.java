/*
 * Both payment paths first call createOrder, which posts the user's id, amount, type and pay way
 * to Urls.createPayOrder. Only when resultCode is "1" does it pass the parsed reply to an
 * OrderCallback on the main thread. The Alipay path reads orderInfo from that reply and runs
 * PayTask.payV2 on its own thread. The WeChat path copies seven fields of the reply into a PayReq
 * and hands it to the given IWXAPI.
 */
package http;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bean.UserBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 押金、充值的支付：先向后台下支付单，再调起支付宝或微信支付。
 */
public class PayHttp {

    /**
     * type："B" 押金，"A" 充值
     */
    public static void postAlipay(final Activity act, String amount, String type) {
        createOrder(act, amount, type, "alipay", new OrderCallback() {
            @Override
            public void onOrder(JSONObject jsonObject) throws JSONException {
                final String orderInfo = jsonObject.getString("orderInfo");
                // payV2 returns only when the payment ends, so it runs off the main thread, and
                // the result is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(act);
                        final Map<String, String> result = alipay.payV2(orderInfo, true);
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a resultStatus of "9000" counts as success; any other
                                // value, or a missing one, shows the failure toast.
                                if ("9000".equals(result.get("resultStatus"))) {
                                    // Receivers registered with LocalBroadcastManager for this
                                    // action learn that the payment succeeded.
                                    LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("com.pay.complie"));
                                    Toast.makeText(act, "支付成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(act, "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * 微信支付的结果由 wxapi.WXPayEntryActivity 收到。
     */
    public static void postWx(final Activity act, final IWXAPI api, String amount, String type) {
        createOrder(act, amount, type, "wx", new OrderCallback() {
            @Override
            public void onOrder(JSONObject jsonObject) throws JSONException {
                PayReq req = new PayReq();
                // getString throws if any key is absent. The JSONException reaches the catch in
                // createOrder, where it is only printed and no toast is shown.
                req.appId = jsonObject.getString("appid");
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.packageValue = jsonObject.getString("package");
                req.sign = jsonObject.getString("sign");
                // sendReq returning false is the only failure handled here. The payment's outcome
                // is not handled in this class.
                if (!api.sendReq(req)) {
                    Toast.makeText(act, "支付失败，请先安装微信", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private interface OrderCallback {
        void onOrder(JSONObject jsonObject) throws JSONException;
    }

    /**
     * 向后台下支付单，下单成功后把回复交给 callback。
     */
    private static void createOrder(final Activity act, String amount, String type, String payWay, final OrderCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("money", amount);
        map.put("type", type);
        map.put("payWay", payWay);
        HttpUtils.post(act, Urls.createPayOrder, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString yields "" for a missing resultCode, so a reply without one shows
                    // the order-failure toast instead of throwing.
                    if ("1".equals(jsonObject.optString("resultCode"))) {
                        callback.onOrder(jsonObject);
                    } else {
                        Toast.makeText(act, "下单失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(act, "网络出现异常，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        }, map);
    }
}
