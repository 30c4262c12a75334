/*
 * Weather detail screen: onCreate registers a local broadcast receiver for WeatherService.ACTION
 * and starts the service. Its reply arrives as a one-element string array and is parsed into
 * today's fields and a horizontal forecast list. Choosing a city in WeatherCityActivity stores the
 * district in the weather preferences and restarts the service, which reads that preference, so
 * the same receiver refreshes the screen.
 */
package com.jalvera.think.eraire;

import adapter.HorizontalAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import model.FutureWeather;
import model.Realtime;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 天气详情：今天的天气和未来几天的预报，可切换城市
 */
public class WeatherActivity extends Activity {

    private static final int CHOOSE_CITY = 1;
    private TextView city, temp, info, wind, humidity, date;
    private HorizontalAdapter adapter;
    private List<FutureWeather> weatherList = new ArrayList<FutureWeather>();
    /**
     * Index 0 is the fallback and 1 to 7 map Monday to Sunday, so a realtime.week of 3 shows 星期三.
     */
    private String[] week = {"未知", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service sends the response body as element 0 of a string array extra.
            parseJsonData(intent.getStringArrayExtra("data")[0]);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        city = (TextView) findViewById(R.id.tv_weather_city);
        temp = (TextView) findViewById(R.id.tv_weather_temp);
        info = (TextView) findViewById(R.id.tv_weather_info);
        wind = (TextView) findViewById(R.id.tv_weather_wind);
        humidity = (TextView) findViewById(R.id.tv_weather_humidity);
        date = (TextView) findViewById(R.id.tv_weather_date);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_weather);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with the empty list; parseJsonData later hands it each parsed list.
        adapter = new HorizontalAdapter(this, weatherList);
        recyclerView.setAdapter(adapter);
        Topbar topbar = (Topbar) findViewById(R.id.weather_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                startActivityForResult(new Intent(WeatherActivity.this, WeatherCityActivity.class), CHOOSE_CITY);
            }
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(WeatherService.ACTION));
        startService(new Intent(this, WeatherService.class));
    }

    private void parseJsonData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only a reason of exactly "successed!" is parsed; any other reply leaves the screen
            // as it was.
            if (!"successed!".equals(jsonObject.getString("reason"))) {
                return;
            }
            JSONObject data = jsonObject.getJSONObject("result").getJSONObject("data");
            Gson gson = new Gson();
            Realtime realtime = gson.fromJson(data.getString("realtime"), Realtime.class);
            city.setText(realtime.city_name);
            temp.setText(realtime.weather.temperature + "°C");
            info.setText(realtime.weather.info);
            wind.setText(realtime.wind.direct + " " + realtime.wind.power);
            humidity.setText("湿度 " + realtime.weather.humidity + "%");
            date.setText(realtime.date + " " + week[realtime.week]);
            // Every empty string literal in the weather array is turned into a JSON null before
            // Gson maps it, so a value of "" is read as a null field.
            weatherList = gson.fromJson(data.getString("weather").replaceAll("\"\"", "null"),
                    new TypeToken<ArrayList<FutureWeather>>() {}.getType());
            // Gson builds a new list, so it is handed to the adapter, which still holds the list
            // from onCreate.
            adapter.setDatas(weatherList);
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reads the extra. The district name becomes the city that WeatherService
        // will query.
        if (requestCode == CHOOSE_CITY && resultCode == RESULT_OK) {
            getSharedPreferences("weather", MODE_PRIVATE).edit()
                    .putString("city", data.getStringExtra("district")).commit();
            startService(new Intent(this, WeatherService.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver so broadcasts no longer reach this destroyed activity's views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
