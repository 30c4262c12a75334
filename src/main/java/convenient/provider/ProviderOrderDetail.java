/*
 * Shows one service order to the provider and lets them quote a price or mark the service done.
 * Every server call goes through request, which posts on a new thread via HttpUtils and hands the
 * raw reply back to handler on the main thread, tagged with a result type. Quote and finish
 * replies show a toast and then always re-fetch the detail. showOrderDetail then redraws the
 * fields and uses the new status to show the price area only while a quote is awaited and the
 * finish button only while the service awaits finishing.
 */
package convenient.provider;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.DoubleTextWatcher;
import convenient.tools.HttpUtils;
import convenient.tools.Utils;

import entity.LogUtils;
import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务商的订单详情：待报价时填写价格并报价，服务中时设置服务完成
 */
public class ProviderOrderDetail extends Activity {

    private long order_id;
    private EditText priceEdit;
    private View priceLayout;
    private Button finishBtn;

    /**
     * Built as a field while the activity is constructed on the main thread, so its messages run
     * there and may update views. result is "" whenever the HTTP call failed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String result = data.getString("result");
            // Types with no matching case are dropped without any message.
            switch (data.getInt("msg_type")) {
                case CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK:
                    showOrderDetail(result);
                    break;
                case CommonData.HANDLE_MSG_TYPE_UPDATE_ORDER_PRICE_OK:
                    ToastUtil.showTextToast(ProviderOrderDetail.this, isSuccess(result) ? "报价成功" : "报价失败");
                    // Re-fetched whether or not the quote worked, so the status and buttons follow
                    // the server rather than the last action.
                    request(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL, null);
                    break;
                case CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH_OK:
                    ToastUtil.showTextToast(ProviderOrderDetail.this, isSuccess(result) ? "已设置服务完成" : "操作失败");
                    request(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL, null);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFrame(this, "订单详情", R.layout.activity_provider_order_detail);
        Utils.addActivity(this);
        findViewById(R.id.frame_top_right_tv).setVisibility(View.GONE);

        // The starting intent must carry extras; a missing order_id key reads as 0.
        order_id = getIntent().getExtras().getLong("order_id");
        priceLayout = findViewById(R.id.provider_order_detail_price_layout);
        priceEdit = (EditText) findViewById(R.id.provider_order_detail_price_edit);
        priceEdit.addTextChangedListener(new DoubleTextWatcher(priceEdit));
        findViewById(R.id.provider_order_detail_price_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the text is sent as dealPrice exactly as typed.
                if (TextUtils.isEmpty(priceEdit.getText())) {
                    ToastUtil.showTextToast(ProviderOrderDetail.this, "请输入价格");
                    return;
                }
                request(CommonData.HANDLE_MSG_TYPE_UPDATE_ORDER_PRICE, priceEdit.getText().toString());
            }
        });
        finishBtn = (Button) findViewById(R.id.provider_order_detail_finish_btn);
        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request(CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH, null);
            }
        });

        // This is the first load; the price area and finish button keep whatever visibility the
        // layout gives them until this reply arrives.
        request(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL, null);
    }

    /** 在子线程中发送请求，结果以 type+1 交给主线程 */
    private void request(final int type, final String price) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("orderID", order_id + "");
                // Any type other than the two actions falls through to the detail fetch, which
                // sends only orderID.
                String path = "/order/getOrderDetail";
                if (type == CommonData.HANDLE_MSG_TYPE_UPDATE_ORDER_PRICE) {
                    params.put("dealPrice", price);
                    path = "/order/updateOrderPrice";
                } else if (type == CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH) {
                    path = "/order/serviceFinish";
                }
                // Blocks this worker thread and returns "" when the call fails or the status is
                // not a success.
                String response_str = HttpUtils.sendPostMsg(params, path);
                LogUtils.d("服务商订单 " + path + ": " + response_str);

                Message msg = handler.obtainMessage();
                Bundle data = new Bundle();
                // Detail maps to its own OK constant and every other type to type + 1. The
                // handler's price and finish cases match only if each OK constant is its request
                // constant plus one: if UPDATE_ORDER_PRICE were 3, its reply would go out as 4 and
                // must equal UPDATE_ORDER_PRICE_OK.
                data.putInt("msg_type", type == CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL
                        ? CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK : type + 1);
                data.putString("result", response_str);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * True only for a JSON object whose result string is exactly success. An empty reply from a
     * failed call, bad JSON or a missing key all count as failure.
     */
    private boolean isSuccess(String result) {
        try {
            return "success".equals(new JSONObject(result).getString("result"));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * result must be a JSON object holding every key read here. The first missing key throws, so
     * fields set before it are updated while the rest, including both visibility switches, stay as
     * they were.
     */
    public void showOrderDetail(String result) {
        try {
            JSONObject obj = new JSONObject(result);
            String order_status = obj.getString("order_status");
            ((TextView) findViewById(R.id.provider_order_detail_order_status)).setText(CommonData.orderStatusEn2Cn(order_status));
            ((TextView) findViewById(R.id.provider_order_detail_create_time)).setText(obj.getString("create_time"));
            ((TextView) findViewById(R.id.provider_order_detail_order_type)).setText(obj.getString("order_type"));
            ((TextView) findViewById(R.id.provider_order_detail_order_remark)).setText(obj.getString("order_remark"));
            ((TextView) findViewById(R.id.provider_order_detail_user_name)).setText(obj.getString("user_name"));
            ((TextView) findViewById(R.id.provider_order_detail_service_address)).setText(obj.getString("service_address"));
            ((TextView) findViewById(R.id.provider_order_detail_deal_price)).setText(obj.getString("deal_price"));
            // The price area and the finish button depend on different statuses, so at most one of
            // them is shown at a time.
            priceLayout.setVisibility(CommonData.ORDER_STATUS_WAIT_PRICE.equals(order_status) ? View.VISIBLE : View.GONE);
            finishBtn.setVisibility(CommonData.ORDER_STATUS_WAIT_SERVICE_FINISH.equals(order_status) ? View.VISIBLE : View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.checkAccount(this);
    }
}
