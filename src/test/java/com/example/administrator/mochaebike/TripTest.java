/*
 * Checks the trip list and a trip's page. A rider with no trips sees the empty layout. The other
 * rider's single trip opens TripInfoActivity, whose fields and map overlays are compared with that
 * trip's data. A TripBean passed as the data extra with an empty time shows 0.0 calories.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.bean.TripBean;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The trip list, its empty state and a trip's page. */
public class TripTest extends RiderBase {

    // No trips shows the empty layout; a trip's page shows route, time, distance, cost, calories.
    @Test
    public void tripListAndPage() throws Exception {
        signIn("13300000001");
        TripActivity none = start(TripActivity.class);
        settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_nothing).getVisibility());
        signIn("13300000000");
        TripActivity trips = start(TripActivity.class);
        settle();
        ListView list = (ListView) trips.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // Clicking row 0 starts the info screen, which is then built from that started intent.
        list.performItemClick(null, 0, 0);
        TripInfoActivity info = start(TripInfoActivity.class, nextStarted());
        settle();
        assertEquals("2024-01-01 08:00:00", text(info, R.id.tv_time));
        assertEquals("1002", text(info, R.id.tv_vehicleid));
        assertEquals("25", text(info, R.id.tv_time_use));
        assertEquals("0.79", text(info, R.id.tv_trip_km));
        assertEquals("1.00", text(info, R.id.tv_money_trip));
        assertEquals("263.0", text(info, R.id.tv_fire));
        List<OverlayOptions> route = ((MapView) info.findViewById(R.id.bmapView)).getMap().getOverlays();
        // The map gets three overlays in order: the start marker, the end marker with the ic_end
        // icon, and a polyline through the three track points.
        assertEquals(3, route.size());
        assertEquals(30.2690, ((MarkerOptions) route.get(0)).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.ic_end, ((MarkerOptions) route.get(1)).getIcon().getResId());
        assertEquals(3, ((PolylineOptions) route.get(2)).getPoints().size());
        // Empty time is the edge case: the same 0.79 km gives 0.0 calories, against 263.0 for the
        // full trip.
        TripBean blank = new TripBean();
        blank.setTrip("0.79");
        blank.setTime("");
        TripInfoActivity noTime = start(TripInfoActivity.class, new Intent(app, TripInfoActivity.class).putExtra("data", blank));
        assertEquals("0.0", text(noTime, R.id.tv_fire));
    }
}
