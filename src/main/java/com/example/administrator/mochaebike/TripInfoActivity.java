/*
 * Shows one finished trip. The TripBean passed as the extra "data" fills the text fields, the
 * shared UserBean supplies the name and avatar, and a calorie figure is derived from distance and
 * time. initMap then posts the trip's orderid and reads the returned coordinate list. It marks the
 * first and last points, centres the map on the first and joins all the points with a polyline.
 * onCreate reads the extra before initView and initMap, which both use it, and the lifecycle
 * overrides pass resume, pause and destroy on to the MapView.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.bean.TripBean;
import com.bean.UserBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripInfoActivity extends BaseActivity {
    private TextView tv_time, tv_vehicleid, tv_time_use, tv_trip_km, tv_fire, tv_money_trip;
    private TextView tv_name;
    private ImageView iv_heard;
    private TripBean tripBean;
    private UserBean userBean;
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);
        // getSerializableExtra returns the TripBean that TripActivity put under "data"; initView
        // and initMap both dereference it.
        tripBean = (TripBean) getIntent().getSerializableExtra("data");
        userBean = UserBean.getUserBean();
        initView();
        initMap();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("行程详情");
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_vehicleid = (TextView) findViewById(R.id.tv_vehicleid);
        tv_time_use = (TextView) findViewById(R.id.tv_time_use);
        tv_trip_km = (TextView) findViewById(R.id.tv_trip_km);
        tv_fire = (TextView) findViewById(R.id.tv_fire);
        tv_money_trip = (TextView) findViewById(R.id.tv_money_trip);
        iv_heard = (ImageView) findViewById(R.id.iv_heard);

        tv_name.setText(userBean.getUsername());
        tv_time.setText(tripBean.getStarttime());
        tv_vehicleid.setText(tripBean.getVehicleid());
        tv_time_use.setText(tripBean.getTime());
        tv_trip_km.setText(tripBean.getTrip());
        tv_money_trip.setText(tripBean.getPrice());
        // A trip without a numeric distance or time shows 0 calories.
        double fire = 0;
        try {
            // Example: trip "2" and time "30" give 2 × 0.8 = 1.6, then × 30 = 48, then × 0.0166667
            // = 0.8000016, then × 1000 = 800.0016, which rounds to 800. The rounded long is stored
            // in a double, so the text shows "800.0", or "0.0" when parsing fails.
            fire = Math.round(Double.parseDouble(tripBean.getTrip()) * 0.8 * Double.parseDouble(tripBean.getTime()) * 0.0166667 * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        tv_fire.setText("" + fire);
        // Glide loads the avatar address stored in UserBean, which splash sign-in replaces with a
        // default when the server sends null, and crops it to a circle.
        Glide.with(this).load(userBean.getHeadimg()).apply(RequestOptions.circleCropTransform()).into(iv_heard);


    }

    /**
     * mBaiduMap is set before the request is sent because the reply callback draws markers and the
     * route on it.
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        Map<String, String> map = new HashMap<String, String>();
        map.put("orderid", tripBean.getOrderid());
        HttpUtils.post(TripInfoActivity.this, Urls.getMyOrderVehicle, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println(json);
                List<LatLng> points = new ArrayList<LatLng>();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("resultData");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        // Coordinates arrive as strings. A missing latitude or longitude throws
                        // JSONException and ends the loop, leaving only the points read so far.
                        double lat = Double.parseDouble(data.getString("latitude"));
                        double lng = Double.parseDouble(data.getString("longitude"));
                        LatLng p = new LatLng(lat, lng);
                        // Index 0 gets the start marker, and the camera animates to zoom 18 on
                        // that point. The end marker sits in an else-if, so a one-point route
                        // shows only the start marker; with three points, index 2 gets the end
                        // marker and index 1 gets none.
                        if (i == 0) {
                            addMark(p, R.drawable.ic_start);
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(p).zoom(18.0f);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        } else if (i == jsonArray.length() - 1) {
                            addMark(p, R.drawable.ic_end);
                        }
                        points.add(p);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A line needs at least two points. If parsing stopped part-way, the points read
                // before that are still joined.
                if (points.size()>1){
                    OverlayOptions ooPolyline = new PolylineOptions().width(10)
                            .color(0xAAFF0000).points(points);
                    mBaiduMap.addOverlay(ooPolyline);
                }

            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);

    }

    /**
     * Builds a marker from the given drawable resource at point and adds it to the map; here it is
     * used only for the route's start and end.
     */
    private void addMark(LatLng point,int drawable) {
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(drawable);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    /**
     * The MapView is paused, resumed and destroyed together with the activity through these three
     * overrides.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // The field is cleared after the view is destroyed, so the activity no longer holds the
        // released map view.
        mMapView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
