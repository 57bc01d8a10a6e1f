package overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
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
        if (mRouteLine == null) {
            return;
        }
        if (mRouteLine.getPoints().size() > 1) {
            OverlayOptions polyline = new PolylineOptions().width(10)
                    .color(0xAA3385FF).points(mRouteLine.getPoints());
            mBaiduMap.addOverlay(polyline);
        }
        if (mRouteLine.getStart() != null) {
            mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStart())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_start)));
        }
        if (mRouteLine.getTerminal() != null) {
            mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_end)));
        }
    }

    /**
     * 以路线外框的中心为地图中心；缩放级别取能把外框放进约 800 像素的最大一级
     * （一级 = 256 * 2^zoom 像素对应 360 度经度），限制在 4 到 21 之间。
     */
    public void zoomToSpan() {
        if (mRouteLine == null || mRouteLine.getPoints().isEmpty()) {
            return;
        }
        List<LatLng> points = mRouteLine.getPoints();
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
        float zoom = 21;
        if (span > 0) {
            zoom = (float) Math.floor(Math.log(360 * 800 / (256 * span)) / Math.log(2));
            zoom = Math.max(4, Math.min(21, zoom));
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(center).zoom(zoom);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
