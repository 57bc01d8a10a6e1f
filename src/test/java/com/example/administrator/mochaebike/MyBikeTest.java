/*
 * Walks the my-bike flow. A user without a bike gets a dialog; one with a bike gets a walking
 * route and a find-bike button that holds the vehicle's lock field at "0" until stopped.
 * unlockThenRead writes one fixed line to the gateway socket and waits for a reply line. It then
 * reads the fifth vehicle's lock field from the backend state, so each call shows whether the
 * gateway's change held.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import http.Urls;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyBikeTest extends RiderBase {

    private static String unlockThenRead() throws Exception {
        Socket socket = new Socket(Urls.HOST, Urls.GATEWAY_PORT);
        socket.getOutputStream().write("00000KS618#001#00#860000001005#123456A,10,1##\n".getBytes("UTF-8"));
        // Reading one line waits for the gateway's answer, so the backend state read next reflects
        // the write.
        new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
        socket.close();
        return lock();
    }

    private static String lock() throws Exception {
        return backend("state").getJSONArray("vehicles").getJSONObject(4).getString("lock");
    }

    /** No bike shows the dialog; an owned bike gets a walking route and find-bike until stopped. */
    @Test
    public void myBikeRouteAndFindBike() throws Exception {
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity main = start(MainActivity.class);
        settle();
        click(main, R.id.nav_my_car);
        settle();
        // The first user has no bike, so the drawer entry shows the dialog holding tv_tel instead
        // of a new screen.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tel));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        signIn("13300000004");
        click(main, R.id.nav_my_car);
        Intent intent = nextStarted();
        assertEquals(MyCarActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyCarActivity> controller = Robolectric.buildActivity(MyCarActivity.class, intent).setup();
        MyCarActivity car = controller.get();
        settle();
        BaiduMap map = ((MapView) car.findViewById(R.id.mapview)).getMap();
        // Three overlays: the route polyline first, then a marker at the rider's fix, latitude
        // 30.2742.
        assertEquals(3, map.getOverlays().size());
        assertEquals(30.2730, ((PolylineOptions) map.getOverlays().get(0)).getPoints().get(1).latitude, 1e-9);
        assertEquals(30.2742, ((MarkerOptions) map.getOverlays().get(1)).getPosition().latitude, 1e-9);

        unlockThenRead();
        click(car, R.id.btn_close);
        settle();
        assertEquals("停止找车", text(car, R.id.btn_close));
        // While find-bike runs, the lock stays at 0, even after another gateway write and a
        // settle.
        assertEquals("0", lock());
        unlockThenRead();
        settle();
        assertEquals("0", lock());
        click(car, R.id.btn_close);
        settle();
        assertEquals("一键找车", text(car, R.id.btn_close));
        assertEquals("1", unlockThenRead());
        settle();
        assertEquals("1", lock());

        // With vehicle 1005 at status 3, find-bike refuses with a toast.
        backend("updateVehicle", "vehicleid", "1005", "status", "3");
        click(car, R.id.btn_close);
        waitForToast("这辆车已被使用");

        backend("updateVehicle", "vehicleid", "1005", "status", "1");
        click(car, R.id.btn_close);
        settle();
        // Destroying the screen while find-bike runs must also stop it, so the gateway's change
        // holds afterwards.
        controller.pause().stop().destroy();
        settle();
        assertEquals("1", unlockThenRead());
        settle();
        assertEquals("1", lock());
    }
}
