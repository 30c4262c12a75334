/*
 * Exercises the resident's side of the convenience services. Covered are ordering a service from
 * the hub with a place picked on the map, listing, cancelling and deleting orders, choosing a
 * provider, paying and confirming, the service-detail dialog, the traffic-violation entry and the
 * rim tab's map. Server data is read and changed in place through orders and order. step calls the
 * server directly for what a provider would do. The static helpers confirm, threads, order and
 * step are shared with ProviderTest.
 */
package convenient.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Backend;
import jobs.JobTest;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.deahu.activity.WeiZhangActivity;
import com.fuiou.pay.FyPay;
import com.jalvera.think.eraire.MainActivity;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.WeatherActivity;

import convenient.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J32-J34, J38, J39: the resident's convenience services, the traffic-violation entry, the rim tab. */
public class ConvenienceTest extends JobTest {

    /**
     * The server's list of convenience orders; changes to it change the data the server answers
     * with.
     */
    public static JSONArray orders() throws Exception {
        return Backend.data.getJSONObject("convenience").getJSONArray("orders");
    }

    /**
     * Finds an order by id in that list. status shows the result can be null, for example after an
     * order is deleted.
     */
    public static JSONObject order(String id) throws Exception {
        return Backend.find(orders(), "order_id", id);
    }

    /**
     * The order's status, or null when no order has this id. The deletion test relies on that
     * null.
     */
    static String status(String id) throws Exception {
        JSONObject o = order(id);
        return o == null ? null : o.getString("status");
    }

