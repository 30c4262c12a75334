/*
 * Profile screen: each onResume fetches the owner record for the logged-in id and fills the text
 * views. It keeps the parsed User so the top bar's right button can pass it to the edit screen.
 * The avatar is read from a fixed file at start. Tapping it opens a content picker, and the picked
 * image is downsampled, written as JPEG to that same file and shown, so the next start finds it.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.ParseJson;
import entity.ToastUtil;
import entity.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.User;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 个人资料：显示业主资料，点击头像从相册选择头像，右上角进入修改
 */
public class PersonalDataActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    private static final int CODE_GALLERY_REQUEST = 1;
    private static final String path = "/sdcard/eraire/MyAvatar/";
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    private User user;
    private ImageView avatar;
    private TextView nickName, sex, birthday, phone, email, interest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        avatar = (ImageView) findViewById(R.id.iv_pd_avatar);
        nickName = (TextView) findViewById(R.id.tv_pd_nickname);
        sex = (TextView) findViewById(R.id.tv_pd_sex);
        birthday = (TextView) findViewById(R.id.tv_pd_birthday);
        phone = (TextView) findViewById(R.id.tv_pd_phone);
        email = (TextView) findViewById(R.id.tv_pd_email);
        interest = (TextView) findViewById(R.id.tv_pd_interest);
        // decodeFile returns null when the file is absent or unreadable, in which case the
        // layout's default image stays.
        Bitmap bt = BitmapFactory.decodeFile(path + IMAGE_FILE_NAME);
        if (bt != null) {
            avatar.setImageBitmap(bt);
        }
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, CODE_GALLERY_REQUEST);
            }
        });
        Topbar topbar = (Topbar) findViewById(R.id.personal_data_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                // user stays null until a fetch succeeds, so before then, or after a failed or
                // rejected fetch, the edit button does nothing.
                if (user == null) {
                    return;
                }
                Intent intent = new Intent(PersonalDataActivity.this, PersonalChangeActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetching in onResume rather than onCreate refreshes the fields when the user comes back from
     * the edit screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getUserMsg();
    }

    private void getUserMsg() {
        RequestParams params = new RequestParams();
        // The id goes in the query string even though the request method is POST.
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://www.property-host.example/property/app_and/appFindOwner",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // code is read as a string and parsed to an int. Any value other than
                            // 200 leaves the fields unchanged and shows no message.
                            if (Integer.parseInt(jsonObject.getString("code")) == 200) {
                                user = ParseJson.parseUserJson(jsonObject.getString("data"));
                                nickName.setText(user.getNickname());
                                // A sex of "0" shows as female; any other value, null included,
                                // shows as male.
                                sex.setText("0".equals(user.getSex()) ? "女" : "男");
                                birthday.setText(user.getBirthday());
                                phone.setText(user.getPhone());
                                email.setText(user.getEmail());
                                interest.setText(user.getInterest());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.showTextToast(PersonalDataActivity.this, "网络连接失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a missing result intent.
        if (requestCode != CODE_GALLERY_REQUEST || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // The screen width in pixels is passed as the target size, for example 1080 on a
            // 1080-wide screen. A null bitmap leaves both the avatar and the file untouched.
            Bitmap bitmap = BitmapUtil.decodeSampled(getContentResolver(), data.getData(), getResources().getDisplayMetrics().widthPixels);
            if (bitmap == null) {
                return;
            }
            // mkdirs creates the avatar folder on first use and changes nothing once it exists.
            new File(path).mkdirs();
            FileOutputStream out = new FileOutputStream(path + IMAGE_FILE_NAME);
            // Writes at JPEG quality 100 and replaces any previous avatar file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Shows the in-memory bitmap directly rather than reading the file back.
            avatar.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
