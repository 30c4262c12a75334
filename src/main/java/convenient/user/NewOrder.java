/*
 * A screen for creating a service order inside the common frame. It fills its fields from the
 * launching extras, then from values saved in the new_order preferences, and on each resume from
 * the stored user info and the chosen order type. The map icon opens MyLocationActivity, and a
 * result with code 2 brings back an address and coordinates. Submitting copies the form into
 * fields, sends the order from a worker thread and saves the reusable values. The handler then
 * opens OrderList and finishes this screen.
 */
package convenient.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.GPS;
import convenient.tools.HttpUtils;
import convenient.tools.LockCallback;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import java.util.HashMap;
import java.util.Map;

public class NewOrder extends Activity {
    /**
     * Address text from the map picker or saved preferences; when empty, onResume fills the
     * location field from GPS instead.
     */
    private String new_addr="";
    /**
     * Latitude, with 0.0 meaning no point chosen; the map click and saveData both test for that
     * value.
     */
    private double latx=0.0;
    private double laty=0.0;
    /**
     * Any value that is not one of the four order-type cases becomes ORDER_TYPE_JIAZHENG in
     * onResume.
     */
    private int orderType=0;
    /**
     * These four are copied from the form in submit_data and read by the worker thread.
     */
    private String serviceAddr="";
    private String serviceVillage="";
    private String gpsLocation="";
    private String serviceRemark="";

    /**
     * Created in onResume, before any click can happen, and read by the worker thread for the user
     * ID.
     */
    private UserInfo userInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the content view, so it must come before every findViewById, including those in
        // recoverData.
        Utils.initFrame(this, "新建订单",R.layout.activity_new_order);

        Intent intent= getIntent();
        Bundle bundle= intent.getExtras();
        // Each key is read only when present, so an absent key keeps the field's default.
        if(null!=bundle) {
            if(bundle.containsKey("orderType")) {
                orderType=bundle.getInt("orderType");
            }
            if(bundle.containsKey("newLocation")) {
                new_addr = getIntent().getExtras().getString("newLocation");
            }
            if(bundle.containsKey("latx")) {
                latx = bundle.getDouble("latx");
            }
            if(bundle.containsKey("laty")) {
                laty = bundle.getDouble("laty");
            }
        }
        // Runs after the extras, so any address, coordinates or order type stored in preferences
        // replaces the value just taken from the intent.
        recoverData();

        TextView frame_top_right_tv = (TextView) findViewById(R.id.frame_top_right_tv);
        // This screen does not use the frame's top-right text.
        frame_top_right_tv.setVisibility(View.GONE);