    /** A call of the provider's side (or any step) straight to the server; its "result". */
    public static String step(String path, String... params) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < params.length; i += 2) map.put(params[i], params[i + 1]);
        return new JSONObject(HttpUtils.sendPostMsg(map, path)).getString("result");
    }

    static OrderDetail detail(long id) {
        // Opens an order's detail screen with a long order_id extra, so int ids passed in are
        // widened to long.
        return Robolectric.buildActivity(OrderDetail.class, new Intent().putExtra("order_id", id)).setup().get();
    }

    /** Confirms the dialog that the activity shows under the tag, then waits as a user would. */
    public static void confirm(Activity a, String tag) {
        // Waits for both the fragment and its view. Clicking before the view exists would throw on
        // getView().
        waitFor(tag, () -> a.getFragmentManager().findFragmentByTag(tag) != null && a.getFragmentManager().findFragmentByTag(tag).getView() != null);
        a.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.quit_confirm).performClick();
        SystemClock.sleep(200);
    }

    /** How many threads of the named class are alive. */
    public static long threads(String type) {
        // Counts threads whose runtime class has exactly this name, so subclasses are not counted.
        // Nested classes must be named with '$'.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(type) && t.isAlive()).count();
    }

    static void drag(View map) {
        // Sends one drag from (100,100) to (160,180), a move of 60 and 80 pixels. All three events
        // carry the same time.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 160, 180, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 180, 0));
    }

    @Test
    public void hubOrdersAServiceAtThePlacePickedOnTheMap() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.convenienceHome).performClick();
        UserMainActivity hub = next(main, UserMainActivity.class);
        hub.findViewById(R.id.home_xiche).performClick();
        // Before login the car-wash entry starts nothing and shows a dialog instead. The same tap
        // after login("1") opens the new-order form.
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        login("1");
        hub.findViewById(R.id.home_tianqi).performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.home_xiche).performClick();
        NewOrder form = next(hub, NewOrder.class);
        EditText place = (EditText) form.findViewById(R.id.location_val);
        waitFor("the user's place", () -> place.getText().toString().equals("北京市东城区东长安街"));
        form.findViewById(R.id.baidu_map).performClick();
        // The map pick is started for a result. Its result is handed back to the form by hand once
        // the map screen finishes.
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        MyLocationActivity map = Robolectric.buildActivity(MyLocationActivity.class, pick.intent).setup().get();
        drag(map.findViewById(R.id.bmapView));
        map.findViewById(R.id.select_loc_ok_btn).performClick();
        waitFor("the picked place", map::isFinishing);
        shadowOf(form).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        String picked = place.getText().toString();
        // The dragged map must give a place other than the user's saved one, and that picked place
        // is what the order stores as gps.
        assertNotEquals("北京市东城区东长安街", picked);
        ((EditText) form.findViewById(R.id.service_addr)).setText("长安街1号");
        ((EditText) form.findViewById(R.id.service_building_unit)).setText("2号楼501");
        ((EditText) form.findViewById(R.id.service_remark)).setText("洗车");
        form.findViewById(R.id.new_order_ok_btn).performClick();
        waitFor("the order list", form::isFinishing);
        next(form, OrderList.class);
        // The newly created order is the last one in the server's list. Its address joins the two
        // fields with "-" as 长安街1号-2号楼501.
        JSONObject o = orders().getJSONObject(orders().length() - 1);
        assertEquals("1 8 wait_to_selected " + picked + " 长安街1号-2号楼501 洗车", o.getString("user_id") + " " + o.getString("type") + " "
                + o.getString("status") + " " + o.getString("gps") + " " + o.getString("address") + " " + o.getString("remark"));
    }

    /** Owner 1's order list, opened from the hub's top-right entry. */
    private static OrderList ownersOrderList() {
        login("1");
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        hub.findViewById(R.id.frame_top_right_tv).performClick();
        return next(hub, OrderList.class);
    }

    @Test
    public void cancelledOrderMovesToTheFinishedListWhereItIsDeleted() throws Exception {
        OrderList list = ownersOrderList();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.order_list_content);
        // The list has one more child than twice its orders minus two: n orders give 2n - 1
        // children. So two orders give 3 and one gives 1.
        waitFor("two orders in process", () -> rows.getChildCount() == 3);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        // Tapping the first row starts the detail of order 3, but the test stays on the list.
        assertEquals(3, shadowOf(list).getNextStartedActivity().getLongExtra("order_id", 0));
        // The view with id 3 cancels order 3. Its status becomes order_cancel and it leaves the
        // in-process list.
        list.findViewById(3).performClick();
        confirm(list, "OrderListDialog");
        waitFor("one order in process", () -> rows.getChildCount() == 1);
        assertEquals("order_cancel", status("3"));
        list.findViewById(R.id.order_finish).performClick();
        waitFor("two finished orders", () -> rows.getChildCount() == 3);
        assertTrue(texts(rows).startsWith("1\n订单类别：\n家政\n"));
        assertTrue(texts(rows).contains("订单已取消"));
        // The view with id 1 deletes finished order 1, which then disappears from the server's
        // data, so status is null.
        list.findViewById(1).performClick();
        confirm(list, "OrderListDialog");
        waitFor("one finished order", () -> rows.getChildCount() == 1);
        assertNull(status("1"));
    }

    @Test
    public void tabTappedDuringTheFirstFetchShowsEachOrderOnce() throws Exception {
        login("1");
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        OrderList list;
        synchronized (Backend.class) { // the server answers both fetches only after the tap
            hub.findViewById(R.id.frame_top_right_tv).performClick();
            list = next(hub, OrderList.class);
            list.findViewById(R.id.order_in_processing).performClick();
            Thread.sleep(300);
        }
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.order_list_content);
        waitFor("the orders in process", () -> rows.getChildCount() > 1);
        settle(1000);
        // Three children mean the two in-process orders, each shown once, although both the first
        // fetch and the tab's fetch were answered.
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void cancelSendsTheWholeOrderId() throws Exception {
        // Adds a copy of order 3 with id 4294967299, which is 2^32 + 3. An id cut to 32 bits would
        // turn into 3 and cancel the wrong order.
        orders().put(new JSONObject(order("3").toString()).put("order_id", "4294967299").put("status", "wait_to_selected"));
        OrderList list = ownersOrderList();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.order_list_content);
        waitFor("three orders in process", () -> rows.getChildCount() == 5);
        ViewGroup third = (ViewGroup) ((ViewGroup) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getChildAt(4);
        ((ViewGroup) third.getChildAt(2)).getChildAt(0).performClick();
        confirm(list, "OrderListDialog");
        waitFor("two orders in process", () -> rows.getChildCount() == 3);
        // Only the large id is cancelled, while order 3 keeps select_service_provider.
        assertEquals("order_cancel select_service_provider", status("4294967299") + " " + status("3"));
    }

    @Test
    public void detailChoosesTheProviderPaysAndConfirmsTheService() throws Exception {
        login("1");
        OrderDetail d = detail(3);
        TextView select = (TextView) d.findViewById(R.id.order_detail_select_service_provider_btn);
        waitFor("the providers who grabbed it", () -> select.getVisibility() == View.VISIBLE);
        select.performClick();
        // Picks the second provider offered. The order becomes wait_price, and the detail names
        // 邻家便民 as its provider.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the provider chosen", () -> "wait_price".equals(status("3")));
        waitFor("the provider shown", () -> "邻家便民".equals(((TextView) d.findViewById(R.id.order_detail_service_provider)).getText().toString()));
        // The provider's quote of 120 is made straight on the server, and a fresh detail then
        // shows the price and the pay button.
        assertEquals("success", step("/order/updateOrderPrice", "orderID", "3", "dealPrice", "120"));

        OrderDetail pay = detail(3);
        TextView payBtn = (TextView) pay.findViewById(R.id.order_detail_to_pay_btn);
        waitFor("the price", () -> payBtn.getVisibility() == View.VISIBLE);
        assertEquals("120", ((TextView) pay.findViewById(R.id.order_detail_price)).getText().toString());
        // The log is cleared so the wait below can only match the answer of this payment.
        ShadowLog.clear();
        payBtn.performClick();
        confirm(pay, "PayDialog");
        waitFor("the not-paid answer", () -> ShadowLog.getLogsForTag("eraire").stream()
                .anyMatch(item -> item.msg.startsWith("FY_PAY_RESULT result = ")));
        // No FyPay result is set for the first attempt, so a result is logged and the order stays
        // wait_pay.
        assertEquals("wait_pay", status("3"));
        // The next payment is set to succeed. The order becomes wait_service_finish and the pay
        // button is hidden.
        FyPay.setNextResult(FyPay.PAID, "支付成功");
        payBtn.performClick();
        confirm(pay, "PayDialog");
        waitFor("the payment", () -> "wait_service_finish".equals(status("3")));
        waitFor("no pay button", () -> payBtn.getVisibility() != View.VISIBLE);
        // The provider finishes the service on the server. The resident's confirm button then
        // closes the order.
        assertEquals("success", step("/order/serviceFinish", "orderID", "3"));

        OrderDetail done = detail(3);
        TextView check = (TextView) done.findViewById(R.id.order_status_fuwuwancheng_btn);
        waitFor("the service finished", () -> check.getVisibility() == View.VISIBLE);
        check.performClick();
        waitFor("the order closed", () -> "order_close".equals(status("3")));
    }

    @Test
    public void serviceDetailsListItemsTheirPicturesAndTotal() throws Exception {
        login("1");
        OrderDetail d = detail(2);
        waitFor("the detail", () -> ((TextView) d.findViewById(R.id.order_detail_price)).getText().toString().equals("60"));
        d.findViewById(R.id.order_show_service_detail_content_list_btn).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog's total of 60.0 matches the detail's price of 60, and the shirt line reads
        // unit 15.0, quantity 2, amount 30.0.
        assertEquals("60.0", ((TextView) dialog.findViewById(R.id.user_service_detail_all_total_price)).getText().toString());
        LinearLayout items = (LinearLayout) dialog.findViewById(R.id.user_service_detail_dialog_content);
        assertTrue(texts(items).contains("衬衫\n15.0\n2\n30.0\n"));
        ImageView shirt = (ImageView) ((LinearLayout) items.getChildAt(items.getChildCount() - 5)).getChildAt(0);
        ImageView trousers = (ImageView) ((LinearLayout) items.getChildAt(items.getChildCount() - 2)).getChildAt(0);
        // both loads end here, so neither lays out this dialog again once the next test has begun
        waitFor("the items' pictures", () -> shirt.getDrawable() instanceof BitmapDrawable && trousers.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void detailWorkerEndsWithTheScreen() throws Exception {
        String worker = OrderDetail.ChildThread.class.getName();
        long before = threads(worker);
        login("1");
        // The order's detail is built from a long id and fully loaded before destroy, so the
        // worker has done its work when it is made to end.
        ActivityController<OrderDetail> screen = Robolectric.buildActivity(OrderDetail.class, new Intent().putExtra("order_id", 2L)).setup();
        waitFor("the detail", () -> text(screen.get(), R.id.order_detail_price).equals("60"));
        screen.pause().stop().destroy();
        waitFor("its worker ended", () -> threads(worker) <= before);
    }

    @Test
    public void trafficViolationEntryOpensItsScreen() {
        login("1");
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        hub.findViewById(R.id.home_weizhang).performClick();
        WeiZhangActivity screen = next(hub, WeiZhangActivity.class);
        assertTrue(texts(screen.getWindow().getDecorView()).startsWith("违章查询"));
    }

    static LatLng centre(MapView map) {
        // The map's centre in screen coordinates is its on-screen corner plus half its width and
        // height. The projection turns that point into a latitude and longitude.
        int[] at = new int[2];
        map.getLocationOnScreen(at);
        return map.getMap().getProjection().fromScreenLocation(new Point(at[0] + map.getWidth() / 2, at[1] + map.getHeight() / 2));
    }

    static boolean at(MapView map, double lat, double lng) {
        LatLng c = centre(map);
        // Both coordinates must match within 1e-6 degrees.
        return Math.abs(c.latitude - lat) < 1e-6 && Math.abs(c.longitude - lng) < 1e-6;
    }

    @Test
    public void mapKeepsTheUsersZoomWhileDragged() {
        // The pick starts at latitude 39.9, longitude 116.4, under the label 服务地点.
        Intent pick = new Intent().putExtra("lableName", "服务地点").putExtra("latx", 39.9).putExtra("laty", 116.4);
        MyLocationActivity screen = Robolectric.buildActivity(MyLocationActivity.class, pick).setup().get();
        MapView map = (MapView) screen.findViewById(R.id.bmapView);
        map.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre(map), 15)); // the user's pinch
        drag(map);
        double across = map.getMap().getProjection().fromScreenLocation(new Point(100, 0)).longitude
                - map.getMap().getProjection().fromScreenLocation(new Point(0, 0)).longitude;
        // At zoom z the world is 256 × 2^z pixels wide for 360 degrees. At zoom 15, 100 pixels
        // span 36000 / 8388608 ≈ 0.0042915 degrees. An equal span after the drag shows the drag
        // kept the zoom.
        assertEquals(100 * 360 / (256 * Math.pow(2, 15)), across, 1e-9);
    }

    @Test
    public void rimTabCentresTheMapOnTheUser() {
        // The later checks expect the map at 31.2304, 121.4737, the first two values of this
        // property. It is cleared in finally so no later test sees it.
        System.setProperty("stub.location", "31.230400,121.473700,上海市黄浦区人民大道");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.rbRimMain).performClick();
            waitFor("the rim tab", () -> main.findViewById(R.id.bmapView) != null);
            MapView map = (MapView) main.findViewById(R.id.bmapView);
            waitFor("the map on the user", () -> at(map, 31.2304, 121.4737));
            drag(map);
            // The drag must move the centre away from the user, so that pressing the centre button
            // has something to undo.
            assertTrue(!at(map, 31.2304, 121.4737));
            main.findViewById(R.id.bt_rim_center).performClick();
            waitFor("the map back on the user", () -> at(map, 31.2304, 121.4737));
        } finally {
            System.clearProperty("stub.location");
        }
    }
}
