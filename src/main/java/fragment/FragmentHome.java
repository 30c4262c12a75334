/*
 * Builds the home screen: a rotating ad banner of three bundled images, shortcut buttons that open
 * other activities, a two-entry spinner whose selection persists in the "options" preferences, and
 * a weather tile. The weather tile is filled only when a local broadcast with action
 * android.intent.action.WEATHER_BROADCAST arrives. Its first string extra is parsed as JSON to set
 * the temperature, weekday and animated icon. The receiver lives from onCreateView to
 * onDestroyView, and banner auto-turning runs from onResume to onPause. The specialcar button
 * forwards to the host activity through the listener captured in onAttach.
 */
package fragment;

import adapter.UrlContact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.LogActivty;
import com.jalvera.think.eraire.MessageActivity;
import com.jalvera.think.eraire.MoneyActivity;
import com.jalvera.think.eraire.PayActivity;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.RepairDummyActicity;
import com.jalvera.think.eraire.ServiceActivity;
import com.jalvera.think.eraire.WeatherActivity;
import com.jalvera.think.supermarket.activity.SuperMarketActivity;

import convenient.tools.UserInfo;
import convenient.user.UserMainActivity;

import entity.LoginUtil;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import model.FutureWeather;
import model.Life;
import model.Realtime;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment implements View.OnClickListener{

	private View banner, banner2, category, category2, category3, category9;
	private TextView search,pay,repair,money,specialcar,shopping,message,
										service,convenience;
	private ImageView gifWeather;
	//实时天气
	private TextView weatherTemp, weekText;
	/**
	 * Shared by the message button and intentLog; the service button and the onClick cases build
	 * their own local intents instead.
	 */
	private Intent intent;
	private OnHomeFragmentInteractionListener mListener;
	private Spinner spinner;
	private ArrayAdapter<String> spinnerAdapter;
	
	/**
	 * Spinner entries; the selected index is what gets stored under titlePrompt.
	 */
	private String[] array = {"华北星一期", "华北星二期"};
	//测试使用的汽车分部标题
	private LocalBroadcastManager localBroadcastManager;
	private WeatherBroadcastReceiver weatherBroadcastReceiver;
	private IntentFilter intentFilter;
	private SharedPreferences sp;
	
	
	private ConvenientBanner convenientBanner;//顶部广告栏控件
	private List<Bitmap> localImages;//广告栏图片集合
	/**
	 * Decoded in this order by setImage, so the banner pages follow this order.
	 */
	private int[] imagearray={R.drawable.bannercontent1,R.drawable.bannercontent2,R.drawable.bannercontent3};
	/**
	 * Indexed by realtime.week: index 0 is the placeholder and 1 to 7 run Monday to Sunday, so
	 * week must stay within 0 to 7.
	 */
	private String[] week = {"未知","星期一","星期二","星期三","星期四","星期五","星期六","星期日",};
	public FragmentHome() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered before any view is bound; if a broadcast fired before init
		// assigned weatherTemp, parseJsonData would have no views to fill.
		View view = inflater.inflate(R.layout.fragmenthome, container, false);

		//动态注册广播
		localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.WEATHER_BROADCAST");
		weatherBroadcastReceiver = new WeatherBroadcastReceiver();
		localBroadcastManager.registerReceiver(weatherBroadcastReceiver, intentFilter);
		
		// Private preferences file that holds the saved spinner position.
		sp = getActivity().getSharedPreferences("options", Context.MODE_PRIVATE);
		// Must run before the banner and listener setup below, because those read fields that init
		// assigns.
		init(view);// 初始化组件
		// localImages must be filled before setPages receives it; each createHolder call in the
		// chain yields a fresh LocalImageHolderView per page.
		setImage();//初始化广告栏的图片数据
		//设置广告栏自定义视图
		convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
			@Override
			public LocalImageHolderView createHolder() {
				return new LocalImageHolderView();
			}
		}, localImages)
		.setPageIndicator(new int[]{R.drawable.page_indicator_unfocused, R.drawable.page_indicator_focused})
		.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
		.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginUtil.goToLogin(FragmentHome.this.getActivity(), new PayActivity());
			}
		});
		
		repair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginUtil.goToLogin(FragmentHome.this.getActivity(), new RepairDummyActicity());
			}
		});
		
		specialcar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The home fragment does not open this screen itself; it delegates to the host
				// activity.
				onButtonPressed();
			}
		});
		
		message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(getActivity(), MessageActivity.class);
				startActivity(intent);
			}
		});
		
		service.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ServiceActivity.class);
				// If ServiceActivity is already in the task, the activities above it are cleared
				// and it is brought to the front instead of being stacked again.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// The closed spinner uses myspinnerlayout, and the dropdown rows use the platform's
		// standard item layout.
		spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.myspinnerlayout, array);
		
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		// Defaults to 0 when nothing is saved, so a first run selects the first entry.
		int prompt = sp.getInt("titlePrompt",0);
		// Selecting here also fires onItemSelected, which restyles the shown row and writes the
		// same index back.
		spinner.setSelection(prompt , true);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// view is the row shown in the closed spinner; the cast assumes myspinnerlayout's
				// root is a TextView.
				TextView tv = (TextView)view;
				tv.setTextColor(FragmentHome.this.getResources().getColor(R.color.white));
				tv.setGravity(Gravity.CENTER);
				// 保存当前选中的分部
				SharedPreferences.Editor ed = sp.edit();
				ed.putInt("titlePrompt", position);
				// commit writes synchronously, so the position is on disk before the callback
				// returns.
				ed.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		return view;
	}
	
	private void setImage(){
		// Rebuilt on every onCreateView, so a recreated view decodes the bitmaps again.
		localImages = new ArrayList<Bitmap>();
		for(int image : imagearray){
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), image);
			localImages.add(bitmap);
		}
	}
	/**
	 * 初始化组件
	 * 
	 * @param view
	 */
	private void init(View view) {
		spinner = (Spinner) view.findViewById(R.id.spinnerHome);
		search = (TextView) view.findViewById(R.id.searchHome);

		//将搜索框隐藏
		if (UrlContact.getLogid() != null) {
			search.setVisibility(View.GONE);
		}
		pay = (TextView)view.findViewById(R.id.payHome);
		repair = (TextView) view.findViewById(R.id.repairHome);
		money = (TextView) view.findViewById(R.id.moneyHome);
		specialcar = (TextView)view.findViewById(R.id.specialcarHome);
		shopping = (TextView) view.findViewById(R.id.shoppingHome);
		message = (TextView) view.findViewById(R.id.messageHome);
		service = (TextView) view.findViewById(R.id.serviceHome);
		convenience = (TextView) view.findViewById(R.id.convenienceHome);
		convenientBanner = (ConvenientBanner)view.findViewById(R.id.convenientBanner);
		//实时天气
		gifWeather = (ImageView) view.findViewById(R.id.home_gifweather);
		weatherTemp = (TextView) view.findViewById(R.id.home_weather_temp);
		weekText = (TextView) view.findViewById(R.id.home_weather_week);
		//广告栏
		banner = view.findViewById(R.id.home_banner);
		banner2 = view.findViewById(R.id.home_banner2);
		//分类
		category = view.findViewById(R.id.home_category);
		category9 = view.findViewById(R.id.home_category9);
		
		//为需要添加监听器的view添加监听器
		banner.setOnClickListener(this);
		banner2.setOnClickListener(this);
		category.setOnClickListener(this);
		category9.setOnClickListener(this);
		
		gifWeather.setOnClickListener(this);
		search.setOnClickListener(this);
		money.setOnClickListener(this);
		shopping.setOnClickListener(this);
		convenience.setOnClickListener(this);
	}

	class WeatherBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects a string array extra named data and reads only its first element as the JSON
			// payload.
			String[] data = intent.getStringArrayExtra("data");
			parseJsonData(data[0]);
		}
	}
	/**
	 * Walks nested JSON in which result, data and each section are read as strings and parsed
	 * again: result, then data, then realtime, life and weather. Each gson.create() builds a new
	 * Gson from the same builder.
	 */
	private void parseJsonData(String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			String reason = jsonObject.getString("reason");
			// Only the exact reason "successed!" takes the update path; any other value leaves the
			// tile unchanged.
			if(reason.equals("successed!")){
				result = jsonObject.getString("result");
				JSONObject jsonResult = new JSONObject(result);
				String data = jsonResult.getString("data");
				JSONObject jsonData = new JSONObject(data);
				GsonBuilder gson = new GsonBuilder().serializeNulls();
				data = jsonData.getString("realtime");
				Realtime realtime = gson.create().fromJson(data, Realtime.class);
				data = jsonData.getString("life");
				Life life = gson.create().fromJson(data, Life.class);
				//注意转换字符串中都可能出现 ""这样的空字符串
				data = jsonData.getString("weather");
				// Turns every "" token into null, so Gson receives null instead of an empty
				// string; for example, {"img":""} becomes {"img":null}.
				data = data.replaceAll("\"\"", "null");
				List<FutureWeather> list = gson.create().fromJson(data, new TypeToken<ArrayList<FutureWeather>>(){}.getType());
				//最新的天气数据获取
				weatherTemp.setText(realtime.weather.temperature + "°C");
				weekText.setText(week[realtime.week]);
				int img = Integer.parseInt(realtime.weather.img );
				// The icon number indexes weatherGIFs directly, except 33, which shares slot 32.
				// For example, "33" gives weatherGIFs[32] and "7" gives weatherGIFs[7].
				if(img == 33)img--;
				int imageResourceId = UrlContact.weatherGIFs[img];
				Glide.with(getActivity()).load(imageResourceId).into(gifWeather);
			} else {
				//出问题了
				jsonObject.getInt("error_code");
			}
		} catch (JSONException e) {
			// JSON errors are only printed, and the tile keeps whatever it showed before.
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View v) {
		// Dispatches clicks for the views registered in init; both banners and both registered
		// categories lead to the supermarket.
		switch(v.getId()){
		//进入搜素栏Activity
		case R.id.searchHome:
			Intent intentLog = new Intent(getActivity(), LogActivty.class);
			startActivity(intentLog);
			break;
		//进入天气详情活动
		case R.id.home_gifweather:
			Intent intentWeather = new Intent(getActivity(), WeatherActivity.class);
			startActivity(intentWeather);
			break;
		case R.id.moneyHome:
			Intent intentMoney = new Intent(getActivity(), MoneyActivity.class);
			startActivity(intentMoney);
			break;
		case R.id.shoppingHome:
			goToShopping();
			break;
		case R.id.convenienceHome:
			//当前登录的业主，未登录时不写
			UserInfo user = new UserInfo(getActivity());
			user.setName(UrlContact.getAccountId());
			user.setUserID(UrlContact.getLogid());
			user.setTelphone(UrlContact.getLogPhone());
			user.saveData();
			Intent intent = new Intent(getActivity(), UserMainActivity.class);
			startActivity(intent);
			break;
		case R.id.home_banner:
			goToShopping();
			break;
		case R.id.home_category:
			goToShopping();
			break;
		case R.id.home_banner2:
			goToShopping();
			break;
		case R.id.home_category9:
			goToShopping();
			break;
		default:
			//点击的不是对应功能，展示用户当前功能尚未完善
			ToastUtil.showDialogHint(getActivity(), null);
		}
	}
	public void goToShopping(){
		Intent intentShopping = new Intent(getActivity(), SuperMarketActivity.class);
		startActivity(intentShopping);
	}
	private void intentLog() {
		intent = new Intent(getActivity(), LogActivty.class);
		startActivity(intent);
	}

	/**
	 * Does nothing when no listener is attached, for example after onDetach.
	 */
	public void onButtonPressed() {
		if (mListener != null) {
			mListener.onHomeFragmentInteraction();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach throws ClassCastException if the host activity does not implement
			// OnHomeFragmentInteractionListener.
			mListener = (OnHomeFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so specialcar presses after detaching reach no activity.
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The search field is shown only while no login id is set, because the login state may
		// change while the fragment is away. The banner then turns pages every 4000 ms until
		// onPause.
		if (UrlContact.getLogid() != null) {
			search.setVisibility(View.GONE);
		} else {
			search.setVisibility(View.VISIBLE);
		}
		//开始自动翻页
		convenientBanner.startTurning(4000);
	}

	@Override
	public void onPause() {
		// Banner turning stops here and restarts in onResume, so it only runs while the fragment
		// is in the foreground.
		super.onPause();
		//停止自动翻页
		convenientBanner.stopTurning();
	}

	@Override
	public void onDestroyView() {
		//注销broadcast
		localBroadcastManager.unregisterReceiver(weatherBroadcastReceiver);
		// Unregisters before super, pairing with the single registration in onCreateView, so each
		// created view holds exactly one receiver.
		super.onDestroyView();
	}
	
	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated to
	 * the activity.
	 */
	public interface OnHomeFragmentInteractionListener {
		/**
		 * Called when the specialcar button is pressed.
		 */
		void onHomeFragmentInteraction();
	}
	
	/**
	 * Pages over a fixed list of views, where each page object is the view itself.
	 */
	class MyViewPagerAdapter extends PagerAdapter {

		private List<View> list = null;

		public MyViewPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 如果返回的是false,那么就不能显示ViewPager了
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page view to the container and returns it as the page key.
			container.addView(list.get(position));
			return list.get(position);

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view at that position, mirroring instantiateItem.
			container.removeView(list.get(position));

		}

		

	}
	
	/**
	 * Banner page holder: createView builds the ImageView once, and UpdateUI then binds each
	 * bitmap to it, so createView must run first.
	 */
	public class LocalImageHolderView implements CBPageAdapter.Holder<Bitmap>{
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			// FIT_XY stretches each bitmap to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, final int position,Bitmap data) {
			imageView.setImageBitmap(data);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
		}
	}
}
