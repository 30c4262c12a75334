/*
 * Each of the five fee-type buttons forwards the extras this screen was started with to
 * PayDummyActivity, and the back button returns to PayActivity.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class PayTypeActivity extends Activity {


	private Intent intent;
	private Intent intentReceived;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_type);

		intentReceived = this.getIntent();
		// Kept so initIntent can pass the same extras on unchanged.
		bundle = intentReceived.getExtras();
		
	}

	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.payTypeCondofee:
			Toast.makeText(getApplicationContext(), "dahs", Toast.LENGTH_SHORT)
					.show();
			initIntent();
			break;
		case R.id.payTypeelEctricity:
			initIntent();
			break;
		case R.id.payTypeWaterfee:
			initIntent();
			break;
		case R.id.payTypeGas:
			initIntent();
			break;
		case R.id.payTypeHeating:
			initIntent();
			break;
		case R.id.backPayType:
			Intent intent = new Intent(PayTypeActivity.this,PayActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

	private void initIntent() {
		intent = new Intent(PayTypeActivity.this, PayDummyActivity.class);
		intent.putExtras(bundle);
		// CLEAR_TOP finishes any activities above an existing PayDummyActivity in the task instead
		// of stacking another one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

}
