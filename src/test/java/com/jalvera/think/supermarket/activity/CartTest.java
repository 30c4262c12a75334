/*
 * Logs in as owner 1 and opens the market's cart tab before every test. The tests cover deleting
 * and clearing rows, the total over ticked rows, checkout through the address, payment and
 * delivery screens, and a WeChat payment without the app. Each UI action is checked against the
 * backend's JSON through cart() and record() as well as against the views. The test that holds the
 * Backend class lock keeps replies back until the block ends, so the user's clicks can be ordered
 * before a slow reply.
 */
package com.jalvera.think.supermarket.activity;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalvera.think.eraire.R;

import backend.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J26 the cart, J27 checkout: the goods ticked in the cart become an order and leave the cart. */
public class CartTest extends MarketJob {

    private SuperMarketActivity market;
    private RecyclerView rows;

    /** Owner 1's cart: 2 红富士苹果 at the member price 10.0, 1 黄元帅苹果 at 9.5 (no member price). */
    @Before
    public void openCart() {
        login("1");
        market = market();
        // Waits for exactly the two rows of the setup cart.
        rows = tab(market, R.id.rb_market_cart, R.id.shopping_cart_list, 2);
    }

    @Test
    public void deletesAGoodsThenClearsTheCart() throws Exception {
        // Deletes row 1 through the confirm dialog.
        rows.getChildAt(1).findViewById(R.id.iv_item_shoppingcart_delete).performClick();
        click(market, "cleardialog", R.id.quit_confirm);
        // One row remains with a badge of 2, so the remaining row holds the two apples.
        waitFor("one row left", () -> rows.getChildCount() == 1 && badge(market).equals("2"));
        assertEquals(1, cart().length());
        // The topbar's right button clears the whole cart after confirmation.
        topbarRight(market, R.id.shopping_cart_topbar);
        click(market, "cleardialog", R.id.quit_confirm);
        waitFor("the empty cart", () -> texts(market.findViewById(R.id.frame)).contains("您的购物车还是空的，快去选购！"));
        assertEquals(0, cart().length());
        waitFor("no badge", () -> badge(market).isEmpty());
    }

    @Test
    public void aDeleteAnsweredAfterTheCartIsLeftKeepsTheMarketRunning() throws Exception {
        // The delete is sent and the tab switched away before any reply can arrive, so the reply
        // reaches a cart view that is already gone.
        synchronized (Backend.class) { // the server answers nothing meanwhile
            rows.getChildAt(1).findViewById(R.id.iv_item_shoppingcart_delete).performClick();
            click(market, "cleardialog", R.id.quit_confirm);
            market.findViewById(R.id.rb_market_main).performClick();
            market.getSupportFragmentManager().executePendingTransactions();
        }
        // After the lock is released, the delete reaches the backend and one entry remains.
        waitFor("the goods deleted", () -> cart().length() == 1);
        settle(500); // the server's answer comes back
        RecyclerView types = market.findViewById(R.id.rv_goods_list);
        // The main tab still loads its subtypes, showing that the late reply did not stop the
        // market.
        waitFor("the subtypes", () -> types.getChildCount() == 2);
    }

    @Test
    public void totalAddsTheTickedGoodsAtTheirShownPrices() {
        // The total is 2 × 10.0 + 9.5 = 29.5, with both rows ticked at their shown prices.
        assertEquals("29.5", text(market, R.id.tv_cart_total));
        // Unticking row 0 drops the apples, leaving 9.5.
        rows.getChildAt(0).findViewById(R.id.iv_item_shoppingcart_default).performClick();
        assertEquals("9.5", text(market, R.id.tv_cart_total));
        ((ViewGroup) rows.getChildAt(1).findViewById(R.id.add_sub)).getChildAt(2).performClick();
        // The click on child 2 of row 1's add_sub group raises that row's count to 2, so the total
        // becomes 2 × 9.5 = 19.0.
        waitFor("the total of 2", () -> text(market, R.id.tv_cart_total).equals("19.0"));
    }

