/*
 * Covers browsing the market's categories and subtypes, searching goods by name with a second page
 * loaded on scroll, the goods detail's cart and buy-now buttons, and the market's mine tab.
 * Several tests hold the Backend class lock so requests go out but are answered only later. They
 * then let time pass so late answers for replaced views can arrive. The checks confirm that such
 * answers neither add rows twice nor overwrite the latest category's subtypes.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.jalvera.think.eraire.R;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 browsing and searching, J25 goods detail, J30 the market's mine tab. */
public class MarketTest extends MarketJob {

    @Test
    public void browsesTypesAndSearchesByNamePageByPage() {
        SuperMarketActivity market = market();
        ListView sorts = market.findViewById(R.id.lv_goods_sort);
        RecyclerView types = market.findViewById(R.id.rv_goods_list);
        // Three categories load. The subtype list shows group titles, each followed by its subtype
        // names.
        waitFor("the categories and the first one's subtypes", () -> sorts.getCount() == 3 && texts(types).equals("新鲜水果\n苹果\n柑橘\n新鲜蔬菜\n叶菜\n"));
        // A null view is enough for performItemClick here; position 1 selects the second category.
        sorts.performItemClick(null, 1, 1);
        waitFor("粮油调味's subtypes", () -> texts(types).startsWith("米面粮油\n大米\n食用油\n调味品"));
        ((RecyclerView) types.getChildAt(0).findViewById(R.id.rl_threetypelist)).getChildAt(0)
                .findViewById(R.id.iv_threetype_picture).performClick();
        RecyclerView rice = next(market, GoodsListActivity.class).findViewById(R.id.rv_goods_list);
        // Each goods row reads name, size, currency sign, current price, then the old price.
        waitFor("大米's goods", () -> texts(rice).startsWith("东北大米\n5kg\n¥\n42.0\n¥45.0"));

        topbarRight(market, R.id.goodslist_topbar);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_search_dia)).setText("苹果");
        search.findViewById(R.id.bt_search_dia).performClick();
        RecyclerView found = next(market, GoodsListActivity.class).findViewById(R.id.rv_goods_list);
        // The first page of the search holds 4 goods.
        waitFor("the first page", () -> found.getAdapter().getItemCount() == 4 && found.getChildCount() > 0);
        // Scrolling 1000 pixels down reaches the end of the list, which loads the second page and
        // brings the count to 5.
        found.smoothScrollBy(0, 1000);
        waitFor("the search's second page", () -> found.getAdapter().getItemCount() == 5);
        // Scrolling to position 4 lays out the fifth goods so its text can be read.
        found.scrollToPosition(4);
        waitFor("苹果干", () -> texts(found).contains("苹果干"));
    }

    @Test
    public void onlyTheLastTappedCategorysSubtypesShow() {
        SuperMarketActivity market = market();
        ListView sorts = market.findViewById(R.id.lv_goods_sort);
        RecyclerView types = market.findViewById(R.id.rv_goods_list);
        waitFor("the first category's subtypes", () -> texts(types).equals("新鲜水果\n苹果\n柑橘\n新鲜蔬菜\n叶菜\n"));
        // Two category taps in a row send two requests, and the later category's subtypes must
        // win.
        sorts.performItemClick(null, 1, 1);
        sorts.performItemClick(null, 2, 2);
        waitFor("休闲零食's subtypes", () -> texts(types).contains("饼干糕点"));
        settle(500); // the first category's answer comes back too
        // After the earlier answer has arrived as well, only the last category's subtypes remain.
        assertEquals("饼干糕点\n饼干\n", texts(types));
    }

    @Test
    public void aRecreatedOrReopenedMarketShowsItsListOnce() throws Exception {
        ActivityController<SuperMarketActivity> market = Robolectric.buildActivity(SuperMarketActivity.class).setup();
        // Recreating the activity must not stack a second list fragment; the frame keeps one
        // child.
        market.recreate();
        ListView sorts = market.get().findViewById(R.id.lv_goods_sort);
        waitFor("the categories", () -> sorts.getCount() == 3);
        assertEquals(1, ((ViewGroup) market.get().findViewById(R.id.frame)).getChildCount());

        login("1");
        SuperMarketActivity reopened;
        synchronized (Backend.class) { // the server answers nothing meanwhile
            reopened = Robolectric.buildActivity(SuperMarketActivity.class).setup().get();
            reopened.findViewById(R.id.rb_market_min).performClick();
            // The mine and main tabs are toggled while no answer can arrive, so the main tab's
            // list view is created again before its first request is answered.
            reopened.getSupportFragmentManager().executePendingTransactions();
            reopened.findViewById(R.id.rb_market_main).performClick();
            reopened.getSupportFragmentManager().executePendingTransactions();
        }
        ListView again = reopened.findViewById(R.id.lv_goods_sort);
        waitFor("the categories", () -> again.getCount() == 3);
        settle(500); // the left view's answer comes back too
        // The count stays at 3 after both answers, so the replaced view's answer was not appended.
        assertEquals(3, again.getCount());

        SuperMarketActivity left = Robolectric.buildActivity(SuperMarketActivity.class).setup().get();
        ListView first = left.findViewById(R.id.lv_goods_sort);
        waitFor("the categories, the first one's subtypes asked for", () -> first.getCount() == 3);
        // The loop waits up to 2000 × 5 ms and ends early once the main looper has work queued, so
        // the subtypes request is in flight before the tabs are switched.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(5); // their answer waits
        left.findViewById(R.id.rb_market_min).performClick();
        left.getSupportFragmentManager().executePendingTransactions();
        left.findViewById(R.id.rb_market_main).performClick();
        left.getSupportFragmentManager().executePendingTransactions();
        RecyclerView types = left.findViewById(R.id.rv_goods_list);
        waitFor("the subtypes", () -> types.getAdapter().getItemCount() == 2);
        settle(500); // the new view's own answer comes back too
        // Still two subtypes, not four, after both answers arrive.
        assertEquals(2, types.getAdapter().getItemCount());
    }

    /** The apples' list, its first goods (红富士苹果) tapped. */
    private static GoodsListActivity firstAppleTapped() {
        GoodsListActivity list = apples(market());
        RecyclerView goods = list.findViewById(R.id.rv_goods_list);
        // The apples' first page holds four goods, and the tap only works once at least one row is
        // laid out.
        waitFor("the apples", () -> goods.getAdapter().getItemCount() == 4 && goods.getChildCount() > 0);
        goods.getChildAt(0).performClick();
        return list;
    }

    @Test
    public void buyNowAndAddToCartWaitForTheGoods() throws Exception {
        login("1");
        GoodsListActivity list = firstAppleTapped();
        final GoodsMsgActivity msg;
        synchronized (Backend.class) { // the server answers nothing meanwhile
            msg = next(list, GoodsMsgActivity.class);
            // Buy now and add to cart are tapped before the goods detail has loaded.
            msg.findViewById(R.id.bt_nowbuy).performClick();
            msg.findViewById(R.id.bt_addcart).performClick();
        }
        // Buy now started no screen while the goods was still unknown.
        assertNull(shadowOf(msg).getNextStartedActivity());
        waitFor("the goods", () -> texts(msg.findViewById(android.R.id.content)).contains("红富士苹果"));
        // The cart still holds 2 of this goods, so the early add to cart was dropped rather than
        // queued.
        assertEquals(2, cart().getJSONObject(0).getInt("num"));
        // Once the goods has loaded, buy now opens the order with a count of 1.
        msg.findViewById(R.id.bt_nowbuy).performClick();
        assertEquals("[{\"pid\":1,\"oid\":1,\"num\":1}]", next(msg, MarketOrderActivity.class).getIntent().getStringExtra("jv"));
    }

    @Test
    public void goodsDetailAddsToCartAndBuysNow() throws Exception {
        login("1");
        GoodsListActivity list = firstAppleTapped();
        GoodsMsgActivity msg = next(list, GoodsMsgActivity.class);
        // The detail shows the member price 10.0, the old price 12.5 and a stock of 50.
        waitFor("the goods", () -> texts(msg.findViewById(android.R.id.content)).contains("红富士苹果\n¥\n10.0\n¥12.5\n剩余库存50件"));
        assertEquals(2, ((ViewPager) msg.findViewById(R.id.goods_viewpager)).getAdapter().getCount());
        // The badge of 3 counts owner 1's cart: two apples plus one other goods.
        waitFor("the cart badge", () -> badge(msg).equals("3"));

        ((ViewGroup) msg.findViewById(R.id.add_sub)).getChildAt(2).performClick();
        // The click on child 2 of add_sub above raised the count to 2. Adding therefore makes the
        // cart's num 2 + 2 = 4 and the badge 5.
        msg.findViewById(R.id.bt_addcart).performClick();
        waitFor("the toast", () -> "已成功加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, cart().getJSONObject(0).getInt("num"));
        waitFor("the cart badge", () -> badge(msg).equals("5"));
        msg.findViewById(R.id.bt_nowbuy).performClick();
        assertEquals("[{\"pid\":1,\"oid\":1,\"num\":2}]", next(msg, MarketOrderActivity.class).getIntent().getStringExtra("jv"));
        topbarRight(msg, R.id.goodsmsg_topbar);
        // The top bar's right button opens the market on its cart tab.
        SuperMarketActivity cart = next(msg, SuperMarketActivity.class);
        assertTrue(((RadioButton) cart.findViewById(R.id.rb_market_cart)).isChecked());
    }

    @Test
    public void mineTabAsksLoginThenOpensOrdersAndAddresses() {
        SuperMarketActivity market = market();
        market.findViewById(R.id.rb_market_min).performClick();
        // While logged out, the mine tab shows a dialog with a confirm button, and the main tab
        // stays checked.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.quit_confirm) != null);
        assertTrue(((RadioButton) market.findViewById(R.id.rb_market_main)).isChecked());

        login("1");
        market.findViewById(R.id.rb_market_min).performClick();
        waitFor("the mine tab", () -> market.findViewById(R.id.rl_marketmin_address) != null);
        market.findViewById(R.id.rl_marketmin_address).performClick();
        // The address screen opened from the mine tab carries a source extra of 12.
        assertEquals(12, next(market, AddressManagementActivity.class).getIntent().getIntExtra("source", 0));
        market.findViewById(R.id.rl_marketmin_order).performClick();
        // The orders entry switches the market to its orders tab instead of starting a new screen.
        waitFor("the orders tab", () -> market.findViewById(R.id.lv_pay_order) != null);
        assertTrue(((RadioButton) market.findViewById(R.id.rb_market_order)).isChecked());
    }
}
