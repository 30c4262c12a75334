/*
 * Gates navigation on login state. When no login id is recorded, it shows a custom dialog instead
 * of opening the requested screen; otherwise it starts that screen. In the dialog, confirm opens
 * the login activity and closes the dialog, and cancel only closes it.
 */
package entity;

import adapter.UrlContact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalvera.think.eraire.LogActivty;
import com.jalvera.think.eraire.R;

/**
 * 
 * 判断用户是否是登录状态
 * 如果不是，则弹出登录提示框
 *
 */
public class LoginUtil {

	
	
	/**
	 * toAct is used only for its runtime class. The intent targets toAct.getClass(), so callers
	 * pass an instance of the destination activity type.
	 */
	public static void goToLogin(Context context,Context toAct) {
		String logid = UrlContact.getLogid();
		// A null login id and an empty one both count as logged out.
		if(logid==null||logid.equals("")){
			showLogDialog(context);
		}else {
			Intent intent = new Intent(context, toAct.getClass());
			context.startActivity(intent);
		}
	}


	//自定义dialog
	public static void showLogDialog(final Context context) {
		// Both dialog methods expect context to be an Activity, because a Dialog is shown in its
		// window and activities are started from it without a new-task flag.
		View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_login, null);
		final Dialog dialog = new Dialog(context,R.style.Theme_Transparent);
		dialog.setContentView(dialogView);
		dialog.show();
		// The buttons are looked up in the inflated view after show(). Both ids must exist in
		// dialog_login, or the listener calls below fail.
		Button confirm = (Button)dialogView.findViewById(R.id.quit_confirm);
		Button cancel = (Button)dialogView.findViewById(R.id.quit_cancel);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LogActivty.class);
				context.startActivity(intent);
				// The dialog is dismissed after the login activity is started, so it does not stay
				// open when the user returns.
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


}
