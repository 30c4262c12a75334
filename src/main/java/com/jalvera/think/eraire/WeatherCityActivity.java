/*
 * City picker for weather: provinces come from a local database through DBManager. If the database
 * holds none, the full district list is fetched once, parsed with Gson, stored and then shown.
 * Tapping a province records it and replaces the right-hand pane with a new CityFragment.
 * getProvince and getDbManager expose the choice and the open database, which is closed in
 * onDestroy.
 */
package com.jalvera.think.eraire;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import db.DBManager;
import db.District;

import entity.OkHttpUtils;

import fragment.CityFragment;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 选择天气城市：左侧省份列表，右侧CityFragment选市、区县，选中的区县返回给调用者
 */
public class WeatherCityActivity extends FragmentActivity {

    private final int GET_CITIES = 0;
    private DBManager dbManager;
    private String province;
    private ListView provinceList;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only a status 200 reply is used; a failure leaves the province list empty with no
            // message.
            if (msg.what == GET_CITIES && msg.arg1 == 200) {
                try {
                    String result = new JSONObject(msg.getData().getString("data")).getString("result");
                    List<District> districts = new Gson().fromJson(result, new TypeToken<List<District>>() {}.getType());
                    // Districts are stored before showProvinces queries them, so the list always
                    // comes from the database rows.
                    dbManager.add(districts);
                    showProvinces();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_city);
        Topbar topbar = (Topbar) findViewById(R.id.weather_city_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        provinceList = (ListView) findViewById(R.id.lv_province);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // province is set before the fragment is created, so the new CityFragment can see
                // the current choice.
                province = (String) parent.getItemAtPosition(position);
                // replace drops the previous CityFragment each time a province is tapped.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_city, new CityFragment()).commit();
            }
        });
        dbManager = new DBManager(this);
        // An empty province query means the table has not been filled yet. Once it has, later
        // opens read locally with no network call.
        if (dbManager.queryTheProvince().isEmpty()) {
            OkHttpUtils.okGet("http://www.weather.example/weather/citys", handler, GET_CITIES);
        } else {
            showProvinces();
        }
    }

    private void showProvinces() {
        provinceList.setAdapter(new ArrayAdapter<String>(this, R.layout.list_item_province,
                R.id.textview, dbManager.queryTheProvince()));
    }

    public DBManager getDbManager() {
        return dbManager;
    }

    public String getProvince() {
        return province;
    }

    @Override
    protected void onDestroy() {
        // After this close, the DBManager returned by getDbManager must not be used.
        dbManager.closeDB();
        super.onDestroy();
    }
}
