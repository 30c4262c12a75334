/*
 * Robolectric tests of the fee screens against the Backend data. They read the bill list, turn a
 * bill into an order, pay or abandon the payment through FyPay, and cancel and delete orders.
 * Checks are made both on the screens and directly on the property orders and bills stored in
 * Backend.data, where an order's oSt holds its state.
 */
package com.jalvera.think.eraire;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import jobs.JobTest;
import model.Payorder;

import com.fuiou.pay.FyPay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 property fees and J12 fee orders: bills, orders with their own numbers, payment. */
public class FeesTest extends JobTest {

    /**
     * Live array from Backend.data, so orders the app adds or removes show up here, and orders
     * added here are seen by the app.
     */
    static JSONArray orders() throws Exception {
        return Backend.data.getJSONObject("property").getJSONArray("orders");
    }

    /** An unpaid order of lisi's water bill. */
    static JSONObject order() throws Exception {
        // oSt 1 is the unpaid state, as the first test shows; oid 2 matches login("2"), and pId 3
        // is the same bill id the first test finds on the order made from the water bill.
        JSONObject o = new JSONObject().put("orId", "7").put("odNo", "202501010800000007").put("pId", "3")
                .put("oid", "2").put("oSt", 1).put("jftm", "2025-01-01 08:00:00");
        orders().put(o);
        return o;
    }

    static void count(ListView list, int n) {
        // Waits until the list has an adapter with exactly n rows, because rows load only after
        // the server answers.
        waitFor(n + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
    }

    @Test
    public void billBecomesOrderThatStaysUnpaidWhenNotPaid() throws Exception {
        login("2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.payHome).performClick();
        PayActivity pay = next(main, PayActivity.class);
        ListView bills = (ListView) pay.findViewById(R.id.lv_pay);
        count(bills, 2);
        assertEquals("2024年12月水费", ((Payorder) bills.getAdapter().getItem(1)).getTitle());
        // Clicks row 1, the water bill, by its position.
        bills.performItemClick(null, 1, 1);
        PayOrderActivity bill = next(pay, PayOrderActivity.class);
        assertEquals("阳光花园1号楼2单元202室", ((TextView) bill.findViewById(R.id.tv_pay_order_address)).getText().toString());
        bill.findViewById(R.id.bt_pay_order_commit).performClick();
        waitFor("the order", () -> bill.getFragmentManager().findFragmentByTag("PayDialog") != null);
        DialogFragment dialog = (DialogFragment) bill.getFragmentManager().findFragmentByTag("PayDialog");
        // quit_confirm in the pay dialog starts the payment; with no result set on FyPay in this
        // test, the payment ends unfinished.
        dialog.getView().findViewById(R.id.quit_confirm).performClick();
        waitFor("the payment's answer", bill::isFinishing);
        assertEquals("支付未完成，订单仍待支付", ShadowToast.getTextOfLatestToast());
        // Exactly one order was created from the bill; it is still in state 1 and linked to bill
        // 3.
        assertEquals(1, orders().length());
        assertEquals(1, orders().getJSONObject(0).getInt("oSt"));
        assertEquals("3", orders().getJSONObject(0).getString("pId"));
    }

    @Test
    public void orderOpenedFromTheListIsPaidByItsNumber() throws Exception {
        login("2");
        JSONObject o = order();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbMineMain)).performClick();
        waitFor("the mine tab", () -> main.findViewById(R.id.rl_mine_payorder) != null);
        main.findViewById(R.id.rl_mine_payorder).performClick();
        PayOrderListActivity list = next(main, PayOrderListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.lv_pay_order);
        count(rows, 1);
        rows.performItemClick(null, 0, 0);
        PayOrderActivity detail = next(list, PayOrderActivity.class);
        TextView state = (TextView) detail.findViewById(R.id.tv_pay_order_state);
        waitFor("the order's detail", () -> state.getText().toString().equals("待支付"));
        assertEquals("202501010800000007", ((TextView) detail.findViewById(R.id.tv_pay_order_orderid)).getText().toString());
        // Tells FyPay to report the next payment as paid, with that message.
        FyPay.setNextResult(FyPay.PAID, "支付成功");
        detail.findViewById(R.id.bt_pay_order_commit).performClick();
        waitFor("the payment's answer", detail::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Paying sets the order to state 4 and marks the bill at index 2 as paid.
        assertEquals(4, o.getInt("oSt"));
        assertTrue(Backend.data.getJSONObject("property").getJSONArray("bills").getJSONObject(2).getBoolean("paid"));
    }

    @Test
    public void cancelledOrderLeavesTheUnpaidTabAndCanBeDeleted() throws Exception {
        login("2");
        order();
        PayOrderListActivity list = Robolectric.buildActivity(PayOrderListActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_pay_order);
        count(rows, 1);
        // Builds the row view straight from the adapter to reach its button, which reads cancel on
        // an unpaid order.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("取消订单", ((TextView) row.findViewById(R.id.bt_order_item_delete)).getText().toString());
        row.findViewById(R.id.bt_order_item_delete).performClick();
        count(rows, 0);
        // The third tab lists the cancelled order, now in state 3, where the same button deletes
        // it from the server data.
        list.findViewById(R.id.tv_polist3).performClick();
        count(rows, 1);
        assertEquals(3, orders().getJSONObject(0).getInt("oSt"));
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.bt_order_item_delete).performClick();
        count(rows, 0);
        assertEquals(0, orders().length());
    }

    @Test
    public void unverifiedOwnerIsSentToTheMineTab() throws Exception {
        login("1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.payHome).performClick();
        PayActivity pay = next(main, PayActivity.class);
        // Owner 1 is the unverified owner, so the bills screen shows a verification button.
        View verify = pay.findViewById(R.id.bt_pay_verification);
        waitFor("the hint", () -> verify.getVisibility() == View.VISIBLE);
        verify.performClick();
        Intent back = shadowOf(pay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is declared singleTask, so starting it again returns to the running
        // instance; the restart below imitates that return.
        ActivityInfo info = main.getPackageManager().getActivityInfo(new ComponentName(main, MainActivity.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        controller.pause().stop().restart().start().resume();
        // After coming back, the mine tab is selected.
        waitFor("the mine tab", () -> main.findViewById(R.id.rl_mine_payorder) != null);
        assertTrue(((RadioButton) main.findViewById(R.id.rbMineMain)).isChecked());
    }
}
