/*
 * Provides shared helpers for the app's screens: it wraps an activity's own layout in a common
 * frame with a title and back button, keeps a static list of activities so they can all be
 * finished together, and runs a background account check. The check is a thread that posts the
 * stored phone number and device ID to the server every 5 seconds and hands each raw reply to a
 * static handler. The thread and the handler share checkContinueFlag, the builder and the thread
 * field. So the handler acts on whatever the most recent checkAccount call set up.
 */
package convenient.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Activities registered through addActivity; delAllActivity finishes them all in insertion
     * order.
     */
    private static List<Activity> list = new ArrayList<Activity>();
    /**
     * The one polling thread expected to be live; the handler also reads its activity to decide
     * whether a dialog may be shown.
     */
    private static CheckAccount checkAccountThread;
    private static AlertDialog.Builder builder;
    /**
     * Read by the polling thread and written by both that thread and the handler; while false the
     * thread keeps looping but sends no requests.
     */
    private static boolean checkContinueFlag = true;

    /**
     * Must be called before the activity sets any content, because requestWindowFeature is only
     * accepted before setContentView. The frame layout is installed first, and the caller's layout
     * is then inflated into its frame_content container.
     */
    public static void initFrame(final Activity activity, String titleName, int content_id) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.setContentView(R.layout.frame);

        // 设置标题文字
        TextView title = (TextView) activity.findViewById(R.id.frame_title);
        title.setText(titleName);

        // 将布局文件导入到Activity
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.frame_content);
        LayoutInflater li = LayoutInflater.from(activity);
        View contentView = li.inflate(content_id, null);
        // FILL_PARENT in both directions makes the caller's layout take the whole content area
        // below the title.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        layout.addView(contentView, layoutParams);

        // 返回操作
        ImageView imageView = (ImageView) activity.findViewById(R.id.frame_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * With nothing registered this does nothing; finish only schedules each activity to close.
     */
    public static void delAllActivity() {
        for (Activity activity : list) {
            activity.finish();
        }
    }

    public static void addActivity(Activity activity) {
        list.add(activity);
    }

    /**
     * Each call ends the previous polling thread, starts another and replaces the shared builder,
     * so a later dialog is built against the most recent caller.
     */
    public static void checkAccount(final Activity activity) {
        UserInfo userInfo = new UserInfo(activity);
        userInfo.recoverData();
        String mobile=userInfo.getTelphone();
        // ANDROID_ID from secure settings identifies the device to the server together with the
        // stored phone number.
        String deviceid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        builder = new AlertDialog.Builder(activity);
        // Interrupting the old thread makes it return from its sleep, so at most one loop started
        // here keeps sending requests.
        if (checkAccountThread != null) checkAccountThread.interrupt();
        checkAccountThread=new CheckAccount(activity,mobile,deviceid);
        checkAccountThread.start();
    }
    private static class CheckAccount extends Thread {
        private Activity activity;
        private String phone;
        private String deviceid;
        public CheckAccount(Activity activity,String mobile,String deviceid) {
            this.activity = activity;
            this.phone=mobile;
            this.deviceid=deviceid;
        }

        @Override
        public void run() {
            // Reset at start so that a new check resumes sending, even if the previous handler
            // reply had set the flag to false.
            checkContinueFlag = true;
            // The loop ends when its activity finishes. Every 5 seconds it posts a check while
            // checkContinueFlag is true; once the flag is false it only sleeps.
            while (!activity.isFinishing()) {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt, from the next checkAccount, ends the thread.
                    return;
                }
                if (checkContinueFlag) {
                    Map<String,String> map=new HashMap<String, String>();
                    map.put("mobile",phone);
                    map.put("deviceId",deviceid);
                    // Blocking POST on this worker thread; its reply is handed to the handler
                    // unparsed.
                    String result =HttpUtils.sendPostMsg(map, "/provider/checkAccount");
                    Message toUIThreadMsg = handler.obtainMessage();
                    Bundle to_ui_thread_data = new Bundle();
                    to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_CHECK_MULTI_ACCOUNT_OK);
                    to_ui_thread_data.putString("msg", result);
                    toUIThreadMsg.setData(to_ui_thread_data);
                    handler.sendMessage(toUIThreadMsg);
                }
            }
        }
    }
    /**
     * Dispatches on the thread_type key; messages with any other type are ignored.
     */
    static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            int msg_type = data.getInt("thread_type");
            switch (msg_type) {
                case CommonData.HANDLE_MSG_TYPE_CHECK_MULTI_ACCOUNT_OK:
                    String ret_str = data.getString("msg");
                    try {
                        JSONObject ret_json = new JSONObject(ret_str);
                        // Only the exact value "ok" keeps polling. Any other value, while the last
                        // caller is open, stops it and shows the dialog, and confirming finishes
                        // every registered activity. A reply that is not JSON or has no "data" key
                        // lands in the catch and leaves the flag unchanged.
                        String check_ret = ret_json.getString("data");
                        if ("ok".equals(check_ret)) {
                            checkContinueFlag=true;
                        } else if (!checkAccountThread.activity.isFinishing()) {
                            checkContinueFlag=false;
                            builder.setTitle("系统提示");
                            builder.setMessage("账号在别的手机上登录，如果不是您本人的操作，则可能是账号被盗，建议您立即更改密码。");
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    delAllActivity();
                                }
                            });

                            // The builder belongs to the activity given to the most recent
                            // checkAccount call.
                            builder.create().show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
            }
        }
    };



}
