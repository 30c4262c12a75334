// Stand-in for RecyclerViewHeader (not served by any registry): a layout meant to sit as the
// header of a RecyclerView. The app only declares a field of this type.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
