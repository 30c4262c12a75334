/*
 * A LinearLayout row with a title, an optional value and an optional title icon, inflated from a
 * fixed layout into itself. The two-argument constructor, used when the view is inflated from XML,
 * reads the title and value attributes from the app's namespace and applies them; the other
 * constructors leave them unset. setValue and both icon setters also make their views visible.
 */
package view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

public class OptionView extends LinearLayout {

    private TextView text1, text2;
    private ImageView image1, image2;
    public OptionView(Context context) {
        super(context);
        init(context);
    }

    public OptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // getAttributeValue returns the raw attribute string, or null when the attribute is
        // absent. A missing value still goes through setValue and makes the value view visible
        // with empty text.
        String title = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.jalvera.think.eraire", "title");
        String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/com.jalvera.think.eraire", "value");
        attrs.getAttributeValue("http://schemas.android.com/apk/res/com.jalvera.think.eraire", "titleDrawable");
        setTitle(title);
        setValue(value);
    }

    public OptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    void init(Context context) {
        // Inflates with this view as the parent, so the child views found below belong to this
        // row.
        View.inflate(context, R.layout.view_option, this);
        text1 = (TextView) findViewById(R.id.option_text1);
        text2 = (TextView) findViewById(R.id.option_text2);
        image1 = (ImageView) findViewById(R.id.option_image1);
        image2 = (ImageView) findViewById(R.id.option_jump);
    }
    public void setTitle(String title){
        text1.setText(title);
    }
    public void setValue(String value){
        text2.setText(value);
        text2.setVisibility(VISIBLE);
    }
    public void setTitleDrawable(Drawable drawable){
        image1.setImageDrawable(drawable);
        image1.setVisibility(VISIBLE);
    }
    public void setTitleImageResource(int id){
        image1.setImageResource(id);
        image1.setVisibility(VISIBLE);
    }
}
