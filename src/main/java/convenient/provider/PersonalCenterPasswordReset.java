/*
 * Collects a new password twice and, when both entries are non-blank and equal, opens
 * PersonalCenterLoginActivity and closes itself. Otherwise it shows a toast and stays open.
 * onCreate registers the activity with Utils, builds the frame from the layout, binds the three
 * views and attaches the single click handler.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvera.think.eraire.R;

import convenient.tools.Utils;

public class PersonalCenterPasswordReset extends Activity {

	EditText newPasswordEditText = null;
	EditText repeatNewPasswordEditText = null;
	Button nextStepButton = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "密码重置" , R.layout.personal_center_password_reset);

		newPasswordEditText = (EditText)findViewById(R.id.personal_center_password_reset_activity_new_password_edit);
		repeatNewPasswordEditText = (EditText)findViewById(R.id.personal_center_password_reset_activity_repeat_new_password_edit);
		nextStepButton = (Button)findViewById(R.id.personal_center_password_reset_activity_next_setup_btn);

		nextStepButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Trimming first means an entry of only spaces, such as "   ", becomes "" and
				// counts as blank.
				String newPasswordString = newPasswordEditText.getText().toString().trim();
				String repeatPasswordString = repeatNewPasswordEditText.getText().toString().trim();

				if(newPasswordString == null||newPasswordString.equals("")||repeatPasswordString == null||repeatPasswordString.equals(""))
				{
					Toast.makeText(PersonalCenterPasswordReset.this, "\u8bf7\u8f93\u5165\u5bc6\u78041\u0137" , Toast.LENGTH_LONG).show();
				}
				else
				{
					// The comparison is exact and case-sensitive after trimming, so "abc " and
					// "abc" match but "Abc" and "abc" do not.
					if(!newPasswordString.equals(repeatPasswordString))
					{
						Toast.makeText(PersonalCenterPasswordReset.this, "\u4e24\u6b21\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u51441\u0137" , Toast.LENGTH_LONG).show();
					}
					else
					{

						/**
						 * 目前没有实现密码的更新功能，直接跳转至登录页面
						 */
						Intent intent = new Intent(PersonalCenterPasswordReset.this, PersonalCenterLoginActivity.class);
						startActivity(intent);
						// Finishing removes this screen, so the login screen replaces it rather
						// than sitting on top of it.
						PersonalCenterPasswordReset.this.finish();
					}
				}
			}
		});

	}

}
