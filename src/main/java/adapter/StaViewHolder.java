/*
 * Caches the content, picture, time and reply views of one staggered item, so a RecyclerView
 * adapter can bind them without repeated lookups. The constructor finds all four views once, when
 * the holder is created.
 */
package adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

class StaViewHolder extends RecyclerView.ViewHolder {
    TextView itemContent;
    ImageView itemImage;
    TextView itemTime;
    TextView itemReply;

    public StaViewHolder(View view) {
        super(view);

        itemContent = (TextView) view.findViewById(R.id.tv_stagger_content);
        itemImage = (ImageView) view.findViewById(R.id.iv_stagger_picture);
        itemTime = (TextView) view.findViewById(R.id.tv_stagger_time);
        itemReply = (TextView) view.findViewById(R.id.tv_stagger_reply);
    }
}
