/*
 * Drives the supermarket's order tab for owner 1 through its states: cancelling and deleting
 * unpaid order 1002, confirming receipt of sent order 1001, paying 1002 after a failed attempt,
 * and leaving a detail screen before its fetch returns. Every test starts from the unpaid tab that
 * the setup opens. The tests read the server's copy of an order through state to check what the
 * screen sent.
 */
package com.jalvera.think.supermarket.activity;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fuiou.pay.FyPay;
import com.jalvera.think.eraire.R;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import model.MarketOrder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J28 the market's orders by state and an order's detail: 1001 (sent) and 1002 (unpaid, Fuiou) of owner 1. */
public class OrderTest extends MarketJob {

    /**
     * These two fields are shared by every test: the market screen, and the list of whichever
     * order tab is showing. show switches tabs but keeps reading this same list.
     */
    private SuperMarketActivity market;
    private ListView orders;

    @Before
    public void openUnpaidOrders() {
        login("1");
        market = market();
        orders = tab(market, R.id.rb_market_order, R.id.lv_pay_order, 1);
    }

    private static String state(long orid) throws Exception {
        return record("orders", "orid", orid).getString("sta");
    }

    /**
     * Taps a state tab, then waits until the shared list is visible and begins with the given
     * text. Without that text check, the list left from the previous tab would pass the wait.
     */
    private void show(int tab, String first) {
        market.findViewById(tab).performClick();
        waitFor(first, () -> orders.isShown() && texts(orders).startsWith(first));
    }

    @Test
    public void cancelledOrderLeavesItsTabAndIsDeletedAndAReceiptIsConfirmed() {
        // The unpaid tab starts with order 1002 alone, showing both its cancel and pay buttons.
        assertEquals("订单编号：1002\n待支付\n砂糖橘\n500g\nx2\n合计：¥\n13.0\n取消订单\n立即支付\n", texts(orders));
        orders.getChildAt(0).findViewById(R.id.bt_item_marketorder_cancel).performClick();
        click(market, "dialogFragment", R.id.quit_confirm);
        waitFor("no unpaid order", () -> texts(market.findViewById(R.id.frame)).contains("没有此类型订单"));
        // The cancelled order is looked for in the cancelled tab, where its delete button is.
        show(R.id.tv_polist3, "订单编号：1002\n订单取消");
        orders.getChildAt(0).findViewById(R.id.bt_item_marketorder_delete).performClick();
        click(market, "deleteDialogFragment", R.id.quit_confirm);
        // Once 1002 is deleted, a count of 1 headed by 1001 shows that no row of 1002 is left.
        waitFor("the other order alone", () -> orders.getCount() == 1 && texts(orders).startsWith("订单编号：1001\n已发货"));

        show(R.id.tv_polist2, "订单编号：1001\n已发货\n东北大米");
        orders.performItemClick(orders.getChildAt(0), 0, 0);
        MarketOrderMsgActivity detail = next(market, MarketOrderMsgActivity.class);
        Button receive = detail.findViewById(R.id.bt_order_commit);
        // The button text changing to 确认收货 marks the detail as loaded, so the total read next is
        // the server's value (42.0) for order 1001.
        waitFor("the detail", () -> "确认收货".equals(receive.getText().toString()));
        assertEquals("42.0", ((TextView) detail.findViewById(R.id.tv_order_total)).getText().toString());
        receive.performClick();
        click(detail, "deleteDialogFragment", R.id.quit_confirm);
        waitFor("the order received", () -> ((TextView) detail.findViewById(R.id.order_orderStatus)).getText().toString().equals("订单交易完成"));
    }

    @Test
    public void anUnpaidAnswerLeavesTheOrderUnpaidAndAPaidOnePaysIt() throws Exception {
        // No FyPay result has been set yet, so this first payment comes back unpaid and the server
        // records 1002 as 支付失败.
        orders.getChildAt(0).findViewById(R.id.bt_item_marketorder_nowpay).performClick();
        waitFor("the unpaid answer", () -> state(1002).equals("支付失败"));
        show(R.id.tv_polist1, "订单编号：1002\n支付失败");

        orders.performItemClick(orders.getChildAt(0), 0, 0);
        MarketOrderMsgActivity detail = next(market, MarketOrderMsgActivity.class);
        Button pay = detail.findViewById(R.id.bt_order_commit);
        waitFor("the detail", () -> pay.isShown() && "立即支付".equals(pay.getText().toString()));
        // Sets the answer FyPay gives the next payment. The same button now pays, the detail
        // closes itself, and 1002 moves to the second tab as 等待确认.
        FyPay.setNextResult(FyPay.PAID, "交易成功");
        pay.performClick();
        waitFor("the paid answer", () -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isFinishing());
        show(R.id.tv_polist2, "订单编号：1002\n等待确认");
    }

    @Test
    public void aDetailLeftBeforeItsAnswerComesTakesItQuietly() throws Exception {
        ActivityController<MarketOrderMsgActivity> detail;
        synchronized (Backend.class) { // the server answers nothing meanwhile
            orders.performItemClick(orders.getChildAt(0), 0, 0);
            detail = Robolectric.buildActivity(MarketOrderMsgActivity.class, shadowOf(market).getNextStartedActivity()).setup();
            detail.get().finish();
            detail.pause().stop().destroy();
        }
        // By this point the detail was finished and destroyed before any answer could arrive. Its
        // private field marketOrder is read by reflection with access forced on. Finding order
        // 1002 there shows the late answer was still taken by the destroyed screen, and nothing
        // failed.
        Field order = MarketOrderMsgActivity.class.getDeclaredField("marketOrder");
        order.setAccessible(true);
        waitFor("the detail's answer", () -> ((MarketOrder) order.get(detail.get())).getOrid() == 1002);
    }
}
