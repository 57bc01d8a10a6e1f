/*
 * Settles a finished ride: it shows the charge, distance, time and track, lets the user apply a
 * coupon, and sends the payment. onCreate registers the coupon receiver, builds the share dialog
 * and binds the views, then getOrderStatus sends three requests: order, balance and coupon count.
 * Only the order response fills the shared OrderBean and then runs initData on the UI thread,
 * which shows the figures and fetches the track points to draw. A coupon chosen in CouponActivity
 * arrives as a "com.mocha.coupon.use" broadcast, and the receiver keeps it and recomputes the
 * shown price. Submit sends the amount parsed from tv_pay_money, so the paid price is whatever
 * that label holds.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bean.CouponBean;
import com.bean.OrderBean;
import com.bean.UserBean;
import com.umeng.socialize.bean.SHARE_MEDIA;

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

public class PayActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_pay_money, tv_details, tv_trip, tv_time, tv_money, tv_coupon, tv_coupon_num;
    private ImageView btn_close;
    private LinearLayout layout_coupon;
    private Button btn_submit;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Stays null until the order response is parsed; the receiver returns early while it is null.
     */
    private OrderBean orderBean;
    /**
     * Built once in onCreate and shown only after a successful payment.
     */
    private AlertDialog shareDialog;
    private ImageButton btn_qq, btn_sina, btn_wx, btn_friend;
    /**
     * Set by the receiver; the payment request carries couponCode only when one has been chosen.
     */
    private CouponBean couponBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Registered here and unregistered in onDestroy, so the receiver is live for the whole
        // activity.
        regisReceiver();
        initDialog();
        initView();
        getOrderStatus();
    }

    private void initDialog() {
        shareDialog = new AlertDialog.Builder(this).create();
        View dialog = View.inflate(this, R.layout.dialog_pay_share, null);
        btn_qq = (ImageButton) dialog.findViewById(R.id.btn_qq);
        btn_sina = (ImageButton) dialog.findViewById(R.id.btn_sina);
        btn_wx = (ImageButton) dialog.findViewById(R.id.btn_wx);
        btn_friend = (ImageButton) dialog.findViewById(R.id.btn_friend);
        btn_close = (ImageView) dialog.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(this);
        btn_qq.setOnClickListener(this);
        btn_sina.setOnClickListener(this);
        btn_wx.setOnClickListener(this);
        btn_friend.setOnClickListener(this);
        // With no outside touch and no back cancel, the dialog's close button is the only way out
        // of it, and that button also finishes the activity.
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setCancelable(false);
        shareDialog.setView(dialog);
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("支付");
        // The back arrow is hidden, and onBackPressed below is empty, so neither leaves this
        // screen.
        setLeftVisible(false);
        tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_details = (TextView) findViewById(R.id.tv_details);
        tv_trip = (TextView) findViewById(R.id.tv_trip);
        tv_money = (TextView) findViewById(R.id.tv_money);
        layout_coupon = (LinearLayout) findViewById(R.id.layout_coupon);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_coupon_num = (TextView) findViewById(R.id.tv_num_coupon);
        btn_submit.setOnClickListener(this);
        layout_coupon.setOnClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
    }

    /**
     * The back key is ignored, and btn_close in the share dialog is the only place in this class
     * that calls finish().
     */
    @Override
    public void onBackPressed() {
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Map<String, String> map = new HashMap<>();
                map.put("uid", UserBean.getUserBean().getId());
                // Takes the text before the first "元", so "12.5元" sends "12.5", and a
                // coupon-adjusted label such as "7.0元" sends "7.0".
                map.put("price", tv_pay_money.getText().toString().split("元")[0]);
                if (couponBean != null) {
                    map.put("couponCode", couponBean.getCoupon_code());
                }
                HttpUtils.post(this, Urls.payForOrder, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            JSONObject object = new JSONObject(json);
                            String result = object.getString("returnData");
                            // Only a returnData of "0" counts as paid; any other value shows the
                            // failure toast.
                            if (result.equals("0")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                                        // Clears the order flag and the orderFix preference, then
                                        // broadcasts "com.end.pay" for any receiver listening for
                                        // the end of payment.
                                        orderBean.setOrder(false);
                                        CommonPreference.setBooleanValue("orderFix", false);
                                        Intent intent = new Intent();
                                        intent.setAction("com.end.pay");
                                        sendBroadcast(intent);
                                        shareDialog.show();
                                        Map<String, String> mapFirst = new HashMap<>();
                                        mapFirst.put("uid", UserBean.getUserBean().getId());
                                        // Sends the first-day coupon request without a progress
                                        // dialog, and ignores its result and any failure.
                                        HttpUtils.postNoprogress(Urls.addUserFirstDayCoupon, new HttpUtils.callback() {
                                            @Override
                                            public void result(String json) {
                                            }

                                            @Override
                                            public void onFailure() {

                                            }
                                        }, mapFirst);

                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            toast("支付失败");
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, map);
                break;
            case R.id.btn_close:
                shareDialog.dismiss();
                finish();
                break;
            case R.id.layout_coupon:
                // Fetches the user's coupons and hands the whole list to CouponActivity; the
                // choice returns through the broadcast receiver, not as an activity result.
                Map<String, String> mapCoupon = new HashMap<>();
                mapCoupon.put("uid", UserBean.getUserBean().getId());
                HttpUtils.post(this, Urls.getMyCoupon, new HttpUtils.callback() {
                    @Override
                    public void result(String json) {
                        try {
                            ArrayList<CouponBean> list_data = new ArrayList<>();
                            // A missing field in any entry throws JSONException, and
                            // CouponActivity is then not opened at all.
                            JSONArray array = new JSONObject(json).getJSONArray("returnData");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject data = array.getJSONObject(i);
                                CouponBean couponBean = new CouponBean();
                                couponBean.setCoupon_code(data.getString("coupon_code"));
                                couponBean.setStatus(data.getString("status"));
                                couponBean.setEndtime(data.getString("endtime"));
                                couponBean.setStarttime(data.getString("starttime"));
                                couponBean.setPrice(data.getString("price"));
                                couponBean.setTypename(data.getString("typename"));
                                couponBean.setType(data.getString("type"));
                                couponBean.setId(data.getString("id"));
                                list_data.add(couponBean);
                            }
                            Intent intentCoupon = new Intent(PayActivity.this, CouponActivity.class);
                            intentCoupon.putExtra("data", list_data);
                            startActivity(intentCoupon);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        toast("网络出现异常，请检查网络连接");
                    }
                }, mapCoupon);
                break;
            // Each share button passes its platform to share(), while the dialog stays open until
            // close is pressed.
            case R.id.btn_qq:
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.btn_sina:
                share(SHARE_MEDIA.SINA);
                break;
            case R.id.btn_wx:
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.btn_friend:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;

        }
    }

    private void getOrderStatus() {
        // The three requests below share this map and run independently, so their responses can
        // arrive in any order.
        Map<String, String> map = new HashMap<>();
        map.put("uid", UserBean.getUserBean().getId());
        HttpUtils.post(this, Urls.getmMyOrderStatus, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("userOrderStatus" + json);
                try {
                    // Only the first element of "resultData" is read, unlike the payment response,
                    // which reads "returnData".
                    JSONObject object = new JSONObject(json).getJSONArray("resultData").getJSONObject(0);
                    orderBean = OrderBean.getOrderBean();
                    orderBean.setPaytype(object.getString("paytype"));
                    orderBean.setId(object.getString("id"));
                    orderBean.setStarttime(object.getString("starttime"));
                    orderBean.setPrice(object.getString("price"));
                    orderBean.setEndtimee(object.getString("endtimee"));
                    orderBean.setOrderid(object.getString("orderid"));
                    orderBean.setTime(object.getString("time"));
                    // The trip value must be an integer string; "2350" becomes 2350.0 / 1000 =
                    // 2.35, shown as "2.35公里", while "2350.5" throws NumberFormatException and
                    // shows the failure toast.
                    double trip = Integer.parseInt(object.getString("trip"));
                    orderBean.setTrip((trip / 1000) + "");
                    orderBean.setUid(object.getString("uid"));
                    orderBean.setVehicleid(object.getString("vehicleid"));
                    // initData writes to views and starts the track request, so it is moved onto
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initData();
                        }
                    });
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    toast("订单信息获取失败");
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
        HttpUtils.post(this, Urls.getMyBalance, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("money" + json);
                try {
                    // The balance comes from "countMoney" inside the "resultData" object; a parse
                    // error leaves the label unchanged and shows no toast.
                    final String money = new JSONObject(json).getJSONObject("resultData").getString("countMoney");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_details.setText(money + "元");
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
        HttpUtils.post(this, Urls.getMycountCoupon, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("MycountCoupon" + json);
                try {
                    final String result = new JSONObject(json).getString("returnData");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_coupon_num.setText(result + "张");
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
        // When orderFix is true, the price is zeroed before it is displayed; the receiver later
        // subtracts from this same zeroed price.
        boolean fix = CommonPreference.getBooleanValue("orderFix", false);
        if (fix)
            orderBean.setPrice("0");
        tv_pay_money.setText(orderBean.getPrice() + "元");
        tv_time.setText(orderBean.getTime() + "分钟");
        tv_trip.setText(orderBean.getTrip() + "公里");
        tv_money.setText(orderBean.getPrice() + "元");
        // mBaiduMap is first assigned here, so addMark and the polyline are usable only after the
        // order data has loaded.
        mBaiduMap = mMapView.getMap();
        Map<String, String> map = new HashMap<>();
        map.put("orderid", orderBean.getOrderid());
        HttpUtils.post(this, Urls.getMyOrderVehicle, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println(json);
                List<LatLng> list_lat = new ArrayList<>();
                try {
                    JSONArray array = new JSONObject(json).getJSONArray("resultData");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        double lat = Double.parseDouble(data.getString("latitude"));
                        double lon = Double.parseDouble(data.getString("longitude"));
                        LatLng latLng = new LatLng(lat, lon);
                        // With points [A, B, C], A gets the start marker and the camera moves to
                        // it at zoom 18, C gets the end marker, and B only joins the line; a
                        // single point gets just the start marker.
                        if (i == 0) {
                            addMark(latLng, R.drawable.ic_start);
                            MapStatus.Builder builder = new MapStatus.Builder();
                            builder.target(latLng).zoom(18);
                            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                        } else if (i == array.length() - 1) {
                            addMark(latLng, R.drawable.ic_end);
                        }
                        list_lat.add(latLng);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The line needs at least two points; a parse error partway still draws the points
                // collected before it.
                if (list_lat.size() > 1) {
                    OverlayOptions ooPolyline = new PolylineOptions().width(10)
                            .color(0xAAFF0000).points(list_lat);
                    mBaiduMap.addOverlay(ooPolyline);
                }
            }

            @Override
            public void onFailure() {
                toast("网络出现异常，请检查网络连接");
            }
        }, map);
    }

    private void addMark(LatLng point, int drawable) {
        // Each call adds a new marker overlay; nothing here removes old markers.
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(drawable);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
    }

    private void regisReceiver() {
        IntentFilter filter = new IntentFilter("com.mocha.coupon.use");
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without the order loaded there is no price to lower.
            if (orderBean == null) {
                return;
            }
            // A new coupon replaces the previous one instead of adding to it.
            couponBean = (CouponBean) intent.getSerializableExtra("data");
            tv_coupon.setText("-" + couponBean.getPrice() + "元");
            // The coupon is subtracted from the order price, not from the current label, so price
            // 10 with coupon 3 shows "7.0元", and price 5 with coupon 8 gives -3, clamped to
            // "0.0元".
            double money = Double.parseDouble(orderBean.getPrice()) - Double.parseDouble(couponBean.getPrice());
            if (money < 0)
                money = 0;
            tv_pay_money.setText(money + "元");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
