/*
 * Builds a finished ride through backend calls, then checks the pay screen, coupon use, the
 * payment outcome and sharing. pay adds an order for vehicle 1001, posts three track points and
 * asks the backend for the cost before opening PayActivity, so the screen finds a priced order; it
 * keeps the order id in orderid. order reads the newest order from the backend state, and
 * shareDialog returns the shown dialog holding btn_wx, or null.
 */
package com.example.administrator.mochaebike;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying for a ride and sharing. */
public class PayTest extends RiderBase {

    private String orderid;

    private PayActivity pay(String uid) throws Exception {
        orderid = backend("addOrder", "uid", uid, "vehicleId", "1001").getString("resultdata");
        String[] track = {"30.2742", "120.1550", "30.2746", "120.1555", "30.2749", "120.1559"};
        // Points are read two at a time as latitude then longitude, giving the three-point route
        // the pay map draws.
        for (int i = 0; i < track.length; i += 2) {
            backend("insertLatlon", "orderid", orderid, "uid", uid, "latitude", track[i], "longitude", track[i + 1]);
        }
        backend("electricVehicleCost", "orderid", orderid, "uid", uid);
        PayActivity pay = start(PayActivity.class);
        settle();
        return pay;
    }

    private static List<OverlayOptions> overlays(android.app.Activity screen) {
        return ((MapView) screen.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    private static Dialog shareDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.btn_wx) != null) {
                return dialog;
            }
        }
        return null;
    }

    private JSONObject order() throws Exception {
        JSONArray orders = backend("state").getJSONArray("orders");
        return orders.getJSONObject(orders.length() - 1);
    }

    // The ride's figures and route, a coupon lowers the price, paying succeeds.
    @Test
    public void payWithCoupon() throws Exception {
        signIn("13300000000");
        MainActivity main = start(MainActivity.class);
        settle();
        // Drains every Intent queued while main started, so the next started activity checked
        // later is the coupon screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        PayActivity pay = pay("1");
        assertEquals("1.00元", text(pay, R.id.tv_pay_money));
        assertEquals("1分钟", text(pay, R.id.tv_time));
        // The distance text is the order's trip divided by 1000, so a trip of 350 shows 0.35公里.
        assertEquals(Integer.parseInt(order().getString("trip")) / 1000.0 + "公里", text(pay, R.id.tv_trip));
        assertEquals("20.00元", text(pay, R.id.tv_details));
        assertEquals("2张", text(pay, R.id.tv_num_coupon));
        List<OverlayOptions> route = overlays(pay);
        // Start and end markers come first, then the polyline through the three posted points.
        assertEquals(3, route.size());
        assertEquals(R.drawable.ic_start, ((MarkerOptions) route.get(0)).getIcon().getResId());
        assertEquals(R.drawable.ic_end, ((MarkerOptions) route.get(1)).getIcon().getResId());
        assertEquals(3, ((PolylineOptions) route.get(2)).getPoints().size());

        click(pay, R.id.layout_coupon);
        CouponActivity coupons = start(CouponActivity.class, nextStarted());
        settle();
        // Tab 0 of the coupon screen is read through WalletTest's helper; pressing use on row 1
        // applies that coupon to the pay screen.
        ListView unused = WalletTest.tab(coupons, 0);
        unused.getAdapter().getView(1, null, unused).findViewById(R.id.btn_use).performClick();
        settle();
        assertEquals("-1元", text(pay, R.id.tv_coupon));
        // A 1 yuan coupon against the 1.00元 fare leaves 0.0元, shown with one decimal, unlike the
        // fare.
        assertEquals("0.0元", text(pay, R.id.tv_pay_money));

        click(pay, R.id.btn_submit);
        waitForToast("支付成功");
        settle();
        assertTrue(shareDialog().isShowing());
        // The backend records the zero payment as 0.00, sets coupon 1's status to 1 and issues a
        // first-day coupon to user 1.
        assertEquals("0.00", order().getString("paid"));
        JSONObject state = backend("state");
        assertEquals("1", state.getJSONArray("coupons").getJSONObject(1).getString("status"));
        JSONObject firstDay = state.getJSONArray("coupons").getJSONObject(4);
        assertEquals("1", firstDay.getString("uid"));
        assertEquals("首日骑行券", firstDay.getString("typename"));
        // The main map shows two vehicle markers with the car icon.
        List<OverlayOptions> bikes = overlays(main);
        assertEquals(2, bikes.size());
        assertEquals(R.drawable.ic_car, ((MarkerOptions) bikes.get(0)).getIcon().getResId());
    }

    // Rule: payForOrder answering other than "0" (balance too low) says the payment failed.
    @Test
    public void lowBalanceFails() throws Exception {
        signIn("13300000002");
        PayActivity pay = pay("3");
        click(pay, R.id.btn_submit);
        waitForToast("支付失败");
        // The failed order's paytype becomes 2 and the balance reads 0.50.
        assertEquals("2", order().getString("paytype"));
        assertEquals("0.50", backend("getMyBalance", "uid", "3").getJSONObject("resultData").getString("countMoney"));
    }

    // QQ and Weibo fail without the app; WeChat and Moments send to it once installed.
    @Test
    public void shareFromPayDialogAndShareScreen() throws Exception {
        signIn("13300000000");
        PayActivity pay = pay("1");
        click(pay, R.id.btn_submit);
        waitForToast("支付成功");
        Dialog dialog = shareDialog();
        dialog.findViewById(R.id.btn_qq).performClick();
        // Share buttons whose target app is absent fail with a not-installed toast; installing the
        // package the send Intent targets then lets btn_friend go through.
        assertEquals("失败  没有安装应用", ShadowToast.getTextOfLatestToast());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        dialog.findViewById(R.id.btn_friend).performClick();
        assertShared();
        // Sharing from the dialog also finishes the pay screen.
        assertTrue(pay.isFinishing());

        ShareActivity share = start(ShareActivity.class);
        click(share, R.id.btn_sina);
        assertEquals("失败  没有安装应用", ShadowToast.getTextOfLatestToast());
        click(share, R.id.btn_wx);
        assertShared();
    }

    /**
     * A successful share starts ACTION_SEND aimed at the installed package and toasts success.
     */
    private void assertShared() throws Exception {
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("分享成功了", ShadowToast.getTextOfLatestToast());
    }
}
