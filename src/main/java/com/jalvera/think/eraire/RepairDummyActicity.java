/*
 * Shows a repair screen that hosts RepairDetailsFragment in a container and wires three controls:
 * the phone number opens the dialer, the repair-details row toggles the container, and the back
 * image closes the screen. The fragment is placed once in onCreate and stays attached. Toggling
 * only changes the container's visibility and the arrow icon, with tag remembering the current
 * state.
 */
package com.jalvera.think.eraire;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fragment.RepairDetailsFragment;

public class RepairDummyActicity extends FragmentActivity {
	private TextView callPhone;// 打电话给物业
	private View repairDetails;// 维修点View
	private View framelayout;// Fragment 容器
	private ImageView show;// 显示与隐藏按钮
	private ImageView quit;// 消除虚拟对话页面
	/**
	 * 0 means the details container is hidden and 1 that it is shown; flipped on every tap of the
	 * details row.
	 */
	private int tag = 0;// 点击时跳转方向标识符

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_dummy_acticity);
		this.callPhone = (TextView) this.findViewById(R.id.tvTelephoneNum);
		repairDetails = this.findViewById(R.id.rl_RepairDetails);
		framelayout = this.findViewById(R.id.fl_repair_details);
		this.show = (ImageView) this.findViewById(R.id.iv_show);
		quit = (ImageView) this.findViewById(R.id.backRepairDummy);
		RepairDetailsFragment rf = new RepairDetailsFragment();// 初始化Fragment
		FragmentManager fm = this.getSupportFragmentManager();// 得到支持库的fragmentManage
		FragmentTransaction ft = fm.beginTransaction();// 得到事务
		ft.replace(R.id.fl_repair_details, rf);// 替换Fragment
		ft.commit();// 提交事务
		// -------------------------界面转换核心代码-----------------------
		// --------------打电话给物业---------------------
		callPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in and leaves placing the
				// call to the user.
				Intent intent = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:01234567890"));
				RepairDummyActicity.this.startActivity(intent);
			}
		});
		// ------------------跳转至报修详情------------------
		repairDetails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tag == 0) {
					tag = 1;
					framelayout.setVisibility(View.VISIBLE);
					show.setImageResource(R.drawable.jumpup);
				} else {
					tag = 0;
					// INVISIBLE hides the container but keeps its layout space; the arrow icon is
					// swapped back to match.
					framelayout.setVisibility(View.INVISIBLE);
					show.setImageResource(R.drawable.jumpdwon);
				}
			}
		});
		// -------------------返回--------------------------
		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RepairDummyActicity.this.finish();
			}
		});
	}
}
