/*
 * Runs as a foreground service that posts the user's location to an HTTP endpoint every 5 seconds.
 * onCreate starts the location listener. Each start command shows an ongoing notification, takes
 * the order and vehicle from the intent, and restarts the upload loop. onDestroy stops the loop,
 * the listener and the foreground state, in that order.
 */
package service;

import Location.MyLocation;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bean.UserBean;
import com.example.administrator.mochaebike.R;

import http.HttpUtils;
import http.Urls;

import java.util.HashMap;
import java.util.Map;

public class  MyLocationService extends Service {

    private static final int REQUEST_CODE=100;
    private static final String ACTION_PLAY = "play";
    private  String orderid;
    private  String vehicleNo;
    private Handler mHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        // Started once per service instance instead of once per start command, so repeated starts
        // do not register it again; onDestroy stops it.
        MyLocation.getMyLocation().startListener(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher); // 设置状态栏中的小图片
        builder.setContentTitle("抹茶电车");
        builder.setContentText("抹茶电车伴您出行");
        builder.setOngoing(true);
        Intent intentPlay = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        PendingIntent pIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), REQUEST_CODE, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntentPlay);// 执行intent
        Notification notification = builder.build(); // 获取构建好的Notification

        startForeground(1, notification);
        // A sticky restart brings no intent; the order's fields wait for the next start that has one.
        if (intent != null) {
            orderid = intent.getStringExtra("orderid");
            vehicleNo = intent.getStringExtra("vehicleNo");
        }
        // Removing before posting keeps each repeated start command down to a single upload loop.
        mHandler.removeCallbacks(runnable);
        mHandler.post(runnable);
        // The default implementation returns a sticky mode, so a restart after the process is
        // killed arrives with a null intent.
        return super.onStartCommand(intent, flags, startId);
    }


    public void upLocation(){

        // Each value is sent as a string; concatenating with "" turns the coordinates into their
        // decimal text.
        Map<String,String> map = new HashMap<>();
        map.put("vehicleid",vehicleNo);
        map.put("ordierid",orderid);
        map.put("uid",UserBean.getUserBean().getId());
        map.put("longitude",MyLocation.mCurrentLon+"");
        map.put("latitude",MyLocation.mCurrentLat+"");
        // A success is only logged and a failure is ignored, so the next tick simply sends the
        // current position again.
        HttpUtils.post(Urls.gpslatlon, new HttpUtils.callback() {
            @Override
            public void result(String json) {
                System.out.println("Success");
            }

            @Override
            public void onFailure() {

            }
        },map);


    }
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            upLocation();
            // Schedules the next tick after the upload call regardless of its outcome, giving one
            // upload about every 5 seconds until onDestroy removes the runnable.
            mHandler.postDelayed(runnable,5000);
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("ContentValues", "-->>onBind");
        return null;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(runnable);
        MyLocation.getMyLocation().stopLocation();
        stopForeground(true);
        super.onDestroy();
    }
}
