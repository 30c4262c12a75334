// Stand-in for android-viewbadger's BadgeView (not served by any registry): a small count label
// drawn over a corner of a target view, in the overlay of the target's parent, so the layout
// around the target is left as it is.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_RIGHT = 2;

    private final View target;
    private int position = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setTextSize(12);
        setPadding(8, 0, 8, 0);
        setVisibility(GONE);
        target.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
    }

    /** POSITION_TOP_RIGHT puts the badge on the target's top right corner, anything else top left. */
    public void setBadgePosition(int position) {
        this.position = position;
    }

    public void show() {
        if (getParent() == null) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
        }
        setVisibility(VISIBLE);
        place();
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void place() {
        if (getParent() == null) return; // not shown yet: show() places it
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int w = getMeasuredWidth();
        // The library also offers bottom-left, bottom-right and center positions and a margin from
        // the corner; here those positions fall back to top left, and the badge sits flush on the
        // corner.
        int left = position == POSITION_TOP_RIGHT ? target.getRight() - w : target.getLeft();
        layout(left, target.getTop(), left + w, target.getTop() + getMeasuredHeight());
    }
}
