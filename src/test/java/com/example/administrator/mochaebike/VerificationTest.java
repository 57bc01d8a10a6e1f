/*
 * Walks VerificationActivity's pager steps (phone, real name and deposit) and its done page
 * against the backend. It reads the current page from the ViewPager and the rider's record from
 * getUserInfo. Alipay results are switched with PayTask.setTestPaid, and WeChat results arrive by
 * starting WXPayEntryActivity with an intent from payResp. Which page opens first depends on the
 * signed-in rider's review status.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.example.administrator.mochaebike.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Verification steps and the deposit payment. */
public class VerificationTest extends RiderBase {

    /**
     * Index of the pager's current page: 1 is the real-name step, 2 the deposit step.
     */
    private static int page(VerificationActivity act) {
        return ((ViewPager) act.findViewById(R.id.viewPager)).getCurrentItem();
    }

    private static void type(VerificationActivity act, int id, String value) {
        ((EditText) act.findViewById(id)).setText(value);
    }

    private static JSONObject user(String id) throws Exception {
        return backend("getUserInfo", "id", id).getJSONObject("user");
    }

    /**
     * Builds the intent WeChat would deliver to WXPayEntryActivity: the PayResp with the given
     * errCode goes in as extras, next to the token, content, SDK version and sender package
     * extras.
     */
    private Intent payResp(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        Intent i = new Intent(app, WXPayEntryActivity.class);
        i.putExtras(b);
        String content = "weixin://sendresp?appid=YOUR_WEIXIN_APP_ID";
        int sdk = 638058496;
        String pkg = "com.tencent.mm";
        i.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        i.putExtra(ConstantsAPI.CONTENT, content);
        i.putExtra(ConstantsAPI.SDK_VERSION, sdk);
        i.putExtra(ConstantsAPI.APP_PACKAGE, pkg);
        // The checksum is the lower-case hex MD5 of characters 1 to 8 of content, sdk, pkg and the
        // fixed suffix joined, stored as that hex string's bytes; %02x on x & 0xff keeps each byte
        // two digits and non-negative.
        String s = (content + sdk + pkg + "mMcShCsTr").substring(1, 9);
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes())) {
            hex.append(String.format("%02x", x & 0xff));
        }
        i.putExtra(ConstantsAPI.CHECK_SUM, hex.toString().getBytes());
        return i;
    }

    // A new rider passes the real-name step, fails then pays the Alipay deposit and reaches the done page.
    @Test
    public void newRiderVerifiesAndPaysTheDeposit() throws Exception {
        // A new rider starts on the real-name step; a valid name and ID move on to the deposit
        // step.
        signIn("13399990000");
        VerificationActivity act = start(VerificationActivity.class);
        settle();
        assertEquals("身份认证", text(act, R.id.tv_title));
        type(act, R.id.edit_name, "张三");
        type(act, R.id.edit_idcard, "11010519491231002X");
        click(act, R.id.btn_fragment_real_name_next);
        settle();
        assertEquals("充值押金", text(act, R.id.tv_title));
        // With Alipay unpaid, the deposit fails, and after the com.pay.complie broadcast the pager
        // is still on the deposit step.
        click(act, R.id.btn_fragment_deposit_next);
        waitForToast("支付失败");
        app.sendBroadcast(new Intent("com.pay.complie"));
        settle(100);
        assertEquals(2, page(act));
        // Once paid, the done page shows and the rider with id 7 holds a 299.00 deposit.
        PayTask.setTestPaid(true);
        click(act, R.id.btn_fragment_deposit_next);
        waitForToast("支付成功");
        settle(100);
        assertEquals("充值成功", text(act, R.id.tv_title));
        assertEquals("299.00", user("7").getString("deposit"));
    }

    // Entering without authType follows the review status.
    @Test
    public void entryFollowsTheReviewStatus() throws Exception {
        // Rider 13300000003 gets the in-review toast and the screen finishes; 13300000001 opens on
        // the deposit step; 13300000005 gets the failed toast on the real-name step.
        signIn("13300000003");
        VerificationActivity act = start(VerificationActivity.class);
        waitForToast("审核中，请稍后");
        assertTrue(act.isFinishing());
        signIn("13300000001");
        act = start(VerificationActivity.class);
        settle();
        assertEquals(2, page(act));
        signIn("13300000005");
        act = start(VerificationActivity.class);
        waitForToast("审核失败，请重新审核");
        assertEquals(1, page(act));
    }

    // The real-name step needs both fields and refuses a wrong ID number.
    @Test
    public void realNameStepRefusesAWrongId() throws Exception {
        signIn("13399990000");
        VerificationActivity act = start(VerificationActivity.class);
        settle();
        // Empty fields are refused at once, so the toast is read without waiting; a mismatched ID
        // waits for the backend's refusal and keeps page 1 with userStatus 2.
        click(act, R.id.btn_fragment_real_name_next);
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
        type(act, R.id.edit_name, "张三");
        type(act, R.id.edit_idcard, "110105194912310021");
        click(act, R.id.btn_fragment_real_name_next);
        waitForToast("认证失败，请核对姓名和身份证号");
        assertEquals(1, page(act));
        assertEquals("2", user("7").getString("userStatus"));
    }

    // The phone step moves on only with the SMS code sent.
    @Test
    public void phoneStepChecksTheSmsCode() throws Exception {
        signIn("13399990000");
        VerificationActivity act = start(VerificationActivity.class);
        settle();
        // setChange(0) is called before the phone step is driven. A wrong code is refused at once,
        // and the code stored under smsCodes for this number moves the pager to page 1.
        VerificationActivity.setChange(0);
        type(act, R.id.edit_tel, "13399990000");
        click(act, R.id.btn_sms);
        settle();
        type(act, R.id.edit_sms, "x");
        click(act, R.id.btn_fragment_phone_next);
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        type(act, R.id.edit_sms, backend("state").getJSONObject("smsCodes").getString("13399990000"));
        click(act, R.id.btn_fragment_phone_next);
        assertEquals(1, page(act));
    }

    // WeChat deposit: without WeChat a toast; WeChat's failed answer stays, its paid answer opens the done page.
    @Test
    public void weChatDeposit() throws Exception {
        // Choosing WeChat when it is not installed gives a toast; errCode -2 keeps the deposit
        // step, while errCode 0 shows success and the done page's title.
        signIn("13300000001");
        VerificationActivity act = start(VerificationActivity.class);
        settle();
        click(act, R.id.pay_wx);
        click(act, R.id.btn_fragment_deposit_next);
        waitForToast("支付失败，请先安装微信");
        start(WXPayEntryActivity.class, payResp(-2));
        settle(100);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(2, page(act));
        start(WXPayEntryActivity.class, payResp(0));
        settle(100);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("充值成功", text(act, R.id.tv_title));
    }
}
