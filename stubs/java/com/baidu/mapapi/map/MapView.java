// Stand-in for the Baidu Map SDK's MapView: a plain view with no tiles. It holds one BaiduMap and
// draws its overlays and the device position around the status target, at 256 * 2^zoom pixels for
// 360 degrees of longitude.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
    }

    public BaiduMap getMap() {
        return map;
    }

    // Lifecycle calls the screens forward; with no engine there is nothing to pause or free.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xFFEFEBE3);
        MapStatus status = map.getMapStatus();
        // Until a screen sets a centre, only the background is painted, and overlays and the
        // device position are not drawn.
        if (status.target == null) {
            return;
        }
        for (OverlayOptions o : map.getOverlays()) {
            if (o instanceof PolygonOptions) {
                PolygonOptions p = (PolygonOptions) o;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(p.getStroke().strokeWidth);
                paint.setColor(p.getStroke().color);
                canvas.drawPath(toPath(p.getPoints(), status, true), paint);
            } else if (o instanceof PolylineOptions) {
                PolylineOptions l = (PolylineOptions) o;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(l.getWidth());
                paint.setColor(l.getColor());
                canvas.drawPath(toPath(l.getPoints(), status, false), paint);
            } else if (o instanceof MarkerOptions) {
                MarkerOptions m = (MarkerOptions) o;
                drawIcon(canvas, m.getIcon(), toScreen(m.getPosition(), status), 0xFFE53935);
            }
        }
        MyLocationData data = map.getLocationData();
        if (map.isMyLocationEnabled() && data != null) {
            float[] xy = toScreen(new LatLng(data.latitude, data.longitude), status);
            MyLocationConfiguration c = map.getLocationConfiguration();
            drawIcon(canvas, c != null ? c.customMarker : null, xy, 0xFF1E88E5);
        }
    }

    private void drawIcon(Canvas canvas, BitmapDescriptor icon, float[] xy, int color) {
        Bitmap b = icon != null ? icon.getBitmap() : null;
        if (b != null && !b.isRecycled()) {
            canvas.drawBitmap(b, xy[0] - b.getWidth() / 2f, xy[1] - b.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            canvas.drawCircle(xy[0], xy[1], 12, paint);
        }
    }

    private Path toPath(List<LatLng> points, MapStatus status, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float[] xy = toScreen(points.get(i), status);
            if (i == 0) {
                path.moveTo(xy[0], xy[1]);
            } else {
                path.lineTo(xy[0], xy[1]);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    private float[] toScreen(LatLng p, MapStatus status) {
        // Uses a flat projection around the centre, stretched vertically by 1/cos of the centre
        // latitude, instead of the Mercator tiles of the real map. For example, zoom 12 gives 256
        // × 4096 / 360 ≈ 2913 pixels per degree of longitude.
        double pxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        double latScale = 1 / Math.cos(Math.toRadians(status.target.latitude));
        float x = (float) (getWidth() / 2.0 + (p.longitude - status.target.longitude) * pxPerDegree);
        float y = (float) (getHeight() / 2.0 - (p.latitude - status.target.latitude) * pxPerDegree * latScale);
        return new float[]{x, y};
    }
}
