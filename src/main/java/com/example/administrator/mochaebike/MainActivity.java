/*
 * Drives the main map screen: it shows the user's position on a Baidu map, plots vehicle markers
 * or parking-fence polygons, fills a side drawer with user stats and navigation, and offers entry
 * points for scanning, calling service, repairs and promotions. onCreate registers a broadcast
 * receiver, binds views, starts the server requests for user, order and promotion data, and gets
 * the map and location service ready. The location listener then centers the map on the first fix
 * and loads vehicles. Server calls go through HttpUtils.post with callbacks that parse JSON and
 * wrap widget updates in runOnUiThread. Actions that need a permission request it with a fixed
 * code and carry on in onRequestPermissionsResult.
 */
package com.example.administrator.mochaebike;

import Location.LocationService;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.bean.ActivityBean;
import com.bean.OrderBean;
import com.bean.UserBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.activity.CaptureActivity;

import http.HttpUtils;
import http.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import preference.CommonPreference;

import utils.CommonUtil;

import static android.content.ContentValues.TAG;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set true here and cleared by the first location fix, so centering the map and loading
     * vehicles happens once per activity instance rather than on every location update.
     */
    boolean isFirstLoc = true;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private DrawerLayout drawer;
    private ImageButton btn_fault, btn_phone;
    private LinearLayout nav_trip, nav_money, nav_exchange, nav_friend, nav_my_car, nav_message
            , nav_about, nav_exit, nav_use;
    private RadioGroup radio_group;
    private RadioButton radio_car, radio_parking;
    private PopupWindow mPopupWindow, mPopupWindow_activity;
    private LocationService locationService;
    /**
     * Cache of every vehicle position that initCar has plotted. The car tab redraws from it
     * instead of asking the server again, and the "com.end.pay" broadcast empties it to force a
     * reload.
     */
    private List<LatLng> latlngs = new ArrayList<>();
    /**
     * Cache of parking-fence polygons, one list of vertices per fence. The parking tab draws from
     * it once filled and only fetches from the server while it is empty.
     */
    private List<List<LatLng>> list = new ArrayList<>();
    private OrderBean orderBean;
    /**
     * Public and static so other classes can read it. getUserInfo maps the server's userStatus
     * "0", "1" and "2" to the same ints. Any other status leaves the previous value, which starts
     * at -1.
     */
    public static int authType = -1;

    private TextView btn_service_phone, btn_location, btn_user_help;
    private LinearLayout main_layout;
    private ImageButton btn_code, btn_edit;
    private TextView tv_auth, tv_kilometre, tv_name, tv_mooney, tv_time;
    private ImageView iv_sex, iv_heard, iv_auth, iv_new;
    private ActivityBean activityBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters: initView must find mMapView before initMap calls getMap on
        // it. initMap fetches locationService before onResume registers the listener and starts
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the instance returned by OrderBean.getOrderBean(). getOrderStatus fills it and
        // btn_code reads it, so both work on the same object.
        orderBean = OrderBean.getOrderBean();
        // The receiver is registered before any view work. onDestroy unregisters it first, which
        // keeps the two calls paired across the lifecycle.
        register();
        initView();
        initView_drawer();
        showContacts();
        initMap();
        // Named getActivity but it fetches the promotion list. It does not return the hosting
        // activity.
        getActivity();
    }

    /**
     * Fires on every location update while the service runs. It writes the fix into
     * MyApplication's static fields, which btn_location, btn_code and the my-car route read later.
     */
    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // TypeCriteriaException is the only result type that clears isLocType. btn_code checks
            // that flag and refuses to scan while it is false.
            if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
                MyApplication.isLocType = false;
            } else {
                MyApplication.isLocType = true;
            }
            // Latitude and longitude are copied even when the fix failed, so the static fields
            // then hold whatever the failed result reports.
            MyApplication.mCurrentLat = bdLocation.getLatitude();
            MyApplication.mCurrentLon = bdLocation.getLongitude();
            MyLocationData.Builder builder = new MyLocationData.Builder();
            builder.latitude(bdLocation.getLatitude());
            builder.longitude(bdLocation.getLongitude());
            builder.direction(bdLocation.getDirection());
            builder.speed(bdLocation.getSpeed());
            MyLocationData locationData = builder.build();
            mBaiduMap.setMyLocationData(locationData);
            // Only the first fix animates to zoom 18, closer than the zoom of 14 set in initMap,
            // and loads vehicles around that point. Later fixes just move the location dot.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
                mapStatusBuilder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
                // Vehicles are loaded only after a fix. The car tab calls initCar itself if
                // latlngs is still empty when it is chosen.
                initCar();
            }
        }
    };

    private void initMap() {
        mBaiduMap = mMapView.getMap();
        // Starting zoom before any fix arrives. The first fix replaces it with 18.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(msu);
        mBaiduMap.setMyLocationEnabled(true);
        // The location service comes from the application object and is shared. This activity only
        // registers and unregisters its own listener and starts and stops the service.
        locationService = MyApplication.getMyApplication().locationService;
    }

    public void showContacts() {
        // Both coarse and fine location must be granted. If either is missing, both are requested
        // together under code 100. onRequestPermissionsResult has no case for 100, so a grant does
        // nothing more and a denial shows the generic failure toast.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        }
    }

    @Override
    public void initView() {
        // BaseActivity.initView runs first, presumably to set up the title bar that the later
        // setLeftImage and setRightVisible calls use.
        super.initView();
        setTitleBg();
        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        mMapView = (MapView) findViewById(R.id.bmapView);

        btn_service_phone = (TextView) findViewById(R.id.btn_service_phone);
        btn_location = (TextView) findViewById(R.id.btn_location);
        btn_user_help = (TextView) findViewById(R.id.btn_user_help);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        radio_car = (RadioButton) findViewById(R.id.radio_car);
        radio_parking = (RadioButton) findViewById(R.id.radio_parking);
        // Taps on the radio buttons go to onClick, which sets the checked states. The actual map
        // redraw is done in the checked-change listener below.
        radio_car.setOnClickListener(this);
        radio_parking.setOnClickListener(this);
        // checkedId picks what the map shows. The car tab clears all overlays before drawing
        // markers. The parking tab does not clear, so fence polygons are added on top of whatever
        // is already shown.
        radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                Log.d(TAG, "onCheckedChanged: " + checkedId + "," + R.id.radio_car + "," + R.id.radio_parking);
                if (checkedId == R.id.radio_car) {
                    clearMap();
                    radio_group.setBackgroundResource(R.drawable.radio_car);
                    // A non-empty cache means vehicles were already fetched, so they are replotted
                    // locally. If it is empty, initCar fetches and fills it.
                    if (latlngs.size() > 0) {
                        for (LatLng point : latlngs) {
                            addMark(point);
                        }
                    } else {
                        initCar();
                    }

                } else if (checkedId == R.id.radio_parking) {
                    radio_group.setBackgroundResource(R.drawable.radio_parking);
                    // Fences are fetched only once. Later selections redraw the cached polygons
                    // with canvasMap.
                    if (list.size() > 0) {
                        for (List<LatLng> data : list) {
                            canvasMap(data);
                        }
                    } else {
                        HttpUtils.post(MainActivity.this, Urls.queryElectricFence, new HttpUtils.callback() {
                            @Override
                            public void result(String result) {
                                System.out.println(result);
                                try {
                                    JSONObject json = new JSONObject(result);
                                    JSONArray array = json.getJSONArray("resultData");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject data = array.getJSONObject(i);
                                        String latlons = data.getString("latlon");
                                        // Each fence arrives as one string: vertices separated by
                                        // ";" and each vertex written longitude first, then
                                        // latitude. For example "116.4,39.9;116.5,39.9" gives two
                                        // points with latitudes 39.9 and longitudes 116.4 and
                                        // 116.5.
                                        String[] latlon = latlons.split(";");
                                        List<LatLng> dataLatlng = new ArrayList<>();
                                        for (String latlng : latlon) {
                                            String[] points = latlng.split(",");
                                            // The indices are swapped on purpose: points[1] is
                                            // latitude and points[0] is longitude, matching the
                                            // LatLng(lat, lng) constructor. Vehicle positions in
                                            // initCar come as separate named fields and need no
                                            // swap.
                                            LatLng point = new LatLng(Double.parseDouble(points[1]), Double.parseDouble(points[0]));
                                            dataLatlng.add(point);
                                        }
                                        // Each polygon is cached before it is drawn, so the next
                                        // parking-tab selection redraws it from the cache.
                                        list.add(dataLatlng);
                                        canvasMap(dataLatlng);
                                    }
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
            }
        });
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        btn_service_phone.setOnClickListener(this);
        btn_location.setOnClickListener(this);
        btn_user_help.setOnClickListener(this);
        btn_code = (ImageButton) findViewById(R.id.btn_code);
        btn_code.setOnClickListener(this);

        // The same onClick handles the header buttons and the view clicks, and dispatches on view
        // id.
        setOnLeftClickListener(this);
        setLeftImage(R.drawable.btn_top_left);

        setRightVisible(true);
        setOnRightClickListener(this);


    }

    /**
     * Binds the drawer widgets, then starts three independent requests: stats, the open order and
     * the auth status. They may finish in any order because each one updates different state.
     */
    private void initView_drawer() {
        tv_auth = (TextView) findViewById(R.id.tv_auth);
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
        tv_kilometre = (TextView) findViewById(R.id.tv_kilometre);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_mooney = (TextView) findViewById(R.id.tv_mooney);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_sex = (ImageView) findViewById(R.id.iv_sex);
        iv_heard = (ImageView) findViewById(R.id.iv_heard);
        btn_edit = (ImageButton) findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);


        nav_exit = (LinearLayout) findViewById(R.id.nav_exit);
        nav_trip = (LinearLayout) findViewById(R.id.nav_trip);
        nav_money = (LinearLayout) findViewById(R.id.nav_money);
        nav_exchange = (LinearLayout) findViewById(R.id.nav_exchange);
        nav_friend = (LinearLayout) findViewById(R.id.nav_friend);
        nav_my_car = (LinearLayout) findViewById(R.id.nav_my_car);
        nav_message = (LinearLayout) findViewById(R.id.nav_message);
        nav_about = (LinearLayout) findViewById(R.id.nav_about);
        nav_use = (LinearLayout) findViewById(R.id.nav_use);
        iv_new = (ImageView) findViewById(R.id.iv_new_message);
        // The new-message badge defaults to visible. It hides only once nav_message has stored
        // false, and the "com.new.message" broadcast shows it again.
        boolean have = CommonPreference.getBooleanValue("haveNew", true);
        if (!have) {
            iv_new.setVisibility(View.INVISIBLE);
        }
        nav_exit.setOnClickListener(this);
        nav_trip.setOnClickListener(this);
        nav_money.setOnClickListener(this);
        nav_exchange.setOnClickListener(this);
        nav_friend.setOnClickListener(this);
        nav_my_car.setOnClickListener(this);
        nav_message.setOnClickListener(this);
        nav_about.setOnClickListener(this);
        nav_use.setOnClickListener(this);
        // Sex "2" selects the female icon. Every other value, including an empty one, shows the
        // male icon. The same check is repeated in onRestart.
        if (UserBean.getUserBean().getSex().equals("2")) {
            iv_sex.setImageResource(R.drawable.iv_woman);

        } else {
            iv_sex.setImageResource(R.drawable.iv_man);
        }
        Glide.with(this).load(UserBean.getUserBean().getHeadimg()).apply(RequestOptions.circleCropTransform()).into(iv_heard);
        // A username equal to the literal text "null" is replaced by the phone number. The number
        // is also written back into UserBean, so onRestart later shows the phone number too.
        if (UserBean.getUserBean().getUsername().equals("null")) {
            String tel = UserBean.getUserBean().getTel();
            UserBean.getUserBean().setUsername(tel);
            tv_name.setText(tel);
        } else {
            tv_name.setText(UserBean.getUserBean().getUsername());
        }
        initUserData();
        getOrderStatus();
        getUserInfo();
    }

    /**
     * Sends the user id under the key "id", where the other requests use "uid". It reads
     * user.userStatus to set authType and to mark the drawer as not authenticated.
     */
    private void getUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("id", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getUserInfo, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("userinfo" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject userresult = json.getJSONObject("user");
                    // A missing userStatus becomes the text "null". That matches none of the known
                    // codes, so authType stays as it was but the badge still switches to not
                    // authenticated.
                    String status = userresult.optString("userStatus", "null");
                    // Only status "1" keeps the authenticated look from the layout. Every other
                    // status, "0", "2" or unknown, swaps in the not-authenticated icon and label.
                    if (status.equals("1")) {
                        authType = 1;
                    } else {
                        if (status.equals("2")) {
                            authType = 2;
                        } else if (status.equals("0")) {
                            authType = 0;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(MainActivity.this).load(R.drawable.iv_no_authentication).into(iv_auth);
                                tv_auth.setText("未认证");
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
            }
        }, map);

    }

    /**
     * Fills the drawer's trip, price and time counters from resultData. A missing key shows "0"
     * instead of failing.
     */
    private void initUserData() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getMyOrderCount, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("user" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // Declared final so the Runnable below can read it. The values are written to
                    // the widgets on the UI thread.
                    final JSONObject resultData = json.getJSONObject("resultData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_kilometre.setText(resultData.optString("trip", "0"));
                            tv_mooney.setText(resultData.optString("price", "0"));
                            tv_time.setText(resultData.optString("time", "0"));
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

    /**
     * Only the first entry of resultData is read as the current order. An empty array leaves
     * orderBean as it was and starts no activity.
     */
    private void getOrderStatus() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("userOrderStatus" + result);

                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("resultData");
                    if (array.length() > 0) {
                        JSONObject data = array.getJSONObject(0);
                        // Marks that an order exists. From then on btn_code routes to the order
                        // screen instead of scanning.
                        orderBean.setOrder(true);
                        orderBean.setPaytype(data.getString("paytype"));
                        orderBean.setId(data.getString("id"));
                        orderBean.setStarttime(data.getString("starttime"));
                        orderBean.setPrice(data.getString("price"));
                        orderBean.setEndtimee(data.getString("endtimee"));
                        orderBean.setOrderid(data.getString("orderid"));
                        orderBean.setTime(data.getString("time"));
                        orderBean.setTrip(data.getString("trip"));
                        orderBean.setUid(data.getString("uid"));
                        orderBean.setVehicleid(data.getString("vehicleid"));
                        // paytype "0" opens the ride screen and "2" opens the payment screen. Any
                        // other paytype fills orderBean but opens nothing. btn_code uses the same
                        // routing.
                        if (orderBean.getPaytype().equals("0")) {
                            Intent intent = new Intent(MainActivity.this, UseCarActivity.class);
                            intent.putExtra("order", orderBean);
                            startActivity(intent);
                        } else if (orderBean.getPaytype().equals("2")) {
                            Intent intent = new Intent(MainActivity.this, PayActivity.class);
                            intent.putExtra("order", orderBean);
                            startActivity(intent);
                        }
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


    private void getActivity() {
        HttpUtils.post(this, Urls.activityList, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("reusltactivity:" + result);
                try {
                    JSONObject jsonresult = new JSONObject(result);
                    // Here a resultCode other than "0" is the case that carries a list, the
                    // reverse of the vehicle-list request. Only the first activity is read, and
                    // only status "0" creates activityBean. Without it the top-right button just
                    // toasts that no activity is running.
                    if (!jsonresult.getString("resultCode").equals("0")) {
                        JSONObject data = jsonresult.getJSONArray("resultList").getJSONObject(0);
                        String status = data.getString("activity_status");
                        if (status.equals("0")) {
                            activityBean = new ActivityBean();
                            activityBean.setActivity_name(data.getString("activity_name"));
                            activityBean.setActivity_date(data.getString("activity_date"));
                            activityBean.setActivity_img(data.getString("activity_img"));
                            activityBean.setActivity_status(status);
                            activityBean.setActivity_url(data.getString("activity_url"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initActivityWindow();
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
                toast("网络出现异常，请检查网络连接");
            }
        });
    }


    @Override
    public void onClick(View view) {
        // One dispatcher for every clickable view that has this activity as its listener,
        // including the buttons inside the popups and dialogs. A view inflated there reaches this
        // method only if setOnClickListener(this) was called on it.
        switch (view.getId()) {
            case R.id.nav_trip:
                Intent intent_trip = new Intent(this, TripActivity.class);
                startActivity(intent_trip);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_money:
                Intent intent_money = new Intent(this, MoneyActivity.class);
                startActivity(intent_money);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_exchange:
                Intent intent_exchange = new Intent(this, ExchangeActivity.class);
                startActivity(intent_exchange);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_friend:
                Intent intent_friend = new Intent(this, ShareActivity.class);
                startActivity(intent_friend);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_my_car:
                // Two requests in a row: first the user's vehicle list, then, if a vehicle code
                // exists, its GPS position. Either failure path ends in the dialog about having no
                // bike.
                Map<String, String> map = new HashMap<>();
                map.put("uid", UserBean.getUserBean().getId());
                HttpUtils.post(this, Urls.getUserVehicleList, new HttpUtils.callback() {
                    @Override
                    public void result(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // Here resultCode "0" means a vehicle list came back. getActivity
                            // reads resultCode the other way round.
                            if (json.getString("resultCode").equals("0")) {
                                JSONObject userData = json.getJSONObject("userData");
                                // An empty default makes a missing vehiclecode and an empty one
                                // take the same dialog path.
                                final String code = userData.optString("vehiclecode", "");
                                if (TextUtils.isEmpty(code)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                            View dialog = View.inflate(MainActivity.this, R.layout.dialog_my_bike, null);
                                            TextView tv_tel = (TextView) dialog.findViewById(R.id.tv_tel);
                                            // tv_tel is routed back into onClick, where it shares
                                            // the call-service case with btn_call_phone.
                                            tv_tel.setOnClickListener(MainActivity.this);
                                            alertDialog.setView(dialog);
                                            alertDialog.show();
                                        }
                                    });


                                } else {

                                    //显示车辆位置
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The request key is spelled "vehickeId" and must stay
                                            // in that form to match the server. The vehicle code
                                            // from the first response is the value.
                                            Map<String, String> searchMap = new HashMap<>();
                                            searchMap.put("vehickeId", code);
                                            HttpUtils.post(MainActivity.this, Urls.getMyVehicleGps, new HttpUtils.callback() {
                                                @Override
                                                public void result(String result) {
                                                    try {
                                                        JSONObject json = new JSONObject(result);
                                                        JSONObject data = json.getJSONObject("resultData");
                                                        String lat = data.getString("latitude");
                                                        String lng = data.getString("longitude");
                                                        String vehicleid = data.getString("vehicleid");
                                                        LatLng end = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                                        // The route starts from the last position written by
                                                        // the location listener. Before any fix, that is
                                                        // whatever MyApplication's fields hold at startup.
                                                        LatLng start = new LatLng(MyApplication.mCurrentLat, MyApplication.mCurrentLon);
                                                        Intent intent = new Intent(MainActivity.this, MyCarActivity.class);
                                                        intent.putExtra("start", start);
                                                        intent.putExtra("end", end);
                                                        // vehicleId carries the code used for the lookup,
                                                        // and vehicleNo carries the vehicleid field from the
                                                        // GPS response.
                                                        intent.putExtra("vehicleId", code);
                                                        intent.putExtra("vehicleNo", vehicleid);
                                                        startActivity(intent);
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                drawer.closeDrawer(Gravity.START);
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
                                            }, searchMap);
                                        }
                                    });


                                }

                            } else {
                                //没有车
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                        View dialog = View.inflate(MainActivity.this, R.layout.dialog_my_bike, null);
                                        TextView tv_tel = (TextView) dialog.findViewById(R.id.tv_tel);
                                        tv_tel.setOnClickListener(MainActivity.this);
                                        alertDialog.setView(dialog);
                                        alertDialog.show();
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
                    }
                }, map);
                break;
            case R.id.nav_message:
                // The read flag is stored before the message screen opens, so the badge stays
                // hidden after a restart until a new "com.new.message" broadcast arrives.
                CommonPreference.setBooleanValue("haveNew", false);
                iv_new.setVisibility(View.INVISIBLE);
                Intent intent_message = new Intent(this, MessageCenterActivity.class);
                startActivity(intent_message);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_use:
                Intent intent_use = new Intent(this, WebActivity.class);
                intent_use.putExtra("url", Urls.userGuide);
                intent_use.putExtra("title", "用户指南");
                startActivity(intent_use);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_about:
                Intent intent_about = new Intent(this, WebActivity.class);
                intent_about.putExtra("url", Urls.aboutUs);
                intent_about.putExtra("title", "关于我们");
                startActivity(intent_about);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.nav_exit:
                // Starts the login screen, wipes every stored preference, then finishes this
                // activity, so pressing back will not return to the map.
                Intent intent_login = new Intent(this, LoginActivity.class);
                startActivity(intent_login);
                CommonPreference.clear();
                finish();
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.radio_car:
                // Setting both buttons by hand keeps exactly one checked. The RadioGroup listener
                // then fires and redraws the map for that tab.
                radio_car.setChecked(true);
                radio_parking.setChecked(false);
                break;
            case R.id.radio_parking:
                radio_car.setChecked(false);
                radio_parking.setChecked(true);
                break;
            case R.id.btn_code:
                // Requires that the last location result was not a criteria exception. Otherwise
                // it shows a toast and does nothing.
                if (!MyApplication.isLocType) {
                    toast("请打开定位权限");
                    return;
                }
                // Disabled while this branch runs and enabled again on both exits below.
                btn_code.setClickable(false);
                // An existing order takes priority over scanning: the user is sent back to that
                // order's ride or payment screen.
                if (orderBean.isOrder()) {

                    if (orderBean.getPaytype().equals("0")) {
                        Intent intent = new Intent(this, UseCarActivity.class);
                        intent.putExtra("order", orderBean);
                        startActivity(intent);
                    } else if (orderBean.getPaytype().equals("2")) {
                        Intent intent = new Intent(this, PayActivity.class);
                        intent.putExtra("order", orderBean);
                        startActivity(intent);
                    }
                    btn_code.setClickable(true);
                    break;

                } else {
                    // Camera first, then storage. openCamera checks storage itself with code 123.
                    // If the camera check fails, CAMERA is requested under code 122, whose grant
                    // calls openCamera again.
                    if (CommonUtil.isCameraCanUse()) {
                        openCamera();
                    } else {
                        // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 122);
                        Toast.makeText(this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                    }
                }
                btn_code.setClickable(true);
                break;
            case R.id.btn_location:
                // Recenters on the last stored fix at zoom 18, the same view as the first fix,
                // without waiting for a new location.
                LatLng ll = new LatLng(MyApplication.mCurrentLat, MyApplication.mCurrentLon);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                break;
            case R.id.btn_service_phone:
                // The first tap builds the popup. On later taps getPopupWindowInstance dismisses
                // the existing one, and the showAtLocation below shows it again anchored to the
                // bottom.
                getPopupWindowInstance();
                mPopupWindow.showAtLocation(main_layout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.btn_user_help:
                Intent intent_send = new Intent(this, WebActivity.class);
                intent_send.putExtra("url", Urls.Usehelp);
                intent_send.putExtra("title", "使用帮助");
                startActivity(intent_send);
                break;
            case R.id.btn_close:
                // Only inflated views registered in initActivityWindow have the btn_close id, so
                // this popup has been built by the time the case runs.
                mPopupWindow_activity.dismiss();
                break;
            case R.id.tv_tel:
            case R.id.btn_call_phone:
                // Three outcomes: if CALL_PHONE is held, call straight away. If the system says to
                // show a rationale, open the app's settings page. Otherwise request it under code
                // 111, whose grant calls callPhone.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(MainActivity.this, "请授权！", Toast.LENGTH_LONG).show();
                        // 跳转到系统设置权限页面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        return;
                    } else {
                        // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 111);
                        return;
                    }
                }
                callPhone();
                break;
            case R.id.btn_activity:
                // The same two-step permission chain as scanning, with its own codes: camera 125,
                // then storage 126. When both are held, activityIntent opens the promotion page.
                if (CommonUtil.isCameraCanUse()) {
                    if (checkStoragePermission(126)) {
                        activityIntent();
                    }


                } else {
                    // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 125);
                    Toast.makeText(this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_edit:
                Intent intent_edit = new Intent(this, UserInfoActivity.class);
                startActivity(intent_edit);
                break;
            case R.id.btn_fault:
                Intent intent_fault = new Intent(this, RepairVehicleActivity.class);
                startActivity(intent_fault);
                break;
            case R.id.btn_phone:
                // Built fresh on each tap. Its btn_call_phone is routed back into onClick, so the
                // call goes through the same permission flow as tv_tel.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                View dialog = View.inflate(this, R.layout.dialog_service_phone, null);
                Button btn = (Button) dialog.findViewById(R.id.btn_call_phone);
                btn.setOnClickListener(this);
                alertDialog.setView(dialog);
                alertDialog.show();
                break;
            case R.id.btn_top_left:
                // Opens the navigation drawer. onBackPressed closes it before anything else.
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.btn_top_right:
                // Opens the promotion popup, or shows a toast when getActivity found no running
                // promotion.
                initActivityWindow();
                break;
            default:
                break;
        }
    }


    /**
     * This is reached only from btn_activity inside the activity popup, so both activityBean and
     * mPopupWindow_activity exist by then.
     */
    private void activityIntent() {
        Intent intent_activity = new Intent(this, WebActivity.class);
        // The user id is appended as a query parameter. For example, a url U and user id 42 give
        // U?actiId=42.
        intent_activity.putExtra("url", activityBean.getActivity_url() + "?actiId=" + UserBean.getUserBean().getId());
        intent_activity.putExtra("title", "活动详情");
        startActivity(intent_activity);
        mPopupWindow_activity.dismiss();
    }

    /**
     * Builds the full-screen promotion popup once and reuses it. The image is loaded only when the
     * popup is built, so a later change to activityBean does not update it.
     */
    private void initActivityWindow() {
        if (activityBean != null) {
            if (mPopupWindow_activity == null) {
                View popupWindow = LayoutInflater.from(this).inflate(R.layout.dialog_activity, null);
                TextView btn_close = (TextView) popupWindow.findViewById(R.id.btn_close);
                ImageButton btn_activity = (ImageButton) popupWindow.findViewById(R.id.btn_activity);
                Glide.with(this).load(activityBean.getActivity_img()).into(btn_activity);

                // MATCH_PARENT in both directions makes the popup cover the screen. Outside
                // touches are turned off, so it closes through btn_close, btn_activity or the back
                // key.
                mPopupWindow_activity = new PopupWindow(popupWindow, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                btn_close.setOnClickListener(this);
                btn_activity.setOnClickListener(this);
                mPopupWindow_activity.setOutsideTouchable(false);
                mPopupWindow_activity.setFocusable(true);
                // A background drawable is set together with the focusable flag. PopupWindow
                // generally needs both for the back key to dismiss it.
                mPopupWindow_activity.setBackgroundDrawable(new BitmapDrawable());
            }
            mPopupWindow_activity.showAtLocation(main_layout, Gravity.CENTER, 0, 0);
        } else {
            toast("当前没有进行中的活动");
        }
    }

    /**
     * Returns true only when WRITE_EXTERNAL_STORAGE is already held. Otherwise it starts the
     * request and returns false, and the caller's work resumes from onRequestPermissionsResult
     * under that request code.
     */
    private boolean checkStoragePermission(int requestCode) {
        // Starts false, so any path that requests the permission reports not granted.
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            granted = true;
        }
        return granted;
    }


    private void openCamera() {
        // Scanning needs storage as well as the camera. If storage is missing, code 123 leads back
        // here once it is granted.
        if (checkStoragePermission(123)) {
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivity(intent);
        }
    }

    private void callPhone() {
        // ACTION_CALL dials without user confirmation and needs CALL_PHONE. The onClick case
        // checks that permission before calling this, and the code 111 grant calls it after the
        // request.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + "4000123456"));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and every request here asks for one permission,
        // except code 100, which asks for two. Any denial, or an empty result from a cancelled
        // request, shows the same failure toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 123:
                    openCamera();
                    break;
                case 111:
                    callPhone();
                    break;
                // Camera granted for scanning. openCamera still has to pass its own storage check
                // (code 123) before the scanner opens.
                case 122:
                    openCamera();
                    break;
                // Camera granted for the promotion. The storage check comes next under code 126,
                // and its grant opens the page.
                case 125:
                    if (checkStoragePermission(126)) {
                        activityIntent();
                    }
                    break;
                case 126:
                    activityIntent();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "授权失败！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        // Only the map view is paused. The location service keeps running until onDestroy stops
        // it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers the listener again when returning to this screen. The header is then refreshed
        // from UserBean, so profile edits made on another screen appear here.
        locationService.registerListener(listener);
        Glide.with(this).load(UserBean.getUserBean().getHeadimg()).apply(RequestOptions.circleCropTransform()).into(iv_heard);
        // Uses the stored username directly, which after initView_drawer may be the phone number
        // that replaced the literal "null".
        tv_name.setText(UserBean.getUserBean().getUsername());
        if (UserBean.getUserBean().getSex().equals("2")) {
            iv_sex.setImageResource(R.drawable.iv_woman);

        } else {
            iv_sex.setImageResource(R.drawable.iv_man);
        }
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        // Runs on every resume, after the service was obtained in initMap during onCreate.
        locationService.registerListener(listener);
        locationService.start();
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Back closes layers from the top down: the drawer first, then the service popup, and only
        // then the default back behavior. The promotion popup is focusable and gets the back key
        // before this method.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Undoes register(). The listener and service teardown that follows comes before the map
        // is disabled and destroyed, and mMapView is then set to null.
        unregisterReceiver(receiver);
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        locationService.unregisterListener(listener);
        // The location service comes from the application object, so stopping it here also stops
        // it for any other listener.
        locationService.stop();

        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }


    /**
     * Fetches every vehicle and plots a marker for each one. Points are appended to latlngs, so
     * the car tab can redraw them without another request.
     */
    private void initCar() {
        HttpUtils.post(this, Urls.getAllVehicke, new HttpUtils.callback() {
            @Override
            public void result(String result) {
                System.out.println("car:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    JSONArray array = json.getJSONArray("resultData");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String vehicleid = data.getString("vehicleid");
                        String latitude = data.getString("latitude");
                        String longitude = data.getString("longitude");
                        // latitude and longitude arrive as separate string fields and go in order
                        // into LatLng(lat, lng). Compare the swapped order in the fence parser.
                        LatLng point = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                        latlngs.add(point);
                        addMark(point);
                    }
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

    //调用百度api绘制多边形方法
    private void canvasMap(List<LatLng> polygon) {
        // Stroke width 5 in red. fillColor 0 is a fully transparent ARGB value, so only the
        // outline shows.
        OverlayOptions ooPolygon = new PolygonOptions().points(polygon).stroke(new Stroke(5, Color.RED))
                .fillColor(0);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Sets only the zoom, with no target, so the map zooms to 16 around its current center
        // instead of moving to the fence.
        builder.zoom(16.0f);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        mBaiduMap.addOverlay(ooPolygon);
    }

    /**
     * Adds one car-icon marker at the given point. The map holds the overlay until the map is
     * cleared.
     */
    private void addMark(LatLng point) {
        //构建Marker图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_car);
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        //在地图上添加Marker，并显示
        mBaiduMap.addOverlay(option);
    }

    private void clearMap() {
        // Removes every overlay, markers and fences alike. The cached lists are untouched, so a
        // redraw needs no request.
        mBaiduMap.clear();
    }

    /**
     * Builds the service popup on first use. On later calls it only dismisses the existing popup,
     * and the caller then shows it again.
     */
    private void getPopupWindowInstance() {
        Log.d(TAG, "getPopupWindowInstance: ");
        if (null != mPopupWindow) {
            mPopupWindow.dismiss();
            return;
        } else {
            initPopupWindow();
        }
    }

    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.pop_layout, null);
        mPopupWindow = new PopupWindow(popupWindow, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        btn_fault = (ImageButton) popupWindow.findViewById(R.id.btn_fault);
        btn_phone = (ImageButton) popupWindow.findViewById(R.id.btn_phone);
        btn_fault.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        // The service popup closes on outside touches and does not take focus. The back key
        // therefore reaches onBackPressed, which dismisses it when it is showing.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());


    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        // Two app-defined actions: "com.new.message" shows the message badge and "com.end.pay"
        // reloads the vehicles.
        intentFilter.addAction("com.new.message");
        intentFilter.addAction("com.end.pay");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Must stay registered only between register() in onCreate and the unregister in onDestroy.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // getAction() is dereferenced directly. Both filtered actions are non-null, so this
            // branch assumes the broadcast arrived through that filter.
            if (action.equals("com.new.message")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iv_new.setVisibility(View.VISIBLE);
                    }
                });

            } else if (action.equals("com.end.pay")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // After a payment, the vehicle cache and every overlay are cleared, then
                        // vehicles are fetched again, so the map shows fresh positions, such as
                        // the bike just returned.
                        latlngs.clear();
                        mBaiduMap.clear();
                        initCar();

                    }
                });
            }
        }
    };


}
