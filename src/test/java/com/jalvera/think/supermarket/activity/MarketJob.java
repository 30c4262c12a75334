/*
 * Shared helpers for the supermarket tests. market() reaches SuperMarketActivity from
 * MainActivity's shopping entry, while tab and apples navigate and wait for lists to load. click
 * and choose act on a dialog or list only once it appears, and back hands a finished screen's
 * result to its caller. badge reads the cart badge by reflection, while cart and record read the
 * backend's JSON so tests can compare the screens with the server's state.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.think.eraire.MainActivity;
import com.jalvera.think.eraire.R;

import backend.Backend;
import jobs.JobTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The supermarket's tests: its entry from the home tab, owner 1 logged in, and the clicks its screens share. */
abstract class MarketJob extends JobTest {

    /** The supermarket, opened from the home tab's shopping entry. */
    static SuperMarketActivity market() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The shopping entry on the home tab is what starts SuperMarketActivity, which next then
        // builds.
        main.findViewById(R.id.shoppingHome).performClick();
        return next(main, SuperMarketActivity.class);
    }

    /** The supermarket's tab, with the list that it shows once loaded. */
    static <T extends ViewGroup> T tab(SuperMarketActivity market, int tab, int list, int rows) {
        // Clicks the tab, then waits until the list view exists and holds exactly the given number
        // of children. The tab's fragment and its data load only after the click.
        market.findViewById(tab).performClick();
        waitFor("the tab's list", () -> market.findViewById(list) != null && ((ViewGroup) market.findViewById(list)).getChildCount() == rows);
        return market.findViewById(list);
    }

    /** The goods list of the first category's first subtype (苹果). */
    static GoodsListActivity apples(SuperMarketActivity market) {
        RecyclerView types = market.findViewById(R.id.rv_goods_list);
        // The first category shows two subtypes. The first picture of the first subtype opens that
        // subtype's goods list.
        waitFor("the subtypes", () -> types.getChildCount() == 2);
        RecyclerView thr = types.getChildAt(0).findViewById(R.id.rl_threetypelist);
        thr.getChildAt(0).findViewById(R.id.iv_threetype_picture).performClick();
        return next(market, GoodsListActivity.class);
    }

    /**
     * The right-hand control of a top bar is taken to be its third child view.
     */
    static void topbarRight(Activity screen, int topbar) {
        ((ViewGroup) screen.findViewById(topbar)).getChildAt(2).performClick();
    }

    /** Clicks the button of the dialog shown under the tag. */
    static void click(Activity screen, String tag, int button) {
        // A dialog's fragment is added by tag some time after the click that shows it, so the
        // helper waits for the fragment before clicking inside the dialog.
        waitFor("the dialog " + tag, () -> screen.getFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(button).performClick();
    }

    static void choose(Activity screen, int list, int rows, int row) {
        ListView view = screen.findViewById(list);
        // Waits on the adapter's count, then clicks the given position using the child view laid
        // out at that index.
        waitFor("the list", () -> view.getCount() == rows);
        view.performItemClick(view.getChildAt(row), row, row);
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    static void back(Activity caller, Activity done) {
        // Fails unless the screen has finished. The result reaches the caller with the screen's
        // own intent as the request.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The cart badge's count, "" when it is hidden. */
    static String badge(Activity screen) throws Exception {
        // badgeView is looked up by name on the screen's exact class, so a screen without that
        // field throws NoSuchFieldException.
        Field field = screen.getClass().getDeclaredField("badgeView");
        field.setAccessible(true);
        TextView badge = (TextView) field.get(screen);
        // A hidden badge counts as empty, so callers can wait for "".
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /** Owner 1's cart on the backend: [{pid, num}]. */
    static JSONArray cart() throws Exception {
        // Reads owner 1's cart from the backend's market data, not from the screen.
        return Backend.data.getJSONObject("market").getJSONObject("carts").getJSONArray("1");
    }

    /** The backend's record of the market's list (orders, addresses) whose id field has the value. */
    static JSONObject record(String list, String id, long value) throws Exception {
        return Backend.find(Backend.data.getJSONObject("market").getJSONArray(list), id, value);
    }
}
