/*
 * Shows the signed-in owner's profile screen: it loads a saved avatar image from local storage,
 * fetches the nickname and phone from the server each time the screen resumes, and turns each row
 * tap into a screen change, a logout or an update check. The log id held by UrlContact decides
 * several things: whether a login dialog appears on creation, what the quit row's label says, and
 * whether that row logs out or opens the login screen. Logout shows a confirm dialog, then sends a
 * request, then clears local login state. The update check posts the app's version through
 * OkHttpUtils, and the reply comes back to the handler field tagged with CHECK_UPDATE.
 */
package fragment;

import adapter.UrlContact;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvera.think.eraire.AddressActivity;
import com.jalvera.think.eraire.ChangePassActivity;
import com.jalvera.think.eraire.IdentityActivity;
import com.jalvera.think.eraire.LeaveMessage;
import com.jalvera.think.eraire.LogActivty;
import com.jalvera.think.eraire.MyTopicActivity;
import com.jalvera.think.eraire.PayOrderListActivity;
import com.jalvera.think.eraire.PersonalDataActivity;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.ServiceActivity;
import com.jalvera.think.eraire.UpdateService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LoginUtil;
import entity.OkHttpUtils;
import entity.ParseJson;
import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import model.User;

import org.json.JSONException;
import org.json.JSONObject;

import view.CircleImageView;
import view.UpdateDialogFragment;

/**
 * Listens to clicks for every menu row itself, so all row actions are dispatched from the single
 * onClick switch by view id.
 */
public class FragmentMine extends Fragment implements View.OnClickListener {
    private RelativeLayout personalDataView, payOrderList;
    private RelativeLayout personalQuit;
    private RelativeLayout changePass;
    private RelativeLayout personalIdentity;
    private RelativeLayout personalAddress;
    private RelativeLayout personalLeave;
    private RelativeLayout personalService;
    private RelativeLayout personalspace;
    private RelativeLayout personalUpdate;

    private Button button;
    private TextView quitView,minUser,minPhone;
    private User user;
    private CircleImageView avatar;


