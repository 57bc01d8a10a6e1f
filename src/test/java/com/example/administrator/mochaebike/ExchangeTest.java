/*
 * Checks the exchange screen's answers in order. First an empty code, then each code sent with the
 * toast it must produce. Then the coupon the accepted code adds for user id 1, and last the toast
 * shown once the signed-in id is changed to 99.
 */
package com.example.administrator.mochaebike;

import android.widget.EditText;

import com.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Exchange codes. */
public class ExchangeTest extends RiderBase {

    // An empty code says so; each backend answer shows its message; a good code adds the coupon.
    @Test
    public void eachAnswerShowsItsMessage() throws Exception {
        signIn("13300000000");
        ExchangeActivity exchange = start(ExchangeActivity.class);
        click(exchange, R.id.btn_submit);
        waitForToast("请输入兑换码");
        // Pairs of code and expected toast, read two at a time by the loop below.
        String[] answers = {"GIFT2024", "成功兑换", "WELCOME", "当前兑换码，您已经兑换过", "OLD2019", "当前兑换码已过期",
                "ONCE01", "当前兑换码已使用", "FULL01", "当前兑换码已超过使用上限，请更换", "CLOSED1", "当前兑换码已兑换",
                "NOSUCH", "输入兑换码错误"};
        for (int i = 0; i < answers.length; i += 2) {
            ((EditText) exchange.findViewById(R.id.ed_code)).setText(answers[i]);
            click(exchange, R.id.btn_submit);
            waitForToast(answers[i + 1]);
        }
        JSONArray coupons = backend("state").getJSONArray("coupons");
        // The accepted code's coupon is taken as the last one in the backend list.
        JSONObject added = coupons.getJSONObject(coupons.length() - 1);
        assertEquals("1", added.getString("uid"));
        assertEquals("3", added.getString("price"));
        UserBean.getUserBean().setId("99");
        click(exchange, R.id.btn_submit);
        waitForToast("当前兑换码兑换一场");
    }
}
