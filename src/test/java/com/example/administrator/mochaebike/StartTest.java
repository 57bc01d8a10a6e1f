/*
 * Covers SplashActivity's routing. It checks the backend's version reply, may show an update
 * dialog, and then opens the map screen when a stored sign-in is accepted or the sign-in screen
 * otherwise. Backend data is changed per test through reset's set field, and the installed version
 * name through the package manager shadow. The last test pins VersionUtil.compareVersion with
 * worked pairs.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.VersionUtil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's version check and sign-in routing. */
public class StartTest extends RiderBase {

    @Test
    public void storedSignInOpensTheMap() throws Exception {
        // A stored isLogin flag and user name are signed in on start; the map screen opens and
        // UserBean holds id 1.
        preference.CommonPreference.setBooleanValue("isLogin", true);
        preference.CommonPreference.setStringValue("UserName", "13300000000");
        start(SplashActivity.class);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", com.bean.UserBean.getUserBean().getId());
    }

    @Test
    public void noStoredSignInOpensSignIn() throws Exception {
        // With nothing stored, the splash screen opens sign-in.
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An older installed version gets the optional update dialog; 稍后更新 goes on to sign-in. */
    @Test
    public void newerVersionShowsOptionalUpdate() throws Exception {
        // Marking the installed version 0.9 makes the backend's version newer, so the optional
        // dialog shows both buttons.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        start(SplashActivity.class);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        Button later = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("稍后更新", later.getText().toString());
        later.performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** A forced update offers only 更新, which opens the app store. */
    @Test
    public void forcedUpdateOnlyUpdates() throws Exception {
        // updating set to 1 with version 2.0 hides the later button, and update opens the store's
        // details page for this package.
        backend("reset", "set", "{\"version\":{\"version\":\"2.0\",\"updating\":\"1\"}}");
        start(SplashActivity.class);
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted().getDataString());
    }

    /** An unreadable version reply and a refused stored sign-in each go on to sign-in. */
    @Test
    public void unreadableRepliesOpenSignIn() throws Exception {
        // A version object with no fields goes straight on to sign-in; after reset, a stored
        // sign-in with an empty user name is refused and ends there too.
        backend("reset", "set", "{\"version\":{}}");
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        backend("reset");
        preference.CommonPreference.setBooleanValue("isLogin", true);
        preference.CommonPreference.setStringValue("UserName", "");
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Rule: compareVersion compares dotted numbers part by part, a missing part counting as 0. */
    @Test
    public void compareVersion() {
        // 1.0 against 1.0.1 pads with 0, and 0 < 1 gives -1; 1.10 against 1.9 compares 10 with 9
        // as numbers, not text, giving 1; 2 against 1.9.9 is settled by the first part.
        assertEquals(-1, VersionUtil.compareVersion("1.0", "1.0.1"));
        assertEquals(0, VersionUtil.compareVersion("1.0", "1.0.0"));
        assertEquals(1, VersionUtil.compareVersion("1.10", "1.9"));
        assertEquals(-1, VersionUtil.compareVersion("1.2.9", "1.3"));
        assertEquals(1, VersionUtil.compareVersion("2", "1.9.9"));
    }
}
