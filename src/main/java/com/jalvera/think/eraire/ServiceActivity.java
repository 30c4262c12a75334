/*
 * Property-service menu: the top bar's left button closes the screen and its right button does
 * nothing. Tapping the complaint entry opens ComplainDummyActivity on top of this screen, so Back
 * returns here.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 物业服务页面
 */
public class ServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        Topbar topbar = (Topbar) findViewById(R.id.service_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        findViewById(R.id.tv_service_complain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ServiceActivity.this, ComplainDummyActivity.class));
            }
        });
    }
}
