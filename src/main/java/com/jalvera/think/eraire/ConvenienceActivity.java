/*
 * Shows the convenience-services hub, whose views come from the frame set up by Utils.initFrame
 * with a title and layout. The frame's back image closes the screen. Three buttons open the user
 * area, the order list and the provider area. Before the user area opens, a fixed sample user is
 * written through UserInfo. conClick opens the weather or WeiZhang screen for their tiles.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.deahu.activity.WeiZhangActivity;

import convenient.provider.ProviderMainActivity;
import convenient.tools.UserInfo;
import convenient.tools.Utils;
import convenient.user.OrderList;
import convenient.user.UserMainActivity;

/**
 *
 * 便民服务主界面
 */
public class ConvenienceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up the frame's back image and
        // this layout's buttons.
        Utils.initFrame(this, "测试", R.layout.activity_convenience);

        ImageView back_img = (ImageView) findViewById(R.id.frame_back);
        back_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes this screen and returns to whatever screen launched it.
                finish();
            }
        });

        Button bianmin_btn = (Button)findViewById(R.id.bianmin_rukou);
        bianmin_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each tap overwrites the user details with the same fixed name, ID and phone and
                // saves them before UserMainActivity starts.
                UserInfo userInfo = new UserInfo(ConvenienceActivity.this);
                userInfo.setName("张三");
                userInfo.setUserID("222222");
                userInfo.setTelphone("13800000000");
                userInfo.saveData();

                Intent intent = new Intent(ConvenienceActivity.this, UserMainActivity.class);
                startActivity(intent);
            }
        });

        Button myorder_btn = (Button)findViewById(R.id.myorder_rukou);
        myorder_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ConvenienceActivity.this, OrderList.class);
                startActivity(intent);
            }
        });

        Button provider_rukou_btn = (Button)findViewById(R.id.provider_rukou);
        provider_rukou_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ConvenienceActivity.this, ProviderMainActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Handles taps on the weather and WeiZhang tiles. The public View-taking signature suits a
     * layout onClick binding. Any other view id falls to default and does nothing.
     */
    public void conClick(View v) {
        switch (v.getId()) {
            // 天气
            case R.id.iv_con_weather:
                Intent intentWeather = new Intent(this, WeatherActivity.class);
                startActivity(intentWeather);
                break;

            case R.id.iv_con_luozb:
                Intent intentWeiZhang = new Intent(this, WeiZhangActivity.class);
                startActivity(intentWeiZhang);
                break;

            default:
                break;
        }
    }

}
