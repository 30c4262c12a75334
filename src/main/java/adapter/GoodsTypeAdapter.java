/*
 * Shows product categories in a RecyclerView. Each Thr item binds its name and, when it has a Pic,
 * an image that Glide loads from a fixed host prefix plus the picture path. An optional listener
 * set through setOnItemClickLitener fires when a row's image is tapped. Each view holder also
 * writes its item view's measured height into the shared itemHeight field just before drawing, and
 * getItemHeight reports that value.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvera.think.eraire.R;

import java.util.List;

import model.Pic;
import model.Thr;

import view.XYRatioImageView;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.GoodsTypeViewHolder> {
    private LayoutInflater mInflater;
    private Context mContext;
    private OnItemClickLitener onItemClickLitener;
    private List<Thr> mDatas;
    /**
     * This field is shared by all holders, so the last one to pass through onPreDraw sets it. It
     * stays 0 until some row has been drawn.
     */
    private int itemHeight;

    public int getItemHeight() {
        return itemHeight;
    }

    public GoodsTypeAdapter(Context context, List<Thr> datas){
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
    }

    @Override
    public GoodsTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_market_threetype, parent, false);
        return new GoodsTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GoodsTypeViewHolder holder, int position) {
          Thr goodsType = mDatas.get(position);
          //或取商品分类名
          holder.name.setText(goodsType.getPn());

        //获取商品图片url
        Pic pic = goodsType.getPic();
        // Without a picture, a plain background drawable is set, which also replaces any image
        // left on a recycled holder.
        if (pic != null) {
            Glide.with(mContext).load("http://www.community.example"+pic.getPUrl()).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.corners_white_bg);
        }
        //如果设置了回调监听器，则设置点击事件
        if (onItemClickLitener != null) {
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays correct after items move.
                    int pos = holder.getLayoutPosition();
                    onItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener) {
        this.onItemClickLitener = onItemClickLitener;
    }

    class GoodsTypeViewHolder extends RecyclerView.ViewHolder {
        //商品分类名称
        TextView name;
        //商品分类图标
        XYRatioImageView imageView;

        public GoodsTypeViewHolder(final View itemView) {
            super(itemView);
            //获得draw完成后itemView的尺寸
            ViewTreeObserver vto = itemView.getViewTreeObserver();
            // The listener is never removed, so it updates itemHeight before every draw of the
            // item. Returning true lets the draw go ahead.
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    itemHeight = itemView.getMeasuredHeight();
                    return true;
                }
            });
            imageView = (XYRatioImageView) itemView.findViewById(R.id.iv_threetype_picture);
            name = (TextView)itemView.findViewById(R.id.tv_threetype_name);
        }
    }
    //定义一个回调接口来实现Click事件
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

    }
}
