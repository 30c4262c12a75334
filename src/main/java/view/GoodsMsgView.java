/*
 * A RelativeLayout that shows one goods entry of a shop order. On construction it inflates a row
 * layout, keeps its name, spec, count and picture views, and adds the row as its only child. The
 * setters then write straight into those views.
 */
package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalvera.think.eraire.R;

/*商城订单中的商品信息*/
public class GoodsMsgView extends RelativeLayout {

    private TextView name, spec, number;
    private ImageView picture;

    public GoodsMsgView(Context context) {
        super(context);
        initView(context);
    }

    public GoodsMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The row is inflated with no parent and added by addView, so the layout_ attributes on
        // the row's root in XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_marketorder_goods, null);
        name = (TextView) view.findViewById(R.id.tv_item_marketorder_name);
        spec = (TextView) view.findViewById(R.id.tv_item_marketorder_spec);
        number = (TextView) view.findViewById(R.id.tv_item_marketorder_num);
        picture = (ImageView) view.findViewById(R.id.iv_item_marketorder_picture);
        this.addView(view);
    }

    public void setName(String nameText) {
        name.setText(nameText);
    }

    public void setSpec(String specText) {
        spec.setText(specText);
    }

    public void setNumber(int num) {
        // Shows the count with an x prefix; for example, 3 becomes x3.
        number.setText("x" + String.valueOf(num));
    }

    public void setPicture(String url) {
        // The given url is appended to a fixed host, so it must be a path beginning with a slash.
        // Glide loads the image asynchronously into the view.
        Glide.with(picture.getContext()).load("http://www.shop.example" + url).into(picture);
    }
}
