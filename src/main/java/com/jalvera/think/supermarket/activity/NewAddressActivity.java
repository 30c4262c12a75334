/*
 * Collects a delivery address (recipient, region, street detail, phone, address type and default
 * flag) and posts it to the server as JSON, either adding a new address or updating the one passed
 * in the launching Intent under "address". When an address arrives, showAddress fills the form
 * from it and looks up province, city and district names through the local SuperMarketDBManager,
 * which onDestroy closes. Region picks from NewAddressDialog go into delAddress when editing, or
 * into the area map when adding. The save click reads whichever one is in use, and the Handler
 * finishes with RESULT_OK once the server reports code 200.
 */
package com.jalvera.think.supermarket.activity;

import adapter.UrlContact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import db.SuperMarketDBManager;
import db.SuperMarketDistrict;

import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.DelAddress;

import org.json.JSONException;
import org.json.JSONObject;

import view.NewAddressDialog;
import view.Topbar;
import view.TopbarClickListener;

/**
 * 1.添加地址<br>
 * 2.修改地址
 */
public class NewAddressActivity extends Activity {
    private Topbar topbar;

    private EditText editAddressDetail;
    private EditText editAddressName;
    private EditText editAddressPhone;
    private TextView editAddressType;
    private TextView editAddressArea;
    private CheckBox checkAddressDefault;

    private Button btnSave;

    /**
     * Address being edited, or null when adding. This choice decides which ids are sent, which
     * endpoint is called and which toast is shown.
     */
    private DelAddress delAddress;

    /**
     * Labels from R.array.addressType, indexed by type minus one, so type 1 shows addressType[0].
     */
    private String[] addressType;

    private SelectAddressTypeDialog selectAddressTypeDialog;

    private ArrayList<SuperMarketDistrict> provinces;
    private ArrayList<SuperMarketDistrict> cities;
    private ArrayList<SuperMarketDistrict> districts;
    /**
     * Region chosen in add mode, keyed by "province", "city" and "district". It stays null until
     * the dialog is confirmed, and the save click treats null or empty as no region chosen.
     */
    private HashMap<String, SuperMarketDistrict> area;

    /**
     * Result of the most recent validatePhone call. Callers read it right after calling
     * validatePhone, because typing does not update it.
     */
    private boolean phCheck = false;
    /**
     * Address type 1 to 3 chosen in SelectAddressTypeDialog and sent as a string under "type";
     * showAddress may set it to 0 when the stored type is empty.
     */
    private int type = 1;

    private SuperMarketDBManager dbManager;

    /**
     * Tags the save request so the handler can tell its reply apart in message.what.
     */
    private final int POST_SAVE_NEWADDRESS = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);

        dbManager = new SuperMarketDBManager(this);
        addressType = getResources().getStringArray(R.array.addressType);

        provinces = new ArrayList<SuperMarketDistrict>();
        cities = new ArrayList<SuperMarketDistrict>();
        districts = new ArrayList<SuperMarketDistrict>();
        // A new address starts as type 1, which matches the radio button the type dialog
        // preselects.
        type=1;

        // The views must exist before showAddress below writes into them.
        initView();

        delAddress = getIntent().getParcelableExtra("address");
//        保存地址发过来的时候，修改地址

        if (delAddress != null) {
            showAddress();
        }
    }

    private void initView() {
        topbar = (Topbar) findViewById(R.id.newAddress_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                NewAddressActivity.this.finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });

        editAddressName = (EditText) findViewById(R.id.et_address_name);
        // In edit mode showAddress later overwrites this with the stored recipient.
        editAddressName.setText(UrlContact.getAccountId());
