/*
 * ImageView whose height is derived from its width and from a ratio read once from app:xyRatio.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvera.think.eraire.R;

/**
 * An ImageView as wide as its parent allows, whose height follows app:xyRatio (width / height,
 * 1 by default).
 */
public class XYRatioImageView extends ImageView {

    private final float ratio;

    public XYRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XYRatioImageView);
        ratio = ta.getFloat(R.styleable.XYRatioImageView_xyRatio, 1f);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the spec's size whatever its mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. Example: width 300 with ratio 1.5 gives (int) 200.0 = 200,
        // and the cast drops any fraction.
        setMeasuredDimension(width, (int) (width / ratio));
    }
}
