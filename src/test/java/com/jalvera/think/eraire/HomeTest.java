/*
 * Robolectric tests for the main screen's home tab and where it leads: the weather card, the
 * weather screen, its city picker and the district table behind it, the property messages, and the
 * convenience shortcut's stored user. Each test builds its own MainActivity, clicks views and
 * checks the activity that each click starts, through opens or next. Replies come from the
 * in-process Backend, and a test changes its data before a refresh so that only the refresh can
 * show the new row. Login state set through UrlContact.setLogid or login stays in force for later
 * clicks, so the order of steps matters.
 */
package com.jalvera.think.eraire;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.supermarket.activity.SuperMarketActivity;

import adapter.UrlContact;
import backend.Backend;
import convenient.tools.UserInfo;
import convenient.user.UserMainActivity;
import db.DBManager;
import db.District;
import in.srain.cube.views.ptr.PtrFrameLayout;
import jobs.JobTest;
import model.Message;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** J8 home tab, J9 weather and its city, J10 property messages. */
public class HomeTest extends JobTest {

    /**
     * Day characters indexed by ISO day of week minus one: Monday, value 1, reads index 0, and
     * Sunday, value 7, reads index 6.
     */
    private static final String WEEK = "一二三四五六日";

    /**
     * Each call runs a new MainActivity through setup() to its resumed state, so a second call
     * sees only what the first one persisted; the branch check after the spinner change relies on
     * this.
     */
    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls each see only the
     * start caused by their own click. When nothing was started, the compared value is null, and
     * the assertion fails on the expected class name instead of throwing a NullPointerException.
     */
    private static void opens(MainActivity main, int entry, Class<?> screen) {
        main.findViewById(entry).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), started == null ? null : started.getComponent().getClassName());
    }

    private static void asksLogin(MainActivity main, int entry) {
        // ShadowDialog keeps the last dialog shown, so the latest one is taken before the click.
        // assertNotSame then proves that the click opened a new dialog, and the quit_confirm view
        // marks it as the login prompt.
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(entry).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotSame(before, login);
        assertTrue(login.isShowing() && login.findViewById(R.id.quit_confirm) != null);
        login.dismiss();
    }

    /** Clicks the row that shows the name. */
    private static void choose(ListView list, String name) {
        // Rows may hold District objects, compared by their district field, or plain values,
        // compared with equals. The first match is clicked with no view and with both position and
        // id set to i.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (name.equals(item instanceof District ? ((District) item).district : item)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " is not listed");
    }

    @Test
    public void homeTabShowsWeatherKeepsBranchAndOpensEntries() throws Exception {
        MainActivity main = home();
        runServices();
        TextView week = main.findViewById(R.id.home_weather_week);
        waitFor("the weather card", () -> week.getText().length() > 0);
        // Worked example: on a Wednesday getDayOfWeek().getValue() is 3, so index 2 picks the
        // third character and the card must read 星期 followed by 三.
        assertEquals("星期" + WEEK.charAt(LocalDate.now().getDayOfWeek().getValue() - 1), week.getText().toString());
        // The temperature is whole degrees with an optional minus sign, such as -5°C or 23°C;
        // decimals or a missing unit fail the match.
        assertTrue(((TextView) main.findViewById(R.id.home_weather_temp)).getText().toString().matches("-?\\d+°C"));
        ((Spinner) main.findViewById(R.id.spinnerHome)).setSelection(1, false);
        // The settle lets the selection take effect before the check below builds a fresh
        // activity, which must show the second branch without any click.
        settle(100);
        assertEquals("华北星二期", ((Spinner) home().findViewById(R.id.spinnerHome)).getSelectedItem());

        opens(main, R.id.searchHome, LogActivty.class);
        opens(main, R.id.messageHome, MessageActivity.class);
        opens(main, R.id.serviceHome, ServiceActivity.class);
        opens(main, R.id.home_gifweather, WeatherActivity.class);
        opens(main, R.id.moneyHome, MoneyActivity.class);
        opens(main, R.id.convenienceHome, UserMainActivity.class);
        for (int shop : new int[]{R.id.shoppingHome, R.id.home_banner, R.id.home_banner2, R.id.home_category, R.id.home_category9}) {
            opens(main, shop, SuperMarketActivity.class);
        }
        // No log id has been set yet, so these three entries must show the login prompt instead of
        // starting a screen.
        for (int gated : new int[]{R.id.payHome, R.id.repairHome, R.id.specialcarHome}) {
            asksLogin(main, gated);
        }
        UrlContact.setLogid("1");
        opens(main, R.id.payHome, PayActivity.class);
        opens(main, R.id.repairHome, RepairDummyActicity.class);
        // Once logged in, the special car entry starts no screen; it switches the main screen to
        // the neighbours tab, whose radio button becomes checked.
        main.findViewById(R.id.specialcarHome).performClick();
        assertTrue(((RadioButton) main.findViewById(R.id.rbNeighboursMain)).isChecked());
    }

    @Test
    public void weatherShowsForecastAndChangesCity() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.home_gifweather).performClick();
        WeatherActivity weather = next(main, WeatherActivity.class);
        runServices();
        TextView city = weather.findViewById(R.id.tv_weather_city);
        waitFor("today's weather", () -> city.getText().toString().equals("北京"));
        RecyclerView days = weather.findViewById(R.id.rv_weather);
        assertEquals(6, days.getAdapter().getItemCount());
        // substring(5) drops the year and its hyphen from the ISO date, so yyyy-MM-dd becomes
        // MM-dd, which the first row prints under 明天.
        waitFor("the forecast", () -> texts(days).startsWith("明天\n" + LocalDate.now().plusDays(1).toString().substring(5)));

        ((ViewGroup) weather.findViewById(R.id.weather_topbar)).getChildAt(2).performClick();
        WeatherCityActivity pick = next(weather, WeatherCityActivity.class);
        ListView provinces = pick.findViewById(R.id.lv_province);
        waitFor("the provinces", () -> provinces.getAdapter() != null);
        choose(provinces, "江苏");
        // The city list fills only after the province click, so a short settle comes before a city
        // is chosen; the district is chosen straight after the city.
        settle(50);
        choose((ListView) pick.findViewById(R.id.lv_city), "苏州");
        choose((ListView) pick.findViewById(R.id.lv_district), "昆山");
        assertTrue(pick.isFinishing());
        // Robolectric does not pass the finished picker's result back by itself, so the result
        // code and intent are delivered to the weather screen by hand, keyed by the intent that
        // started the picker.
        shadowOf(weather).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        runServices();
        waitFor("the chosen city's weather", () -> city.getText().toString().equals("昆山"));
        // The district, not the city or the province, is what ends up under "city" in the
        // "weather" preferences.
        assertEquals("昆山", main.getSharedPreferences("weather", Context.MODE_PRIVATE).getString("city", null));
    }

    @Test
    public void messagesRefreshAndOpenDetail() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.messageHome).performClick();
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        waitFor("the messages", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The new message goes into Backend.data before the pull-to-refresh, so only the refresh
        // can bring it into the list.
        Backend.data.getJSONArray("messages").put(new JSONObject().put("mid", 9).put("st", "2024-04-01 10:00:00").put("cont", "电梯年检"));
        ((PtrFrameLayout) messages.findViewById(R.id.store_house_ptr_frame)).autoRefresh();
        waitFor("the refreshed list", () -> list.getAdapter().getCount() == 4);
        assertEquals(9, ((Message) list.getAdapter().getItem(0)).getMid());
        // The added message, mid 9, heads the list, so position 1 is the message that was first
        // before the refresh; its detail screen shows that message's content and time unchanged.
        list.performItemClick(null, 1, 1);
        MessageDetailActivity detail = next(messages, MessageDetailActivity.class);
        TextView content = detail.findViewById(R.id.tv_message_content);
        waitFor("the message", () -> content.getText().toString().startsWith("小区消防通道请勿停放车辆"));
        assertEquals("2024-03-15 08:00:00", ((TextView) detail.findViewById(R.id.tv_message_time)).getText().toString());
    }

    /** The card shows a successful reply, "" values included, and keeps its text on a failed one. */
    @Test
    public void homeWeatherCardParsesTheReply() throws Exception {
        MainActivity main = home();
        // A one-element array lets the anonymous receiver store the reply, since a captured local
        // must be effectively final.
        String[] served = new String[1];
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                served[0] = intent.getStringArrayExtra("data")[0];
            }
        }, new IntentFilter(WeatherService.ACTION));
        runServices();
        waitFor("the weather", () -> served[0] != null);
        JSONObject reply = new JSONObject(served[0]);
        JSONObject realtime = reply.getJSONObject("result").getJSONObject("data").getJSONObject("realtime");
        TextView temp = main.findViewById(R.id.home_weather_temp);
        assertEquals(realtime.getJSONObject("weather").getString("temperature") + "°C", temp.getText().toString());

        broadcasts.sendBroadcast(new Intent(WeatherService.ACTION).putExtra("data", new String[]{
                "{\"reason\":\"查询不到该城市的天气\",\"result\":null,\"error_code\":207301}"}));
        settle(50);
        assertEquals(realtime.getJSONObject("weather").getString("temperature") + "°C", temp.getText().toString());
        realtime.getJSONObject("weather").put("temperature", "40").put("img", "33");
        // week 7 is read as Sunday, the last character of WEEK at index 6, so the card must read
        // 星期日.
        realtime.put("week", 7);
        JSONArray days = reply.getJSONObject("result").getJSONObject("data").getJSONArray("weather");
        days.getJSONObject(1).put("info", "");
        broadcasts.sendBroadcast(new Intent(WeatherService.ACTION).putExtra("data", new String[]{reply.toString()}));
        settle(50);
        assertEquals("40°C", temp.getText().toString());
        assertEquals("星期日", ((TextView) main.findViewById(R.id.home_weather_week)).getText().toString());
    }

    /**
     * CityFragment's lists: each province and city once, the districts of a city; a refill is refused whole;
     * deleting an old district takes that district's rows and no others.
     */
    @Test
    public void cityTableQueries() throws Exception {
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Gson needs the TypeToken to build a List of District from the backend's "cities" array,
        // because List.class alone loses the element type.
        List<District> rows = new Gson().fromJson(Backend.data.getJSONArray("cities").toString(),
                new TypeToken<List<District>>() {}.getType());
        db.add(rows);
        // The same rows are added a second time; because the count still equals rows.size(), none
        // of the repeated rows were stored.
        db.add(rows);
        assertEquals(rows.size(), db.query().size());
        // A LinkedHashSet keeps each province once, in first-seen order, which is the order
        // queryTheProvince must return.
        LinkedHashSet<String> provinces = new LinkedHashSet<>();
        for (District d : rows) provinces.add(d.province);
        assertEquals(new ArrayList<>(provinces), db.queryTheProvince());
        assertEquals(Arrays.asList("南京", "苏州"), db.queryTheCity("江苏"));
        List<District> suzhou = db.queryTheDistricts("苏州");
        assertEquals(2, suzhou.size());
        assertEquals(Arrays.asList("14", "江苏", "苏州", "昆山"),
                Arrays.asList(suzhou.get(1).id, suzhou.get(1).province, suzhou.get(1).city, suzhou.get(1).district));
        assertTrue(db.queryTheCity(null).isEmpty());
        // The row to delete is looked up by city and district first, and the counts afterwards
        // show that exactly one row went.
        db.deleteOldDistrict(db.queryTheDistrict("苏州", "昆山"));
        assertEquals(rows.size() - 1, db.query().size());
        assertEquals(1, db.queryTheDistricts("苏州").size());
        db.closeDB();
    }

    /** The convenience shortcut keeps the stored user while logged out, and stores the owner once logged in. */
    @Test
    public void convenienceShortcutStoresTheLoggedInOwner() {
        UserInfo stored = new UserInfo(RuntimeEnvironment.getApplication());
        stored.setName("邻家便民");
        stored.setUserID("3");
        stored.setTelphone("13900000003");
        stored.saveData();
        MainActivity main = home();
        opens(main, R.id.convenienceHome, UserMainActivity.class);
        // recoverData reloads the fields from storage, so the check sees what the click left
        // there.
        stored.recoverData();
        assertEquals("邻家便民 3 13900000003", stored.getName() + " " + stored.getUserID() + " " + stored.getTelphone());
        login("1");
        opens(main, R.id.convenienceHome, UserMainActivity.class);
        stored.recoverData();
        assertEquals("zhangsan 1 13800000001", stored.getName() + " " + stored.getUserID() + " " + stored.getTelphone());
    }
}
