/*
 * A RadioButton subclass that adds no behaviour of its own; its three constructors only pass the
 * context, attributes and default style on to RadioButton.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BadgerRadioButton extends RadioButton {

    public BadgerRadioButton(Context context) {
        super(context);
    }

    public BadgerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
