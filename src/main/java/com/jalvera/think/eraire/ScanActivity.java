/*
 * Displays a scan result passed in the "content" extra and adds the failure image when that text
 * is the no-data message. Result code 2 or 3 goes back to the caller, depending on which button
 * closes the screen.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ScanActivity extends Activity {
	private ImageView imageView;//扫描失败时的图片提示
	private TextView textView;//显示扫描结果与提示的文本框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		textView=(TextView) findViewById(R.id.scanBody);
		imageView=(ImageView) findViewById(R.id.scanImage);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must carry "content"; without it, getString returns null and the equals call
		// throws.
		if(bundle.getString("content").equals("没有扫描到数据")){
			imageView.setVisibility(View.VISIBLE);
		}
		textView.setText(bundle.getString("content"));
	}
	
	public  void clickButton(View view){
		switch (view.getId()) {
		case R.id.button_sacn:
			setResult(2);
			break;
		case R.id.button_again:
			setResult(3);
			break;
		default:
			break;
		}
		// Any other id still finishes with the result unset, so the caller sees RESULT_CANCELED.
		finish();
	}
}