//        收货人默认为当前用户名

        editAddressArea = (TextView) findViewById(R.id.et_address_area);
        editAddressDetail = (EditText) findViewById(R.id.et_address_detail);
        editAddressPhone = (EditText) findViewById(R.id.et_address_phone);
        // On gaining focus, attaches a watcher that trims input beyond 11 characters. On losing
        // focus, a number that fails R.string.expression_phone is erased and the hint shows a
        // format error.
        editAddressPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    editAddressPhone.addTextChangedListener(new TextWatcher() {
                        private CharSequence temp;//监听前的文本
                        private int selectionStart;
                        private int selectionEnd;


                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,

                                                      int after) {

                            temp= s;

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            selectionStart = editAddressPhone.getSelectionStart();
                            selectionEnd = editAddressPhone.getSelectionEnd();

                            // When the text is longer than 11 characters, deletes from one before
                            // the selection start to the selection end, which removes the
                            // character just typed at the cursor.
                            if (temp.length() > 11) {

                                s.delete(selectionStart - 1, selectionEnd);
                            }

                        }
                    });

                    validatePhone();//校验手机号
                } else {
                    validatePhone();
                    if (!phCheck) {
                        editAddressPhone.setHint("号码格式错误");
                        editAddressPhone.setText("");
                    }

                }
            }
        });

        editAddressType = (TextView) findViewById(R.id.et_address_type);

        editAddressArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus runs the phone check in the focus listener before the dialog
                // opens, so an invalid number is erased first.
                editAddressPhone.clearFocus();
                NewAddressDialog newAddressDialog = new NewAddressDialog();
                newAddressDialog.show(getFragmentManager(), "newAddressDialog");
                newAddressDialog.setOnDialogClickListener(new NewAddressDialog.OnDialogClickListener() {

                    @Override
                    public void onCancelClick(View v) {
                    }

                    @Override
                    public void onConfirmClick(View v, HashMap<String, SuperMarketDistrict> address) {
                        // In edit mode the new ids go straight into delAddress, whose pid, cid and
                        // aid the save click sends. A missing district is stored as aid 0.
                        if (delAddress != null) {
                            delAddress.setPid(address.get("province").getProvinceId());
                            delAddress.setCid(address.get("city").getCityId());
                            if (address.get("district") != null) {
                                delAddress.setAid(address.get("district").getDistrictId());
                            } else {
                                delAddress.setAid(0);
                            }

                        } else {
                            area = address;
                        }
                        // Names are joined with two spaces; for example, a province and a city
                        // with no district give "Province  City  ".
                        StringBuffer add = new StringBuffer();
                        add.append(address.get("province").getName() + "  ");
                        if (address.get("city") != null) {
                            add.append(address.get("city").getName() + "  ");
                        }

                        if (address.get("district") != null) {
                            add.append(address.get("district").getName());
                        }

                        editAddressArea.setText(add.toString());
                    }
                });
            }
        });

        editAddressType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same reason as above: the phone field is checked before the dialog takes over.
                editAddressPhone.clearFocus();
                selectAddressTypeDialog = new SelectAddressTypeDialog();
                selectAddressTypeDialog.show(getFragmentManager(), "selectAddressTypeDialog");
            }
        });
        checkAddressDefault = (CheckBox) findViewById(R.id.cb_address_default);
        btnSave = (Button) findViewById(R.id.bt_address_save);
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validates again because the phone field may still hold focus, so the focus-lost
                // check may not have run.
                validatePhone();
                if (!phCheck) {
                    editAddressPhone.setHint("号码格式错误");
                    editAddressPhone.setText("");
                } else {
                    // Builds the request body step by step. The first missing field shows a toast
                    // and stops, so nothing is sent until region, detail, name, phone and type are
                    // all present.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Edit mode sends aaid plus the region ids held in delAddress. Add mode
                        // needs a confirmed area, or it returns with a toast.
                        if (delAddress != null) {
                            jsonObject.put("aaid", delAddress.getAaid());
                            jsonObject.put("pid", delAddress.getPid());
                            jsonObject.put("cid", delAddress.getCid());
                            jsonObject.put("aid", delAddress.getAid());
                        } else {
                            if (area != null && area.size() > 0) {
                                jsonObject.put("pid", area.get("province").getProvinceId());
                                // City and district keys are optional and are left out of the JSON
                                // when the dialog returned none.
                                if (area.get("city") != null) {
                                    jsonObject.put("cid", area.get("city").getCityId());
                                }

                                if (area.get("district") != null) {
                                    jsonObject.put("aid", area.get("district").getDistrictId());
                                }
                            } else {
                                ToastUtil.showTextToast(NewAddressActivity.this, "请选择所在区域");
                                return;
                            }
                        }

                        jsonObject.put("oid", UrlContact.getLogid());
                        if (TextUtils.isEmpty(editAddressDetail.getText())) {
                            ToastUtil.showTextToast(NewAddressActivity.this, "请填写详细地址");
                        } else {
                            jsonObject.put("xxdz", editAddressDetail.getText().toString());
                            // The checkbox maps to def 1 when checked and 0 when not.
                            if (checkAddressDefault.isChecked()) {
                                jsonObject.put("def", 1);
                            } else {
                                jsonObject.put("def", 0);
                            }

                            if (TextUtils.isEmpty(editAddressName.getText())) {
                                ToastUtil.showTextToast(NewAddressActivity.this, "请填写收货人姓名");
                            } else {
                                jsonObject.put("rec", editAddressName.getText().toString());
                                if (TextUtils.isEmpty(editAddressPhone.getText())) {
                                    ToastUtil.showTextToast(NewAddressActivity.this, "请填写联系人电话");
                                } else {
                                    jsonObject.put("pho", editAddressPhone.getText().toString());
                                    if (TextUtils.isEmpty(editAddressType.getText())) {
                                        ToastUtil.showTextToast(NewAddressActivity.this, "请选择地址类型");
                                    } else {
                                        // Sent as a string, for example "2" for the second radio
                                        // button.
                                        jsonObject.put("type", "" + type);
                                        Log.d("NewAddressActivity", jsonObject.toString());
                                        // Update and add go to different endpoints but share
                                        // POST_SAVE_NEWADDRESS, so one handler branch closes the
                                        // screen for both.
                                        if (delAddress != null) {
                                            OkHttpUtils.okPostJson("http://www.shop-api.example/property/app_and/appUpdateCustomerAddr", jsonObject.toString(), handler, POST_SAVE_NEWADDRESS);
                                        } else {
                                            OkHttpUtils.okPostJson("http://www.shop-api.example/property/app_and/appAddCustomerAddr", jsonObject.toString(), handler, POST_SAVE_NEWADDRESS);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Sets phCheck to whether the whole phone text matches the pattern in
     * R.string.expression_phone. matches() requires the entire string to fit, not just a
     * substring.
     */
    private void validatePhone() {
        Pattern p = Pattern.compile(getString(R.string.expression_phone));
        Matcher m = p.matcher(editAddressPhone.getText().toString());
        if (m.matches()) {
            phCheck = true;
        } else {
            phCheck = false;
        }
    }

    @SuppressLint("ValidFragment")
    public class SelectAddressTypeDialog extends DialogFragment {
        private Button confirm;
        private RadioGroup radioGroup;
        private RadioButton radio1;
        private RadioButton radio2;
        private RadioButton radio3;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            //取消标题
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            //设置背景透明
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            View view = inflater.inflate(R.layout.dialog_select_addresstype, container, false);

            confirm = (Button) view.findViewById(R.id.btn_confirm);
            radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup_type);
            radio1 = (RadioButton) view.findViewById(R.id.RadioButton1);
            radio2 = (RadioButton) view.findViewById(R.id.RadioButton2);
            radio3 = (RadioButton) view.findViewById(R.id.RadioButton3);
            // Radio 1 is checked before the change listener is attached, so opening the dialog
            // does not by itself change type.
            radio1.setChecked(true);


            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    // Maps each radio button to type 1, 2 or 3. Any other id leaves type
                    // unchanged.
                    switch (checkedId) {
                        case R.id.RadioButton1:
                            type = 1;
                            break;
                        case R.id.RadioButton2:
                            type=2;
                            break;
                        case R.id.RadioButton3:
                            type=3;
                            break;
                        default:
                            break;
                    }

                }
            });

            confirm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                //选择好了并进入
                    editAddressType.setText(addressType[--type]);
                    // The pre-decrement above turned type into a zero-based index; for example,
                    // type 2 showed addressType[1]. This restores it to 2 before the dialog closes
                    // and the save click sends it.
                    type++;
                    dismiss();
                }
            });

            return view;
        }

    }

    /**
     * Closes the database opened in onCreate that showAddress queried.
     */
    protected void onDestroy() {
        super.onDestroy();
        dbManager.closeDB();
    }

    /**
     * Fills the form from delAddress. The area text comes from three database lookups by pid, cid
     * and aid, joined by two spaces.
     */
    private void showAddress() {
        editAddressName.setText(delAddress.getRec());

        String area = dbManager.queryTheProvince(delAddress.getPid()).getName() + "  "
                + dbManager.queryTheCity(delAddress.getCid()).getName() + "  "
                + dbManager.queryTheDistrict(delAddress.getAid()).getName();

        editAddressArea.setText(area);
        editAddressDetail.setText(delAddress.getXxdz());
        editAddressPhone.setText(delAddress.getPho());

        // An empty stored type becomes 0, which shows addressType[0], the same label as type 1.
        // Otherwise, for example, "3" shows addressType[2].
        type = TextUtils.isEmpty(delAddress.getType()) ? 0 : Integer.parseInt(delAddress.getType());

        if (type == 0) {
            editAddressType.setText(addressType[type]);
        } else {
            editAddressType.setText(addressType[type - 1]);
        }

        // def 0 leaves the box unchecked, and any other value checks it.
        if (delAddress.getDef() == 0) {
            checkAddressDefault.setChecked(false);

        } else {
            checkAddressDefault.setChecked(true);
        }
    }

    /**
     * Created on the UI thread, so handleMessage can touch views and call finish. Per message,
     * arg1 carries the HTTP status and the bundle's "data" holds the body. Success needs status
     * 200 and a body code of 200; other replies leave the screen as it is.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int responseCode = message.arg1;
            if (responseCode == 200) {

                String dataString = message.getData().get("data").toString();

                try {

                    JSONObject jsonObject = new JSONObject(dataString);
                    int code = jsonObject.getInt("code");

                    if (code == 200) {
                        switch (message.what) {
                            case POST_SAVE_NEWADDRESS:
                                if (delAddress != null) {
                                    ToastUtil.showTextToast(getApplicationContext(), "修改完成");

                                } else {
                                    ToastUtil.showTextToast(getApplicationContext(), "添加成功");
                                }
                                // Reports to the caller that a save succeeded. No extras are
                                // attached to the result Intent.
                                setResult(RESULT_OK, new Intent());
                                finish();
                                break;
                            default:
                                break;

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };
}
