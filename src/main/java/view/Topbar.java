/*
 * Title bar built in code from layout attributes. The constructor reads the styled attributes,
 * adds a centred title, then the left and right buttons, and sends each button click to the single
 * TopbarClickListener that is set later. Children are added in a fixed order: the title at index
 * 0, the left button at 1 and the right button at 2, which callers can rely on through getChildAt.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

/**
 * Title bar: a title in the middle, a left and a right button, set from the layout with app:title,
 * app:titleColor, app:leftText, app:leftBackground, app:rightText and app:rightBackground. A button
 * with neither text nor background is hidden.
 */
public class Topbar extends RelativeLayout {

    private TopbarClickListener listener;

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray is recycled only after every attribute, including both buttons', has been
        // read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
        TextView title = new TextView(context);
        title.setText(ta.getString(R.styleable.Topbar_title));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Without the attribute, the TextView keeps its theme colour instead of being set to 0,
        // which would make it transparent.
        if (ta.hasValue(R.styleable.Topbar_titleColor)) {
            title.setTextColor(ta.getColor(R.styleable.Topbar_titleColor, 0));
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(title, lp);
        addButton(context, ta.getString(R.styleable.Topbar_leftText), ta.getDrawable(R.styleable.Topbar_leftBackground), true);
        addButton(context, ta.getString(R.styleable.Topbar_rightText), ta.getDrawable(R.styleable.Topbar_rightBackground), false);
        ta.recycle();
    }

    private void addButton(Context context, String text, Drawable background, final boolean left) {
        Button button = new Button(context);
        button.setText(text);
        // The button is made GONE rather than INVISIBLE, so a missing button takes no room; it
        // still gets its click listener.
        if (background != null) {
            button.setBackground(background);
        } else if (text == null) {
            button.setVisibility(GONE);
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that come before setTopBarClickListener, or after the listener is set to
                // null, are ignored.
                if (listener == null) {
                    return;
                }
                if (left) {
                    listener.leftBtnClick();
                } else {
                    listener.rightBtnClick();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(left ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(button, lp);
    }

    public void setTopBarClickListener(TopbarClickListener listener) {
        this.listener = listener;
    }
}
