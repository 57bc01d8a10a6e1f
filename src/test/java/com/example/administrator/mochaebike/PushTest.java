/*
 * Sends the push library's broadcast actions to the app and checks the receiver's effects. A
 * received notification sets the haveNew preference and shows the main screen's dot. An opened
 * notification starts SplashActivity when the process is cached, but not when it is in the
 * foreground. appProcess fakes the running-process list with one entry for this app at the given
 * importance.
 */
package com.example.administrator.mochaebike;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import java.util.ArrayList;

import preference.CommonPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JPush notifications through TuiSongReceiver. */
public class PushTest extends RiderBase {

    // A received notification sets the flag and shows the map's new-message dot.
    @Test
    public void receivedNotificationShowsTheDot() throws Exception {
        signIn("13300000000");
        // The flag is cleared first, so the dot starts INVISIBLE and its change can be seen.
        CommonPreference.setBooleanValue("haveNew", false);
        MainActivity main = start(MainActivity.class);
        settle();
        View dot = main.findViewById(R.id.iv_new_message);
        assertEquals(View.INVISIBLE, dot.getVisibility());
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        // A short settle lets the receiver run and the screen update.
        settle(100);
        assertTrue(CommonPreference.getBooleanValue("haveNew", false));
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    private void appProcess(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getApplicationInfo().processName;
        info.importance = importance;
        ArrayList<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        list.add(info);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(list);
    }

    // An opened notification starts the app when it is not running, and not while it is in front.
    @Test
    public void openedNotificationStartsTheApp() throws Exception {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(opened);
        settle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
        appProcess(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        app.sendBroadcast(opened);
        settle(100);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // The launch comes from a receiver rather than an activity, so it must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
