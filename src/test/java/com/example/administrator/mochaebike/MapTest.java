/*
 * Checks the map home screen: how the first location fix centres the map and loads vehicle
 * markers, and how the fences tab adds red polygons. marks and target flatten overlays and the map
 * status into strings, so a whole layout is compared in one assertion. CARS is the marker string
 * the vehicles must produce, in order.
 */
package com.example.administrator.mochaebike;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The map home and its fences tab. */
public class MapTest extends RiderBase {

    private static final String CARS = "30.2742,120.155;30.269,120.1495;";

    private static BaiduMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.bmapView)).getMap();
    }

    /**
     * Casts every overlay to MarkerOptions, so it may only be given marker overlays; a position
     * 30.2742,120.155 becomes "30.2742,120.155;".
     */
    private static String marks(List<OverlayOptions> overlays) {
        StringBuilder s = new StringBuilder();
        for (OverlayOptions o : overlays) {
            LatLng p = ((MarkerOptions) o).getPosition();
            s.append(p.latitude).append(',').append(p.longitude).append(';');
        }
        return s.toString();
    }

    private static String target(BaiduMap map) {
        return map.getMapStatus().target.latitude + "," + map.getMapStatus().target.longitude + "@" + map.getMapStatus().zoom;
    }

    /** No fix, or a fix with location refused, refuses the scan; the first fix centres and loads the vehicles; locate re-centres. */
    @Test
    public void firstFixCentresAndLoadsVehicles() throws Exception {
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.btn_code);
        waitForToast("请打开定位权限");
        // With location refused, the fix that arrives must not load vehicles, so no overlay
        // appears.
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        fix(30.27, 120.15);
        settle(1500);
        assertEquals(0, map(main).getOverlays().size());
        ShadowToast.reset();
        click(main, R.id.btn_code);
        waitForToast("请打开定位权限");
        // Granting the permission afterwards is enough for the earlier fix to centre the map at
        // zoom 18 and load the vehicles, with no new fix sent.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        settle(1500);
        assertEquals("30.27,120.15@18.0", target(map(main)));
        assertEquals(CARS, marks(map(main).getOverlays()));
        fix(30.26, 120.14);
        settle(1200);
        // A later fix does not move the map; only the locate button re-centres on the newest fix.
        assertEquals("30.27,120.15@18.0", target(map(main)));
        click(main, R.id.btn_location);
        assertEquals("30.26,120.14@18.0", target(map(main)));
    }

    /** The parking tab adds the fences in red; the vehicle tab redraws the vehicles alone. */
    @Test
    public void parkingTabDrawsFences() throws Exception {
        MainActivity main = startMain("13300000000").get();
        fix(30.27, 120.15);
        settle(1500);
        click(main, R.id.radio_parking);
        settle();
        List<OverlayOptions> all = map(main).getOverlays();
        // Vehicle markers come first, then two red fence polygons, four overlays in all.
        assertEquals(CARS, marks(all.subList(0, 2)));
        assertEquals(4, all.size());
        assertEquals(Color.RED, ((PolygonOptions) all.get(2)).getStroke().color);
        assertEquals(Color.RED, ((PolygonOptions) all.get(3)).getStroke().color);
        click(main, R.id.radio_car);
        assertEquals(CARS, marks(map(main).getOverlays()));
    }

    /** Rule: fence points are "lng,lat", so a polygon point's latitude is the second number. */
    @Test
    public void fencePointOrderIsLngLat() throws Exception {
        // No fix is given here, so no vehicles are drawn and the first overlay is a fence polygon.
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.radio_parking);
        settle();
        LatLng first = ((PolygonOptions) map(main).getOverlays().get(0)).getPoints().get(0);
        assertEquals("30.2735,120.154", first.latitude + "," + first.longitude);
    }
}
