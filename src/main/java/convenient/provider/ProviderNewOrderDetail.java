/*
 * Shows one order's details. onCreate reads order_id from the intent and starts ChildThread, which
 * runs a Looper and publishes mChildHandler. It also starts TempThread, which waits one second and
 * sends that handler a GET_ORDER_DETAIL request with the id. The worker posts the id to
 * /order/getOrderDetail and sends the response text back to the main-thread handler, which passes
 * it to showOrderDetail to fill the text views. onDestroy quits the worker's Looper so its thread
 * can end.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.HttpUtils;
import convenient.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProviderNewOrderDetail extends Activity{

    /**
     * Written in onCreate before TempThread starts, so TempThread reads the intended id.
     */
    private long order_id;
    /**
     * Assigned on ChildThread and read by TempThread and onDestroy; stays null if the worker has
     * not yet started its Looper.
     */
    Handler mChildHandler=null;
    /**
     * Built on the main thread, so showOrderDetail runs there and can update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int msg_type = data.getInt("thread_type");
            switch (msg_type){
                // This kind is the reply sent back from ChildThread. Without a break it falls into
                // default, which only breaks.
                case CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK:
                    String result = data.getString("result");
                    showOrderDetail (result);
                default:break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFrame(this,"查看订单", R.layout.activity_provider_new_order_detail);
        Utils.addActivity(this);

        TextView top_page_user_tv = (TextView)findViewById(R.id.frame_top_right_tv);
        top_page_user_tv.setVisibility(View.GONE);

        ImageView back_img = (ImageView) findViewById(R.id.frame_back);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // The caller must supply extras. With extras but no order_id key, getLong returns 0 and
        // order 0 is requested.
        order_id = intent.getExtras().getLong("order_id");

        ChildThread childThread = new ChildThread();
        childThread.start();

        // This kind is the only request ChildThread's handler acts on; any other kind is delivered
        // and ignored.
        ProviderNewOrderDetail.TempThread tempThread = new ProviderNewOrderDetail.TempThread(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL);
        tempThread.start();

    }

    public void showOrderDetail(String result){
        try {
            // Every key is read before any view is set, so one missing key throws before the first
            // setText and the screen keeps its layout defaults. This includes service_provider and
            // deal_price, whose values are discarded.
            JSONObject obj = new JSONObject (result);
            String order_status = obj.getString("order_status");
            obj.getString ("service_provider");
            String create_time = obj.getString("create_time");
            obj.getString("deal_price");
            String order_type = obj.getString("order_type");
            String order_remark = obj.getString("order_remark");
            String user_name = obj.getString ("user_name");
            String service_address = obj.getString("service_address");

            TextView order_status_view = (TextView) findViewById (R.id.provider_new_order_detail_order_status);
            // The raw status is passed through CommonData.orderStatusEn2Cn; the other fields are
            // shown as received.
            order_status_view.setText (CommonData.orderStatusEn2Cn (order_status));

            TextView order_create_time_view = (TextView) findViewById (R.id.provider_new_order_detail_create_time);
            order_create_time_view.setText (create_time);

            TextView order_type_view = (TextView) findViewById (R.id.provider_new_order_detail_order_type);
            order_type_view.setText (order_type);

            TextView order_remark_view = (TextView) findViewById (R.id.provider_new_order_detail_order_remark);
            order_remark_view.setText(order_remark);

            TextView order_user_name = (TextView) findViewById (R.id.provider_new_order_detail_user_name);
            order_user_name.setText (user_name);

            TextView order_service_address = (TextView) findViewById (R.id.provider_new_order_detail_service_address);
            order_service_address.setText(service_address);
        } catch (Exception e){}

    }

    @Override
    public void onBackPressed(){
        // Finishes directly; the frame's back image also routes here.
        finish();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (mChildHandler != null) {
            // Quitting ends Looper.loop in ChildThread so the thread can exit along with the
            // activity.
            mChildHandler.getLooper().quit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Utils.checkAccount(this);
    }

    class TempThread extends Thread {
        private int thread_type;
        public TempThread(int type){
            thread_type = type;
        }
        @Override
        public void run(){
            try{
                // The one-second wait gives ChildThread time to assign mChildHandler. If it is
                // still null, the request is not sent and the screen stays unfilled.
                sleep(1000);
                if (mChildHandler != null) {
                    Message childMsg = handler.obtainMessage();
                    Bundle tell_sub_thread_to_run = new Bundle();
                    tell_sub_thread_to_run.putLong("order_id", order_id);
                    tell_sub_thread_to_run.putInt("thread_type", thread_type);
                    // Only the default branch exists, so every type is sent with the same order_id
                    // and type fields.
                    switch (thread_type) {
                        default:
                            childMsg.setData(tell_sub_thread_to_run);
                            mChildHandler.sendMessage(childMsg);
                            break;
                    }
                }
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }
    }
    class ChildThread extends Thread {
        @Override
        public void run(){
            this.setName("ChildThread");
            Looper.prepare();
            // Messages sent here are handled on ChildThread, so the network call stays off the
            // main thread.
            mChildHandler=new Handler(){
                @Override
                public void handleMessage(Message msg){
                    Bundle data = msg.getData();
                    int sub_thread_type = data.getInt("thread_type");
                    String response_str;
                    switch(sub_thread_type){
                        case CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL:
                            try {
                                long order_id = data.getLong("order_id");
                                // 进行Post请求
                                Map<String, String> params = new HashMap<String, String>();
                                // The id goes out as decimal text under orderID; for example, 1024
                                // becomes "1024".
                                params.put("orderID", order_id + "");
                                response_str = HttpUtils.sendPostMsg(params, "/order/getOrderDetail");

                                Message toUIThreadMsg = handler.obtainMessage();
                                Bundle to_ui_thread_data = new Bundle();
                                to_ui_thread_data.putLong("order_id", order_id);
                                // Tagged so that the main-thread handler shows the reply.
                                to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK);
                                // The reply text is passed on unparsed; showOrderDetail does the
                                // JSON work.
                                to_ui_thread_data.putString("result", response_str);
                                toUIThreadMsg.setData (to_ui_thread_data);
                                handler.sendMessage (toUIThreadMsg);

                                Thread.sleep (100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        default: break;

                    }
                }
            };
            // Blocks here, handling requests until onDestroy quits the Looper.
            Looper.loop();
        }
    }
}
