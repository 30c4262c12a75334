/*
 * Lets the user pick a district in two steps. The city list is filled when the view is created,
 * from the host activity's database manager, for the host's current province. Clicking a city
 * queries that city's districts into the second list and makes that list visible. Clicking a
 * district hands its name, id, province and city back to the caller as an OK result and closes the
 * host activity.
 */
package fragment;

import adapter.CommonAdapter;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.WeatherCityActivity;

import db.District;

import java.util.ArrayList;

public class CityFragment extends Fragment {
	private ListView cListView,dListView;
	private WeatherCityActivity activity;
	private CommonAdapter<String> cAdapter;
	private CommonAdapter<District> dAdapter;
	private ArrayList<String> cityList;
	private ArrayList<District> districtList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_city, container, false);
		// The cast requires the host to be a WeatherCityActivity; any other host throws
		// ClassCastException here.
		activity = (WeatherCityActivity) this.getActivity();
		cListView = (ListView) view.findViewById(R.id.lv_city);
		dListView = (ListView) view.findViewById(R.id.lv_district);
		cityList = (ArrayList<String>) activity.getDbManager().queryTheCity(activity.getProvince());
		// Starts empty, so the district list shows no rows until a city is clicked.
		districtList = new ArrayList<>();
		cAdapter = new CommonAdapter<String>(getActivity(), cityList, R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.textview, item);
				
			}
			
		};
		dAdapter = new CommonAdapter<District>(getActivity(), districtList, R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, District item) {
				helper.setText(R.id.textview, item.district);
				
			}
			
		};
		cListView.setAdapter(cAdapter);
		dListView.setAdapter(dAdapter);
		cListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String city = cAdapter.getItem(position);
				// The query returns a new list and the field is rebound to it, so the adapter
				// still holds the old list until setmDatas below hands it the new one.
				districtList = (ArrayList<District>) activity.getDbManager().queryTheDistricts(city);
				dListView.setVisibility(View.VISIBLE);
				dAdapter.setmDatas(districtList);
				// Must follow setmDatas, or the list would redraw from the previous city's
				// districts.
				dAdapter.notifyDataSetChanged();
			}
		});
		dListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				District district = dAdapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("district", district.district);
				intent.putExtra("id", district.id);
				intent.putExtra("province", district.province);
				intent.putExtra("city", district.city);
				// The caller reads the extras under the keys district, id, province and city.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		return view;
	}
}
