/*
 * Shows a walking route between the "start" and "end" points passed in the intent, and lets the
 * user start or stop a repeating command sent to one vehicle. onCreate binds the views and then
 * starts the route search, whose walking result draws the first route line on the map. The button
 * calls getCarStatus, which checks the vehicle before setting isRun and posting the close
 * runnable. closeTheBike sends one command, and each success posts close again while isRun holds.
 * Stopping the loop happens through the button, a failed request or onDestroy.
 */
package com.example.administrator.mochaebike;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;

import http.HttpRequestProgress;
import http.HttpUtils;
import http.NetConnection;
import http.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import overlay.WalkingRouteOverlay;

import utils.MyRoutePlanSearch;

/**
 * 我的电车页面：步行路线与一键找车
 */
public class MyCarActivity extends BaseActivity {
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private Button btn_close;
    /**
     * vehicleId is sent in the status query, and vehicleNo is placed inside the command string in
     * closeTheBike.
     */
    private String vehicleId, vehicleNo;
    private boolean status = false;
    /**
     * True while the command loop runs; the button label follows it, showing "停止找车" while running
     * and "一键找车" when stopped.
     */
    private boolean isRun = false;
    /**
     * Created when the activity is constructed, so close runs on that thread's looper, where the
     * callbacks touch views.
     */
    private Handler mhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        // initView must run first because the walking-result callback draws on mBaiduMap, which
        // initView assigns.
        initView();
        initRoute();
    }

    private void initRoute() {
        // The progress is closed only in the walking callback, on both its empty and its drawn
        // path.
        HttpRequestProgress.showProgress(this, "");
        LatLng start = getIntent().getParcelableExtra("start");
        LatLng end = getIntent().getParcelableExtra("end");
        // Only the walking callback changes the map; the other route types just print a line.
        MyRoutePlanSearch.getRoutePlan(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
                // A search that finds no route closes the progress and says so.
                if (walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty()) {
                    HttpRequestProgress.closeProgress();
                    toast("未找到步行路线");
                    return;
                }
                System.out.println("walkingRouteResult :::" + walkingRouteResult.getRouteLines().size());
                WalkingRouteOverlay routeOverlay = new WalkingRouteOverlay(mBaiduMap);
                // When several route lines come back, only the first is drawn.
                routeOverlay.setData(walkingRouteResult.getRouteLines().get(0));
                routeOverlay.addToMap();
                routeOverlay.zoomToSpan();
                HttpRequestProgress.closeProgress();
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
                System.out.println("transitRouteResult :::" + transitRouteResult.getTaxiInfo());

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
                System.out.println("massTransitRouteResult :::" + massTransitRouteResult.getTaxiInfo());

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
                System.out.println("drivingRouteResult :::" + drivingRouteResult.getTaxiInfo());

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
                System.out.println("indoorRouteResult :::");

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                System.out.println("bikingRouteResult :::" + bikingRouteResult.getSuggestAddrInfo());

            }
        }, start, end);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("我的电车");
        mMapView = (MapView) findViewById(R.id.mapview);
        mBaiduMap = mMapView.getMap();
        btn_close = (Button) findViewById(R.id.btn_close);
        vehicleId = getIntent().getStringExtra("vehicleId");
        vehicleNo = getIntent().getStringExtra("vehicleNo");
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button toggles the loop: it starts with a status check, or it stops by
                // clearing isRun.
                if (!isRun) {
                    getCarStatus();
                } else {
                    btn_close.setText("一键找车");
                    // A request already in flight still completes, but its success no longer
                    // reposts close, so the loop ends there.
                    isRun = false;
                }
            }
        });
    }

    /**
     * Kept as one instance so that onDestroy can cancel a pending post with removeCallbacks.
     */
    private Runnable close = new Runnable() {
        @Override
        public void run() {
            closeTheBike();
        }
    };

    private void getCarStatus() {
        HashMap<String, String> map_vehicleId = new HashMap<>();
        map_vehicleId.put("vehicleid", vehicleId);
        HttpUtils.post(this, Urls.getVehicleId, new HttpUtils.callback() {
            @Override
            public void result(final String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray returnData = jsonObject.getJSONArray("returnData");
                    String vehicleStatus = returnData.getJSONObject(0).getString("status");
                    // A status of "3" refuses to start the loop; any other value starts it.
                    if (vehicleStatus.equals("3")) {
                        toast("这辆车已被使用");
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_close.setText("停止找车");
                            }
                        });
                        // isRun is set before the first post so that the first success sees it and
                        // reposts.
                        isRun = true;
                        mhandler.post(close);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("获取车辆状态失败");
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map_vehicleId);
    }

    private void closeTheBike() {
        NetConnection netConnection = new NetConnection(this, new NetConnection.CommonCallback() {
            @Override
            public void onCommonSuccess(String result) {
                Log.d("aaa", "onCommonSuccessClose: " + result);
                // This reposting forms the loop: request, success, post close, request again,
                // until isRun is false.
                if (isRun) {
                    mhandler.post(close);
                }
            }

            @Override
            public void onCommonFail(int errorCode, String errorMsg) {
                // A failure ends the loop and restores the start label.
                isRun = false;
                btn_close.setText("一键找车");
                toast("找车失败");
            }
        }, "00000GS618#001#00#" + vehicleNo + "#123456A,05,1##");
        // The loading dialog is turned off because the request repeats for as long as the loop
        // runs.
        netConnection.setShowLoading(false);
        netConnection.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        MyRoutePlanSearch.destroy();
        // The flag is cleared and the pending runnable is removed, so no further command goes out
        // after destroy.
        isRun = false;
        mhandler.removeCallbacks(close);
    }
}
