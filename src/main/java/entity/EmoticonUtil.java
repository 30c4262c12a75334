/*
 * Builds a RadioButton that shows a drawable as its button image next to a text label, and adds it
 * centred inside the given parent. The button and its layout params live in static fields, and
 * each call replaces them.
 */
package entity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class EmoticonUtil {
	
	private static RadioButton radioButton;
	private static RelativeLayout.LayoutParams radioLayoutParams; 
	
	public static void addEmotion(Activity act,ViewGroup viewGroup,int resid,String msg)
	{
		radioLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// With wrap-content size, CENTER_IN_PARENT centres the button within a RelativeLayout
		// parent.
		radioLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		radioButton = new RadioButton(act);
		radioButton.setButtonDrawable(resid);//设置表题图片
		// setPadding takes pixels, not dp, so this 40 px gap looks narrower on denser screens.
		radioButton.setPadding(40,0,0,0);    //防止icon与标题重叠
		radioButton.setText(msg);//标题
		viewGroup.addView(radioButton,radioLayoutParams);
	}
	
}
