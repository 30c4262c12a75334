/*
 * Shows one neighbourhood topic, with its author, time, type label, text, like count, photo pager
 * and comment list, and lets the user like it, share it, comment on it or reply to a comment.
 * onCreate reads the topic id and posts a load request. Every server reply comes back through the
 * shared handler, which routes it by message code to handleData, handleLike or handleComment. A
 * successful comment or reply triggers a full reload. The cId field decides whether the next sent
 * text is a new comment (null) or a reply to the comment the user tapped.
 */
package com.jalvera.think.eraire;

import adapter.CommentAdapter;
import adapter.UrlContact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import entity.LogUtils;
import entity.OkHttpUtils;
import entity.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Comment;
import model.PotoMsg;
import model.Reply;
import model.Topic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.ListViewForScrollView;
import view.Topbar;
import view.TopbarClickListener;

public class NeighbourTopicActivity extends Activity {
	private ViewPager viewPager;
	private ViewGroup group;
	private ImageView dot;
	/**
	 * One indicator per photo, built only when the topic has more than one photo, and recoloured
	 * by GuidePageChangeListener.
	 */
	private ImageView[] dots;
	private ArrayList<View> imagesList;

	private Topbar topbar;
	/**
	 * Topic id taken from the launching intent; it is sent with the load, like and comment
	 * requests.
	 */
	String mid;
	private TextView nameView;
	private TextView timeView;
	private TextView typeView;
	private TextView contentView;
	private TextView likeView;

	private ListViewForScrollView commentsListView;
	private List<Comment> commentsList;
	private CommentAdapter commentsAdapter;
	/**
	 * Stays null for a new top-level comment; holds the tapped comment's id as a string when the
	 * user is replying.
	 */
	String cId = null;
	private View inputBox;
	InputMethodManager inputManager;
	private View input;
	private EditText commentText;

	private Topic topic;
	/**
	 * Request codes passed with each post; the handler's switch on msg.what uses them to pick the
	 * reply parser. TOPIC_SHARE is never handled there.
	 */
	public final int TOPIC_INITDATA = 0;
	public final int TOPIC_LIKE = 1;
	public final int TOPIC_COMMENT = 2;
	public final int TOPIC_SHARE = 3;

