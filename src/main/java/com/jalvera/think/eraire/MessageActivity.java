/*
 * Shows a pull-to-refresh list of messages fetched by GET, or a placeholder image and text when
 * the list is empty or the fetch fails. getMsg runs once on create and again on every pull. Each
 * successful reply replaces msgList and installs a new adapter and click listener. Tapping a row
 * opens the detail screen with that row's mid and time. showEmoticon and the success path switch
 * between the list and the placeholder.
 */
package com.jalvera.think.eraire;

import adapter.CommonAdapter;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
import java.util.List;

import model.Message;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

public class MessageActivity extends Activity {

    /**
     * Replaced, not cleared, on each fetch. The row click listener reads this field at click time,
     * not when the listener is installed.
     */
    private List<Message> msgList;
    private ListView msgListView;
    private PtrClassicFrameLayout ptrFrame;

    private LinearLayout ll_emoticon;
    private ImageView emoticon_image;
    private TextView emoticon_msg;

    private Topbar topbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);

        topbar = (Topbar) findViewById(R.id.msg_topbar);

        msgListView = (ListView) findViewById(R.id.lv_message);

        ll_emoticon = (LinearLayout) findViewById(R.id.emoticon);
        emoticon_image = (ImageView) findViewById(R.id.emoticon_image);
        emoticon_msg = (TextView) findViewById(R.id.emoticon_msg);

        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });
        msgList = new ArrayList<>();
        getMsg();
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the list view itself can be pulled down, meaning it is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, msgListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getMsg();
            }
        });
    }

    private void getMsg() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "http://www.service.example/property/app_and/apptmes", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Ends the refresh animation first, in both callbacks, so the header closes
                // whatever the reply holds.
                ptrFrame.refreshComplete();
                LogUtils.d(responseInfo.result);
                try {
                    msgList = new ArrayList<>();
                    JSONObject whole = new JSONObject(responseInfo.result);
                    String code = whole.getString("code");
                    // code arrives as a string and is parsed as an integer. 200 fills the list,
                    // 500 and 407 show server-side error texts, and anything else shows a network
                    // error.
                    int codeValue = Integer.parseInt(code);

                    String data = whole.getString("data");
                    if (codeValue == 200) {

                        msgList = ParseJson.parseMsgJson(data);

                        // A new adapter is made per reply and binds each message's content and
                        // time into the row layout.
                        CommonAdapter<Message> payAdapter = new CommonAdapter<Message>(getApplicationContext(), msgList, R.layout.list_item_message) {
                            @Override
                            public void convert(ViewHolder helper, Message item) {
                                helper.setText(R.id.tv_msg_item_content, item.getContent());
                                helper.setText(R.id.tv_msg_item_time, item.getTime());
                            }
                        };
                        msgListView.setAdapter(payAdapter);
                        msgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
                                intent.putExtra("mid", msgList.get(position).getMid());
                                intent.putExtra("time", msgList.get(position).getTime());
                                startActivity(intent);
                            }
                        });

                        // An empty list counts as success and shows the success image with a
                        // no-new-messages text in place of the list.
                        if (msgList.size() == 0) {
                            showEmoticon(R.drawable.emoticon_success, "暂无新消息");
                        } else {
                            msgListView.setVisibility(View.VISIBLE);
                            ll_emoticon.setVisibility(View.GONE);
                        }
                    } else if (codeValue == 500) {
                        showEmoticon(R.drawable.emoticon_shame, "服务器端异常，请稍后再试");
                    } else if (codeValue == 407) {
                        showEmoticon(R.drawable.emoticon_shame, "查询消息失败，请稍后再试");
                    } else {
                        showEmoticon(R.drawable.emoticon_shame, "网络异常");
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the views are not updated.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ptrFrame.refreshComplete();
                showEmoticon(R.drawable.emoticon_shame, "网络异常");
            }
        });

    }

    /**
     * Hides the list and shows the placeholder with the given drawable and text.
     */
    private void showEmoticon(int res, String msg) {
        msgListView.setVisibility(View.GONE);
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }
}
