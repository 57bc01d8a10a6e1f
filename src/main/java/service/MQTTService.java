/*
 * Runs as a foreground service that publishes the rider's position over MQTT to topic "gps" every
 * 5 seconds. onStartCommand shows an ongoing notification, stores the order and vehicle, and calls
 * init. init either builds a fresh client and starts an asynchronous connect, or, once a connect
 * has been started, only restarts the publish loop. A successful connect starts the loop; failed
 * connects and lost connections share one counter that allows two retries. The client and the
 * listener are static so the static publish can reach them; incoming payloads and publish tokens
 * go to that listener.
 */
package service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bean.UserBean;
import com.example.administrator.mochaebike.MyApplication;
import com.example.administrator.mochaebike.R;

import http.Urls;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MQTTService extends Service {

    public static final String TAG = MQTTService.class.getSimpleName();

    /**
     * Holds one listener at a time: setCallBack replaces it and onDestroy clears it.
     */
    private static onCallBack callBack;

    private String host = Urls.MQTT_BROKER;
    private static MqttAndroidClient client;
    private MqttConnectOptions conOpt;

    private String userName = "YOUR_MQTT_USERNAME";
    private String passWord = "YOUR_MQTT_PASSWORD";
    /**
     * Set once per service instance from the creation time in milliseconds, so every reconnect by
     * this instance uses the same client id.
     */
    private long clientId = System.currentTimeMillis();
    private static String myTopic = "gps";

    private String vehicleNo;

    /**
     * False means the next init must build and connect a new client. True means a connect was
     * already started, so init only restarts the publish loop.
     */
    boolean doConnect = false;
    private int failCount = 0;
    private  String orderid;
    private Handler mhandler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Builds user id, vehicleNo, orderid, latitude and longitude, each followed by '#',
            // for example "7#V12#O5#30.5#114.3#". A null field is written as "null". Each run
            // posts itself again after 5000 ms, so a single post keeps the loop going until
            // removeCallbacks.
            String message = UserBean.getUserBean().getId() + "#" + vehicleNo + "#" + orderid + "#" + MyApplication.mCurrentLat + "#" + MyApplication.mCurrentLon + "#";
            publish(message);
            mhandler.postDelayed(runnable,5000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher); // 设置状态栏中的小图片
        builder.setContentTitle("抹茶电车");
        builder.setContentText("抹茶电车伴您出行");
        builder.setOngoing(true);
        Intent intentPlay = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        // Tapping the notification sends the opened-notification broadcast with request code 100,
        // which brings the app forward when it is in the background.
        PendingIntent pIntentPlay = PendingIntent.getBroadcast(getApplicationContext(), 100, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntentPlay);// 执行intent
        Notification notification = builder.build(); // 获取构建好的Notification

        startForeground(1, notification);
        // A sticky restart brings no intent; the ride's fields wait for the next start that has one.
        if (intent != null) {
            orderid = intent.getStringExtra("orderid");
            vehicleNo = intent.getStringExtra("vehicleNo");
        }
        System.out.println("onSart");
        init();
        // The default implementation ignores the flags argument and returns a sticky mode, so the
        // system may restart the service with a null intent.
        return super.onStartCommand(intent, 1, startId);
    }

    public static void publish(String msg) {
        // 发布消息参数分别为 topic，消息，qos，retained
        String topic = myTopic;
        Integer qos = 0;
        Boolean retained = false;
        // Sends only while connected; otherwise the message is dropped without an error. With QoS
        // 0 and no retain flag, delivery is at most once and the broker keeps no copy.
        if (client.isConnected()) {
            MqttMessage message = new MqttMessage(msg.getBytes());
            message.setQos(qos);
            message.setRetained(retained);

            try {
                IMqttDeliveryToken token = client.publish(topic, message);
                System.out.println(token.getMessage());
                if (callBack != null) {
                    callBack.onBack(token.getMessage().toString());
                }
            } catch (MqttException e) {
                e.printStackTrace();
            }

        }

    }


    private void init() {
        if (!doConnect) {
            // A retry replaces the client: the old one gives back its binding and receiver.
            if (client != null) {
                client.unregisterResources();
            }
            client = new MqttAndroidClient(this, host, "" + clientId);
            client.setCallback(mqttCallback);

            // Settings: a clean session, a 10-second connect timeout, a 60-second keep-alive,
            // automatic reconnect, and the username and password fields above.
            conOpt = new MqttConnectOptions();
            conOpt.setCleanSession(true);
            conOpt.setConnectionTimeout(10);
            conOpt.setKeepAliveInterval(60);
            conOpt.setUserName(userName);
            conOpt.setPassword(passWord.toCharArray());
            conOpt.setAutomaticReconnect(true);
            doConnect = true;

            if (doConnect) {
                System.out.println("init");
                doClientConnection();
            }

        }else {
            // Removing the pending run before posting keeps repeated start commands from running
            // two publish loops at once.
            mhandler.removeCallbacks(runnable);
            mhandler.post(runnable);
        }

    }

    @Override
    public void onDestroy() {
        try {
            // The loop stops first, so no publish reaches the client while it is being released
            // and disconnected.
            mhandler.removeCallbacks(runnable);
            stopForeground(true);
            callBack = null;
            client.unregisterResources();
            client.disconnect();
        } catch (MqttException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void doClientConnection() {


        // When the client is already connected or no network is usable, no connect is attempted
        // and no retry is scheduled, while doConnect stays true.
        if (!client.isConnected() && isConnectIsNormal()) {
            try {
                client.connect(conOpt, null, iMqttActionListener);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

    }

    // MQTT是否连接成功
    private IMqttActionListener iMqttActionListener = new IMqttActionListener() {

        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i(TAG, "连接成功 ");
            // Retries count from here: three failures in a row end them.
            failCount = 0;

            mhandler.removeCallbacks(runnable);
            mhandler.post(runnable);
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            exception.printStackTrace();
            // 连接失败，重连
            failCount++;
            // Trace: the first failure makes failCount 1 and the second makes it 2, and each
            // triggers a rebuild and reconnect. The third makes it 3 and stops retrying.
            if (failCount < 3) {
                doConnect = false;
                init();
            }


        }
    };


    // MQTT监听并且接受消息
    private MqttCallback mqttCallback = new MqttCallback() {

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // The payload bytes are decoded with the platform's default charset.
            String payload = new String(message.getPayload());
            String info = topic + ";qos:" + message.getQos() + ";retained:" + message.isRetained();
            Log.i(TAG, "messageArrived:" + payload);
            Log.i(TAG, info);

            if (callBack != null) {
                callBack.onBack(payload);
            }

        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {

        }

        @Override
        public void connectionLost(Throwable cause) {
            // 失去连接，重连
            failCount++;
            // A lost connection adds to the same counter as failed connects, so losses and
            // failures together allow two retries until the next success resets it.
            if (failCount < 3) {
                doConnect = false;
                init();
            }


        }
    };

    /**
     * 判断网络是否连接
     */
    private boolean isConnectIsNormal() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // A network counts as usable only if an active one exists and reports available; its type
        // name is only logged.
        if (info != null && info.isAvailable()) {
            String name = info.getTypeName();
            Log.i(TAG, "MQTT当前网络名称：" + name);
            return true;
        } else {
            Log.i(TAG, "MQTT 没有可用网络");
            return false;
        }
    }

    public static void setCallBack(onCallBack callBackActivity) {
        callBack = callBackActivity;
    }

    public interface onCallBack {
        void onBack(String msg);
    }
}
