package com.example.administrator.mochaebike;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Recharge through Alipay and the wallet's balance. */
public class RechargeTest extends RiderBase {

    // Unpaid says so and stays; paid closes recharge and the wallet shows the new balance.
    @Test
    public void paidRechargeRefreshesTheWallet() throws Exception {
        signIn("13300000000");
        MoneyActivity wallet = start(MoneyActivity.class);
        settle();
        assertEquals("20.00元", text(wallet, R.id.tv_money));
        click(wallet, R.id.btn_recharge);
        RechargeActivity recharge = start(RechargeActivity.class, nextStarted());
        click(recharge, R.id.btn_money_10);
        click(recharge, R.id.btn_submit);
        waitForToast("支付失败");
        assertFalse(recharge.isFinishing());
        PayTask.setTestPaid(true);
        click(recharge, R.id.btn_submit);
        waitForToast("支付成功");
        assertTrue(recharge.isFinishing());
        settle();
        assertEquals("30.00元", text(wallet, R.id.tv_money));
    }
}
