/*
 * Drives the ride screen end to end. Each test signs a rider in, gives the device a GPS fix and
 * opens UseCarActivity with a scanned bike code. It then checks the screens and also the backend's
 * orders and vehicles lists, read back through the state call. The ride helper leaves the intent
 * of the upload service it started in the upload field, which tests later hand to the MQTT service
 * or compare with a restarted service. Dialogs, started activities and services are read from
 * Robolectric shadows, and waits poll the main looper in 20 ms steps so HTTP replies can land.
 */
package com.example.administrator.mochaebike;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import service.MQTTService;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RideTest extends RiderBase {

    /**
     * Intent of the first service the ride screen starts, filled by ride(); it carries the orderid
     * and vehicleNo extras the upload service starts with.
     */
    private Intent upload;

    /**
     * Builds the intent a successful scan produces: the scanner's result extra holds the bike URL
     * ending in the given id, so the id picks which bike is unlocked.
     */
    private Intent scanned(String id) {
        return new Intent(app, UseCarActivity.class).putExtra("qr_scan_result", "http://127.0.0.1:8089/v?id=" + id);
    }

    /**
     * Gets a ride running: a signed-in rider, a fix, and location permissions granted before the
     * screen starts. It then polls up to 250 times with 20 ms each, about five seconds, for the
     * upload service to start. The loop stops on the first non-null intent, so upload holds that
     * one and the assertion checks that it is MQTTService.
     */
    private UseCarActivity ride() throws Exception {
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        UseCarActivity ride = start(UseCarActivity.class, scanned("1001"));
        for (int i = 0; i < 250 && (upload = shadowOf(app).getNextStartedService()) == null; i++) {
            settle(20);
        }
        assertEquals(MQTTService.class.getName(), upload.getComponent().getClassName());
        return ride;
    }

    /**
     * Reads one entry of a list in the backend's current state; the tests read the order made
     * during the test at index 1 of orders.
     */
    private static JSONObject item(String list, int index) throws Exception {
        return backend("state").getJSONArray(list).getJSONObject(index);
    }

    /**
     * Presses the positive button of the latest alert dialog and returns its title, so a caller
     * can check which dialog it answered before looking for the screen the button opened.
     */
    private static CharSequence confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return shadowOf(dialog).getTitle();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** An open order reopens its screen at start, and the scan button does the same. */
    @Test
    public void openOrderOpensItsScreen() throws Exception {
        // An order added for user 1 is still open, so opening the map screen leads straight to the
        // ride screen.
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        String orderid = backend("addOrder", "uid", "1", "vehicleId", "1001").getString("resultdata");
        start(MainActivity.class);
        assertEquals(UseCarActivity.class.getName(), name(nextStarted()));
        // Billing the order through electricVehicleCost leaves it awaiting payment; the map screen
        // then opens the pay screen instead, and so does the scan button, which stays clickable
        // afterwards.
        backend("electricVehicleCost", "orderid", orderid, "uid", "1");
        MainActivity main = start(MainActivity.class);
        assertEquals(PayActivity.class.getName(), name(nextStarted()));
        click(main, R.id.btn_code);
        assertEquals(PayActivity.class.getName(), name(nextStarted()));
        assertTrue(main.findViewById(R.id.btn_code).isClickable());
    }

    /** Unlock, battery dialog, order, start point, MQTT upload, timer, fences, locate. */
    @Test
    public void unlockStartsTheRide() throws Exception {
        UseCarActivity ride = ride();
        // The battery dialog is the last shown dialog that contains a start button; a dialog
        // without one keeps the earlier pick.
        Dialog battery = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            battery = d.findViewById(R.id.btn_start) != null ? d : battery;
        }
        // The bar's progress is read by reflection, since only the text views expose their values
        // directly.
        assertEquals(80, (int) ReflectionHelpers.getField(battery.findViewById(R.id.roundProgressBar_id), "progress"));
        assertEquals("可行驶26.3公里", ((TextView) battery.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("可使用79.0分钟", ((TextView) battery.findViewById(R.id.tv_time)).getText().toString());
        // Pressing start closes the dialog and creates the order at index 1 of orders, with
        // paytype 0 and one track point, the starting position.
        battery.findViewById(R.id.btn_start).performClick();
        assertFalse(battery.isShowing());
        JSONObject order = item("orders", 1);
        assertEquals("1", order.getString("uid"));
        assertEquals("0", order.getString("paytype"));
        assertEquals("1001", order.getString("vehicleid"));
        // The bike record moves to status 3 and lock 1, and the upload intent carries the new
        // order's id and the bike's vehicleNo.
        assertEquals("3", item("vehicles", 0).getString("status"));
        assertEquals("1", item("vehicles", 0).getString("lock"));
        assertEquals(1, order.getJSONArray("track").length());
        assertEquals(order.getString("orderid"), upload.getStringExtra("orderid"));
        assertEquals("860000001001", upload.getStringExtra("vehicleNo"));

        // The Paho MqttService is created and registered as the bound service for its component,
        // so MQTTService's bind call reaches it in-process.
        MqttService broker = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), broker.onBind(new Intent()));
        // MQTTService is started with the ride's upload intent; the second onStartCommand passes a
        // null intent with START_FLAG_RETRY, as a restart by the system would.
        MQTTService mqtt = Robolectric.buildService(MQTTService.class, upload).create().startCommand(0, 1).get();
        mqtt.onStartCommand(null, Service.START_FLAG_RETRY, 2);
        // Six seconds of looper and real time let uploads and the ride timer run: at least three
        // track points, and a timer reading between 5 and 9 seconds.
        settle(6000);
        assertTrue(item("orders", 1).getJSONArray("track").length() >= 3);
        assertTrue(text(ride, R.id.tv_time_use).matches("00:00:0[5-9]"));

        BaiduMap map = ((MapView) ride.findViewById(R.id.bmapView)).getMap();
        // The fence button toggles: the first tap draws two overlays, the second removes them all.
        click(ride, R.id.btn_round);
        settle();
        assertEquals(2, map.getOverlays().size());
        click(ride, R.id.btn_round);
        assertEquals(0, map.getOverlays().size());
        // A new fix, then over a second before the locate tap, so the map centres on the new point
        // to within 1e-9 degrees.
        fix(30.2745, 120.1552);
        settle(1100);
        click(ride, R.id.btn_location);
        assertEquals(30.2745, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(120.1552, map.getMapStatus().target.longitude, 1e-9);
    }

    /** No deposit and too little balance end in their dialogs; a faulty or busy bike says so and closes. */
    @Test
    public void unlockRefusals() throws Exception {
        // Rider 13300000001 gets the deposit dialog, whose confirm opens verification; rider
        // 13300000002 gets the balance dialog, whose confirm opens recharge.
        signIn("13300000001");
        start(UseCarActivity.class, scanned("1001"));
        settle();
        assertEquals("充值押金", confirm());
        assertEquals(VerificationActivity.class.getName(), name(nextStarted()));
        signIn("13300000002");
        start(UseCarActivity.class, scanned("1001"));
        settle();
        assertEquals("充值余额", confirm());
        assertEquals(RechargeActivity.class.getName(), name(nextStarted()));
        signIn("13300000000");
        // Bikes 1003 and 1004 are refused with the faulty and in-use toasts, and the screen
        // finishes each time.
        Activity faulty = start(UseCarActivity.class, scanned("1003"));
        waitForToast("这是故障车，请使用其他车辆");
        assertTrue(faulty.isFinishing());
        Activity busy = start(UseCarActivity.class, scanned("1004"));
        waitForToast("这辆车已被使用，请使用其他车辆");
        assertTrue(busy.isFinishing());
        // A scan result not in the bike URL form is refused as an invalid code.
        Activity notABike = start(UseCarActivity.class, new Intent(app, UseCarActivity.class).putExtra("qr_scan_result", "1001"));
        waitForToast("无效的车辆二维码");
        assertTrue(notABike.isFinishing());
    }

    /** A lock the gateway refuses says so and the position upload starts again. */
    @Test
    public void refusedLockKeepsTheRide() throws Exception {
        UseCarActivity ride = ride();
        // The bike's vehicleNo is changed in a copy of the state, and only the orders and vehicles
        // lists are written back through reset's set field. After that, the lock request fails, as
        // the toast shows.
        JSONObject state = backend("state");
        state.getJSONArray("vehicles").getJSONObject(0).put("vehicleNo", "860000009999");
        backend("reset", "set", new JSONObject().put("orders", state.getJSONArray("orders"))
                .put("vehicles", state.getJSONArray("vehicles")).toString());
        settle(1100);
        click(ride, R.id.btn_end_car);
        waitForToast("关锁失败，请重试");
        // A refused lock stops the upload service and starts it again for the same order, and the
        // order stays unpaid with paytype 0.
        assertEquals(MQTTService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertEquals(item("orders", 1).getString("orderid"), shadowOf(app).getNextStartedService().getStringExtra("orderid"));
        assertEquals("0", item("orders", 1).getString("paytype"));
    }

    /** An unreachable broker gets three tries, each retry giving back the old client. */
    @Test
    public void uploadStopsRetryingAnUnreachableBroker() throws Exception {
        // Same in-process broker setup as in the ride test, but the service is built from an empty
        // intent.
        MqttService broker = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), broker.onBind(new Intent()));
        ServiceController<MQTTService> mqtt = Robolectric.buildService(MQTTService.class, new Intent()).create();
        // host is set by reflection between create and startCommand, so every connection attempt
        // uses this address.
        ReflectionHelpers.setField(mqtt.get(), "host", "tcp://127.0.0.1:1");
        mqtt.startCommand(0, 1);
        settle(3000);
        // After three seconds failCount has stopped at 3, and only one service connection is
        // bound.
        assertEquals(3, (int) ReflectionHelpers.getField(mqtt.get(), "failCount"));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    /** Outside every fence a toast; inside, the lock closes, the upload stops, the cost is billed. */
    @Test
    public void endRideInsideAFence() throws Exception {
        UseCarActivity ride = ride();
        // A fix away from the start point makes end-ride refuse with the fence toast; settle(1100)
        // gives the screen over a second with each new fix before the tap.
        fix(30.2600, 120.1400);
        settle(1100);
        click(ride, R.id.btn_end_car);
        waitForToast("请将车停在围栏范围内");
        // Back at the start point the ride ends: the pay screen opens, the upload stops, the bike
        // reads status 1 and lock 0, and the order has paytype 2 and price 1.00.
        fix(30.2742, 120.1550);
        settle(1100);
        click(ride, R.id.btn_end_car);
        assertEquals(PayActivity.class.getName(), name(nextStarted()));
        assertEquals(MQTTService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertEquals("1", item("vehicles", 0).getString("status"));
        assertEquals("0", item("vehicles", 0).getString("lock"));
        assertEquals("2", item("orders", 1).getString("paytype"));
        assertEquals("1.00", item("orders", 1).getString("price"));
    }

    /** Within the trial time a repair report locks the bike and the ride is paid at 0. */
    @Test
    public void repairWithinTheTrialTime() throws Exception {
        UseCarActivity ride = ride();
        // The repair button opens the report with request code 1001 and the bike id as vehicleId;
        // the same start is read once as a plain intent and once with its request code.
        click(ride, R.id.btn_top_right);
        Intent repair = nextStarted();
        ShadowActivity.IntentForResult forResult = shadowOf(ride).getNextStartedActivityForResult();
        assertEquals(1001, forResult.requestCode);
        assertEquals("1001", repair.getStringExtra("vehicleId"));
        RepairVehicleActivity report = start(RepairVehicleActivity.class, repair);
        click(report, R.id.btn_submit);
        waitForToast("报修成功");
        // The report's result code is handed back to the ride screen, which stops the upload and
        // opens payment.
        shadowOf(ride).receiveResult(repair, shadowOf(report).getResultCode(), null);
        assertEquals(MQTTService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        PayActivity pay = start(PayActivity.class, nextStarted());
        settle();
        // A repair within the trial time is billed at 0元: the bike is locked and set to status 2,
        // and paying leaves paid at 0.00.
        assertEquals("0元", text(pay, R.id.tv_pay_money));
        assertEquals("0", item("vehicles", 0).getString("lock"));
        assertEquals("2", item("vehicles", 0).getString("status"));
        click(pay, R.id.btn_submit);
        waitForToast("支付成功");
        assertEquals("0.00", item("orders", 1).getString("paid"));
    }

    /** After the trial time the repair button only says so. */
    @Test
    public void noRepairAfterTheTrialTime() throws Exception {
        // The new order's starttime is moved into the past and written back, so the ride reopened
        // from the map screen is past the trial time.
        backend("addOrder", "uid", "1", "vehicleId", "1001");
        JSONObject state = backend("state");
        state.getJSONArray("orders").getJSONObject(1).put("starttime", "2024-01-01 08:00:00");
        backend("reset", "set", new JSONObject().put("orders", state.getJSONArray("orders")).toString());
        fix(30.2742, 120.1550);
        // startMain signs in and opens the map screen, which opens the ride screen for the open
        // order.
        startMain("13300000000");
        UseCarActivity ride = start(UseCarActivity.class, nextStarted());
        click(ride, R.id.btn_top_right);
        waitForToast("试骑时间已过，请关锁后联系客服");
    }
}