    @Test
    public void checksOutTheTickedGoodsToAChosenAddressByCash() throws Exception {
        // Unticking row 1 leaves only the two apples, so the order total is 2 × 10.0 = 20.0.
        rows.getChildAt(1).findViewById(R.id.iv_item_shoppingcart_default).performClick();
        market.findViewById(R.id.bt_cart_commit).performClick();
        MarketOrderActivity order = next(market, MarketOrderActivity.class);
        waitFor("the order", () -> text(order, R.id.tv_order_total).equals("20.0"));
        // The order first shows the default address, payment and delivery.
        assertEquals("山西 大同 城区", text(order, R.id.tv_item_address_province) + " " + text(order, R.id.tv_item_address_city)
                + " " + text(order, R.id.tv_item_address_district));
        assertEquals("富友支付 送货上门", text(order, R.id.tv_order_payment) + " " + text(order, R.id.tv_order_distribution));

        order.findViewById(R.id.rl_order_selectaddress).performClick();
        AddressManagementActivity addresses = next(order, AddressManagementActivity.class);
        // choose waits for each list's row count, then taps row 1: of 2 addresses, of 3 payments
        // and of 2 deliveries. back returns each choice to the order screen.
        choose(addresses, R.id.lv_address, 2, 1);
        back(order, addresses);
        order.findViewById(R.id.rl_order_payment).performClick();
        PaymentActivity payment = next(order, PaymentActivity.class);
        choose(payment, R.id.lv_payment, 3, 1);
        back(order, payment);
        order.findViewById(R.id.rl_order_distribution).performClick();
        DistributionActivity delivery = next(order, DistributionActivity.class);
        choose(delivery, R.id.lv_distribution, 2, 1);
        back(order, delivery);
        assertEquals("南郊区 现金支付 到店自提", text(order, R.id.tv_item_address_district) + " " + text(order, R.id.tv_order_payment)
                + " " + text(order, R.id.tv_order_distribution));

        order.findViewById(R.id.bt_order_commit).performClick();
        // Confirming the pay dialog with cash finishes the order screen at once.
        click(order, "PayDialog", R.id.quit_confirm);
        assertTrue(order.isFinishing());
        JSONObject o = record("orders", "orid", 1003);
        // The new order, 1003, records address 2, payment 2, delivery 2 and an item with pid 1,
        // matching the choices made.
        assertEquals("确认订单 2 2 2 1", o.getString("sta") + " " + o.getInt("aaid") + " " + o.getInt("zffs") + " " + o.getInt("psfs")
                + " " + o.getJSONArray("items").getJSONObject(0).getInt("pid"));
        // Only the unticked row, pid 2, stays in the cart.
        assertEquals("[{\"pid\":2,\"num\":1}]", cart().toString());
    }

    @Test
    public void weChatPaysNothingWithoutTheWeChatApp() throws Exception {
        market.findViewById(R.id.bt_cart_commit).performClick();
        MarketOrderActivity order = next(market, MarketOrderActivity.class);
        waitFor("the order", () -> text(order, R.id.tv_order_total).equals("29.5"));
        order.findViewById(R.id.rl_order_payment).performClick();
        PaymentActivity payment = next(order, PaymentActivity.class);
        // Payment row 2 of 3 is recorded on the order as zffs 3.
        choose(payment, R.id.lv_payment, 3, 2);
        back(order, payment);
        order.findViewById(R.id.bt_order_commit).performClick();
        click(order, "PayDialog", R.id.quit_confirm);
        waitFor("WXPay's answer", () -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        // The order stays unpaid with payment 3, and the order screen stays open.
        assertEquals("待支付 3", record("orders", "orid", 1003).getString("sta") + " " + record("orders", "orid", 1003).getInt("zffs"));
        assertFalse(order.isFinishing());
    }
}
