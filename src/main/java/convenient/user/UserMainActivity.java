/*
 * Builds the convenience-service dashboard: it sets up the title frame and then wires click
 * listeners on a back image, an order-list label, four service tiles, weather and violation-query
 * tiles, and a merchant button. Each listener apart from back and the merchant button first calls
 * judgeLogin, which returns true only when UrlContact holds a login id. The target screen is
 * started only in that case. The four service tiles all open NewOrder and differ only in the
 * orderType int they put in the bundle.
 */
package convenient.user;

import adapter.UrlContact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.deahu.activity.WeiZhangActivity;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.WeatherActivity;

import convenient.provider.PersonalCenterLoginActivity;
import convenient.tools.CommonData;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import entity.LoginUtil;

/**
 * 便民工作台活动页
 */
public class UserMainActivity extends Activity {
	private UserInfo user=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Utils.initFrame is handed the layout, and the findViewById lookups below expect that
		// layout's views, so they must come after this call.
		Utils.initFrame(this, "便民工作台", R.layout.activity_user_main);  //初始化标题栏

		ImageView back_img = (ImageView)this.findViewById(R.id.frame_back);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();  // 回退
			}
		});
        
		
		//显示订单查询标题
		TextView frame_top_right_tv = (TextView)this.findViewById(R.id.frame_top_right_tv);
		// The top-right label is hidden by default in the frame and is shown here as the entry to
		// the order list, guarded by the login check.
		frame_top_right_tv.setVisibility(View.VISIBLE);
		frame_top_right_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if(judgeLogin())
				{
					Intent intent = new Intent(UserMainActivity.this, OrderList.class);
					startActivity(intent);
				}
			}
		});
		// 家政
		ImageView imageViewJiazheng = (ImageView) this.findViewById(R.id.home_jiazheng);
		imageViewJiazheng.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(judgeLogin())
				{
				// NewOrder learns which service was tapped only from the orderType extra. Here it
				// is CommonData.ORDER_TYPE_JIAZHENG, and the next three tiles pass XIYI, XICHE and
				// DAIGOU.
				Intent intent = new Intent(UserMainActivity.this, NewOrder.class);
				Bundle bundle=new Bundle();
				bundle.putInt("orderType", CommonData.ORDER_TYPE_JIAZHENG);						
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
		
		
		ImageView imageViewXiyi = (ImageView) this.findViewById(R.id.home_xiyi);
		imageViewXiyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(judgeLogin()){
					Intent intent = new Intent(UserMainActivity.this, NewOrder.class);
					Bundle bundle=new Bundle();
					bundle.putInt("orderType", CommonData.ORDER_TYPE_XIYI);						
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		
		ImageView imageViewXiche = (ImageView) this.findViewById(R.id.home_xiche);
		imageViewXiche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(judgeLogin()){
				Intent intent = new Intent(UserMainActivity.this, NewOrder.class);
				Bundle bundle=new Bundle();
				bundle.putInt("orderType", CommonData.ORDER_TYPE_XICHE);						
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
		
		ImageView imageViewDaigou = (ImageView) this.findViewById(R.id.home_daigou);
		imageViewDaigou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(judgeLogin()){
				Intent intent = new Intent(UserMainActivity.this, NewOrder.class);
				Bundle bundle=new Bundle();
				bundle.putInt("orderType", CommonData.ORDER_TYPE_DAIGOU);						
				intent.putExtras(bundle);
				startActivity(intent);
				}
			}
		});
		
		
		// 天气
		ImageView imageViewTianqi = (ImageView) this.findViewById(R.id.home_tianqi);
		imageViewTianqi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
					if(judgeLogin()){					
						Intent intentWeather = new Intent(UserMainActivity.this, WeatherActivity.class);
						startActivity(intentWeather);
					}
			}
		});
		
		// 违章查询
		ImageView imageViewWeizhang = (ImageView) this.findViewById(R.id.home_weizhang);
		imageViewWeizhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
					if(judgeLogin()){
						Intent intentWeiZhang = new Intent(UserMainActivity.this, WeiZhangActivity.class);
						startActivity(intentWeiZhang);
					}
			}
		});
		
		
		Button buttonShangjia = (Button) this.findViewById(R.id.home_shangjia);
		buttonShangjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the tiles, this button opens PersonalCenterLoginActivity without calling
				// judgeLogin.
				Intent intent = new Intent(UserMainActivity.this,PersonalCenterLoginActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The settings item is consumed with no action, and any other item falls through to the
		// default handling.
		if (itemId == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		 if(user!=null)
		{
		}

	}

	/**
	 * Treats a non-null UrlContact login id as logged in. In that case it copies the account id,
	 * phone and login id into a new UserInfo and calls saveData, so the stored record is refreshed
	 * on every guarded tap. The local user declared inside is separate from the field, which this
	 * method leaves as it was.
	 */
	private boolean judgeLogin() {
		if (UrlContact.getLogid() != null) {
			UserInfo user = new UserInfo(UserMainActivity.this);
			user.setName(UrlContact.getAccountId());
			user.setTelphone(UrlContact.getLogPhone());
			user.setUserID(UrlContact.getLogid());
			user.saveData();
			return true;
		} else {
			// With no login id, the login dialog is shown and false is returned, so the calling
			// listener skips startActivity.
			LoginUtil.showLogDialog(UserMainActivity.this);
			return false;
		}

	}
}
