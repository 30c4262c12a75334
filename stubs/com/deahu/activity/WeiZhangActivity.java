// Stand-in for the traffic-violation lookup screen (违章查询), outside code of a whole other
// service that is not rebuilt here: a plain screen that opens and says what it stands in for.
package com.deahu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class WeiZhangActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(18);
        text.setText("违章查询\n（此页代替外部的违章查询服务）");
        setContentView(text);
    }
}
