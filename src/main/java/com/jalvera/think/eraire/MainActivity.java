/*
 * Hosts the bottom tab bar and swaps four tab fragments in one container by hiding all of them and
 * then showing or adding the chosen one; the scan tab opens a barcode scanner instead. The static
 * cut holds the selected tab (0 home, 1 neighbours, 2 rim, 3 mine) and is read from the launching
 * intent. It is updated on each switch and used by restoreCurrentFragment on create and restart.
 * Neighbours and some scan results need a login id. Otherwise a login dialog opens and the
 * previous tab is checked again.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.jalvera.think.supermarket.activity.GoodsMsgActivity;
import com.jalvera.think.supermarket.activity.MarketOrderActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import entity.GetMacAddress;
import entity.LogUtils;
import entity.LoginUtil;
import entity.OkHttpUtils;
import entity.ToastUtil;

import fragment.FragmentHome;
import fragment.FragmentMine;
import fragment.FragmentNeighbours;
import fragment.FragmentRim;
import fragment.FragmentScan;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.UpdateDialogFragment;

import zxing.activity.CaptureActivity;

public class MainActivity extends FragmentActivity implements
        FragmentHome.OnHomeFragmentInteractionListener {

    private RadioGroup radioGroup;
    private RadioButton rbmain, rbneighbours, rbscan, rbrim, rbmine;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always shows the toast.
     */
    private long exitTime = 0;
    private FragmentHome fragmentHome;
    private FragmentMine fragmentMine;
    private FragmentScan fragmentScan;
    private FragmentRim fragmentRim;
    private FragmentNeighbours neighbours;
    /**
     * Selected tab index shared statically across instances: 0 home, 1 neighbours, 2 rim, 3 mine.
     * The scan tab never changes it, so while the scanner is open it still names the last content
     * tab.
     */
    public static int cut;
    private FragmentManager manager;
    /**
     * what value that routes the update-check reply to its case in handler.
     */
    private final int CHECK_UPDATE = 0;

    public static int getCut() {
        return cut;
    }

    public static void setCut(int cut) {
        MainActivity.cut = cut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the map SDK is ready before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        /**
         * 获取当前fragment
         */
        cut = getIntent().getIntExtra("cut", 0);
        // Must be set before initView, because restoreCurrentFragment begins a transaction on it.
        manager = getSupportFragmentManager();

        initView();

        // Started here and stopped in onDestroy, so the service runs for the lifetime of this
        // activity.
        Intent startIntent = new Intent(MainActivity.this, WeatherService.class);
        startService(startIntent);

        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            Map<String, String> params = new HashMap<String, String>();
            // The installed versionName goes out as vno; the reply decides whether the update
            // dialog appears.
            params.put("vno", version);
            OkHttpUtils.okPost("http://www.service.example/property/app_and/appUpdateVersion", params, handler, CHECK_UPDATE);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the update check is skipped entirely.
            e.printStackTrace();
        }

        GetMacAddress.getIP(this);


    }

    /**
     * Built as a field during construction on the main thread, so its callbacks run there; okPost
     * is given it together with CHECK_UPDATE.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_UPDATE:
                    // Both arg1 and the JSON code must be 200 before a dialog is shown. Any other
                    // value, or a JSON error, shows nothing.
                    if (msg.arg1 == 200) {
                        try {
                            String json = msg.getData().getString("data");
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // data is read as a string and parsed again, which works whether
                                // it arrives as a nested object or as an object encoded in a
                                // string, e.g. {"code":200,"data":{"verUrl":"/a.apk"}}.
                                String data = jsonObject.getString("data");
                                JSONObject obj = new JSONObject(data);
                                final String downloadUrl = obj.getString("verUrl");
                                UpdateDialogFragment updateDialog = new UpdateDialogFragment();
                                updateDialog.setOnDialogClickListener(new UpdateDialogFragment.OnDialogClickListener() {
                                    @Override
                                    public void onCancelClick(View view) {

                                    }

                                    @Override
                                    public void onConfirmClick(View view) {
                                        // verUrl is treated as a path on the service host, so
                                        // "/a.apk" is appended straight after the host URL.
                                        UpdateService.startActionDownload(MainActivity.this, "http://www.service.example" + downloadUrl);
                                    }
                                });
                                // Uses the platform fragment manager, not the support manager that
                                // holds the tab fragments.
                                updateDialog.show(getFragmentManager(), "updateDialog");
                                LogUtils.e(downloadUrl);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }

        }
    };

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupMain);
        rbmain = (RadioButton) findViewById(R.id.rbHomeMain);
        // Home is checked as a default; restoreCurrentFragment then checks the button that matches
        // cut.
        rbmain.setChecked(true);
        rbneighbours = (RadioButton) findViewById(R.id.rbNeighboursMain);
        rbscan = (RadioButton) findViewById(R.id.rbScanMain);
        rbrim = (RadioButton) findViewById(R.id.rbRimMain);
        rbmine = (RadioButton) findViewById(R.id.rbMineMain);
        // Restores before the change listener is installed, so the setChecked calls made during
        // the restore do not run that listener.
        restoreCurrentFragment();


        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup,
                                                 int checkedId) {
                        // Without a login id the neighbours tab is refused, and the button for cut
                        // is checked again. When cut names another tab, that recheck fires this
                        // listener again with the old id, and the call then takes the normal
                        // branch.
                        if (checkedId == R.id.rbNeighboursMain && UrlContact.getLogid() == null) {
                            LoginUtil.showLogDialog(MainActivity.this);
                            //恢复原本选中的按钮
                            switch (cut) {
                                case 0: rbmain.setChecked(true); break;
                                case 1: rbneighbours.setChecked(true); break;
                                case 2: rbrim.setChecked(true); break;
                                case 3: rbmine.setChecked(true); break;
                            }
                        } else {
                            // Every switch first hides all created fragments, then shows or adds
                            // only the chosen one.
                            FragmentTransaction transaction = manager.beginTransaction();

                            hideFragment(transaction);
                            switch (checkedId) {
                                case R.id.rbHomeMain:

                                    setCut(0);
                                    // Fragments are created on first selection and then kept, so
                                    // their state survives later tab switches.
                                    if (fragmentHome == null) {
                                        fragmentHome = new FragmentHome();
                                        transaction.add(R.id.linear, fragmentHome);
                                    } else {
                                        transaction.show(fragmentHome);
                                    }

                                    break;
                                case R.id.rbNeighboursMain:

                                    setCut(1);
                                    if (neighbours == null) {
                                        neighbours = new FragmentNeighbours();
                                        transaction.add(R.id.linear, neighbours);
                                    } else {
                                        transaction.show(neighbours);
                                    }

                                    break;
                                // This branch does not set cut and leaves every fragment hidden in
                                // this transaction. The scanner replies through onActivityResult
                                // with request code 0, and onRestart shows the fragment for cut
                                // again.
                                case R.id.rbScanMain:
                                    Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivityForResult(intent, 0);
                                    break;

                                case R.id.rbRimMain:
                                    setCut(2);
                                    if (fragmentRim == null) {
                                        fragmentRim = new FragmentRim();
                                        transaction.add(R.id.linear, fragmentRim);
                                    } else {
                                        transaction.show(fragmentRim);
                                    }
                                    break;
                                case R.id.rbMineMain:

                                    setCut(3);
                                    if (fragmentMine == null) {
                                        fragmentMine = new FragmentMine();
                                        transaction.add(R.id.linear, fragmentMine);
                                    } else {
                                        transaction.show(fragmentMine);
                                    }

                                    break;
                            }
                            // commitAllowingStateLoss lets the switch commit even after state was
                            // saved, but the change is lost if the activity is later recreated
                            // from that saved state.
                            transaction.commitAllowingStateLoss();
                        }
                    }
                });

    }

    /**
     * Hides each tab fragment that exists; a null one was never added, so there is nothing to
     * hide.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (fragmentHome != null) {
            transaction.hide(fragmentHome);
        }

        if (neighbours != null) {
            transaction.hide(neighbours);
        }
        if (fragmentRim != null) {
            transaction.hide(fragmentRim);
        }
        if (fragmentMine != null) {
            transaction.hide(fragmentMine);
        }
    }

    /**
     * 初始化时根据cut值重新设置fragment
     */
    private void restoreCurrentFragment() {
        // Does the same hide-then-show-or-add step as the tab listener, driven by cut, and also
        // checks the matching button. A cut outside 0..3 only hides everything. Once the listener
        // is installed, as in onRestart, the setChecked call here can fire it and run a second
        // transaction for the same tab.
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragment(transaction);
        switch (cut) {
            case 0:
                rbmain.setChecked(true);
                if (fragmentHome == null) {
                    fragmentHome = new FragmentHome();
                    transaction.add(R.id.linear, fragmentHome);
                } else {
                    transaction.show(fragmentHome);
                }
                break;
            case 1:
                rbneighbours.setChecked(true);
                if (neighbours == null) {
                    neighbours = new FragmentNeighbours();
                    transaction.add(R.id.linear, neighbours);
                } else {
                    transaction.show(neighbours);
                }
                break;
            case 2:
                rbrim.setChecked(true);
                if (fragmentRim == null) {
                    fragmentRim = new FragmentRim();
                    transaction.add(R.id.linear, fragmentRim);
                } else {
                    transaction.show(fragmentRim);
                }
                break;
            case 3:
                rbmine.setChecked(true);
                if (fragmentMine == null) {
                    fragmentMine = new FragmentMine();
                    transaction.add(R.id.linear, fragmentMine);
                } else {
                    transaction.show(fragmentMine);
                }
                break;
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scanner cancelled: a result screen opens with a no-data message. It uses request code 1,
        // so its own cancel does not come back into this branch.
        if (requestCode == 0 && resultCode == RESULT_CANCELED) { //SCAN_FAILED
            Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("content", "没有扫描到数据");
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
        // Result code 3, from any request, launches the scanner again for another scan.
        if (resultCode == 3) { //CONTINUATION_SCAN
            Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 0);
        }
        // The scan text is expected to be JSON with proType and pid. Text that is not JSON, or
        // lacks either key, falls into the catch below and is shown as-is on the result screen.
        if (resultCode == RESULT_OK) { //SCAN_SUCCESS
            String resultString = data.getStringExtra("result");
            try {
                JSONObject object = new JSONObject(resultString);
                int proType = object.getInt("proType");
                final Long pid = object.getLong("pid");
                // Ordering (2) and adding to cart (3) need a login id; product details (1) do not.
                // Other proType values do nothing.
                if ((proType == 2 || proType == 3) && UrlContact.getLogid() == null) {
                    LoginUtil.showLogDialog(MainActivity.this);
                    return;
                }
                switch (proType) {
                    case 1:
                        Intent intent = new Intent(getApplicationContext(), GoodsMsgActivity.class);
                        intent.putExtra("pid", pid);
                        startActivity(intent);
                        break;
                    case 2:
                        // Builds a one-item order. For example, pid 15 with login id "42" gives
                        // [{"pid":15,"oid":42,"num":1}], which is passed as the jv extra.
                        JSONArray jsonArray = new JSONArray();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("pid", pid);
                            int oid = Integer.parseInt(UrlContact.getLogid());
                            jsonObject.put("oid", oid);
                            jsonObject.put("num", 1);

                            jsonArray.put(jsonObject);

                            String jv = jsonArray.toString();
                            Intent orderIntent = new Intent(this, MarketOrderActivity.class);
                            orderIntent.putExtra("jv", jv);
                            startActivity(orderIntent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        addCart(pid);
                        break;
                }
            } catch (JSONException e) {
                Intent intent = new Intent(getApplicationContext(), ScanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("content", resultString);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * The blocking OkHttp call runs on a new thread, because Android forbids network access on the
     * main thread. The reply is then posted to the main looper so the toast is shown from the UI
     * thread.
     */
    private void addCart(final long pid) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                // Sends pid, the login id as oid, and a fixed quantity of 1.
                RequestBody formBody = new FormEncodingBuilder()
                        .add("pid", pid+"")
                        .add("oid", UrlContact.getLogid())
                        .add("num", "1")
                        .build();
                Request request = new Request.Builder()
                        .url("http://www.service.example/property/app_and/appAddProToShopCart")
                        .post(formBody)
                        .build();
                try {
                    final String result = client.newCall(request).execute().body().string();
                    LogUtils.d(result);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(result);
                                // The server's msg text is toasted whatever the outcome; a reply
                                // without msg is only logged.
                                String msg = json.getString("msg");
                                ToastUtil.showTextToast(MainActivity.this, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    // An I/O failure is only logged, and the user sees no toast.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held key counts, so holding back cannot trigger both steps at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // 这里重写返回键
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                // A press more than 1000 ms after the last toast shows the toast again and
                // restarts the window. For example, after a toast at 5000, a press at 5600 (600 ms
                // later) exits, while a press at 6200 would toast again.
                String applicationName = this.getResources().getString(
                        R.string.app_name);
                String msg = "再按一次返回键退出" + applicationName;
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Ends the whole process rather than only finishing this activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default finish does not run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Also checks the button for cut again, so the scan tab does not stay checked after
        // returning from the scanner.
        restoreCurrentFragment();
    }

    @Override
    public void onHomeFragmentInteraction() {
        // Called by the home fragment to jump to neighbours, with the same login check and button
        // recheck as the tab listener.
        if (UrlContact.getLogid() == null) {
            LoginUtil.showLogDialog(MainActivity.this);
            //恢复原本选中的按钮
            switch (cut) {
                case 0: rbmain.setChecked(true); break;
                case 1: rbneighbours.setChecked(true); break;
                case 2: rbrim.setChecked(true); break;
                case 3: rbmine.setChecked(true); break;
            }
        } else {
            FragmentTransaction transaction = manager.beginTransaction();
            hideFragment(transaction);
            // setChecked runs the tab listener at once when the check changes. With a login id,
            // that listener runs its own transaction, sets cut to 1 and may create neighbours
            // before the null check below.
            rbneighbours.setChecked(true);
            setCut(1);
            if (neighbours == null) {
                neighbours = new FragmentNeighbours();
                transaction.add(R.id.linear, neighbours);
            } else {
                transaction.show(neighbours);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service started in onCreate.
        Intent startIntent = new Intent(MainActivity.this, WeatherService.class);
        stopService(startIntent);
        super.onDestroy();
    }
}
