/*
 * Draws one walking route on a BaiduMap. setData must run before addToMap or zoomToSpan, since
 * both read the stored line. addToMap adds three overlays, and zoomToSpan finds the route points'
 * bounding box and animates the map to it.
 */
package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.example.administrator.mochaebike.R;

import java.util.List;

/**
 * 在地图上画一条步行路线：路线折线加起点、终点图标，并把地图移到能看全路线的位置。
 */
public class WalkingRouteOverlay {

    private BaiduMap mBaiduMap;
    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    public void addToMap() {
        mBaiduMap.addOverlay(new PolylineOptions().width(10).color(0xAA3385FF).points(mRouteLine.getPoints()));
        mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStart())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)));
        mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal())
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end)));
    }

    /**
     * 以路线外框的中心为地图中心，缩放到外框约占 800 像素（最大 21 级）。
     */
    public void zoomToSpan() {
        List<LatLng> points = mRouteLine.getPoints();
        // Seeding from the first point requires a non-empty point list; an empty list throws here.
        double minLat = points.get(0).latitude, maxLat = minLat;
        double minLng = points.get(0).longitude, maxLng = minLng;
        for (LatLng p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        double span = Math.max(maxLat - minLat, maxLng - minLng);
        // Treats 360 degrees as 256·2^zoom pixels and takes the largest whole zoom at which the
        // span fits in 800 pixels. For example, a span of 0.01 gives 288000/2.56 = 112500, log2 ≈
        // 16.8, so zoom 16 (about 466 pixels). A span of 0 divides to infinity and yields the cap
        // of 21.
        float zoom = (float) Math.min(21, Math.floor(Math.log(360 * 800 / (256 * span)) / Math.log(2)));
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(center).zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
