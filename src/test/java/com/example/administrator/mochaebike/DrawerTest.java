/*
 * Drives the main screen's drawer through Robolectric: the profile header, editing the profile,
 * the web pages it opens and signing out. Each test starts from RiderBase helpers. It then checks
 * the started Intent, the shadowed views, the stored preferences or the state returned by
 * backend("state").
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.bean.CouponBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import http.Urls;
import preference.CommonPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's profile, the web pages and sign out. */
public class DrawerTest extends RiderBase {

    private static int sexIcon(MainActivity main) {
        // Reads which drawable resource the sex icon was created from, so it can be compared
        // against R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(R.id.iv_sex)).getDrawable()).getCreatedFromResId();
    }

    /** Name, sex, badge and ride totals; a name and sex saved in UserInfoActivity show on return. */
    @Test
    public void profileShowsEditsOnReturn() throws Exception {
        ActivityController<MainActivity> controller = startMain("13300000000");
        MainActivity main = controller.get();
        assertEquals("小王", text(main, R.id.tv_name));
        assertEquals(R.drawable.iv_man, sexIcon(main));
        assertEquals("已认证", text(main, R.id.tv_auth));
        // The three ride totals are joined into one string, so a single assertion checks
        // kilometres, money and time together.
        assertEquals("0.79 1.00 25", text(main, R.id.tv_kilometre) + " " + text(main, R.id.tv_mooney) + " " + text(main, R.id.tv_time));
        click(main, R.id.btn_edit);
        assertEquals(UserInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Main is paused and stopped before UserInfoActivity starts, as when one screen covers
        // another, so that restart and resume afterwards replay the return to main, where the
        // edits must show.
        controller.pause().stop();
        UserInfoActivity edit = start(UserInfoActivity.class);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("王大锤");
        ((RadioButton) edit.findViewById(R.id.radio_woman)).setChecked(true);
        click(edit, R.id.btn_submit);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        controller.restart().resume();
        assertEquals("王大锤", text(main, R.id.tv_name));
        assertEquals(R.drawable.iv_woman, sexIcon(main));
        // The edit must also reach the backend: the first stored user carries the new name.
        assertEquals("王大锤", backend("state").getJSONArray("users").getJSONObject(0).getString("username"));
    }

    /** A "null" username shows the phone, and an unverified user gets the 未认证 badge. */
    @Test
    public void nullNameShowsPhoneAndUnverifiedBadge() throws Exception {
        MainActivity main = startMain("13300000003").get();
        assertEquals("13300000003", text(main, R.id.tv_name));
        assertEquals("未认证", text(main, R.id.tv_auth));
    }

    /** Help, guide, about and coupon instructions open WebActivity titled and loading their page. */
    @Test
    public void webPagesLoadTheirUrls() throws Exception {
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.btn_user_help);
        // Help is reached straight from the main screen; the guide and about entries sit in the
        // drawer, opened by the top-left button.
        opensPage("使用帮助", Urls.Usehelp);
        click(main, R.id.btn_top_left);
        click(main, R.id.nav_use);
        opensPage("用户指南", Urls.userGuide);
        click(main, R.id.nav_about);
        opensPage("关于我们", Urls.aboutUs);
        // CouponActivity gets an empty coupon list in its "data" extra, since only its top-right
        // instructions link is under test.
        Intent coupons = new Intent(app, CouponActivity.class).putExtra("data", new ArrayList<CouponBean>());
        click(start(CouponActivity.class, coupons), R.id.tv_top_right);
        opensPage("使用说明", Urls.Instructions);
    }

    private void opensPage(String title, String url) throws Exception {
        // Launches WebActivity with the Intent the click just started, then checks its title and
        // the URL its WebView last loaded.
        WebActivity web = start(WebActivity.class, nextStarted());
        assertEquals(title, text(web, R.id.tv_title));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** Sign out clears the stored preferences and opens sign-in. */
    @Test
    public void exitClearsPreferencesAndOpensSignIn() throws Exception {
        MainActivity main = startMain("13300000000").get();
        click(main, R.id.btn_top_left);
        click(main, R.id.nav_exit);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Sign-out must reset the login flag and the stored phone to their defaults.
        assertFalse(CommonPreference.getBooleanValue("isLogin", false));
        assertEquals("", CommonPreference.getStringValue("UserName", ""));
        assertTrue(main.isFinishing());
    }
}
