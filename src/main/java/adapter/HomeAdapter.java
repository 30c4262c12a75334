/*
 * Adapts a list of string maps to card rows in a ListView, each row holding an image and three
 * text fields. Rows are reused through a ViewHolder saved as the view's tag. The image is loaded
 * from a URL string with xUtils BitmapUtils, which displays it into the row's ImageView.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;
import java.util.Map;

public class HomeAdapter extends BaseAdapter {
    private List<Map<String, String>> list = null;
    private Context context;

    public HomeAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder mHolder;

        if (view == null) {
            // The parent is passed with attachToRoot false so the row takes its layout params from
            // the parent without being attached, since the ListView adds the row itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_list_card, viewGroup, false);//加载布局

            mHolder = new ViewHolder();

            mHolder.image = (ImageView) view.findViewById(R.id.imageItemHome);
            mHolder.textbanlance = (TextView) view.findViewById(R.id.textBanlanceItemHome);
            mHolder.textname = (TextView) view.findViewById(R.id.textNameItemHome);
            mHolder.textdiscount= (TextView) view.findViewById(R.id.textDiscountItemHome);
            view.setTag(mHolder);

        } else {

            mHolder = (ViewHolder) view.getTag();

        }

        mHolder.textname.setText(list.get(position).get(""));
        mHolder.textbanlance.setText(list.get(position).get(""));
        mHolder.textdiscount.setText(list.get(position).get(""));

        String imageUrl = list.get(position).get("");//获取图片URL地址

        BitmapUtils utils=new BitmapUtils(context);//为每个item中的image绑定相应的数据
        utils.display(mHolder.image, imageUrl);//通过url地址绑定相应的数据


        return view;
    }

    /**
     * Holds the four child views so a recycled row skips the lookups.
     */
    class ViewHolder {

        private ImageView image;
        private TextView textbanlance;
        private TextView textname;
        private TextView textdiscount;

    }

}