        ImageView mapView = (ImageView)findViewById(R.id.baidu_map);
        mapView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        //弹出选择框
                        Intent intent =new Intent(NewOrder.this, MyLocationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latx", latx);
                        bundle.putDouble("laty", laty);
                        // A latitude of 0.0 means no point has been chosen, so the picker opens at
                        // the GPS default. The request code is matched in onActivityResult.
                        if(0.0==latx){
                            bundle.putDouble("latx", GPS.getDefaultLatitude());
                            bundle.putDouble("laty", GPS.getDefaultLongitude());
                        }

                        bundle.putString("lableName", "我的位置");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, CommonData.REQUEST_CODE_MAP_LOCATION);
                    }
                });

        ImageView submit_btn=(ImageView)findViewById(R.id.new_order_ok_btn);
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit_data();
            }
        });

    }



    @Override
    public void onResume() {
        super.onResume();
        // User info is read again on every resume, so the name and phone shown match what is
        // stored at that time.
        userInfo = new UserInfo(this);
        userInfo.recoverData();
        TextView user_name=(TextView)findViewById(R.id.user_name);
        user_name.setText(userInfo.getName());
        TextView user_phone=(TextView)findViewById(R.id.user_phone);
        user_phone.setText(userInfo.getTelphone());

        RadioButton rbt;
        // The default branch also corrects orderType, so submit_data falls back to it when no
        // radio button is matched.
        switch(orderType) {
            case CommonData.ORDER_TYPE_JIAZHENG:
                rbt=(RadioButton) findViewById(R.id.service_type_jiazheng);
                break;
            case CommonData.ORDER_TYPE_XICHE:
                rbt=(RadioButton) findViewById(R.id.service_type_xiche);
                break;
            case CommonData.ORDER_TYPE_XIYI:
                rbt=(RadioButton) findViewById(R.id.service_type_xiyi);
                break;
            case CommonData.ORDER_TYPE_DAIGOU:
                rbt=(RadioButton) findViewById(R.id.service_type_daigou);
                break;
            default:
                orderType=CommonData.ORDER_TYPE_JIAZHENG;
                rbt=(RadioButton) findViewById(R.id.service_type_jiazheng);
        }
        if(null!=rbt) {
            rbt.setChecked(true); // 将按钮设置为选中状态（单选框中的圆点为选中状态）
        }

        // A known address goes straight into the location field. Otherwise GPS writes its location
        // string there on success and leaves it unchanged on failure.
        if(null!=new_addr && !"".equals(new_addr)) {
            EditText loc=(EditText)findViewById(R.id.location_val);
            loc.setText(new_addr);
        } else {
            GPS.initGPS(this);
            GPS.startGPS(new LockCallback() {
                public void onSuccess() { // 获取当前的经纬度
                    String locationString = GPS.getLocation();
                    EditText loc=(EditText)findViewById(R.id.location_val);
                    loc.setText(locationString);
                }
                public void onFail() {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /*********************************************************************************************/
    // 将常用字段存入共享变量
    private void saveData() {
        SharedPreferences mySharedPreferences = getSharedPreferences( "new_order", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        if(!"".equals(new_addr)) {
            editor.putString("new_addr", new_addr);
        }
        if(0.0!=latx) {
            editor.putString("latx", ""+latx);
        }
        if(0.0!=laty) {
            editor.putString("laty", "" + laty);
        }
        if(null!=serviceAddr && serviceAddr!="") {
            editor.putString("serviceAddr", serviceAddr);
        }
        if(null!=serviceVillage && serviceVillage!="") {
            editor.putString("serviceVillage", serviceVillage);
        }

        editor.commit();
    }

    //恢复常用数据
    private void recoverData() {
        SharedPreferences sharedPreferences = getSharedPreferences("new_order", Activity.MODE_PRIVATE);
        if(sharedPreferences.contains("new_addr")) {
            new_addr=sharedPreferences.getString("new_addr","");
        }
        if(sharedPreferences.contains("latx")) {
            latx= Double.parseDouble(sharedPreferences.getString("latx",""));
        }
        if(sharedPreferences.contains("laty")) {
            laty=Double.parseDouble(sharedPreferences.getString("laty",""));
        }
        if(sharedPreferences.contains("orderType")) {
            // saveData writes no orderType key, so this branch runs only if that key was stored
            // some other way.
            orderType=Integer.parseInt(sharedPreferences.getString("orderType", ""));
        }
        serviceVillage = sharedPreferences.getString("serviceVillage", "");
        serviceAddr = sharedPreferences.getString("serviceAddr", "");

        EditText serviceVillageEditText=(EditText)findViewById(R.id.service_building_unit);
        serviceVillageEditText.setText(serviceVillage);

        EditText serviceAddrEditText=(EditText)findViewById(R.id.service_addr);
        serviceAddrEditText.setText(serviceAddr);
    }


    /**
     * If the checked radio button matches none of the four ids, for example -1 when none is
     * checked, orderType keeps its current value. The method always returns true.
     */
    private boolean submit_data() {
        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.service_type_list);
        switch (radioGroup.getCheckedRadioButtonId()){
            case R.id.service_type_jiazheng:
                orderType=CommonData.ORDER_TYPE_JIAZHENG;
                break;
            case R.id.service_type_xiyi:
                orderType=CommonData.ORDER_TYPE_XIYI;
                break;
            case R.id.service_type_xiche:
                orderType=CommonData.ORDER_TYPE_XICHE;
                break;
            case R.id.service_type_daigou:
                orderType=CommonData.ORDER_TYPE_DAIGOU;
                break;
        }

        EditText gpsLocationEditText=(EditText)findViewById(R.id.location_val);
        gpsLocation = gpsLocationEditText.getText().toString();

        EditText serviceAddrEditText=(EditText)findViewById(R.id.service_addr);
        serviceAddr = serviceAddrEditText.getText().toString();

        EditText serviceVillageEditText=(EditText)findViewById(R.id.service_building_unit);
        serviceVillage = serviceVillageEditText.getText().toString();

        EditText serviceRemarkEditText=(EditText)findViewById(R.id.service_remark);
        serviceRemark = serviceRemarkEditText.getText().toString();

        // Every form field is assigned before the thread starts, so the runnable sees the values
        // just read.
        new Thread(runnable_create_order).start();

        // Runs on the UI thread right after the request starts, not after it completes.
        saveData();
        return true;
    }

    /*********************************************************************************************/
    //界面刷新
    final static int MSG_TYPE_NEW_ORDER=21;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int msg_type = data.getInt("msg_type");
            switch (msg_type) {
                case MSG_TYPE_NEW_ORDER:
                    Intent intent=new Intent(NewOrder.this, OrderList.class);
                    startActivity(intent);
                    NewOrder.this.finish();
                    break;
            }
        }
    };

    Runnable runnable_create_order = new Runnable(){
        @Override
        public void run() {
            //网络操作：
            Map<String,String> params = new HashMap<String, String>();
            params.put("SERVICE_TYPE_ID",""+orderType);
            params.put("USER_ID",userInfo.getUserID());
            // Address and village are joined with a dash, e.g. "Room 3" and "Block B" give "Room
            // 3-Block B", and two empty fields give "-".
            params.put("SERVICE_AREA_DETAIL",serviceAddr+"-"+serviceVillage);
            params.put("SERVICE_AREA_GPS",gpsLocation);
            params.put("ORDER_REMARK",serviceRemark);
            // The reply is not read; the handler is told to move on whatever the server answered.
            HttpUtils.sendPostMsg(params,"/order/newOrder");

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("msg_type", MSG_TYPE_NEW_ORDER);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    /*********************************************************************************************/
    //获取从设置定位页面返回时的位置信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code 2 from the map picker are used; Android delivers them before
        // onResume runs again.
        if (resultCode == 2) { // resultCode为2时表示有返回结果
            switch (requestCode) {
                case CommonData.REQUEST_CODE_MAP_LOCATION:
                    Bundle bundle = data.getExtras();
                    if(null!=bundle) {
                        if(bundle.containsKey("newLocation")) {
                            new_addr = bundle.getString("newLocation");
                        }
                        if(bundle.containsKey("latx")) {
                            latx = bundle.getDouble("latx");
                        }
                        if(bundle.containsKey("laty")) {
                            laty = bundle.getDouble("laty");
                        }
                        // A non-empty address is shown at once. Otherwise the coordinates are
                        // saved and onResume falls back to GPS for the location field.
                        if(null!=new_addr && !"".equals(new_addr)) {
                            EditText loc=(EditText)findViewById(R.id.location_val);
                            loc.setText(new_addr);
                        } else {
                            saveData();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }
    /*********************************************************************************************/


}
