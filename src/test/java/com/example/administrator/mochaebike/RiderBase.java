package com.example.administrator.mochaebike;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bean.OrderBean;
import com.bean.UserBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import http.Urls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the stand-in backend (stubs/services) starts each test from
 * stubs/data.json, the main looper runs while HTTP answers arrive, and a test can sign in,
 * set a device fix and read the backend's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RiderBase {

    protected Application app;

    @Before
    public void resetState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend("reset");
        MyApplication.isLocType = false;
        OrderBean.getOrderBean().setOrder(false);
        PayTask.setTestPaid(false);
    }

    /** POSTs key/value pairs to the stand-in backend and returns its JSON reply. */
    protected static JSONObject backend(String endpoint, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(Urls.BASE + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Signs in the way LoginActivity does: the Login reply goes into UserBean and the preferences. */
    protected void signIn(String tel) throws Exception {
        JSONObject user = backend("Login", "tel", tel);
        UserBean bean = UserBean.getUserBean();
        bean.setId(user.getString("id"));
        bean.setTel(user.getString("mobile"));
        bean.setBirthday(user.getString("birthday"));
        bean.setHeadimg(user.getString("headimg"));
        bean.setSex(user.getString("sex"));
        bean.setUsername(user.getString("username"));
        preference.CommonPreference.setBooleanValue("isLogin", true);
        preference.CommonPreference.setStringValue("UserName", tel);
    }

    /** Gives the device a GPS fix, as the phone would. */
    protected void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, with its clock, for about the given real time. */
    protected void settle(long millis) throws InterruptedException {
        for (long spent = 0; spent < millis; spent += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected void settle() throws InterruptedException {
        settle(600);
    }

    /** Waits for the next activity the app starts. */
    protected Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            settle(20);
        }
        fail("no activity started");
        return null;
    }

    /** Waits until the latest toast reads text. */
    protected void waitForToast(String text) throws InterruptedException {
        for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            settle(20);
        }
        if (!text.equals(ShadowToast.getTextOfLatestToast())) {
            fail("toast \"" + text + "\" not shown, latest: " + ShadowToast.getTextOfLatestToast());
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Signs tel in and opens the map screen with the location permissions granted. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> startMain(String tel) throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn(tel);
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return main;
    }
}
