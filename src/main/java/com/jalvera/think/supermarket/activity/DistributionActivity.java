/*
 * Lists the delivery options fetched from the server and returns the one the user taps to the
 * calling screen. A GET sent in onCreate replies to the handler, which parses each entry into a
 * map holding poId and pn, appends it to disList and refreshes the adapter that shares that list.
 * Tapping a row puts its poId and pn into the result intent with RESULT_OK and closes the screen.
 * Leaving through the top bar's left button sets no result.
 */
package com.jalvera.think.supermarket.activity;

import adapter.CommonAdapter;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvera.think.eraire.R;

import entity.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 配送方式标签
 */
public class DistributionActivity extends Activity {
    private Topbar topbar;
    /**
     * Each entry is a HashMap with an Integer "poId" and a String "pn". The row click casts back
     * to exactly those types.
     */
    private ArrayList<Map<String, Object>> disList;
    private ListView disListView;
    private CommonAdapter<Map<String, Object>> disAdapter;
    /**
     * Request tag echoed back as msg.what.
     */
    private final int GET_DISTRIBUTION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution);

        topbar = (Topbar) findViewById(R.id.distribution_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });

        disList = new ArrayList<>();
        disListView = (ListView) findViewById(R.id.lv_distribution);
        disAdapter = new CommonAdapter<Map<String, Object>>(this, disList, R.layout.list_item_payment) {
            @Override
            public void convert(ViewHolder helper, Map item) {
                helper.setText(R.id.tv_item_payment, (String) item.get("pn"));
                Bitmap bitmap = null;
                // poId 1 gets the delivery icon and 2 gets the invite icon. Any other id leaves
                // the bitmap null.
                if (item.get("poId") == Integer.valueOf(1))
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.distribution_delivery);
                if (item.get("poId") == Integer.valueOf(2))
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.distribution_invite);
                helper.setImageBitmap(R.id.iv_item_payment, bitmap);
            }
        };
        disListView.setAdapter(disAdapter);
        disListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The cast holds because the handler only ever stores HashMap instances in
                // disList.
                HashMap<String, Object> map = (HashMap<String, Object>) disList.get(position);
                intent.putExtra("poId", (int) map.get("poId"));
                intent.putExtra("pn", (String) map.get("pn"));
                setResult(RESULT_OK, intent);
                DistributionActivity.this.finish();
            }
        });
        // The options are fetched once per screen, and rows appear when the reply arrives.
        OkHttpUtils.okGet("http://www.shop.example/property/app_and/appGetPostInfo", handler, GET_DISTRIBUTION);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handled only when arg1 is 200 and the JSON body's own code is also 200.
            if (msg.arg1 == 200) {
                String data = msg.getData().getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        switch (msg.what) {
                            case GET_DISTRIBUTION:
                                JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                                // Entries are appended, not replaced; for example, a data array of
                                // two objects adds two rows. A missing poId or pn throws
                                // JSONException, which ends the loop before the adapter is
                                // notified.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = (JSONObject) jsonArray.opt(i);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("poId", object.getInt("poId"));
                                    map.put("pn", object.getString("pn"));
                                    disList.add(map);
                                }
                                // disList is already the adapter's list, so passing it again and
                                // notifying just redraws the rows.
                                disAdapter.setmDatas(disList);
                                disAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
