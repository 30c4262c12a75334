/*
 * Wraps one row view and caches its child views by id in a SparseArray, so each lookup by id runs
 * once per row. The typed setters fetch through that cache and cast to the view type they need.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The row holder of CommonAdapter: finds each view of the row once.
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final Context mContext;
    private final View mConvertView;

    public ViewHolder(Context context, View convertView) {
        mContext = context;
        mConvertView = convertView;
    }

    /**
     * Fills the cache lazily. An id absent from the row yields null; that null is stored, but get
     * returns null again, so the lookup repeats on every call.
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    /**
     * The cast throws ClassCastException if the id names a view of another type.
     */
    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
    }

    public void setImageBtnResource(int viewId, int resId) {
        ((ImageButton) getView(viewId)).setImageResource(resId);
    }

    public void setImageBitmap(int viewId, Bitmap bitmap) {
        ((ImageView) getView(viewId)).setImageBitmap(bitmap);
    }

    /**
     * Glide loads the image asynchronously into the cached ImageView, using the holder's context.
     */
    public void setImageByUrl(int viewId, String url) {
        Glide.with(mContext).load(url).into((ImageView) getView(viewId));
    }
}
