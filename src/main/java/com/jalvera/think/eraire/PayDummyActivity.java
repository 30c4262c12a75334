/*
 * Displays a neighborhood and a room taken from the starting intent's extras "week", "floor" and
 * "unit". Its back control returns to PayTypeActivity, clearing the activities above it.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class PayDummyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_dummy);
        initView();
    }
    private Intent intentReceived;
    private Bundle bundle;
    private TextView neighborhood,roomnum;
    private void initView() {
        intentReceived=getIntent();
        // Requires the starting intent to carry extras. Without any, getExtras returns null and
        // the getString calls below fail.
        bundle=intentReceived.getExtras();
        Toast.makeText(this,bundle.getString("week")+"---",Toast.LENGTH_LONG).show();
        neighborhood=(TextView)findViewById(R.id.payDummyneighborhood);
        roomnum=(TextView)findViewById(R.id.payDummyRoomnum);
        neighborhood.setText(bundle.getString("week"));
        // The room line is floor and unit joined by a space. A missing key appears as the text
        // "null".
        roomnum.setText(bundle.getString("floor")+" "+bundle.getString("unit"));
    }
    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.backPayDummy:
                Intent intent=new Intent(PayDummyActivity.this,PayTypeActivity.class) ;
                // If PayTypeActivity is already in the task, every activity above it is finished
                // and it is brought forward, instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent) ;
                break;


            default:
                break;
        }
    }
}
