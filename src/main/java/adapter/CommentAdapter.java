/*
 * Renders a topic's comments in a list. Each row shows the commenter's nickname, or a fixed owner
 * label when the nickname is null, followed by the text. One extra TextView is then added under it
 * for each reply. A fresh row is inflated on every getView call and convertView is ignored, so
 * added reply views never pile up on a reused row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import java.util.ArrayList;

import model.Comment;
import model.Reply;

public class CommentAdapter extends BaseAdapter { 
	private ArrayList<Comment> itemList;
	private LayoutInflater inflater;
    private Context mContext;
    public void setItemList(ArrayList<Comment> itemList){
    	this.itemList = itemList;
    }
	/**
	 * The comment list is kept by reference. LinearAdapter passes a topic's cList here.
	 */
	public CommentAdapter(Context context, ArrayList<Comment> commentsList){
		mContext = context;
		inflater = LayoutInflater.from(context);
		itemList = commentsList;
	}

	@Override
	public int getCount() { 
		return itemList.size(); 
	} 

	@Override
	public Object getItem(int position) { 
		return itemList.get(position); 
	} 

	@Override
	public long getItemId(int position) { 
		return position; 
	} 

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		Comment comment = itemList.get(position);
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.list_item_comment, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_comment);
		if(comment.nick != null){
			tv.setText(comment.nick + ": " + comment.cont);
		}else{
			tv.setText("小区业主: " + comment.cont);
		}
		// each reply is appended as an extra line below the comment
		if(comment.rList != null && comment.rList.size() > 0){
			for(Reply repl : comment.rList){
				TextView tvr = new TextView(this.mContext);
				// The padding and the header text colour set the reply lines apart from the
				// comment line above them.
				tvr.setPadding(20, 5, 16, 5);
				tvr.setTextColor(v.getResources().getColor(R.color.sbc_header_text));
				tvr.setText("      小区业主 回复：" + repl.cont);
				v.addView(tvr);
			}
		}
		return v; 
	} 

}
