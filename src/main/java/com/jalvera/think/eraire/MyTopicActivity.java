/*
 * Lists the logged-in user's own posted topics in a paged RecyclerView, with pull-to-refresh,
 * load-more and delete. initData posts a page request, and handler routes each reply by msg.what.
 * List replies go to parseJson, which appends the page and records the total page count. Delete
 * replies go to parseDelete, which removes the topic saved in deleting. page, allPage, lastItem
 * and topicsList are shared between the scroll listener, the refresh handler and the parsers, so
 * the next page is requested only when the last item is fully visible and fewer than allPage pages
 * are loaded.
 */
package com.jalvera.think.eraire;

import adapter.LinearAdapter;
import adapter.UrlContact;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import entity.LogUtils;
import entity.OkHttpUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Topic;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

public class MyTopicActivity extends Activity {

    private Topbar topbar;
    private RecyclerView myTopicListView;

    private ArrayList<Topic> topicsList;
    private LinearAdapter linearAdapter;
    private PtrClassicFrameLayout ptrFrame;
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    /**
     * The last page requested: refresh resets it to 1, and load-more increments it before each
     * request.
     */
    private int page = 1;   //列表的初始页码
    /**
     * Set from the tpa field of each list reply; it stays 0 until the first reply arrives, which
     * blocks load-more until then.
     */
    private int allPage;    //记录总页码
    /**
     * Recomputed on every scroll as the last completely visible position.
     */
    int lastItem;    // 到底部时的条目位
    /**
     * The topic chosen for deletion, kept so the reply handler knows which entry to remove; a
     * second delete confirmed before the first reply overwrites it.
     */
    private Topic deleting;

    private final int MYTOPIC_TOPICLIST = 0;    //请求列表
    private final int MYTOPIC_DELETE = 1;       //请求删除

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topic);
        topicsList = new ArrayList<>();
        // The first page is requested before the views and adapter below are set up; parseJson
        // needs linearAdapter, so the reply must be handled after onCreate finishes.
        initData(page);
        topbar = (Topbar)findViewById(R.id.mytopic_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                Intent i = new Intent(MyTopicActivity.this,PostedActivity.class);
                startActivity(i);
            }
        });
        ptrFrame = (PtrClassicFrameLayout)findViewById(R.id.mytopic_ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull-down starts a refresh only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, myTopicListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page=1;
                // A new list replaces the old one so the refreshed page 1 is not appended to stale
                // items; parseJson later passes this new list to the adapter through setDatas.
                topicsList = new ArrayList<Topic>();
                initData(page);
            }
        });

        /******************* 初始化列表数据 **********************************/
        myTopicListView = (RecyclerView) findViewById(R.id.mytopic_listview);
        linearAdapter = new LinearAdapter(MyTopicActivity.this, topicsList);
        layoutManager = new LinearLayoutManager(this);
        myTopicListView.setAdapter(linearAdapter);               // 设置adatper
        myTopicListView.setLayoutManager(layoutManager);         // 设置LayoutManager
        myTopicListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 判断是否到底，有后续页时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastItem + 1) == linearAdapter.getItemCount() &&
                        page < allPage) {
                    page++;
                    initData(page);
                    LogUtils.d("page=" + page);
                }
            }

            //滑动时调用onScrolled
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 返回屏幕显示条目中最后一个完全可见的条目索引
                lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        });

        /******************** set your ClickListener ************************/
        linearAdapter.setOnItemClickLitener(new LinearAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }

            @Override
            public void onItemDeleteClick(View view, int position) {
                // The same confirm/cancel layout is inflated into a transparent-themed dialog and
                // reused here to confirm deleting one topic.
                final View dialogView  = LayoutInflater.from(MyTopicActivity.this).inflate(R.layout.dialog_quit,null);
                final Dialog dialog = new Dialog(MyTopicActivity.this, R.style.Theme_Transparent);
                dialog.setContentView(dialogView);
                dialog.show();

                TextView prompt = (TextView)dialogView.findViewById(R.id.quit_prompt);
                Button comfirm = (Button)dialogView.findViewById(R.id.quit_confirm);
                Button cancel = (Button)dialogView.findViewById(R.id.quit_cancel);
                prompt.setText("确定删除此条消息？");

                comfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {  //确认删除
                        Map<String,String> params = new HashMap<>();
                        params.put("oid",UrlContact.getLogid());
                        // The clicked topic's mId identifies the message to delete on the server.
                        params.put("mId",""+topicsList.get(position).mId);
                        progressDialog = new ProgressDialog(MyTopicActivity.this);
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        OkHttpUtils.okPost("http://www.lendhub.example/property/app_and/appMessageDelete",params,handler,MYTOPIC_DELETE);
                        // The topic is remembered from the same position so it can be removed from
                        // the list once the server confirms.
                        deleting = topicsList.get(position);
                        dialog.dismiss();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, successful or not, closes the delete spinner if one was shown and ends
            // any pull-to-refresh in progress.
            if (progressDialog != null)
                progressDialog.dismiss();
            ptrFrame.refreshComplete();
            // Only replies with arg1 equal to 200 are parsed; others are dropped after the
            // spinners are cleared.
            if (msg.arg1 == 200){
                Bundle bundle = msg.getData();
                String json = bundle.getString("data");
                switch (msg.what){
                    case MYTOPIC_TOPICLIST:         //topic列表
                        parseJson(json);
                        break;
                    case MYTOPIC_DELETE:            //删除
                        parseDelete(json);
                }
            }
        }
    };

    protected void initData(int currentPage){           //列表数据
        Map<String,String> params = new HashMap<>();
        params.put("oid", UrlContact.getLogid());
        params.put("cpa",""+currentPage);
        params.put("ism","Y");
        OkHttpUtils.okPost("http://www.lendhub.example/property/app_and/appFindAllMessageInfoList",params,handler,MYTOPIC_TOPICLIST);
    }

    private void parseJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // data is a nested JSON string holding tpa, the total page count, and mList, that
            // page's topics, which Gson turns into Topic objects.
            if (jsonObject.getInt("code") == 200) {
                String data = jsonObject.getString("data");
                JSONObject jsonObject1 = new JSONObject(data);
                allPage = jsonObject1.getInt("tpa");
                Gson gson = new Gson();
                ArrayList<Topic> list = gson.fromJson(jsonObject1.getString("mList"), new TypeToken<List<Topic>>() {
                }.getType());
                // Pages are appended in the order their replies arrive; setDatas is called each
                // time because a refresh replaces topicsList with a new object.
                topicsList.addAll(list);
                linearAdapter.setDatas(topicsList);
                linearAdapter.notifyDataSetChanged();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void parseDelete(String json) {
        try {
            if (new JSONObject(json).getInt("code") == 200){
                // The topic is removed by the stored object rather than by position, and the list
                // changes only when the server code is 200.
                topicsList.remove(deleting);
                linearAdapter.setDatas(topicsList);
                linearAdapter.notifyDataSetChanged();
                Toast.makeText(MyTopicActivity.this,"已删除",Toast.LENGTH_SHORT).show();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
