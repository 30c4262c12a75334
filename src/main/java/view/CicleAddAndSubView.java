/*
 * Horizontal stepper built in code: the constructor adds a minus button, a centred number and a
 * plus button, then shows 0. A click works out the new value from num, shows it only when
 * autoChangeNumber is set, and hands it to the listener. Nothing clamps the value, so taps can
 * take it below zero.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper: "-", the number, "+". A tap reports the new number, which may fall below 1; with
 * autoChangeNumber the view shows it first.
 */
public class CicleAddAndSubView extends LinearLayout implements View.OnClickListener {

    public static final int ACTION_SUB = 0;
    public static final int ACTION_ADD = 1;

    /**
     * Only the plus button is kept; onClick treats every other clicked view, which is the minus
     * button, as a subtraction.
     */
    private final Button add;
    private final TextView number;
    private int num;
    private boolean autoChangeNumber;
    private OnNumChangeListener onNumChangeListener;

    public CicleAddAndSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        addButton(context, "-");
        number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setMinEms(2);
        addView(number);
        add = addButton(context, "+");
        setNum(0);
    }

    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        // Both minimums are cleared so the one-character buttons are not stretched to the default
        // button width.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        int action = v == add ? ACTION_ADD : ACTION_SUB;
        // Without autoChangeNumber, num itself does not change, so repeated taps keep reporting
        // the same n until the caller calls setNum.
        int n = action == ACTION_ADD ? num + 1 : num - 1;
        if (autoChangeNumber) {
            setNum(n);
        }
        if (onNumChangeListener != null) {
            onNumChangeListener.onNumChange(this, action, n);
        }
    }

    public void setNum(int num) {
        this.num = num;
        number.setText(String.valueOf(num));
    }

    public void setAutoChangeNumber(boolean autoChangeNumber) {
        this.autoChangeNumber = autoChangeNumber;
    }

    public void setOnNumChangeListener(OnNumChangeListener onNumChangeListener) {
        this.onNumChangeListener = onNumChangeListener;
    }

    public interface OnNumChangeListener {
        void onNumChange(View view, int action, int num);
    }
}