    /**
     * Sent to OkHttpUtils.okPost as the message tag and matched in the handler's switch, so both
     * places must use this same value.
     */
    private final int CHECK_UPDATE=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmentmine, container, false);
        // Empty placeholder until getUserMsg replaces it with the parsed server reply.
        user=new User();
        minUser = (TextView) view.findViewById(R.id.tvMinUser);
        minPhone= (TextView) view.findViewById(R.id.tvMinPhone);
        avatar = (CircleImageView) view.findViewById(R.id.profile_image);
        personalDataView = (RelativeLayout) view.findViewById(R.id.PersonalData);
        personalQuit = (RelativeLayout) view.findViewById(R.id.rl_mine_quit);
        changePass = (RelativeLayout) view.findViewById(R.id.Personal_Forget);
        personalIdentity = (RelativeLayout) view.findViewById(R.id.personal_Identity);
        personalAddress = (RelativeLayout) view.findViewById(R.id.personal_Address);
        payOrderList = (RelativeLayout) view.findViewById(R.id.rl_mine_payorder);
        personalService = (RelativeLayout) view.findViewById(R.id.personal_servise);
        personalLeave = (RelativeLayout) view.findViewById(R.id.personal_leave);
        personalspace = (RelativeLayout) view.findViewById(R.id.rl_mine_space);
        personalUpdate= (RelativeLayout) view.findViewById(R.id.rl_mine_updates);
        quitView= (TextView) view.findViewById(R.id.tv_min_quit);
        // decodeFile returns null when the file is missing or cannot be decoded, so the layout's
        // default avatar stays in that case.
        Bitmap bt= BitmapFactory.decodeFile("/sdcard/eraire/MyAvatar/faceImage.jpg");
        if(bt!=null)
        {
            Drawable drawable= new BitmapDrawable(bt);
            avatar.setImageDrawable(drawable);
        }
        personalDataView.setOnClickListener(this);
        personalQuit.setOnClickListener(this);
        changePass.setOnClickListener(this);
        personalIdentity.setOnClickListener(this);
        personalAddress.setOnClickListener(this);
        personalLeave.setOnClickListener(this);
        personalService.setOnClickListener(this);
        payOrderList.setOnClickListener(this);
        personalspace.setOnClickListener(this);
        personalUpdate.setOnClickListener(this);
        // A null or empty log id counts as not logged in; the dialog is offered on creation only,
        // while onResume still runs the profile request.
        if (UrlContact.getLogid()==null||"".equals(UrlContact.getLogid()))
        {
            LoginUtil.showLogDialog(getActivity());
        }
        return view;
    }

    @Override
    public void onStart() {
        // Decoding again on every start lets an avatar saved while another screen was in front
        // show up on return, since onCreateView runs only once per view.
        Bitmap bt= BitmapFactory.decodeFile("/sdcard/eraire/MyAvatar/faceImage.jpg");
        if(bt!=null)
        {
            Drawable drawable= new BitmapDrawable(bt);
            avatar.setImageDrawable(drawable);
        }
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so profile changes made on other screens are shown when the user
        // comes back.
        getUserMsg();
        // The quit row doubles as a login row; its label follows the current log id each time the
        // fragment resumes.
        if (UrlContact.getLogid()!=null&&!"".equals(UrlContact.getLogid()))
        {
            quitView.setText("退出");
        }else {
            quitView.setText("登录");
        }
    }

    /**
     * Posts the log id as "oid" and fills the name and phone labels from the reply; it runs
     * asynchronously and changes only those two labels and the user field.
     */
    private void getUserMsg() {
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("oid",UrlContact.getLogid());
        Log.d("FragmentMine","oid = "+UrlContact.getLogid());
        HttpUtils http =new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.property-host.example/property/app_and/appFindOwner",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("FragmentMine", responseInfo.result);
                        String response=responseInfo.result;
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // The code arrives as a string and is parsed to an int; any value
                            // other than 200, such as an unknown owner, shows dashes in both
                            // labels.
                            int code =Integer.parseInt(jsonObject.getString("code"));
                            switch (code){
                                case 200:
                                    String data=jsonObject.getString("data");
                                    user= ParseJson.parseUserJson(data);
                                    // A null nickname or phone leaves whatever the label already
                                    // showed rather than clearing it.
                                    if (user.getNickname()!=null)
                                    {
                                        minUser.setText(user.getNickname());
                                    }
                                    if (user.getPhone()!=null)
                                    {
                                        minPhone.setText(user.getPhone());
                                    }
                                    break;
                                default:
                                    minUser.setText("- -");
                                    minPhone.setText("- -");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // The reply can arrive after the fragment has been detached, when
                        // getActivity() returns null, so the toast is skipped then.
                        if (getActivity() != null) Toast.makeText(getActivity(),"网络连接失败",Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Asks for confirmation in a transparent dialog; confirm starts the logout request and closes
     * the dialog at once, without waiting for the server reply.
     */
    private void quit()
    {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quit,null);
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Transparent);
        dialog.setContentView(dialogView);
        dialog.show();
        Button confirm =(Button)dialogView.findViewById(R.id.quit_confirm);
        Button cancel=(Button)dialogView.findViewById(R.id.quit_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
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
    /**
     * Tells the server to end the session for the current log id; local state is cleared only when
     * the reply's code is accepted.
     */
    private void logOut() {
        RequestParams params =new RequestParams();
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        Log.d("Fragment", "logid:" + UrlContact.getLogid());
        HttpUtils http =new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.property-host.example/property/app_and/appLogout"
                , params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.d("FragmentMine", responseInfo.result);
                        String response = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = Integer.parseInt(jsonObject.getString("code"));
                            // Both 200 and 335 lead to the same local logout; any other code
                            // leaves the user logged in with no message.
                            switch (code) {
                                case 200:
                                    quitSuccess();
                                    break;
                                case 335:
                                    quitSuccess();
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (getActivity() != null) ToastUtil.showTextToast(getActivity(),"网络连接失败");
                    }
                });
    }
    /**
     * Clears the in-memory log id first so later checks in onResume and onClick see the user as
     * logged out. It then removes the stored "deviceid", commits synchronously, and opens the
     * login screen.
     */
    private void quitSuccess() {
        Toast.makeText(getActivity(), "已退出", Toast.LENGTH_SHORT).show();
        UrlContact.setLogid(null);
        SharedPreferences sp = getActivity().getSharedPreferences("login", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Putting null into a SharedPreferences editor removes the key, so a later read returns
        // its default.
        edit.putString("deviceid", null);
        edit.commit();
        quitView.setText("登陆");
        Intent intent = new Intent(getActivity(), LogActivty.class);
        getActivity().startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Rows that need an account go through LoginUtil.goToLogin with a new activity instance.
        // Space, message, service and the quit row start their screens directly.
        switch (v.getId()) {
            case R.id.PersonalData:
                //个人资料
                LoginUtil.goToLogin(getActivity(), new PersonalDataActivity());
                break;
            case R.id.personal_Identity:
                //身份认证
                LoginUtil.goToLogin(getActivity(), new IdentityActivity());
                break;
            case R.id.personal_Address:
                //地址管理
                LoginUtil.goToLogin(getActivity(), new AddressActivity());
                break;
            case R.id.rl_mine_payorder:
                //缴费记录
                LoginUtil.goToLogin(getActivity(), new PayOrderListActivity());
                break;
            case R.id.rl_mine_space:
                //我的空间
                Intent intent =new Intent(getActivity(), MyTopicActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.rl_mine_updates:
                //检查更新
                PackageManager pm = getActivity().getPackageManager();
                PackageInfo info;
                String version;
                try {
                    info=pm.getPackageInfo(getActivity().getPackageName(),0);
                    version=info.versionName;
                    Map<String,String> params=new HashMap<String,String>();
                    params.put("vno", version);
                    OkHttpUtils.okPost("http://www.property-host.example/property/app_and/appUpdateVersion",params,handler,CHECK_UPDATE);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.personal_leave:
                //意见请求
                Intent leaveIntent = new Intent(getActivity(), LeaveMessage.class);
                getActivity().startActivity(leaveIntent);
                break;
            case R.id.personal_servise:
                //我的服务
                Intent serviceIntent = new Intent(getActivity(), ServiceActivity.class);
                getActivity().startActivity(serviceIntent);
                break;
            case R.id.Personal_Forget:
                //密码管理
                LoginUtil.goToLogin(getActivity(), new ChangePassActivity());
                break;
            case R.id.rl_mine_quit:
                //退出登陆
                if (UrlContact.getLogid() !=null&&!"".equals(UrlContact.getLogid())){
                    quit();
                }else {
                    Intent loginIntent = new Intent(getActivity(), LogActivty.class);
                    getActivity().startActivity(loginIntent);
                }
                break;

        }
    }
   /**
    * Handles replies posted by OkHttpUtils. It expects the transport status in arg1 and the
    * response body under the "data" bundle key, and ignores any reply whose arg1 is not 200. An
    * inner code of 200 means an update is offered; any other code shows the already-latest toast.
    */
   private Handler handler =new Handler(){
       @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           switch (msg.what){
               case CHECK_UPDATE:
                   if (msg.arg1==200)
                   {
                       try {
                           String json=msg.getData().getString("data");
                           JSONObject jsonObject=new JSONObject(json);
                           int code =jsonObject.getInt("code");
                           if (code==200)
                           {
                               String data =jsonObject.getString("data");
                               // "data" is itself a JSON string, so it is parsed a second time to
                               // read "verUrl".
                               final String downloadUrl=new JSONObject(data).getString("verUrl");
                               final UpdateDialogFragment updateDialog=new UpdateDialogFragment();
                               updateDialog.setOnDialogClickListener(new UpdateDialogFragment.OnDialogClickListener() {
                                   @Override
                                   public void onCancelClick(View v) {
                                       return;
                                   }

                                   @Override
                                   public void onConfirmClick(View v) {
                                       // verUrl is joined directly after the host with no
                                       // separator added, so it must be a path that begins with a
                                       // slash.
                                       UpdateService.startActionDownload(getActivity(),"http://www.property-host.example"+downloadUrl);
                                   }
                               });
                               // Uses the platform fragment manager of the activity rather than
                               // this support fragment's manager.
                               updateDialog.show(getActivity().getFragmentManager(),"updateDialog");
                               Log.e("SplashActivity",downloadUrl);
                           }else {
                               ToastUtil.showTextToast(getActivity(),"已是最新版本");
                           }
                       } catch (JSONException e) {
                           e.printStackTrace();
                       }
                   }
                   break;
           }
       }
   };

}
