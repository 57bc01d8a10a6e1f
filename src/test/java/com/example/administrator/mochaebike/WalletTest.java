/*
 * Robolectric tests of the wallet screen (MoneyActivity), its transaction details and its coupon
 * list. Each test signs in as one of the fixed test accounts, whose backend figures differ, and
 * starts a screen. It calls settle() before reading views so the fetched data is already bound,
 * then checks texts, toasts and the intents queued by clicks. The static helpers reach into a
 * screen's ViewPager so the coupon and transaction tests can read single rows of each tab.
 */
package com.example.administrator.mochaebike;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its transaction details and coupons. */
public class WalletTest extends RiderBase {

    /**
     * Returns the ListView inside the pager page at index. This relies on getItem handing back the
     * fragment whose view is already built, so the screen must have settled first; a page without
     * a view would make getView() null and this line throw.
     */
    static ListView tab(FragmentActivity screen, int index) {
        ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager);
        return (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.list);
    }

    /**
     * Builds the row through the adapter with no view to recycle, so the result is a fresh view
     * bound to that position. couponTabsAndUse clicks a button on such a view and expects both
     * screens to close.
     */
    private static View row(FragmentActivity screen, int tab, int position) {
        ListView list = tab(screen, tab);
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(FragmentActivity screen, int tab, int position, int id) {
        return ((TextView) row(screen, tab, position).findViewById(id)).getText().toString();
    }

    /**
     * Signs in before starting the wallet and settles afterwards, so the balance, deposit and
     * coupon figures are on screen when the caller asserts on them.
     */
    private MoneyActivity wallet(String tel) throws Exception {
        signIn(tel);
        MoneyActivity money = start(MoneyActivity.class);
        settle();
        return money;
    }

    private String started() throws Exception {
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Builds the coupon screen from the intent the wallet button started, so it receives the same
     * "data" extra the wallet put there.
     */
    private CouponActivity coupons(MoneyActivity money) throws Exception {
        click(money, R.id.btn_coupon);
        CouponActivity coupons = start(CouponActivity.class, nextStarted());
        settle();
        return coupons;
    }

    // Balance, deposit, coupon count; recharge when verified, coupons and details open.
    @Test
    public void walletFiguresAndScreens() throws Exception {
        MoneyActivity money = wallet("13300000000");
        assertEquals("20.00元", text(money, R.id.tv_money));
        assertEquals("299.00元", text(money, R.id.tv_num_deposit));
        assertEquals("2张", text(money, R.id.tv_num_coupon));
        // Each click is matched against the next queued intent, so the three buttons are checked
        // in the order they were clicked.
        click(money, R.id.btn_recharge);
        assertEquals(RechargeActivity.class.getName(), started());
        click(money, R.id.btn_coupon);
        Intent coupons = nextStarted();
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        // The extra carries all four coupons, while the wallet shows 2张. That count matches the
        // two rows of the first coupon tab: the four split into tabs of 2, 1 and 1.
        assertEquals(4, ((ArrayList<?>) coupons.getSerializableExtra("data")).size());
        click(money, R.id.btn_detailed);
        assertEquals(TransactionDetailsActivity.class.getName(), started());
    }

    // Rule: recharge follows the verification status (under review, refused, never verified).
    @Test
    public void rechargeFollowsVerification() throws Exception {
        click(wallet("13300000003"), R.id.btn_recharge);
        assertEquals("认证审核中，请认证后再充值余额", ShadowToast.getTextOfLatestToast());
        // Checks that no activity was queued at all: an account under review gets only the toast.
        assertNull(shadowOf(app).getNextStartedActivity());
        click(wallet("13300000005"), R.id.btn_recharge);
        Intent refused = nextStarted();
        assertEquals(VerificationActivity.class.getName(), refused.getComponent().getClassName());
        // A refused account opens verification with authType 2. The -1 default would show up here
        // if the extra were missing.
        assertEquals(2, refused.getIntExtra("authType", -1));
        click(wallet("13300000099"), R.id.btn_recharge);
        waitForToast("请认证后再充值余额");
        Intent none = nextStarted();
        assertEquals(VerificationActivity.class.getName(), none.getComponent().getClassName());
        // A never-verified account gets the toast and then the same screen, but without the extra
        // that the refused case carries.
        assertFalse(none.hasExtra("authType"));
    }

    /**
     * Taps the deposit button, confirms through the dialog's negative button, and waits for the
     * answer toast given.
     */
    private void refund(MoneyActivity money, String answer) throws Exception {
        click(money, R.id.btn_deposit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitForToast(answer);
    }

    // Each answer of the deposit refund (open order, ok, no deposit, pending).
    @Test
    public void depositRefundAnswers() throws Exception {
        // Adds an open order for uid 5 before the first refund, which is answered with the
        // exception toast.
        backend("addOrder", "uid", "5", "vehicleId", "1005");
        refund(wallet("13300000004"), "退款发生异常，请联系客服");
        MoneyActivity first = wallet("13300000000");
        // Opens a second wallet for the same account before any refund, so it still shows the
        // deposit when the backend has already paid it out through the first one.
        MoneyActivity second = start(MoneyActivity.class);
        settle();
        refund(first, "退款成功,");
        assertEquals("0元", text(first, R.id.tv_num_deposit));
        assertEquals("充值押金", text(first, R.id.btn_deposit));
        // Confirms the refund reached the backend, not just the screen, which is why the second
        // wallet's refund then answers that there is no deposit.
        assertEquals("0", backend("getMyDeposit", "uid", "1").getJSONObject("resultData").getString("deposit"));
        refund(second, "没有充值押金");
        refund(wallet("13300000005"), "上一笔提款正在审核中");
    }

    // Ride spending and recharge tabs, and their empty states.
    @Test
    public void transactionTabs() throws Exception {
        signIn("13300000000");
        TransactionDetailsActivity details = start(TransactionDetailsActivity.class);
        settle();
        // Tab 0 holds ride spending: one row, shown as -1.00元. Tab 1 holds recharges: two rows,
        // the first being +11.00元.
        assertEquals(1, tab(details, 0).getAdapter().getCount());
        assertEquals("-1.00元", rowText(details, 0, 0, R.id.tv_money));
        assertEquals(2, tab(details, 1).getAdapter().getCount());
        assertEquals("+11.00元", rowText(details, 1, 0, R.id.tv_money));
        signIn("13300000001");
        TransactionDetailsActivity empty = start(TransactionDetailsActivity.class);
        settle();
        String[] texts = {"暂无消费账单", "暂无充值账单"};
        for (int i = 0; i < 2; i++) {
            // The empty-state layout and its text sit beside the list in the same page, so they
            // are found through the list's parent.
            View page = (View) tab(empty, i).getParent();
            assertEquals(View.GONE, tab(empty, i).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_nothing).getVisibility());
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.tv_type)).getText().toString());
        }
    }

    // Tabs by status; "use" closes the coupon and wallet screens.
    @Test
    public void couponTabsAndUse() throws Exception {
        MoneyActivity money = wallet("13300000000");
        CouponActivity coupons = coupons(money);
        assertEquals(2, tab(coupons, 0).getAdapter().getCount());
        // Tab 0 holds the two unused coupons (YH0002 is its second row), tab 1 the used one and
        // tab 2 the single expired one.
        assertEquals("YH0002", rowText(coupons, 0, 1, R.id.tv_code));
        assertEquals("YH0003", rowText(coupons, 1, 0, R.id.tv_code));
        assertEquals("YH0004", rowText(coupons, 2, 0, R.id.tv_code));
        assertEquals(1, tab(coupons, 2).getAdapter().getCount());
        row(coupons, 0, 0).findViewById(R.id.btn_use).performClick();
        settle();
        assertTrue(coupons.isFinishing());
        assertTrue(money.isFinishing());
    }

    // Rule: a used or expired coupon's button can't apply it.
    @Test
    public void usedAndExpiredCouponsCannotBeUsed() throws Exception {
        CouponActivity coupons = coupons(wallet("13300000000"));
        // Only the unused coupon's button is clickable. For used and expired coupons the label
        // changes to 已使用 or 已失效 and the button does not respond.
        assertTrue(row(coupons, 0, 0).findViewById(R.id.btn_use).isClickable());
        assertFalse(row(coupons, 1, 0).findViewById(R.id.btn_use).isClickable());
        assertEquals("已使用", rowText(coupons, 1, 0, R.id.btn_use));
        assertFalse(row(coupons, 2, 0).findViewById(R.id.btn_use).isClickable());
        assertEquals("已失效", rowText(coupons, 2, 0, R.id.btn_use));
    }
}
