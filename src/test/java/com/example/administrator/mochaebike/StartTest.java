package com.example.administrator.mochaebike;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the launcher's version check and sign-in routing. */
public class StartTest extends RiderBase {

    @Test
    public void storedSignInOpensTheMap() throws Exception {
        preference.CommonPreference.setBooleanValue("isLogin", true);
        preference.CommonPreference.setStringValue("UserName", "13300000000");
        start(SplashActivity.class);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", com.bean.UserBean.getUserBean().getId());
    }

    @Test
    public void noStoredSignInOpensSignIn() throws Exception {
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
