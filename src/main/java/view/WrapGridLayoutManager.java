/*
 * GridLayoutManager that never scrolls vertically itself, so the enclosing list receives the
 * vertical drags.
 */
package view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid for a RecyclerView inside another RecyclerView's row: with wrap_content it measures all its
 * rows, and it leaves vertical scrolling to the outer list.
 */
public class WrapGridLayoutManager extends GridLayoutManager {

    public WrapGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // Always false, whatever the height of the content.
        return false;
    }
}
