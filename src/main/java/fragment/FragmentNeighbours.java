/*
 * Shows neighbourhood topics in a two-column staggered grid, loaded one page at a time from the
 * server. The first page is requested on view creation, pull-to-refresh starts again from page 1,
 * and scrolling to the last item requests the next page while pages remain. Every reply arrives
 * through the handler field, which stops the refresh animation and appends the parsed topics.
 * Tapping a topic opens its detail screen, and the top bar's right button opens the posting
 * screen.
 */
package fragment;

import adapter.StaggeredAdapter;
import adapter.UrlContact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.NeighbourTopicActivity;
import com.jalvera.think.eraire.PostedActivity;
import com.jalvera.think.eraire.R;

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

public class FragmentNeighbours extends Fragment {
    /**
     * Calls refreshComplete for every message before checking its type or status, so the pull
     * indicator stops even when a request fails.
     */
    public Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ptrFrame.refreshComplete();
            switch (msg.what){
                case NEIGHBOUR_TOPICLIST:
                if (msg.arg1==200){
                    String data=msg.getData().getString("data");
                    parseJson(data);
                }
                break;
            }
        }
    };
    private Topbar topbar;
    private RecyclerView mRecyclerView;
    private StaggeredAdapter mStaggeredAdapter;
    private PtrClassicFrameLayout ptrFrame;
    private RecyclerViewHeader headerView;
    private List<Topic> topicList;
    /**
     * Pages are counted from 1. allPage starts at 0, so loadMore does nothing until the first
     * reply sets it from "tpa".
     */
    private int page = 1;
    private int allPage;
    private final int NEIGHBOUR_TOPICLIST=0;
    private StaggeredGridLayoutManager mLayoutManager;
    /**
     * Filled by onScrolled with the last fully visible position for each of the two spans.
     */
    int[] lastVisibleItem;
    int lastItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragmentneighborhood,container,false);
        topicList=new ArrayList<Topic>();
        // The request goes out before the views are found, and its reply is handled later through
        // the handler.
        initData(page);
        ptrFrame= (PtrClassicFrameLayout) view.findViewById(R.id.neighbor_ptr_frame);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,mRecyclerView,header);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Replaces the list instead of clearing it; the adapter keeps the old list until
                // parseJson passes it the new one with setDatas.
                page=1;
                topicList=new ArrayList<Topic>();
                initData(page);
            }
        });
        topbar=(Topbar) view.findViewById(R.id.neighbor_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {

            }

            @Override
            public void rightBtnClick() {
                Intent intent =new Intent(getActivity(), PostedActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mRecyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);
        mStaggeredAdapter=new StaggeredAdapter(getActivity(),topicList);
        mLayoutManager=new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mStaggeredAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only once scrolling stops on the final item; with 20 items, lastItem
                // 19 gives 19 + 1 == 20, so loadMore runs.
                if ( newState==RecyclerView.SCROLL_STATE_IDLE && lastItem + 1 == mStaggeredAdapter.getItemCount()) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem=mLayoutManager.findLastCompletelyVisibleItemPositions(null);
                // The layout manager has two spans, so the array always has two entries; the
                // larger one is the bottom of the grid.
                lastItem=Math.max(lastVisibleItem[0],lastVisibleItem[1]);
            }
        });
        mStaggeredAdapter.setOnItemClickLitener(new StaggeredAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(getActivity(),NeighbourTopicActivity.class);
                // The id is passed as a string extra under "mId".
                intent.putExtra("mId",""+mStaggeredAdapter.getDatas().get(position).mId);
                getActivity().startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        return view;
    }
    private void loadMore() {
        // Stops at the last page; with page 2 and allPage 3 it requests page 3, and after that no
        // further request is made.
        if (page<allPage){
            page++;
            initData(page);
            Log.d("FragmentNeighbours","page="+page);
        }
    }
    protected void initData(int currentPage) {
        Map<String, String>params=new HashMap<>();
        params.put("oid", UrlContact.getLogid());
        params.put("cpa",currentPage+"");
        params.put("ism","N");
        OkHttpUtils.okPost("http://www.property-host.example/property/app_and/appFindAllMessageInfoList",params,handler,NEIGHBOUR_TOPICLIST);
    }
    private void parseJson(String json)
    {
        try {
            JSONObject jsonObject=new JSONObject(json);
            if (jsonObject.getInt("code")==200)
            {
                String data=jsonObject.getString("data");
                JSONObject dataObject=new JSONObject(data);
                allPage=dataObject.getInt("tpa");
                Gson gson =new Gson();
                // addAll appends, so pages build up in order. The adapter is handed the same list
                // and redrawn in full each time.
                ArrayList<Topic> list=gson.fromJson(dataObject.getString("mList"),new TypeToken<List<Topic>>(){}.getType());
                topicList.addAll(list);
                mStaggeredAdapter.setDatas(topicList);
                mStaggeredAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
