/*
 * Lists repair services and their prices in a ListView. setItemList replaces the backing list, and
 * getView fills a reused list_item_repair row with the name, a price-per-unit string and the
 * remarks. The list starts empty, so nothing shows until setItemList is called.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import java.util.ArrayList;

import model.Repair;

public class RepairPriceAdapter extends BaseAdapter{

	private ArrayList<Repair> itemList;
	private LayoutInflater inflater;
	private Context mContext;
    /**
     * The list is kept by reference, and setting it does not refresh the view without a notify
     * call.
     */
    public void setItemList(ArrayList<Repair> itemList){
    	this.itemList = itemList;
    }
	public RepairPriceAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
		itemList = new ArrayList<Repair>();
	}
	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read Repair items from their own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_repair, null);

			holder.itemText1 = (TextView) convertView
					.findViewById(R.id.tv_repair_text1);
			holder.itemText2 = (TextView) convertView
					.findViewById(R.id.tv_repair_text2);
			holder.itemText3 = (TextView) convertView.findViewById(R.id.tv_repair_text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Repair repair = itemList.get(position);
		holder.itemText1.setText(repair.getName());
		// The price and unit are joined around a fixed currency-per text, so price 50 with unit U
		// shows as 50元/U.
		holder.itemText2.setText(repair.getPrice()+"元/"+repair.getProUnit());
		holder.itemText3.setText(repair.getRemarks());
		return convertView;
	}

	private final class ViewHolder {

		public TextView itemText1;
		public TextView itemText2;
	    public TextView itemText3;
	}
}
