/*
 * Runs MyLocationService directly for an order just added for user 1. After one five-second
 * period, the backend's track for that order must hold the start point and one posted position
 * that matches the device fix.
 */
package com.example.administrator.mochaebike;

import android.app.Service;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import service.MyLocationService;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UploadTest extends RiderBase {

    /** MyLocationService posts the device position for its order every 5 s. */
    @Test
    public void postsThePositionEveryFiveSeconds() throws Exception {
        signIn("13300000000");
        String orderid = backend("addOrder", "uid", "1", "vehicleId", "1001").getString("resultdata");
        fix(30.2745, 120.1552);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Intent intent = new Intent().putExtra("orderid", orderid).putExtra("vehicleNo", "860000001001");
        ServiceController<MyLocationService> service =
                Robolectric.buildService(MyLocationService.class, intent).create().startCommand(0, 1);
        // 5600 ms is one 5 s period plus margin, so there are two points, and the second holds the
        // fix to four decimals.
        settle(5600);
        JSONArray track = backend("state").getJSONArray("orders").getJSONObject(1).getJSONArray("track");
        assertEquals(2, track.length());
        assertEquals("30.2745", track.getJSONObject(1).getString("latitude"));
        assertEquals("120.1552", track.getJSONObject(1).getString("longitude"));
        // A restart with a null intent and the retry flag must not throw before the service is
        // destroyed.
        service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
        service.destroy();
    }
}
