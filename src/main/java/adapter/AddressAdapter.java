/*
 * Feeds a ListView with address rows. setItemList swaps the backing list, and getView fills one
 * list_item_address row for each Address, reusing rows through a ViewHolder stored as the view's
 * tag. The constructor starts with an empty list, so getCount is zero until setItemList is called.
 * Replacing the list does not refresh the view by itself, so callers notify the adapter afterward.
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

import model.Address;

public class AddressAdapter extends BaseAdapter{

	private ArrayList<Address> itemList;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * The list is held by reference, so later changes the caller makes to it show up on the next
	 * redraw.
	 */
	public void setItemList(ArrayList<Address> itemList){
		this.itemList = itemList;
	}
	public AddressAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
		itemList = new ArrayList<Address>();
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Only a freshly inflated row looks up its child views. A recycled row gets them back from
		// its tag, which avoids repeating the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.list_item_address, null);

			holder.neighborhoods = (TextView) convertView
					.findViewById(R.id.neighborhoods);
			holder.province = (TextView) convertView
					.findViewById(R.id.province);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			holder.building = (TextView) convertView.findViewById(R.id.building);
			holder.unit = (TextView) convertView.findViewById(R.id.unit);
			holder.house = (TextView) convertView.findViewById(R.id.house);
			holder.success = (TextView) convertView.findViewById(R.id.success);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Address address = itemList.get(position);
		if (address != null) {

			holder.neighborhoods.setText(address.getNeighborhoods());
			holder.province.setText(address.getProvince());
			holder.city.setText(address.getCity());
			// Building, unit and room values get fixed Chinese suffixes appended, so a building
			// value of 3 shows as 3号楼.
			holder.building.setText(address.getBuilding()+"号楼");
			holder.unit.setText(address.getUnit()+"单元");
			holder.house.setText(address.getHouseNum()+"室");
			// A hid of exactly "0" selects the verified-ownership label, and any other value shows
			// the second label.
			if(address.getHid().equals("0"))
				holder.success.setText("产权验证成功");
			else
				holder.success.setText("非认证用户名下房产");
		}

		return convertView;
	}

	private final class ViewHolder {

		public TextView province;

		public TextView city;

		public TextView building;

		public TextView unit;

		public TextView house;

		public TextView neighborhoods;
		public TextView success;
	}
}
