/*
 * Fetches weather for the city stored in the weather preferences and relays the raw response body
 * as a local broadcast with action ACTION. Each start command issues one request, and the handler
 * broadcasts only replies with status 200. The body travels as the single element of a string
 * array extra.
 */
package com.jalvera.think.eraire;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import entity.LogUtils;
import entity.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 获取所选城市的天气，并以本地广播发出（FragmentHome、WeatherActivity接收）
 */
public class WeatherService extends Service {

    public static final String ACTION = "android.intent.action.WEATHER_BROADCAST";
    private final int GET_WEATHER = 0;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == GET_WEATHER && msg.arg1 == 200) {
                Intent intent = new Intent(ACTION);
                intent.putExtra("data", new String[]{msg.getData().getString("data")});
                LocalBroadcastManager.getInstance(WeatherService.this).sendBroadcast(intent);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Uses 北京 until a city has been chosen and stored.
        String city = getSharedPreferences("weather", MODE_PRIVATE).getString("city", "北京");
        try {
            // The city name is URL-encoded as UTF-8 so names with non-ASCII characters stay valid
            // in the query string.
            OkHttpUtils.okGet("http://www.weather.example/onebox/weather/query?cityname="
                    + URLEncoder.encode(city, "UTF-8"), handler, GET_WEATHER);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("weather city = " + city);
        // START_NOT_STICKY: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }
}
