/*
 * Runs one e-bike ride on a map screen, from the unlock through a running ride timer to the lock
 * and payment. onCreate branches on the shared OrderBean. A new ride reads the vehicle id from
 * scanned QR text and runs openTheBike, getCarStatus, openBike and addOrder; a successful order
 * then runs updateCarStatus("3"), getOrderStatus and initData, and getOrderStatus stores the order
 * and starts the location upload. A resumed ride takes its ids from OrderBean, starts the timer,
 * and only restarts the upload through openTheBike and upLocation. Ending runs the end button, the
 * carStatus fence check, closeTheBike, and then updateCarStatus("1") with endOrder before
 * PayActivity opens. The location listener writes MyApplication's current coordinates, which the
 * recentre button and the start-point, fence and upload requests read.
 */
package com.example.administrator.mochaebike;

import Location.LocationService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bean.OrderBean;
import com.bean.UserBean;

import http.HttpUtils;
import http.NetConnection;
import http.Urls;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import service.MQTTService;

import utils.TimeUtil;

import view.RoundProgressBar;

/**
 * Receives the clicks of the recentre, fence and end buttons, the dialog's start button and the
 * title bar's right button, and routes each one by view id in onClick.
 */
public class UseCarActivity extends BaseActivity implements View.OnClickListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button btn_end_car;
    /**
     * Fence polygons, one point list per fence. getRound fills this once from the server and then
     * reuses it to redraw without another request.
     */
    private List<List<LatLng>> list = new ArrayList<>();
    private ImageButton btn_round;
    private ImageButton btn_location;
    /**
     * Car icon used as the my-location marker. It is recycled in onDestroy, after the map is
     * destroyed.
     */
    private BitmapDescriptor bitmapDescriptor;
    private LocationService locationService;
    /**
     * Cleared on the first fix, so only that fix moves the camera; later fixes only move the
     * marker.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    /**
     * Value that transforVehicleId returns for vehicleId, which is not the same as vehicleId. It
     * stays null until that reply arrives, so the lock commands, updateCarStatus and upLocation
     * depend on openTheBike having succeeded first.
     */
    private String vehicleNo;
    private AlertDialog alertDialog;// 圆形仪表对话框
    private TextView tv_time;
    private TextView tv_distance;
    private RoundProgressBar roundProgressBar_id;//圆形进度条
    private Button btn_start;
    private String residualElectricity;
    /**
     * Only serves as the queue for the timer runnable; handleMessage adds nothing. It is created
     * with the activity, so posted runnables run on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * 计时器
     */
    private TextView tv_start_time;
    private TextView tv_time_use;
    /**
     * Epoch milliseconds that the ride timer counts from, set by initData.
     */
    private long startTime;
    private String code;
    /**
     * Server-side vehicle id: cut from the QR text on a new ride, or read from OrderBean on a
     * resumed one.
     */
    private String vehicleId;
    /**
     * Shared order state from OrderBean.getOrderBean(). isOrder chooses between the new-ride path
     * and the resume path, and getOrderStatus fills the object and marks it active.
     */
    private OrderBean orderBean;

    /**
     * lon and lat hold the latest fix written by the listener; the requests in this class read
     * MyApplication's coordinates instead.
     */
    private double lon = 0;

    private double lat = 0;

    private String resultdata;

    private List<LatLng> listLocation = new ArrayList<LatLng>();

    /**
     * Set from OrderBean on a resumed ride, or by getOrderStatus on a new one. It stays unset
     * until then.
     */
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_car);

        // initView must run before initMap, because initMap reads the mMapView that initView
        // finds.
        initView();
        initMap();

        orderBean = OrderBean.getOrderBean();

        if (!orderBean.isOrder()) {
            code = getIntent().getStringExtra("qr_scan_result");
            // The scanned text must contain '='. The vehicle id is the part between the first and
            // second '=', so "a=123" gives "123". Text without an id after '=' is no bike code:
            // the screen says so and closes.
            if (code.split("=").length < 2) {
                toast("无效的车辆二维码");
                finish();
                return;
            }
            // Takes only the part between the first and second '=', so "x=12=3" gives "12".
            vehicleId = code.split("=")[1];
            // Builds the battery dialog but does not show it; openBike shows it after the unlock
            // succeeds.
            initDialog();
            System.out.println(code);
        } else {
            //订单不为空
            vehicleId = orderBean.getVehicleid();
            orderid = orderBean.getOrderid();
            initData();

        }
        // Runs on both paths. On a new order it leads through getCarStatus, openBike and addOrder.
        openTheBike(vehicleId);
    }

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        /**
         * 地图缩放比例
         */
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        //获取LocationService
        locationService = MyApplication.getMyApplication().locationService;

        bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_car);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // 用车过程中屏蔽返回键
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("车辆行驶中");
        // Hides the left title button and shows the breakdown image on the right one, whose clicks
        // reach onClick as btn_top_right.
        setLeftVisible(false);
        setRightVisible(true);
        setRightImage(R.drawable.btn_breakdown);
        setOnRightClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);

        btn_end_car = (Button) findViewById(R.id.btn_end_car);
        btn_round = (ImageButton) findViewById(R.id.btn_round);
        btn_location = (ImageButton) findViewById(R.id.btn_location);

        btn_round.setOnClickListener(this);
        btn_location.setOnClickListener(this);
        btn_end_car.setOnClickListener(this);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_time_use = (TextView) findViewById(R.id.tv_time_use);
    }

    public void initDialog() {
        // The dialog holds the progress ring and two text views that openBike fills; its start
        // button only dismisses it.
        alertDialog = new AlertDialog.Builder(this).create();
        View view = View.inflate(this, R.layout.layout_circle, null);
        btn_start = (Button) view.findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        roundProgressBar_id = (RoundProgressBar) view.findViewById(R.id.roundProgressBar_id);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        alertDialog.setView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:
                location();
                break;
            case R.id.btn_round:
                getRound();
                break;
            case R.id.btn_end_car:
                //关闭车辆
                carStatus();
                break;
            case R.id.btn_start:
                // Only closes the dialog. The order is created by addOrder whether or not this
                // button is pressed.
                alertDialog.dismiss();
                break;
            case R.id.btn_top_right:
                // Asks getMyMinuteOrder about this order. Only "0" in resultData opens the repair
                // screen with request 1001, which onActivityResult handles; any other value
                // refuses the repair with a message that the trial time has passed.
                Map<String, String> mapFix = new HashMap<>();
                mapFix.put("orderid", orderid);
                HttpUtils.post(this, Urls.getMyMinuteOrder, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            if (object.getString("resultData").equals("0")) {
                                //报修
                                Intent intent = new Intent(UseCarActivity.this, RepairVehicleActivity.class);
                                intent.putExtra("vehicleId", vehicleId);
                                startActivityForResult(intent, 1001);

                            } else {
                                toast("试骑时间已过，请关锁后联系客服");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, mapFix);
                break;
        }
    }

    private void location() {
        // Recentres on the last fix stored by the listener, at zoom 18.
        LatLng ll = new LatLng(MyApplication.mCurrentLat, MyApplication.mCurrentLon);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll).zoom(18.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    protected void onPause() {
        System.out.println("onpause");
        // The map view has to follow the activity lifecycle, so it is paused here and resumed in
        // onResume.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        //注册监听函数
        locationService.registerListener(listener);
        locationService.start();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop");
    }

    @Override
    protected void onDestroy() {
        // Location updates stop before the map is destroyed, because the listener writes to
        // mBaiduMap.
        locationService.unregisterListener(listener);
        locationService.stop();

        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        // Removing the runnable ends the timer, which would otherwise keep posting itself.
        handler.removeCallbacks(timer);
        bitmapDescriptor.recycle();
        super.onDestroy();
    }

    /**
     * Each fix updates the shared coordinates and the marker's position, direction and speed; only
     * the first fix also moves the camera.
     */
    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //定位数据实体类
            MyApplication.mCurrentLat = bdLocation.getLatitude();
            MyApplication.mCurrentLon = bdLocation.getLongitude();

            MyLocationData.Builder builder = new MyLocationData.Builder();
            builder.latitude(bdLocation.getLatitude());
            builder.longitude(bdLocation.getLongitude());
            builder.direction(bdLocation.getDirection());
            builder.speed(bdLocation.getSpeed());

            MyLocationData locationData = builder.build();
            // NORMAL mode does not follow the user. false turns off the direction display, and the
            // car icon replaces the default marker.
            MyLocationConfiguration configuration = new MyLocationConfiguration
                    (MyLocationConfiguration.LocationMode.NORMAL, false, bitmapDescriptor);
            mBaiduMap.setMyLocationConfiguration(configuration);
            mBaiduMap.setMyLocationData(locationData);

            lon = bdLocation.getLongitude();
            lat = bdLocation.getLatitude();

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // 1001 matches the repair request. A confirmed repair sets the orderFix flag, closes
        // the bike directly, without the fence check the end button goes through, and stops
        // the location upload.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Set before the lock command is sent, so it stays set even if closing fails.
            CommonPreference.setBooleanValue("orderFix", true);
            //报修
            closeTheBike();
            stopService(new Intent(this, MQTTService.class));
        }
    }

    private void endOrder() {
        HashMap<String, String> map = new HashMap<>();
        // Sends the order id, vehicleId and user id to electricVehicleCost. The reply is read
        // under "returnData", and only "0" opens PayActivity and closes this screen; other values
        // leave the ride screen open without a message.
        map.put("orderid", orderid);
        map.put("vehicleId", vehicleId);
        //点击关锁之后根据车辆Id 订单Id 来取得支付的相关的
        map.put("uid", UserBean.getUserBean().getId());

        HttpUtils.post(this, Urls.electricVehicleCost, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    String returnData = object.getString("returnData");
                    if (returnData.equals("0")) {
                        Intent intent = new Intent(UseCarActivity.this, PayActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }


    /**
     * 关车
     */
    private void closeTheBike() {
        // The command text is built around vehicleNo, so it needs openTheBike's reply first; the
        // rest of the text is fixed.
        final NetConnection connection = new NetConnection(UseCarActivity.this, new NetConnection.CommonCallback() {
            @Override
            public void onCommonSuccess(String result) {
                Log.d("aaa", "onCommonSuccessClose: " + result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Marks the car available (1) and then requests the cost. Both happen only
                        // after the lock command reports success. A failed command says so and
                        // restarts the location upload, since the ride stays open.
                        updateCarStatus("1");
                        endOrder();
                    }
                });
            }

            @Override
            public void onCommonFail(int errorCode, String errorMsg) {
                toast("关锁失败，请重试");
                // The fence check in carStatus stops the upload before this result arrives, so a
                // failed lock starts it again.
                upLocation();
            }
        }, "00000GS618#001#00#" + vehicleNo + "#123456A,05,1##");
        connection.execute();
    }

    /**
     * 开车
     */
    private void openTheBike(String bikeCode) {
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", vehicleId);
        map.put("uid", UserBean.getUserBean().getId());

        // resultData "1" means a deposit is needed and opens VerificationActivity; "2" means the
        // balance is low and opens RechargeActivity. Both dialogs can't be cancelled and close
        // this screen. Any other value is the vehicle number, so "1" and "2" can never be used as
        // vehicle numbers.
        HttpUtils.post(this, Urls.transforVehicleId, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final String result = jsonObject.getString("resultData");
                    if (result.equals("1")) {
                        /**
                         * 弹窗提示交押金
                         */
                        UseCarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(UseCarActivity.this)
                                        .setTitle("充值押金")
                                        .setMessage("请先充值押金,点击确认帮您跳转。")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(UseCarActivity.this, VerificationActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).setCancelable(false).show();

                            }
                        });
                    } else if (result.equals("2")) {
                        /**
                         * 弹窗提示交余额
                         */
                        UseCarActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(UseCarActivity.this)
                                        .setTitle("充值余额")
                                        .setMessage("请先充值余额,点击确认帮您跳转。")
                                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(UseCarActivity.this, RechargeActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }).setCancelable(false).show();

                            }
                        });
                    } else {
                        // Stored before the branch, because both getCarStatus→openBike and
                        // upLocation send it.
                        vehicleNo = result;

                        // A new ride first checks the car's state. A resumed ride is already
                        // unlocked, so only the location upload restarts.
                        if (!orderBean.isOrder()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getCarStatus();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    upLocation();
                                }
                            });
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Without a vehicle number the ride can't go on, so the screen closes.
                finish();
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    private void openBike() {
        final NetConnection connection = new NetConnection(UseCarActivity.this, new NetConnection.CommonCallback() {
            @Override
            public void onCommonSuccess(final String result) {
                Log.d("aaa", "onCommonSuccessOpen: " + result);
                // Takes the fifth '#'-separated field of the reply, then the third comma part of
                // it, as an int. A field of "a,b,60" gives 60. A shorter reply or a non-number
                // there throws out of this callback.
                final int electricity = Integer.parseInt(result.split("#")[4].split(",")[2]);
                // roundProgressBar_id, tv_distance, tv_time and alertDialog exist only after
                // initDialog. onCreate calls initDialog only when no order is active, and openBike
                // is reached only on that path.
                roundProgressBar_id.setProgress(electricity);
                // Worked case for 60: 60 × 0.329142857… = 19.7485…, which the "0.0" pattern
                // formats as "19.7".
                double km = electricity * 0.32914285714285718;
                DecimalFormat decimalFormat = new DecimalFormat("0.0");
                tv_distance.setText("可行驶" + decimalFormat.format(km) + "公里");
                // Worked case for 60: 60 × 1.6457142857 = 98.742857; ÷100 = 0.98742857; ×60 =
                // 59.2457…, shown as "59.2".
                double time = (electricity * 1.6457142857142857) / 100 * 60;
                tv_time.setText("可使用" + decimalFormat.format(time) + "分钟");
                alertDialog.show();
                // The order is created only after the unlock command has succeeded.
                addOrder();
            }

            @Override
            public void onCommonFail(int errorCode, String errorMsg) {
                Log.d("aaa", ": " + errorMsg);
                // On a failed unlock the screen closes and no order is created.
                toast("开锁失败");
                finish();
            }
        }, "00000KS618#001#00#" + vehicleNo + "#123456A,10,1##");
        connection.execute();
    }

    private void addOrder() {
        Map<String, String> map = new HashMap<>();
        map.put("vehicleId", vehicleId);
        map.put("uid", UserBean.getUserBean().getId());
        // Does nothing once an order is active, so a resumed ride never creates a second one.
        if (!orderBean.isOrder()) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.post(UseCarActivity.this, Urls.addOrder, new HttpUtils.callback() {
                        @Override
                        public void result(String json) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                // This reply is read under the lowercase key "resultdata". "1" and
                                // "11" mean failure and close the screen; any other value counts
                                // as a created order.
                                String order = jsonObject.getString("resultdata");
                                if (order.equals("1") || order.equals("11")) {
                                    toast("订单创建失败");
                                    finish();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Marks the car in use (3), loads the new order's
                                            // details and starts the timer. Unless getOrderStatus
                                            // has already marked the order, initData takes the
                                            // start time from now.
                                            updateCarStatus("3");
                                            getOrderStatus();
                                            initData();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {
                            toast("网络出现异常，请检查网络连接");
                            finish();
                        }
                    }, map);
                }
            });

        }
    }

    private void getCarStatus() {
        // 获得车辆的状态 1可用 2故障 3使用
        HashMap<String, String> map_vehicleId = new HashMap<>();
        map_vehicleId.put("vehicleid", vehicleId);
        HttpUtils.post(this, Urls.getVehicleId, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                //获得车辆的状态 1可用 2故障 3使用
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("returnData");
                    // Only the first record is read. An empty array throws JSONException, which
                    // says so and closes the screen.
                    JSONObject jo = jsonArray.getJSONObject(0);
                    String status = jo.getString("status");
                    // Only "1" (available) goes on to the unlock. "2" is refused as faulty, and
                    // any other value, "3" included, is refused as in use.
                    if (status.equals("1")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openBike();
                            }
                        });
                    } else if (status.equals("2")) {
                        toast("这是故障车，请使用其他车辆");
                        finish();

                    } else {
                        toast("这辆车已被使用，请使用其他车辆");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("获取车辆状态失败");
                    finish();
                }
            }

            @Override
            public void onFailure() {
                finish();
                toast("网络出现异常，请检查网络连接");
            }
        }, map_vehicleId);
    }

    private void getOrderStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Reads only the user's first order record. An empty array throws
                    // JSONException, which is only logged, so no upload starts and orderid stays
                    // unset.
                    JSONArray jsonArray = jsonObject.getJSONArray("resultData");
                    JSONObject object = jsonArray.getJSONObject(0);

                    // Marking the order active and saving its fields makes later launches of this
                    // screen take the resume path.
                    orderBean.setOrder(true);
                    //保存订单到本地
                    orderBean.setPaytype(object.getString("paytype"));
                    orderBean.setId(object.getString("id"));
                    orderBean.setStarttime(object.getString("starttime"));
                    orderBean.setPrice(object.getString("price"));
                    orderBean.setEndtimee(object.getString("endtimee"));
                    // The order id read here is what the location, fence and lock requests send
                    // afterwards.
                    orderid = object.getString("orderid");
                    orderBean.setOrderid(orderid);
                    orderBean.setTime(object.getString("time"));
                    orderBean.setTrip(object.getString("trip"));
                    orderBean.setUid(object.getString("uid"));
                    orderBean.setVehicleid(object.getString("vehicleid"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Records the start point once, then starts the continuous upload
                            // service.
                            upStartLocation();
                            upLocation();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    private void initData() {
        // The start time is shown as hours and minutes, for example "14:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",
                Locale.CHINA);
        if (!orderBean.isOrder()) {
            startTime = System.currentTimeMillis();
        } else {
            // A resumed ride counts from the stored start time, and the elapsed time is shown at
            // once rather than after the first tick.
            startTime = TimeUtil.formatStringToLong(orderBean.getStarttime());
            tv_time_use.setText(TimeUtil
                    .formatTime(System.currentTimeMillis() - startTime));
        }
        tv_start_time.setText(sdf.format(new Date(startTime)));
        // The first tick comes one second later; the timer then keeps posting itself.
        handler.postDelayed(timer, 1000);
    }

    /**
     * Each tick shows the time elapsed since startTime, formatted by TimeUtil.formatTime, and
     * reposts itself one second later until onDestroy removes it.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            tv_time_use.setText(TimeUtil
                    .formatTime(System.currentTimeMillis() - startTime));
            handler.postDelayed(timer, 1000);
        }
    };

    /**
     * Whether the fence polygons are currently drawn; getRound flips it.
     */
    boolean isVisible = false;

    private void getRound() {
        // After the first load, each tap toggles the fences. Hiding clears the map's overlays, and
        // showing redraws every cached polygon.
        if (list.size() > 0) {
            if (isVisible) {
                isVisible = false;
                mBaiduMap.clear();
            } else {
                isVisible = true;
                for (List<LatLng> data : list) {
                    canvasMap(data);
                }
            }
        } else {
            HttpUtils.post(this, Urls.queryElectricFence, new HttpUtils.callback() {
                @Override
                public void result(String json) {
                    System.out.println(json);
                    // A second tap before the first reply sends a second query; only the first
                    // reply that brings fences is kept and drawn.
                    if (list.size() > 0) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(json);
                        JSONArray jsonArray = object.getJSONArray("resultData");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Points are separated by ';', and each one is "first,second" with the
                            // second value as latitude. "1.5,2.5;3.5,4.5" gives the points (lat
                            // 2.5, lon 1.5) and (lat 4.5, lon 3.5).
                            String[] latlons = jsonObject.getString("latlon").split(";");
                            List<LatLng> result = new ArrayList<>();
                            for (String latlng : latlons) {
                                String[] points = latlng.split(",");
                                LatLng point = new LatLng(Double.parseDouble(points[1]), Double.parseDouble(points[0]));
                                result.add(point);
                            }
                            list.add(result);
                            canvasMap(result);
                        }
                        // Set after drawing, so the next tap hides the fences. An empty resultData
                        // leaves the list empty, so the next tap queries again.
                        isVisible = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    toast("网络出现异常，请检查网络连接");
                }
            });
        }
    }

    private void canvasMap(List<LatLng> pts) {
        // The outline is red and 5 pixels wide. Fill colour 0 is fully transparent, so the map
        // shows through.
        PolygonOptions ooPolygon = new PolygonOptions().points(pts).stroke(new Stroke(5, Color.RED)).fillColor(0);
        // Each call adds one overlay; getRound's hide path removes them with clear.
        mBaiduMap.addOverlay(ooPolygon);
    }

    private void updateCarStatus(String status) {
        Map<String, String> map = new HashMap<>();
        // The server key is "vehicleid", but the value is the vehicle number from openTheBike, not
        // vehicleId.
        map.put("vehicleid", vehicleNo);
        /**
         * 1 ----可用状态 2-----故障状态 3-----使用状态
         */
        map.put("status", status);
        // The reply is only logged. Callers don't wait for it, so closeTheBike goes on to endOrder
        // at once.
        HttpUtils.post(this, Urls.updateVehicle, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("updata" + json);
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }


    //订单开始后插入经纬度
    public void upStartLocation() {
        // Sends the current shared coordinates as the ride's start point. A failure is ignored.
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        map.put("vehicleId", vehicleNo);
        map.put("orderid", orderid);
        map.put("latitude", MyApplication.mCurrentLat + "");
        map.put("longitude", MyApplication.mCurrentLon + "");
        HttpUtils.post(this, Urls.insertLatlon, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("startcar:" + json);
            }

            @Override
            public void onFailure() {

            }
        }, map);

    }

    //开始上传位置信息
    public void upLocation() {
        // The service receives vehicleNo and orderid. carStatus, or a confirmed repair, stops
        // it when the lock is closed.
        Intent intent = new Intent(this, MQTTService.class);
        intent.putExtra("vehicleNo", vehicleNo);
        intent.putExtra("orderid", orderid);
        startService(intent);
    }


    private void upLastlocation() {
        // Publishes one '#'-joined record of user id, vehicle number, order id, latitude and
        // longitude, for example "7#B1#O9#2.5#1.5#".
        MQTTService.publish(UserBean.getUserBean().getId() + "#" + vehicleNo + "#" + orderid + "#" + MyApplication.mCurrentLat + "#" + MyApplication.mCurrentLon + "#");
    }


    //检查是否在围栏内后关车
    private void carStatus() {
        // Sends the current coordinates with the order to getElectronicFence. Only "1" in
        // resultData locks the bike and stops the upload. Any other value asks the rider to park
        // inside a fence, and the ride goes on.
        HashMap<String, String> map = new HashMap<>();
        map.put("orderid", orderid);
        map.put("uid", UserBean.getUserBean().getId());
        map.put("vehicleId", vehicleNo);
        map.put("lat", MyApplication.mCurrentLat + "");
        map.put("lon", MyApplication.mCurrentLon + "");
        HttpUtils.post(this, Urls.getElectronicFence, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final String result = jsonObject.getString("resultData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result.equals("1")) {
                                //关车
                                //停止上传位置
                                closeTheBike();
                                // The service is stopped right after the lock command is sent,
                                // without waiting for its result.
                                Intent intent = new Intent(UseCarActivity.this, MQTTService.class);
                                stopService(intent);
                            } else {
                                toast("请将车停在围栏范围内");
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);

    }
}
