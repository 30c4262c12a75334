/*
 * Builds the supermarket personal page: a top bar, an avatar, a name, and entries for orders and
 * address management. The avatar is decoded from a fixed file on external storage each time the
 * view is created. Home and order navigation go to the host activity through
 * OnFragmentInteractionListener, while address management is opened directly as a new activity.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import view.CircleImageView;
import view.Topbar;
import view.TopbarClickListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link MarketMinFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class MarketMinFragment extends Fragment implements View.OnClickListener{
    /**
     * 头像
     */
    private CircleImageView avatar;
    /**
     * 名字
     */
    private TextView name;

    private Topbar marketMinTopbar;

    private View myOrder;
    private View addressManage;

    /*头像的处理*/
    //头像文件名
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    //头像路径
    private static String path = "/sdcard/eraire/MyAvatar/";

    
    private OnFragmentInteractionListener mListener;

    public MarketMinFragment() {
        // Required empty public constructor
    }

    public final String MARKET_MIN_TAG = "MarketMinFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_market_min, container, false);

        marketMinTopbar = (Topbar)root.findViewById(R.id.marketmin_topbar);

        myOrder = root.findViewById(R.id.rl_marketmin_order);
        addressManage = root.findViewById(R.id.rl_marketmin_address);

        avatar = (CircleImageView)root.findViewById(R.id.profile_image);
        name = (TextView)root.findViewById(R.id.tv_marketmin_name);

        marketMinTopbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                onButtonPressed(SuperMarketActivity.JUMP_PARAM_HOME);
            }

            @Override
            public void rightBtnClick() {

            }
        });

        myOrder.setOnClickListener(this);
        addressManage.setOnClickListener(this);
        //从SD卡中得到头像
        Bitmap bt = BitmapFactory.decodeFile(path + IMAGE_FILE_NAME);//从Sd中找头像，转换成Bitmap
        if(bt !=null){
            @SuppressWarnings("deprecation")
            Drawable drawable = new BitmapDrawable(bt);//转换成drawable
            avatar.setImageDrawable(drawable);
        }


        return root;
    }

    /**
     * Forwards the jump code to the host if attached; after onDetach the call is dropped.
     */
    public void onButtonPressed(int jumpParam) {
        if (mListener != null) {
            mListener.onFragmentInteraction(jumpParam);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // The orders entry asks the host to show the order page. The address entry starts
        // AddressManagementActivity with the SOURCE_FROM_MIN source extra, which tells that
        // activity it was opened from here.
        switch (v.getId()){
            case R.id.rl_marketmin_order:
                //订单
                onButtonPressed(SuperMarketActivity.JUMP_PARAM_ORDER);
                break;
            case R.id.rl_marketmin_address:
                //地址管理
                Intent addressIntent = new Intent(getActivity(),AddressManagementActivity.class);
                addressIntent.putExtra("source",AddressManagementActivity.SOURCE_FROM_MIN);
                getActivity().startActivity(addressIntent);
                break;
        }

    }

    /**
     * Implemented by the host activity to receive the jump codes from this page.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int jumpParam);
    }

}
