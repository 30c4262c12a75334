package fragment;

import adapter.RepairPriceAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvera.think.eraire.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.ParseJson;

import java.util.ArrayList;
import java.util.HashMap;

import model.Repair;

import org.json.JSONException;

import view.ListViewForScrollView;

/**
 * Shows repair prices as one titled list per repair type, filled in after a GET request returns.
 */
public class RepairDetailsFragment extends Fragment {
    private LinearLayout repairListLayout;
    private static final  int UPDATE_LISTVIEW = 1;
    private RepairPriceAdapter repairPriceAdapter;
    /**
     * Keyed by the same keys as repairTypeMap; a key with a null or empty list gets no section.
     */
    private HashMap<String, ArrayList<Repair>> repairDataMap;
    /**
     * Maps each repair type key to the title text shown above its list.
     */
    HashMap<String, String> repairTypeMap;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repair_details, container, false);
        repairListLayout = (LinearLayout) view.findViewById(R.id.llRepair);
        repairPriceAdapter = new RepairPriceAdapter(getActivity());
        // Runs on every onCreateView, and each successful reply appends new sections to
        // repairListLayout.
        getRepairPriceList();
        return view;
    }

    public void getRepairPriceList() {
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, "http://www.service.example/property/app_and/appserviceprilist", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.d("RepairDetailsFragment", "请求到价格数据");
                Log.d("RepairDetailsFragment", responseInfo.result);
                if (getActivity() == null) return;
                try {
                    repairTypeMap = ParseJson.parseRepairJson(responseInfo);
                    repairDataMap = ParseJson.getRepairDataMap();
                    addListView();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                if (getActivity() != null) Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void addListView() {
        // Sections follow HashMap iteration order, which is neither insertion order nor sorted key
        // order.
        for(String key : repairTypeMap.keySet()){
            ArrayList<Repair> repairList = repairDataMap.get(key);
            if (repairList == null || repairList.size() == 0){
                continue;
            }
            TextView textView = new TextView(getActivity());
            ListViewForScrollView listView = new ListViewForScrollView(getActivity());
            LinearLayout.LayoutParams textLayoutParams = new 			LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 第一个参数是表示左方的距离,第二个参数是表示上方的距离
            textLayoutParams.setMargins(0, 10, 0, 0);
            // The title is added before its list so each heading sits directly above its own
            // entries.
            repairListLayout.addView(textView, textLayoutParams);
            repairListLayout.addView(listView, listLayoutParams);
            textView.setText(repairTypeMap.get(key));
            // A fresh adapter per section; this local hides the field of the same name.
            RepairPriceAdapter repairPriceAdapter = new RepairPriceAdapter(getActivity());
            repairPriceAdapter.setItemList(repairList);
            listView.setAdapter(repairPriceAdapter);
        }
    }

    /**
     * Sums each item's unconstrained measured height plus the dividers between items, e.g. 3 items
     * of 40px with a 2px divider give 120 + 2*2 = 124. Returns 0 when there is no adapter.
     */
    public int getListViewHeight(ListView listView) {
        int listHeight = 0;
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        if (listAdapter != null) {
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
                // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                // 计算子项View 的宽高
                listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            // The list must already have layout params, as it does once added to a parent.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listView.getCount() - 1));
            listView.setLayoutParams(params);
            listHeight = params.height;
        }
        return listHeight;
    }
}
