/*
 * Checks the two popups on the main screen: the running-activity popup, shown at start and from
 * the top-right button, and the service popup with its fault report and phone call. grantAndAnswer
 * plays the system's side of a runtime permission request: it checks that a request for the
 * expected permission was started, grants it and feeds the result back to the activity. callButton
 * goes from the service button through the popup's phone button to the dialog's call button.
 */
package com.example.administrator.mochaebike;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running-activity popup and the service popup. */
public class PopupTest extends RiderBase {

    private void grantAndAnswer(MainActivity main, String permission) {
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        // Only the first requested permission is checked, and the recorded request code is passed
        // back so the activity matches its own request.
        assertEquals(permission, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(permission);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void callButton(MainActivity main) {
        click(main, R.id.btn_service_phone);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_call_phone).performClick();
    }

    /** The activity pops up at start and from the top-right button; its image opens its page. */
    @Test
    public void activityImageOpensItsPage() throws Exception {
        MainActivity main = startMain("13300000000").get();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.dismiss();
        click(main, R.id.btn_top_right);
        assertTrue(popup.isShowing());
        // Camera is granted beforehand, so the request expected after the tap is for storage.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        popup.getContentView().findViewById(R.id.btn_activity).performClick();
        grantAndAnswer(main, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/page/activity1?actiId=1", page.getStringExtra("url"));
        // Opening the page also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    /** With no activity running, the top-right button says so. */
    @Test
    public void noRunningActivityToasts() throws Exception {
        // Resets the backend with no activities, so the top-right button has nothing to show.
        backend("reset", "set", "{\"activities\":[]}");
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.btn_top_right);
        waitForToast("当前没有进行中的活动");
    }

    /** The service popup's fault button opens the repair report; its phone dialog calls once CALL_PHONE is granted. */
    @Test
    public void servicePopupReportsAndCalls() throws Exception {
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.btn_service_phone);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btn_fault).performClick();
        assertEquals(RepairVehicleActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The call goes through a permission request first; once granted, ACTION_CALL starts with
        // the service number.
        callButton(main);
        grantAndAnswer(main, Manifest.permission.CALL_PHONE);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000123456", call.getDataString());
    }

    /** Once CALL_PHONE was refused, the call button opens the app's settings page instead. */
    @Test
    public void refusedCallOpensSettings() throws Exception {
        MainActivity main = startMain("13300000000").get();
        // With the rationale flag set for CALL_PHONE, the call button opens this app's details
        // settings instead of asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        callButton(main);
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
