/*
 * Loads the logged-in user's pending payment items from the server and shows them in a
 * pull-to-refresh list, and tapping a row opens PayOrderActivity with that row's Payorder.
 * getPayMsg is the single loader: it runs once in onCreate, again on every pull, and again through
 * autoRefresh whenever the activity restarts. Its callback branches on the response's numeric code
 * to fill the list, show an emoticon panel, or show a login or verification hint. Each response
 * also sets the shared check flag, which the pull handler reads to allow or block further pulls.
 * ordersArrayList is replaced on every success and is what the row click listener indexes.
 */
package com.jalvera.think.eraire;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.ParseJson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import model.Payorder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity {
    private ListView payListView;
    private TextView hint;
    private ImageView hintImage;
    private View payOrderButton;
    private PtrClassicFrameLayout ptrFrame;
    private Button verification;
    private LinearLayout ll_emoticon;
    private TextView emoticon_msg;
    private ImageView emoticon_image;
    private ArrayList<Payorder> ordersArrayList;
    /**
     * When false, checkCanDoRefresh returns false and pulling does nothing. Responses 305 and 319
     * set it false; 200, 500 and network failure set it back to true. It starts true so the first
     * pull works.
     */
    boolean check = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        hint = (TextView) findViewById(R.id.tv_pay_hint);
        hintImage = (ImageView) findViewById(R.id.completePay);
        verification = (Button) findViewById(R.id.bt_pay_verification);
        payOrderButton = findViewById(R.id.rl_pay_order);
        payListView = (ListView) findViewById(R.id.lv_pay);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);
        ll_emoticon = (LinearLayout) findViewById(R.id.emoticon);
        emoticon_image = (ImageView) findViewById(R.id.emoticon_image);
        emoticon_msg = (TextView) findViewById(R.id.emoticon_msg);
        // The first load starts before the pull handler is attached, so its callback calls
        // refreshComplete even though no pull is running.
        getPayMsg();
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // While pulling is allowed, the default check only lets a pull start when the list
                // is scrolled to its top. Otherwise check itself, which is false here, is
                // returned.
                return check ? PtrDefaultHandler.checkContentCanBePulledDown(frame, payListView, header) : check;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 这里写网络刷新的任务
                getPayMsg();
            }
        });
    }


    /**
     * Handles both the back control and the order-list row, told apart by view id.
     */
    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.backPay:
                finish();
                break;
            case R.id.rl_pay_order:
                Intent intent = new Intent(PayActivity.this, PayOrderListActivity.class);
                startActivity(intent);
            default:
                break;
        }
    }


    private void getPayMsg() {
        RequestParams params = new RequestParams();
        // Identifies the logged-in user. PayOrderActivity sets this id to null on a 305 response,
        // so it can be null when sent.
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.property-service.example/property/app_and/appPropayList", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Called first so the pull header closes whatever code comes back,
                        // including when parsing throws below.
                        ptrFrame.refreshComplete();
                        LogUtils.d(responseInfo.result);
                        try {
                            // Reset before parsing, so the field never keeps the previous
                            // response's items once a new response arrives.
                            ordersArrayList = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String code = jsonObject.getString("code");
                            int codei = Integer.parseInt(code);

                            // Codes are checked with separate ifs. Any code other than 200, 305,
                            // 319 or 500 changes nothing on screen.
                            if (codei == 200) {
                                check = true;
                                ordersArrayList = ParseJson.parsePayJson(responseInfo.result);
                                // An empty result hides the list and shows the success emoticon
                                // with the "no new pending items" text. The adapter is still built
                                // from the empty list and the order-list entry is still shown.
                                if (ordersArrayList.size() < 1) {
                                    showEmoticon(R.drawable.emoticon_success,"当前没有新的待缴费项");
                                } else {
                                    ll_emoticon.setVisibility(View.GONE);
                                    payListView.setVisibility(View.VISIBLE);
                                }
                                // A new adapter is built for each response. convert copies seven
                                // Payorder fields into the row's text views.
                                CommonAdapter<Payorder> payAdapter = new CommonAdapter<Payorder>(getApplicationContext(), ordersArrayList, R.layout.list_item_pay) {
                                    @Override
                                    public void convert(ViewHolder helper, Payorder item) {
                                        helper.setText(R.id.tv_pay_item_title, item.getTitle());
                                        helper.setText(R.id.tv_pay_item_amount, item.getAmount());
                                        helper.setText(R.id.tv_pay_item_type, item.getType());
                                        helper.setText(R.id.tv_pay_item_address, item.getAddress());
                                        helper.setText(R.id.tv_pay_item_username, item.getUserName());
                                        helper.setText(R.id.tv_pay_item_btime, item.getBtime());
                                        helper.setText(R.id.tv_pay_item_etime, item.getEtime());
                                    }
                                };
                                payListView.setAdapter(payAdapter);
                                // ordersArrayList is read when the row is clicked, not when the
                                // listener is set. The position therefore indexes the same list
                                // the adapter was built from, provided no later response has
                                // replaced it.
                                payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(PayActivity.this, PayOrderActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("payorder", ordersArrayList.get(position));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                                // The order-list entry becomes visible only after a 200 response.
                                payOrderButton.setVisibility(View.VISIBLE);
                            }
                            if (codei == 305) {
                                // The user is not logged in: pulling is blocked, and the hint text
                                // and image ask the user to log in first.
                                check = false;
                                hint.setVisibility(View.VISIBLE);
                                hintImage.setVisibility(View.VISIBLE);
                                hint.setText("登陆后方可查看待缴费信息");

                            }
                            // The user must verify owner identity and property first. The button
                            // calls MainActivity.setCut(3), opens MainActivity and closes this
                            // screen.
                            if (codei == 319) {
                                check = false;
                                hint.setVisibility(View.VISIBLE);
                                hintImage.setVisibility(View.VISIBLE);
                                hint.setText("请先在个人中心进行业主身份和房产认证");
                                verification.setVisibility(View.VISIBLE);
                                verification.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MainActivity.setCut(3);
                                        Intent intent = new Intent(PayActivity.this, MainActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            }
                            // The query failed: a toast is shown and pulling stays enabled so the
                            // user can retry.
                            if (codei == 500) {
                                check = true;
                                Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On a network failure, pulling is re-enabled, the header is closed and
                        // the panel shows the network-failure text.
                        check = true;
                        ptrFrame.refreshComplete();
                        showEmoticon(R.drawable.emoticon_shame,"网络连接失败");
                    }
                });
    }

    /**
     * Swaps the list for the emoticon panel with the given image and text. The non-empty 200
     * branch reverses this by hiding the panel and showing the list.
     */
    private void showEmoticon(int res, String msg) {
        payListView.setVisibility(View.GONE);
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On returning from a screen started here, such as the order screen after paying, this
        // shows the pull header and triggers a refresh through the handler, so getPayMsg reloads
        // the list.
        ptrFrame.autoRefresh();
    }
}
