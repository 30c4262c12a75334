/*
 * Shows the user's orders in two tabs, in-processing and finished, and lets each row open that
 * order's detail or cancel or delete the order. A tab switch, or a finished cancel or delete,
 * starts a plain Thread running one of the two Runnables. That Runnable calls getOrderList to fill
 * a list over HTTP, then posts a message to handler on the UI thread, where showOrderList rebuilds
 * the rows in code. The two lists are shared between those workers and the UI thread and are
 * changed under the activity's monitor. A cancel or delete goes a longer way: the confirm dialog
 * posts to handler, handler forwards it to ChildThread's looper, and ChildThread's reply comes
 * back to handler, which reloads the tab named by showingInProcessing.
 */
package convenient.user;

import adapter.UrlContact;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.HttpUtils;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import entity.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;

public class OrderList extends Activity {
    /**
     * Holds the empty-list picture and text; showEmoticon makes it visible and showOrderList hides
     * it when the list has rows.
     */
    private LinearLayout ll_emoticon;
    private ImageView emoticon_image;
    private TextView emoticon_msg;
    /**
     * Rows of the finished tab, one map per order with the keys order_type, create_time,
     * service_provider, order_status and order_id, all as strings. Worker threads write it and
     * showOrderList reads it, so access goes through the activity's lock.
     */
    private ArrayList<Map<String, String>> order_list_finish = null;
    /**
     * Rows of the in-processing tab, with the same keys and the same locking as the finished list.
     */
    private ArrayList<Map<String, String>> order_list_in_processing = null;
    /**
     * Supplies the user id sent with each list request; onCreate sets it before it starts the
     * first fetch thread.
     */
    private UserInfo userInfo = null;
    /**
     * True while the in-processing tab is selected. The UI thread and ChildThread both read it
     * without a lock. It starts true because onCreate loads that tab first.
     */
    private boolean showingInProcessing = true;
    /**
     * Created while the activity is constructed, so it is bound to the main looper and each
     * message it handles runs on the UI thread, where views may be touched. Each message carries
     * its kind as the msg_type int in its Bundle.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            // The switch has no default, so a msg_type that matches no case is ignored.
            int msg_type = data.getInt("msg_type");
            switch (msg_type)
            {
                // A fetch thread has finished filling the list, so it is redrawn. The redraw shows
                // whatever getOrderList left; after an empty response that list is cleared and the
                // empty picture appears.
                case CommonData.HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK:
                    showOrderList(CommonData.ORDER_STATUS_FLAG_IN_PROCESSING);
                    break;
                case CommonData.HANDLE_MSG_TYPE_GET_ORDER_FINISH_LIST_OK:
                    showOrderList(CommonData.ORDER_STATUS_FLAG_FINISH);
                    break;
                // Sent by the dialog's confirm button. The network call is handed to ChildThread
                // so it stays off the UI thread. If that thread has not yet built its handler, the
                // request is dropped without feedback.
                case CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER:
                    if (mChildHandler != null)
                    {
                        Message childmsg = mChildHandler.obtainMessage();
                        Bundle to_sub_thread_data = new Bundle();
                        // The worker reads the id back with getLong and dispatches on thread_type,
                        // so both keys are needed.
                        to_sub_thread_data.putLong("order_id", data.getLong("order_id"));
                        to_sub_thread_data.putInt("thread_type", CommonData.SUB_THREAD_TYPE_CANCEL_ORDER);
                        childmsg.setData(to_sub_thread_data);
                        mChildHandler.sendMessage(childmsg);
                    }
                    break;
                // The reply from ChildThread. The result string is the raw server response. The
                // current tab is reloaded whether or not the request succeeded.
                case CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER_OK://删除或者取消 订单
                    String result = data.getString("result");
                    if ("success".equals(result))
                    {

                    }
                    // With the in-processing tab showing, its list is the one
                    // refetched.
                    if(showingInProcessing){
                        new Thread(runnable_get_order_in_processing_list).start();
                    }else {
                        new Thread(runnable_get_order_finish_list).start();
                    }
            }
        }
    };

    /**
     * Fetches the in-processing list on the calling thread and is started on a new Thread each
     * time. The message is sent even when getOrderList returns false, so the screen is redrawn
     * from whatever the list holds.
     */
    Runnable runnable_get_order_in_processing_list = new Runnable(){
        @Override
        public void run(){
            getOrderList(CommonData.ORDER_STATUS_FLAG_IN_PROCESSING);
            Message msg = new Message();
            Bundle extra = new Bundle();
            extra.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK);
            msg.setData(extra);
            handler.sendMessage(msg);
        }

    };
    /**
     * The same as the in-processing runnable, but for the finished list. Each completion message
     * draws its own list, whichever tab is selected when it arrives.
     */
    Runnable runnable_get_order_finish_list = new Runnable(){
        @Override
        public void run(){
            getOrderList(CommonData.ORDER_STATUS_FLAG_FINISH);
            Message msg = new Message();
            Bundle extra = new Bundle();
            extra.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_FINISH_LIST_OK);
            msg.setData(extra);
            handler.sendMessage(msg);
        }

    };
    /**
     * Holds the handler of the ChildThread started once in onCreate.
     */
    Handler mChildHandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ChildThread().start();
        Utils.initFrame(OrderList.this, "我的订单", R.layout.activity_order_list);
        ll_emoticon = (LinearLayout) findViewById(R.id.emoticon);
        emoticon_image = (ImageView) findViewById(R.id.emoticon_image);
        emoticon_msg = (TextView) findViewById(R.id.emoticon_msg);
        // The null checks keep any list already present; on a fresh instance both start empty, so
        // showOrderList can size them.
        if (order_list_finish == null) {
            order_list_finish = new ArrayList<Map<String, String>>();
        }
        if (order_list_in_processing == null) {
            order_list_in_processing = new ArrayList<Map<String, String>>();
        }
        ImageView back_img = (ImageView)findViewById(R.id.frame_back);
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        // The top-right text becomes a new-order button. The activity finishes after it starts
        // NewOrder, so this list is no longer on the back stack.
        TextView frame_top_right_tv = (TextView)findViewById(R.id.frame_top_right_tv);
        frame_top_right_tv.setVisibility(View.VISIBLE);
        frame_top_right_tv.setText("新建订单");

        frame_top_right_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(OrderList.this, NewOrder.class);
                startActivity(intent);
                finish();
            }
        });

        // Final so that both click listeners can swap both tab images.
        final ImageView order_in_processing = (ImageView)findViewById(R.id.order_in_processing);
        final ImageView order_finish = (ImageView)findViewById(R.id.order_finish);
        order_in_processing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The tab selects which list a later cancel or delete reloads, which prompt the
                // dialog shows and which endpoint ChildThread calls.
                showingInProcessing = true;
                order_in_processing.setImageResource(R.drawable.order_in_processing_active);
                order_finish.setImageResource(R.drawable.order_finish_inactive);
                // Clearing under the lock keeps the clear from interleaving with a fetch thread's
                // writes. Nothing is redrawn here, so the old rows stay on screen until the new
                // list's message arrives.
                synchronized (OrderList.this) { order_list_in_processing.clear(); }
                new Thread(runnable_get_order_in_processing_list).start();
            }
        });

        order_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showingInProcessing = false;
                order_in_processing.setImageResource(R.drawable.order_in_processing_inactive);
                order_finish.setImageResource(R.drawable.order_finish_active);
                synchronized (OrderList.this) { order_list_finish.clear(); }
                new Thread(runnable_get_order_finish_list).start();
            }
        });

        // Done before the first fetch thread starts, because getOrderList calls
        // userInfo.getUserID() and a null userInfo would throw there.
        if (userInfo == null) {
            userInfo = new UserInfo(OrderList.this);
            userInfo.recoverData();
        }

        // Initial load of the default tab.
        new Thread(runnable_get_order_in_processing_list).start();
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Builds the user info again only when it is null; onCreate has already set it, so on the
        // usual path this does nothing.
        if (userInfo == null) {
            userInfo = new UserInfo(OrderList.this);
            userInfo.recoverData();
        }
    }
    /**
     * Runs on a worker thread and blocks on the network. A flag of 1 fills
     * the finished list, any other value fills the in-processing list. The lists change only under
     * the activity's lock, which showOrderList holds while it draws.
     */
    public boolean getOrderList(int flag) {
        // ret is false for an empty response or a JSON error. It is true once the body parses,
        // even when the result field is not success.
        boolean ret = false;
        Map<String, String> paras = new HashMap<String, String>();
        // The int flag is sent as its decimal text.
        paras.put("order_status_flag", "" + flag);
        paras.put("user_id", userInfo.getUserID());
        Log.d("OrderList", "getOrderList()" + "  userInfo = " + userInfo.getUserID());
        // Both lists are emptied, not only the one named by flag, so loading one tab also drops
        // the other tab's rows until that tab is fetched again.
        if (order_list_finish != null) synchronized (this) {
            order_list_finish.clear();
        }
        if (order_list_in_processing != null) synchronized (this) {
            order_list_in_processing.clear();
        }
        // A blocking POST. An empty string counts as no answer, which leaves both lists empty, so
        // the redraw shows the empty picture.
        String response_str = HttpUtils.sendPostMsg(paras, "/order/getOrderList");
        LogUtils.d("订单列表" + " response_str= " + response_str);
        if ("".equals(response_str)) {
            ret = false;
        } else synchronized (this) {
            try
            {
                LogUtils.d("response_str= " + response_str);
                JSONObject jsonObject = new JSONObject(response_str);
                // getString throws JSONException when result is missing. Any value other than
                // success skips the rows but still returns true.
                String result = jsonObject.getString("result");
                if (result.equals("success"))
                {
                    JSONArray  item_list = jsonObject.getJSONArray("data");
                    int count = item_list.length();
                    (flag == CommonData.ORDER_STATUS_FLAG_FINISH ? order_list_finish : order_list_in_processing).clear();
                    for (int i = 0; i < count ; i ++)
                    {
                        // Each of the five fields is required. A missing field throws, ret becomes
                        // false, and rows already added stay in the list. Values are read with
                        // getString, so a numeric order_id arrives in its text form.
                        JSONObject item = item_list.getJSONObject(i);
                        String order_type = item.getString("order_type");
                        String create_time = item.getString("create_time");
                        String service_provider = item.getString("service_provider");
                        String order_status = item.getString("order_status");
                        String order_id = item.getString("order_id");
                        Map<String, String> row = new HashMap<String, String>();
                        row.put("order_type", order_type);
                        row.put("create_time", create_time);
                        row.put("service_provider", service_provider);
                        row.put("order_status", order_status);
                        row.put("order_id", order_id);
                        // Rows keep the server's order, which becomes the 1-based index shown at
                        // the left of each row.
                        if (flag == CommonData.ORDER_STATUS_FLAG_FINISH) {
                            order_list_finish.add(row);
                        } else {
                            order_list_in_processing.add(row);
                        }
                    }
                }
                ret = true;
            } catch (JSONException e)
            {
                e.printStackTrace();
                ret = false;
            }
        }
        return ret;
    }
    /**
     * Rebuilds the whole list view on the UI thread from one of the two lists. It holds the
     * activity lock for the whole rebuild, so a fetch thread that reaches its synchronized block
     * waits until drawing ends. In this class it is called only from handler.
     */
    public synchronized void showOrderList(int flag)
    {
        LinearLayout orderContentLayout = (LinearLayout)findViewById(R.id.order_list_content);
        // All old rows are removed first; every row below is built in code, not inflated from a
        // layout.
        orderContentLayout.removeAllViews();
        ArrayList<Map<String, String>> order_list = null;
        int itemNumber = 0;
        if (CommonData.ORDER_STATUS_FLAG_FINISH == flag) {
            order_list = order_list_finish;
            itemNumber = order_list_finish.size();
        } else {
            order_list = order_list_in_processing;
            itemNumber = order_list_in_processing.size();
        }
        // With no rows, the empty picture and its text are shown, and the loop below adds nothing.
        if (itemNumber == 0)
        {
            showEmoticon(R.drawable.emoticon_default, "没有订单");
        } else {
            ll_emoticon.setVisibility(View.GONE);
        }
        Resources res = getResources();
        for (int i = 0; i < itemNumber ; i ++)
        {
            String order_type = order_list.get(i).get("order_type");
            String order_post_time = order_list.get(i).get("create_time");
            final String accept_company = order_list.get(i).get("service_provider");
            String order_status = order_list.get(i).get("order_status");
            // Parsed once per row; a non-numeric order_id throws NumberFormatException on the UI
            // thread. The value is stored as a Long tag on each clickable part of the row.
            final long orderID = Long.parseLong(order_list.get(i).get("order_id"));

            // The listener reads the id from the clicked view's tag instead of capturing orderID,
            // so any view tagged with an id opens that order's detail. The Long tag becomes text
            // with toString and a long again with parseLong.
            View.OnClickListener clickToShowOrderDetail = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    long order_id_to_show = Long.parseLong(v.getTag().toString());
                    Intent intent = new Intent(OrderList.this, OrderDetail.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("order_id", order_id_to_show);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            };
            // Opens a confirm dialog. Only its confirm button sends work; its cancel button just
            // closes it.
            View.OnClickListener clickToCancelOrder = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The id comes from the tag set on the cancel button, the whole order id.
                    final long order_id_click = Long.parseLong(v.getTag().toString());
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.setTitle("系统提示");
                    dialogFragment.setOnCancelClickListener("取消", new BaseDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                    dialogFragment.setOnConfirmClickListener("确定", new BaseDialogFragment.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick(View v) {
                            // The dialog only posts the request; handler forwards it to
                            // ChildThread, which makes the network call.
                            Message msg = handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putLong("order_id", order_id_click);
                            data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    });
                    // Open orders are cancelled and finished ones deleted; the prompt follows the
                    // tab selected when the dialog opens.
                    if(OrderList.this.showingInProcessing){
                        dialogFragment.setPrompt("您确定要取消订单吗?");
                    }else {
                        dialogFragment.setPrompt("您确定要删除该订单吗?");
                    }
                    dialogFragment.show(getFragmentManager(), "OrderListDialog");

                }
            };
            // Sizes are raw pixels, not dp: each text line is 67 pixels high and the index cell is
            // 75 by 210.
            LinearLayout.LayoutParams layout_common_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 67);
            LinearLayout.LayoutParams orderIndexSize = new
                    LinearLayout.LayoutParams(75, 210);

            LinearLayout order_list_item_layout = new LinearLayout(OrderList.this);
            LinearLayout.LayoutParams layout_frame_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gives each row a 20-pixel right margin.
            layout_frame_size.setMargins(0,0, 20, 0);
            order_list_item_layout.setLayoutParams(layout_frame_size);
            order_list_item_layout.setOrientation(LinearLayout.HORIZONTAL);//设置layout_frame内部元素水平放置
            TextView order_index_view = new TextView(OrderList.this);
            // A 1-based index; the first row shows 1.
            order_index_view.setText("" + (i + 1));
            order_index_view.setBackgroundColor(Color.rgb(0xff,0,0));
            order_index_view.setLayoutParams(orderIndexSize);

            order_index_view.setTextColor(Color.rgb(255, 255, 255));
            order_index_view.setTextSize(18);
            order_index_view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            order_index_view.setClickable(true);
            // Each clickable part of the row is tagged with the order id, so the shared detail
            // listener works from any of them.
            order_index_view.setTag(orderID);
            order_index_view.setOnClickListener(clickToShowOrderDetail);
            order_list_item_layout.addView(order_index_view);

            LinearLayout order_list_item_right_content = new LinearLayout(OrderList.this);
            LinearLayout.LayoutParams right_content_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The right column is vertical: three lines, each followed by a 3-pixel grey rule.
            right_content_size.setMargins(20, 0, 20, 0);
            order_list_item_right_content.setLayoutParams(right_content_size);//右侧内容布局参数，平铺
            order_list_item_right_content.setOrientation(LinearLayout.VERTICAL);//定义竖直平铺

            LinearLayout order_list_item_first_line = new LinearLayout(OrderList.this);
            order_list_item_first_line.setLayoutParams(layout_common_size);
            order_list_item_first_line.setOrientation(LinearLayout.HORIZONTAL);//定义水平平铺内容中的定义层
            TextView order_type_view = new TextView(OrderList.this);
            LinearLayout.LayoutParams order_type_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            order_type_view.setLayoutParams(order_type_size);
            order_type_view.setText("订单类别：");
            TextView order_type_value_view = new TextView(OrderList.this);
            LinearLayout.LayoutParams order_type_value_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // This params object, with its 20-pixel left margin, is the one the post-time label
            // uses; the type value takes the plain wrap-content params.
            order_type_value_size.setMargins(20, 0, 0, 0);

            order_type_value_view.setLayoutParams(order_type_size);
            order_type_value_view.setText(order_type);

            LinearLayout order_post_time_layout = new LinearLayout(OrderList.this);
            order_post_time_layout.setLayoutParams(layout_common_size);
            // Right gravity pushes the post time to the end of the first line.
            order_post_time_layout.setGravity(Gravity.RIGHT);

            TextView order_post_time_view = new TextView(OrderList.this);
            LinearLayout.LayoutParams order_post_time_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            order_post_time_size.gravity = Gravity.RIGHT;

            order_post_time_view.setGravity(Gravity.CENTER);

            order_post_time_view.setLayoutParams(order_type_value_size);
            order_post_time_view.setText("发布时间：");

            TextView order_post_time_value_view = new TextView(OrderList.this);
            order_post_time_value_view.setGravity(Gravity.CENTER);

            order_post_time_value_view.setLayoutParams(order_post_time_size);
            order_post_time_value_view.setText(order_post_time);

            order_post_time_layout.addView(order_post_time_view);
            order_post_time_layout.addView(order_post_time_value_view);

            order_list_item_first_line.addView(order_type_view);
            order_list_item_first_line.addView(order_type_value_view);
            order_list_item_first_line.addView(order_post_time_layout);
            order_list_item_first_line.setClickable(true);
            order_list_item_first_line.setTag(orderID);
            order_list_item_first_line.setOnClickListener(clickToShowOrderDetail);
            LinearLayout order_list_item_second_line = new LinearLayout(OrderList.this);
            order_list_item_second_line.setLayoutParams(layout_common_size);
            order_list_item_second_line.setOrientation(LinearLayout.HORIZONTAL);//定义水平平铺内容中的定义层
            TextView order_accept_company = new TextView(OrderList.this);
            LinearLayout.LayoutParams order_accept_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            order_accept_company.setLayoutParams(order_accept_size);
            order_accept_company.setText("接单单位/人：");
            TextView order_accept_company_value = new TextView(OrderList.this);
            order_accept_company_value.setLayoutParams(order_accept_size);
            order_accept_company_value.setText(accept_company);
            order_list_item_second_line.addView(order_accept_company);
            order_list_item_second_line.addView(order_accept_company_value);
            order_list_item_second_line.setClickable(true);
            order_list_item_second_line.setTag(orderID);
            order_list_item_second_line.setOnClickListener(clickToShowOrderDetail);
            LinearLayout order_list_item_third_line = new LinearLayout(OrderList.this);
            order_list_item_third_line.setLayoutParams(layout_common_size);
            order_list_item_third_line.setOrientation(LinearLayout.HORIZONTAL);//定义水平平铺内容中的定义层
            TextView order_status_view = new TextView(OrderList.this);
            LinearLayout.LayoutParams order_status_size = new
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            order_status_view.setLayoutParams(order_status_size);
            order_status_view.setText("订单状态：");
            order_status_view.setClickable(true);
            order_status_view.setTag(orderID);
            order_status_view.setOnClickListener(clickToShowOrderDetail);
            TextView order_status_value = new TextView(OrderList.this);
            order_status_value.setLayoutParams(order_status_size);
            // The status is shown through CommonData.orderStatusEn2Cn, while orderCanCancel checks
            // the raw server string.
            order_status_value.setText(CommonData.orderStatusEn2Cn(order_status));
            order_status_value.setClickable(true);
            order_status_value.setTag(orderID);
            order_status_value.setOnClickListener(clickToShowOrderDetail);
            LinearLayout order_cancel_layout = new LinearLayout(OrderList.this);
            order_cancel_layout.setLayoutParams(layout_common_size);
            order_cancel_layout.setGravity(Gravity.RIGHT);
            ImageView order_cancel_btn = new ImageView(OrderList.this);
            // The button is 131 by 30 pixels.
            LinearLayout.LayoutParams order_cancel_btn_size = new
                    LinearLayout.LayoutParams(131, 30);
            order_cancel_btn_size.gravity = Gravity.RIGHT;
            order_cancel_btn.setLayoutParams(order_cancel_btn_size);
            // The tag carries the order id to the cancel listener; the view id, cast to int, keeps
            // only the low 32 bits of the long.
            order_cancel_btn.setId((int)orderID);
            order_cancel_btn.setTag(orderID);
            // Statuses that orderCanCancel accepts get the active cancel image, and every other
            // status gets the delete image. Both get the same listener; the dialog picks cancel or
            // delete from the selected tab, not from this status.
            if (orderCanCancel(order_status))
            {
                Drawable order_cancel_image = res.getDrawable(R.drawable.order_cancel_btn_active);
                order_cancel_btn.setImageDrawable(order_cancel_image);
                order_cancel_btn.setClickable(true);
                order_cancel_btn.setOnClickListener(clickToCancelOrder);
            } else
            {
                Drawable order_cancel_image = res.getDrawable(R.drawable.order_cancel_btn_delete);
                order_cancel_btn.setImageDrawable(order_cancel_image);
                order_cancel_btn.setClickable(true);
                order_cancel_btn.setOnClickListener(clickToCancelOrder);
            }
            order_cancel_layout.addView(order_cancel_btn);

            order_list_item_third_line.addView(order_status_view);
            order_list_item_third_line.addView(order_status_value);
            order_list_item_third_line.addView(order_cancel_layout);
            order_list_item_right_content.addView(order_list_item_first_line);
            LinearLayout.LayoutParams blank_view_size_1 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);
            View blank_v_1 = new View(OrderList.this);
            blank_v_1.setLayoutParams(blank_view_size_1);
            blank_v_1.setBackgroundColor(Color.rgb(238, 238, 238));
            order_list_item_right_content.addView(blank_v_1);
            order_list_item_right_content.addView(order_list_item_second_line);
            LinearLayout.LayoutParams blank_view_size_2 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,3);
            View blank_v_2 = new View(OrderList.this);
            blank_v_2.setLayoutParams(blank_view_size_2);
            blank_v_2.setBackgroundColor(Color.rgb(238, 238, 238));
            order_list_item_right_content.addView(blank_v_2);
            order_list_item_right_content.addView(order_list_item_third_line);
            LinearLayout.LayoutParams blank_view_size_3 =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
            View blank_v_3 = new View(OrderList.this);
            blank_v_3.setLayoutParams(blank_view_size_3);
            blank_v_3.setBackgroundColor(Color.rgb(238, 238, 238));
            order_list_item_right_content.addView(blank_v_3);
            order_list_item_layout.addView(order_list_item_right_content);
            orderContentLayout.addView(order_list_item_layout);
            // A 10-pixel grey gap goes between rows but not after the last one, so three orders
            // get two gaps.
            if (i+1 < itemNumber)
            {
                LinearLayout.LayoutParams blank_view_size =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
                View blank_v = new View(OrderList.this);
                blank_v.setLayoutParams(blank_view_size);
                blank_v.setBackgroundColor(Color.rgb(238, 238, 238));
                orderContentLayout.addView(blank_v);
            }
        }
    }

    /**
     * Worker with its own looper that performs the cancel or delete request off the UI
     * thread and reports back with msg_type 9.
     */
    class ChildThread extends Thread
    {
        @Override
        public void run()
        {
            setName("ChildThread");
            Looper.prepare();
            mChildHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    Bundle data = msg.getData();
                    // Only the cancel type is handled; any other thread_type is ignored.
                    int sub_thread_type = data.getInt("thread_type");
                    switch (sub_thread_type)
                    {
                        case CommonData.SUB_THREAD_TYPE_CANCEL_ORDER://取消或删除订单
                            try
                            {
                                long order_id = data.getLong("order_id");
                                // The tab is read when the message is handled, so a tab switch after
                                // confirming changes which endpoint is called.
                                if (showingInProcessing){
                                    // The cancel endpoint takes the id as orderID. The delete
                                    // endpoint below takes it as orid, plus the value of
                                    // UrlContact.getLogid() as oid.
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("orderID", "" + order_id);
                                    String response_str = HttpUtils.sendPostMsg(params, "/order/cancelOrder");
                                    Message toUIThreadMsg = handler.obtainMessage();
                                    //把从服务端获得的结果丢回主线程
                                    Bundle to_ui_thread_data = new Bundle();
                                    to_ui_thread_data.putLong("order_id", order_id);
                                    to_ui_thread_data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER_OK);
                                    // The raw response goes back as result, even when it is empty,
                                    // and the UI thread reloads the tab when it arrives.
                                    to_ui_thread_data.putString("result", response_str);

                                    toUIThreadMsg.setData(to_ui_thread_data);
                                    handler.sendMessage(toUIThreadMsg);
                                }else {
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("orid", "" + order_id);
                                    params.put("oid", UrlContact.getLogid());
                                    String response_str = HttpUtils.sendPostMsg(params, "/app_and/appDeleteOrder");
                                    LogUtils.d("订单删除"+"response_str=" + response_str);
                                    Message toUIThreadMsg = handler.obtainMessage();
                                    //把从服务端获得的结果丢回主线程
                                    Bundle to_ui_thread_data = new Bundle();
                                    to_ui_thread_data.putLong("order_id", order_id);
                                    to_ui_thread_data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER_OK);
                                    to_ui_thread_data.putString("result", response_str);

                                    toUIThreadMsg.setData(to_ui_thread_data);
                                    handler.sendMessage(toUIThreadMsg);
                                }
                                // Pauses this looper for 100 ms after each request, which delays
                                // the next queued message. The catch covers only this sleep.
                                Thread.sleep(100);
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
            // Blocks until onDestroy quits the looper.
            Looper.loop();
        }
    }

    /**
     * True only for the four listed status strings; null or any other value gives false, so such
     * rows get the delete image.
     */
    private boolean orderCanCancel(String status)
    {
        return "wait_to_selected".equals(status) || "select_service_provider".equals(status)
                || "wait_price".equals(status) || "wait_pay".equals(status);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed here; every other item goes to the default handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the empty-state block with the given picture and text; showOrderList hides it again
     * when rows exist.
     */
    private void showEmoticon(int res, final String msg){
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mChildHandler != null)
        {
            mChildHandler.getLooper().quit();
        }
    }
}
