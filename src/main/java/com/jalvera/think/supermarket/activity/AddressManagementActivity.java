/*
 * Shows the logged-in user's saved delivery addresses from the server and lets them be picked,
 * edited, deleted or made the default. Every change is a POST whose reply comes back to the
 * handler. Delete and default replies, and a RESULT_OK from NewAddressActivity, all call
 * postAddressList again, so the list is always reloaded from the server and never edited in place.
 * Region names for each row are looked up in the local SuperMarketDBManager, which is opened in
 * onCreate and closed in onDestroy. The "source" extra decides whether tapping a row returns it to
 * the caller or opens the edit/delete dialog.
 */
package com.jalvera.think.supermarket.activity;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.R;

import db.SuperMarketDBManager;

import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DelAddress;

import org.json.JSONException;
import org.json.JSONObject;

import view.MarketAddressDialog;
import view.Topbar;
import view.TopbarClickListener;

/**
 * 地址管理
 */
public class AddressManagementActivity extends Activity {

    private ListView listViewAddress;
    /**
     * Backing list for the rows. The handler replaces this reference with each newly parsed server
     * list and hands that same object to the adapter, so its size always matches what is shown;
     * rightBtnClick uses that size for the five-address cap.
     */
    private ArrayList<DelAddress> addresses;
    private CommonAdapter<DelAddress> addressAdapter;
    /**
     * Labels indexed by address type minus one: type 1 is 家, 2 is 公司 and 3 is 其他. An empty type or
     * 0 also falls back to 其他.
     */
    private String[] types = {"家", "公司", "其他"};
    private MarketAddressDialog marketAddressDialog;
    private int source;//AddressManagementActivity启动来源
    /**
     * Expected values of the "source" extra. Any other value, including 0 when the extra is
     * absent, makes a row tap do nothing.
     */
    public static final int SOURCE_FROM_ORDER = 11;
    public static final int SOURCE_FROM_MIN = 12;
    private Topbar topbar;
    private SuperMarketDBManager dbManager;
    /**
     * Tags handed to OkHttpUtils and echoed back as msg.what, so the handler can tell which
     * request replied.
     */
    private final int POST_ALLADDRESSLIST = 0;
    private final int POST_DELETE_ADDRESS = 1;
    private final int POST_CHANGE_DEFAULT = 2;
    /**
     * Shares the value 2 with POST_CHANGE_DEFAULT without clashing. This one is only matched
     * against request codes in onActivityResult, and the other only against msg.what in the
     * handler.
     */
    private final int REQUEST_ADD_ADDRESS_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_management);
        source = this.getIntent().getIntExtra("source", 0);
        // Must stay open while the list is shown, because every row bind looks up province, city
        // and district names through it.
        dbManager = new SuperMarketDBManager(this);
        listViewAddress = (ListView) findViewById(R.id.lv_address);
        addresses = new ArrayList<DelAddress>();
        addressAdapter = new CommonAdapter<DelAddress>(this, addresses, R.layout.list_item_marketaddress) {

            @Override
            public void convert(ViewHolder helper, final DelAddress item) {
                helper.setText(R.id.tv_item_address_name, item.getRec());
                // The address carries only region ids, so the names come from the local database.
                helper.setText(R.id.tv_item_address_province, dbManager.queryTheProvince(item.getPid()).getName());
                helper.setText(R.id.tv_item_address_city, dbManager.queryTheCity(item.getCid()).getName());
                helper.setText(R.id.tv_item_address_district, dbManager.queryTheDistrict(item.getAid()).getName());
                helper.setText(R.id.tv_item_address_complete, item.getXxdz());
                helper.setText(R.id.tv_item_address_phone, item.getPho());
                // Example: type "2" parses to 2 and shows types[1], 公司. An empty type becomes 0
                // and shows types[2], 其他.
                int type = TextUtils.isEmpty(item.getType()) ? 0 : Integer.parseInt(item.getType());
                if (type > 0) {
                    helper.setText(R.id.tv_item_address_type, types[type - 1]);
                } else {
                    helper.setText(R.id.tv_item_address_type, types[2]);
                }
                // def 0 shows the unset icon. Any other value marks this row as the default.
                if (item.getDef() == 0) {
                    helper.setImageBtnResource(R.id.ib_item_address_default, R.drawable.default_address_un);
                } else {
                    helper.setImageBtnResource(R.id.ib_item_address_default, R.drawable.default_address_on);
                }

                ImageButton imageDef = (ImageButton) helper.getView(R.id.ib_item_address_default);
                // Asks the server to make this row the default. The icons are not changed here;
                // they change when the handler reloads the list after the reply.
                imageDef.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> parames = new HashMap<>();
                        parames.put("oid", UrlContact.getLogid());
                        parames.put("aid", item.getAaid() + "");
                        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appSetDefaultAddr", parames, handler, POST_CHANGE_DEFAULT);
                    }
                });
            }
        };
        listViewAddress.setAdapter(addressAdapter);
        listViewAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                switch (source) {
                    case SOURCE_FROM_ORDER:
                        Intent intent = new Intent();
                        // Returns the whole DelAddress to the caller in the result intent and
                        // closes the screen.
                        intent.putExtra("address", addressAdapter.getItem(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case SOURCE_FROM_MIN:
                        changeOrDel(position);
                        break;
                }
            }
        });
        //屏蔽listView中的长按事件
        listViewAddress.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });

        topbar = (Topbar) findViewById(R.id.address_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {

            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                // Caps the user at five addresses, counted from the list last loaded from the
                // server.
                if (addresses.size() < 5) {
                    Intent intent = new Intent(AddressManagementActivity.this, NewAddressActivity.class);
                    startActivityForResult(intent, REQUEST_ADD_ADDRESS_CODE);
                } else {
                    ToastUtil.showTextToast(AddressManagementActivity.this, "最多保存5个地址");
                }
            }
        });

        // Initial load. The rows fill in only when the handler receives the reply.
        postAddressList();
    }

    /**
     * Posts the logged-in user's id. The reply is tagged POST_ALLADDRESSLIST and replaces the
     * whole list.
     */
    private void postAddressList() {
        //获取alladdresslist
        Map<String, String> parames = new HashMap<>();
        parames.put("oid", UrlContact.getLogid());
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appFindAllAddressList", parames, handler, POST_ALLADDRESSLIST);
    }

    /**
     * Opens the edit/delete dialog for the tapped row. Both buttons read the adapter item at this
     * position when they are pressed.
     */
    private void changeOrDel(final int position) {
        marketAddressDialog = new MarketAddressDialog();
        marketAddressDialog.setOnDialogClickListener(new MarketAddressDialog.OnDialogClickListener() {
            @Override
            public void onChangeClick(View v) {
                // Editing reuses NewAddressActivity with the existing address as an extra and the
                // same request code as adding, so onActivityResult reloads the list in both cases.
                Intent intent = new Intent(AddressManagementActivity.this, NewAddressActivity.class);
                intent.putExtra("address", addressAdapter.getItem(position));
                startActivityForResult(intent, REQUEST_ADD_ADDRESS_CODE);
            }

            @Override
            public void onDeleteClick(View v) {
                // Deletion sends only the address id. The row disappears when the list is reloaded
                // after the reply.
                Map<String, String> parames = new HashMap<>();
                parames.put("aid", addressAdapter.getItem(position).getAaid() + "");
                OkHttpUtils.okPost("http://www.shop.example/property/app_and/appDeleteCustomerAddr", parames, handler, POST_DELETE_ADDRESS);
            }
        });
        marketAddressDialog.show(getFragmentManager(), "marketAddressDialog");
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only replies with arg1 200 are read. The raw body sits under "data" in the message
            // bundle and must itself carry code 200 before anything changes.
            if (msg.arg1 == 200) {
                String data = msg.getData().getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getInt("code") == 200) {
                        switch (msg.what) {
                            case POST_ALLADDRESSLIST:
                                Gson gson = new Gson();
                                // Gson builds a new list, so the adapter is given the new
                                // reference rather than having the old list refreshed.
                                addresses = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<DelAddress>>() {
                                }.getType());
                                addressAdapter.setmDatas(addresses);
                                addressAdapter.notifyDataSetChanged();
                                break;
                            // Deleting and changing the default both reload the full list rather
                            // than editing the local copy.
                            case POST_DELETE_ADDRESS:
                                postAddressList();
                                break;
                            case POST_CHANGE_DEFAULT:
                                postAddressList();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful add or edit reloads from the server. A cancelled screen changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ADD_ADDRESS_CODE:
                    postAddressList();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this the region database is closed, so no row may be bound again.
        dbManager.closeDB();
    }
}
