/*
 * Lists the user's own topics in a RecyclerView. Each row shows the time, the text, like and
 * comment counts, an optional picture loaded with Glide, and the topic's comments in a nested list
 * driven by a new CommentAdapter. The delete icon and the row itself report taps to the
 * OnItemClickLitener set through setOnItemClickLitener. Click and long click are wired only when
 * that listener exists at bind time. setDatas swaps the list without notifying, so callers refresh
 * the adapter afterward.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvera.think.eraire.R;

import java.util.ArrayList;
import java.util.List;

import model.Topic;

import view.CircleImageView;
import view.ListViewForScrollView;

public class LinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Topic> mDatas;

	private OnItemClickLitener mOnItemClickLitener;

	public LinearAdapter(Context context, List<Topic> datas) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(List<Topic> mDatas){
		this.mDatas = mDatas;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = mInflater.inflate(R.layout.list_item_mytopic, viewGroup, false);
		return new TopicViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
		TopicViewHolder viewHolder = (TopicViewHolder) holder;
		Topic topic = mDatas.get(pos);
		viewHolder.itemTime.setText(topic.reDa);
		viewHolder.itemContent.setText(topic.cont);
		// The counts are turned into strings by concatenation, because setText with a bare int
		// would be taken as a resource id.
		viewHolder.itemLike.setText(topic.pNum + "");
		viewHolder.itemComment.setText(topic.cNum + "");
		// The image view is shown only for a non-null, non-empty picture path and hidden
		// otherwise, so a recycled row with no picture does not show an earlier topic's image.
		if(topic.pic != null && topic.pic.pUrl != null && !topic.pic.pUrl.isEmpty()){
			viewHolder.itemImage.setVisibility(View.VISIBLE);
			Glide.with(mContext).load("http://www.community.example"+topic.pic.pUrl).into(viewHolder.itemImage);
		}else{
			viewHolder.itemImage.setVisibility(View.GONE);
		}

		// This handler reports the pos passed to this bind call. The row handlers below instead
		// read the holder's layout position at tap time.
		viewHolder.deleter.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mOnItemClickLitener.onItemDeleteClick(holder.itemView, pos);
			}
		});

		if(topic.cList != null && topic.cList.size() > 0) {
			// The raw ArrayList cast lets the topic's comment list be handed to CommentAdapter,
			// which keeps it by reference.
			CommentAdapter commentsAdapter = new CommentAdapter(mContext, (ArrayList) topic.cList);
			viewHolder.commentsList.setAdapter(commentsAdapter);
		}else{
			// Clearing the adapter empties the nested list when a reused row binds a topic with no
			// comments.
			viewHolder.commentsList.setAdapter(null);
		}
		// 如果设置了回调，则设置点击事件
		if (mOnItemClickLitener != null) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);
				}
			});

			viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getLayoutPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false marks the long press as not consumed.
					return false;
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}

	class TopicViewHolder extends RecyclerView.ViewHolder {

		CircleImageView avatar;
		ImageView deleter;
		ImageView itemImage;
		TextView itemContent;
		TextView itemComment;
		TextView itemTime;
		TextView itemLike;
		TextView itemShare;
		ListViewForScrollView commentsList;

		public TopicViewHolder(View itemView) {
			super(itemView);
			avatar = (CircleImageView) itemView.findViewById(R.id.iv_item_mytopic_avatar);
			deleter = (ImageView) itemView.findViewById(R.id.iv_item_mytopic_delete);
			itemContent = (TextView) itemView.findViewById(R.id.tv_item_mytopic_content);
			itemComment = (TextView) itemView.findViewById(R.id.tv_item_mytopic_comments);
			itemImage = (ImageView) itemView.findViewById(R.id.iv_item_mytopic_image);
			itemTime = (TextView) itemView.findViewById(R.id.tv_item_mytopic_time);
			itemLike = (TextView) itemView.findViewById(R.id.tv_item_mytopic_like);
			itemShare = (TextView) itemView.findViewById(R.id.tv_item_mytopic_share);
			commentsList = (ListViewForScrollView) itemView.findViewById(R.id.lv_item_mytopic_commentslist);
		}
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	//	定义一个回调接口来实现Click和LongClick事件
	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);

		void onItemDeleteClick(View view, int position);
	}
}
