/*
 * Binds Topic objects to cards inflated from R.layout.list_item_stagger in a RecyclerView. Each
 * card shows the topic's text, date and reply count, and shows an image only when the topic has a
 * non-empty picture path. Clicks and long clicks go to one optional listener, which gets the card
 * and its current layout position.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jalvera.think.eraire.R;

import java.util.List;

import model.Topic;

/**
 * The topic cards of the neighbours' board.
 */
public class StaggeredAdapter extends RecyclerView.Adapter<StaViewHolder> {
    private Context mContext;
    private List<Topic> mDatas;
    private OnItemClickLitener mOnItemClickLitener;

    public StaggeredAdapter(Context context, List<Topic> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Replaces the list reference without notifying; the caller decides when to refresh.
     */
    public void setDatas(List<Topic> datas) {
        mDatas = datas;
    }

    public List<Topic> getDatas() {
        return mDatas;
    }

    @Override
    public StaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StaViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_stagger, parent, false));
    }

    @Override
    public void onBindViewHolder(final StaViewHolder holder, int position) {
        Topic topic = mDatas.get(position);
        holder.itemContent.setText(topic.cont);
        holder.itemTime.setText(topic.reDa);
        holder.itemReply.setText(topic.cNum + "");
        // Visibility is set in both branches because a recycled holder keeps the visibility left
        // by the topic it showed before.
        if (topic.pic != null && topic.pic.pUrl != null && !topic.pic.pUrl.isEmpty()) {
            holder.itemImage.setVisibility(View.VISIBLE);
            // pUrl is relative: it is appended to a fixed host prefix to form the address Glide
            // loads.
            Glide.with(mContext).load("http://www.community.example" + topic.pic.pUrl).into(holder.itemImage);
        } else {
            holder.itemImage.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null) {
                    // getLayoutPosition is read at click time rather than captured at bind time,
                    // so the index follows items that moved without a rebind.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                }
                // Returning false leaves the long press unconsumed, so the view may also perform
                // its normal click on release and both listener methods can run.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
