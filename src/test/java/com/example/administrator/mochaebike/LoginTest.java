/*
 * Exercises the SMS sign-in screen: the agreement link, the send-code countdown, signing in with
 * the code the backend recorded, and each refusal. The code helper reads that recorded code back
 * from the backend state, keyed by phone number, so no test depends on a fixed code.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.widget.EditText;

import com.bean.UserBean;

import org.junit.Test;

import http.Urls;
import preference.CommonPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sign in by SMS code. */
public class LoginTest extends RiderBase {

    private static void type(LoginActivity login, int id, String value) {
        ((EditText) login.findViewById(id)).setText(value);
    }

    private static String code(String tel) throws Exception {
        return backend("state").getJSONObject("smsCodes").getString(tel);
    }

    /** The agreement page, the code countdown and signing in with the code sent. */
    @Test
    public void signsInWithTheSmsCode() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.iv_xieyi);
        Intent page = nextStarted();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Urls.userXieyi, page.getStringExtra("url"));
        type(login, R.id.ed_name, "13300000002");
        click(login, R.id.btn_sms);
        settle();
        // After one settle the send button is already counting down and shows 59s.
        assertEquals("59s", text(login, R.id.btn_sms));
        type(login, R.id.ed_password, code("13300000002"));
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Signing in fills the shared UserBean with the user's id and stores the login flag and
        // phone in preferences.
        assertEquals("3", UserBean.getUserBean().getId());
        assertTrue(CommonPreference.getBooleanValue("isLogin", false));
        assertEquals("13300000002", CommonPreference.getStringValue("UserName", ""));
    }

    /** Empty phone, empty code and a wrong code are refused; 13300000000 needs no code. */
    @Test
    public void codeChecks() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        waitForToast("请输入手机号");
        type(login, R.id.ed_name, "13300000002");
        click(login, R.id.btn_login);
        waitForToast("请输入验证码");
        click(login, R.id.btn_sms);
        settle();
        // Picks whichever of 0000 and 0001 differs from the sent code, so the entry is always
        // wrong.
        type(login, R.id.ed_password, code("13300000002").equals("0000") ? "0001" : "0000");
        click(login, R.id.btn_login);
        waitForToast("验证码错误");
        type(login, R.id.ed_name, "13300000000");
        // The code field is cleared on purpose: this number signs in with no code at all.
        type(login, R.id.ed_password, "");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
