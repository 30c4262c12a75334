/*
 * Shows the activity_test_market layout and does nothing else.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Activity;
import android.os.Bundle;

import com.jalvera.think.eraire.R;

public class TestMarketActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_market);
    }

}