	/**
	 * Folder and file name used by saveImage. Each share overwrites the same file.
	 */
	private final String path = "/sdcard/eraire/Image/";
	private final String IMAGE_NAME = "shareimage.jpg";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_neighbour_topic);
		// May be null if the intent lacks the extra, and it is then sent as-is in the request map.
		mid = getIntent().getStringExtra("mId");
		initView();
		loadData();
	}

	private void loadData() {
		Map<String, String> map = new HashMap<>();
		map.put("mId", mid);
		// TOPIC_INITDATA tags this request so the reply lands in handleData. handleComment calls
		// this again to refresh after posting.
		OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appFindOneMessageInfoList", map, handler, TOPIC_INITDATA);
	}


	/**
	 * Must run before loadData, because the handler writes into these views and into
	 * commentsAdapter.
	 */
	private void initView() {
		inputBox = findViewById(R.id.ll_topic_inputbox);
		input = findViewById(R.id.input);
		commentText = (EditText)findViewById(R.id.et_commenttext);
		topbar = (Topbar)findViewById(R.id.topic_topbar);
		nameView = (TextView)findViewById(R.id.tv_topic_name);
		timeView = (TextView)findViewById(R.id.tv_topic_time);
		typeView = (TextView)findViewById(R.id.tv_topic_type);
		contentView = (TextView)findViewById(R.id.tv_topic_content);
		likeView = (TextView)findViewById(R.id.tv_topic_like);
		viewPager = (ViewPager) findViewById(R.id.topic_viewpager);
		group = (ViewGroup) findViewById(R.id.topic_viewGroup);
		inputManager = (InputMethodManager)commentText.getContext().getSystemService(INPUT_METHOD_SERVICE);

		input.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				input.getWindowVisibleDisplayFrame(r);
				// 获取屏幕的高度
				int screenHeight = input.getRootView().getHeight();
				// 输入法的高度
				int heightDifference = screenHeight - (r.bottom - r.top);
				// Only logs the keyboard height. For example, a root height of 1920 and a visible
				// frame from 0 to 1100 gives 1920 - 1100 = 820.
				LogUtils.d("Size: " + heightDifference);
			}
		});
		topbar.setTopBarClickListener(new TopbarClickListener() {

			@Override
			public void rightBtnClick() {
			}

			@Override
			public void leftBtnClick() {
				finish();
			}
		});
		commentsListView = (ListViewForScrollView)findViewById(R.id.lv_comments);
		commentsList = new ArrayList<Comment>();
		// The adapter starts on an empty list. handleData later swaps in the parsed comments with
		// setItemList.
		commentsAdapter = new CommentAdapter(this, (ArrayList<Comment>)commentsList);
		commentsListView.setAdapter(commentsAdapter);
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				inputBox.setVisibility(View.VISIBLE);
				commentText.setText("");
				commentText.setFocusable(true);
				commentText.setFocusableInTouchMode(true);
				commentText.requestFocus();
				inputManager.showSoftInput(commentText, 0);
				// Setting cId here makes the next send go to the reply endpoint. position indexes
				// commentsList, which handleData keeps in step with the adapter.
				cId = commentsList.get(position).cId+"";

			}
		});
	} 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open input box and consumes the key. Only when the box is hidden
		// does it finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && inputBox.getVisibility()==View.VISIBLE){
			inputBox.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies whose arg1 is not 200 are dropped silently. For the rest, the body comes
			// from the "data" string in the message bundle.
			if (msg.arg1 == 200) {
				Bundle bundle = msg.getData();
				String data = bundle.getString("data");
				switch (msg.what) {
					case TOPIC_INITDATA:
						Log.d("NeighbourTopicActivity", "handler:Topic_initData successful");
						handleData(data);
						break;
					case TOPIC_LIKE:
						handleLike(data);
						break;
					case TOPIC_COMMENT:
						Log.d("NeighbourTopicActivity", "handler:TOPIC_COMMENT successful");
						handleComment(data);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Fills the header views only when the body's code is 200. Any other code, or a JSON error,
	 * leaves the screen unchanged.
	 */
	private void handleData(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int code = obj.getInt("code");
			switch (code) {
				case 200:
					String dataobj = obj.getString("data");
					topic = parseTopicJson(dataobj);
					if(topic.nick!=null){
						nameView.setText("小区业主 "+topic.nick);
					}else{
						nameView.setText("小区业主");
					}
					timeView.setText(topic.reDa);
					// Green is set first, so a kind outside "1" to "5" keeps it. The switch below
					// overrides it for the known kinds.
					typeView.setText(topic.typeMap.get(topic.kind));
					typeView.setBackgroundResource(R.color.csy_green);

					switch (topic.kind){
					case "1":
						typeView.setBackgroundResource(R.color.csy_green);
						break;
					case "2":
						typeView.setBackgroundResource(R.color.skyblue);
						break;
					case "3":
						typeView.setBackgroundResource(R.color.orange);
						break;
					case "4":
						typeView.setBackgroundResource(R.color.mediumpurple);
						break;
					case "5":
						typeView.setBackgroundResource(R.color.red);
						break;
				}
					contentView.setText(topic.cont);
					likeView.setText(topic.pNum+"");
					// The pager and dots are built only when the topic has photos; otherwise the
					// pager keeps its layout visibility.
					if (topic.pList != null && topic.pList.size() > 0) {
						loadImages();
					}
					if (topic.cList != null && topic.cList.size() > 0) {
						// Replaces the field as well as the adapter list, so item clicks index the
						// same list the adapter shows.
						commentsList = topic.cList;
						commentsAdapter.setItemList((ArrayList<Comment>)commentsList);
						commentsAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one full-size, centre-cropped ImageView per photo. Glide fills each view using the
	 * photo's relative URL joined to the server host.
	 */
	private void loadImages() {
		viewPager.setVisibility(View.VISIBLE);
		imagesList = new ArrayList<View>();
		for (PotoMsg photoMsg : topic.pList) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Glide.with(this).load("http://www.property-app.example" + photoMsg.pUrl).into(imageView);
			imagesList.add(imageView);
		}
		// With three photos, three 15-pixel dots are added and dots[0] starts focused. With a
		// single photo the dot row is hidden and dots is never set.
		if (topic.pList.size() > 1) {
			group.setVisibility(View.VISIBLE);
			group.removeAllViews();
			dots = new ImageView[topic.pList.size()];
			for (int i = 0; i < topic.pList.size(); i++) {
				dot = new ImageView(this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
				lp.setMargins(6, 15, 6, 15);
				dot.setLayoutParams(lp);
				dots[i] = dot;
				if (i == 0) {
					dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
				group.addView(dots[i]);
			}
		} else {
			group.setVisibility(View.GONE);
		}
		// Every page view is created up front. instantiateItem and destroyItem only attach and
		// detach views from imagesList.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return imagesList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(imagesList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(imagesList.get(position));
				return imagesList.get(position);
			}
		};

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * A 200 reply carries the new count under a lowercase "pnum" key inside a nested JSON string
	 * in "data".
	 */
	private void handleLike(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int code = obj.getInt("code");
			switch (code) {
				case 200:
					String dataobj = obj.getString("data");
					JSONObject object = new JSONObject(dataobj);
					int likenum = object.getInt("pnum");
					likeView.setText(likenum + "");
					break;
				// Code 362 means the user has already liked this topic, and only a toast is shown.
				case 362:
					ToastUtil.showTextToast(this, "您已点赞");
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void handleComment(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			int code = obj.getInt("code");
			switch (code) {
				case 200:
					// On success the whole topic is fetched again, so the new comment or reply
					// appears through handleData.
					loadData();
					break;
				case 362:
					ToastUtil.showTextToast(this, "您已点赞");
					break;
				default:
					break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a body shaped as data → mList (itself a JSON string) → fields. Photos and each
	 * comment's replies go through Gson, while comments are read by hand.
	 */
	private Topic parseTopicJson(String json) {
		Topic topic = new Topic();
		try {
			JSONObject obj = new JSONObject(json);
			String mList = obj.getString("mList");
			JSONObject objmList = new JSONObject(mList);
			topic.mId = objmList.getLong("mId");
			topic.cont = objmList.getString("cont");
			topic.oId = objmList.getLong("oId");
			topic.kind = objmList.getString("kind");
			topic.reDa = objmList.getString("reDa");
			topic.pNum = objmList.getInt("pNum");
			topic.cNum = objmList.getInt("cNum");
			String pList = objmList.getString("pList");
			Gson gson = new Gson();
			topic.pList = gson.fromJson(pList, new TypeToken<List<PotoMsg>>() {
			}.getType());
			String cList = objmList.getString("cList");

			ArrayList<Comment> commentsList = new ArrayList<Comment>();
			JSONArray objarray = new JSONArray(cList);
			for (int i = 0; i < objarray.length(); i++) {
				Comment comment = new Comment();
				JSONObject obji = objarray.getJSONObject(i);
				comment.cId = obji.getLong("cId");
				comment.mId = obji.getLong("mId");
				comment.oId = obji.getLong("oId");
				comment.cont = obji.getString("cont");
				comment.ct = obji.getString("ct");
				String rList = obji.getString("rList");
				comment.rList = gson.fromJson(rList, new TypeToken<List<Reply>>() {
				}.getType());
				commentsList.add(comment);
			}
			topic.cList = commentsList;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return topic;
	}

	/**
	 * Writes the bitmap as a full-quality JPEG. It returns the target path even when the file
	 * could not be opened.
	 */
	private String saveImage(Bitmap bitmap) {
		File downdir = new File(path);
		// The result is ignored. An existing folder is fine, and if creation fails the open below
		// throws FileNotFoundException.
		downdir.mkdirs();
		String dir = path + IMAGE_NAME;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dir);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// the stream stays null when the file could not be opened
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return dir;
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Marks the selected page's dot as focused and every other dot as unfocused. Selecting
			// page 2 of 3 therefore leaves only dots[2] focused.
			for (int i = 0; i < dots.length; i++) {
				dots[position].setBackgroundResource(R.drawable.page_indicator_focused);
				if (position != i) {
					dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

		}
	}

	/**
	 * Renders a drawable at its intrinsic size into a new bitmap. Non-opaque drawables get
	 * ARGB_8888 so alpha is kept, and opaque ones use RGB_565.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {

		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),

				drawable.getIntrinsicHeight(),

				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888

						: Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(bitmap);

		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

		drawable.draw(canvas);

		return bitmap;
	}
     
     /**
      * Click dispatcher keyed on the view id: open the comment box, like, share, or send.
      */
     public void topicClick(View view){
     	switch (view.getId()) {
		case R.id.tv_topic_comments:
			inputBox.setVisibility(View.VISIBLE);
			commentText.setText("");
			commentText.setFocusable(true);
			commentText.setFocusableInTouchMode(true);
			commentText.requestFocus();
			inputManager.showSoftInput(commentText, 0);
			// Clearing cId makes the next send a new top-level comment rather than a reply.
			cId = null;
			break;
		case R.id.tv_topic_like:
			Map<String, String> like = new HashMap<>();
			like.put("oid", UrlContact.getLogid());
			like.put("mId", mid);
			OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appAddThumbUp", like, handler, TOPIC_LIKE);
			break;
		case R.id.rl_topic_share:
			// Sharing needs the loaded topic for its text, so clicks before handleData succeeds do
			// nothing.
			if(topic == null) break;
			String imagePath = null;
			// The first photo is shared only if Glide has already set a drawable on it. Otherwise
			// imagePath stays null and only the text is shared.
			if(imagesList!=null && imagesList.size()>0 && ((ImageView)imagesList.get(0)).getDrawable()!=null){
				ImageView imageview = (ImageView)imagesList.get(0);
				Drawable drawable = imageview.getDrawable();
				Bitmap bitmap = drawableToBitmap(drawable);
				imagePath = saveImage(bitmap);
			}
			ToastUtil.showShare(this, imagePath, topic.cont);
			break;

		case R.id.bt_sending:
			// Empty text shows a toast and returns, leaving the input box open.
			if(TextUtils.isEmpty(commentText.getText())){
				ToastUtil.showTextToast(this, "请输入评论内容");
				return;
			}
			// Before the topic loads there is no oId, so nothing is sent and the box stays open.
			if(topic == null) break;
			JSONObject object = new JSONObject();
			try {
				// A null cId posts a new comment. A set cId posts a reply with the same fields
				// plus cId, and both replies are routed to handleComment.
				if(cId == null){
					object.put("mId", mid);
					object.put("oId", topic.oId+"");
					object.put("uId", UrlContact.getLogid());
					object.put("cont", commentText.getText().toString());
					OkHttpUtils.okPostJson("http://www.property-app.example/property/app_and/appAddMessageComment", object.toString(), handler, TOPIC_COMMENT);
				}
				else{
					object.put("cId", cId);
					object.put("mId", mid);
					object.put("oId", topic.oId+"");
					object.put("uId", UrlContact.getLogid());
					object.put("cont", commentText.getText().toString());
					OkHttpUtils.okPostJson("http://www.property-app.example/property/app_and/appAddReply", object.toString(), handler, TOPIC_COMMENT);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The box is hidden and the keyboard dismissed right after the post, without waiting
			// for the server's reply.
			inputBox.setVisibility(View.GONE);
			inputManager.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
			break;
		default:
			break;
		}
     }
}
