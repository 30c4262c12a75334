/*
 * A dialog fragment for choosing an address from three linked spinners (province, city and
 * district), filled from a local database through SuperMarketDBManager. On view creation it loads
 * all provinces, then the cities of the first province and the districts of the first city, so
 * each spinner starts with data. A province change reloads the cities and the districts of the new
 * first city; a city change reloads that city's districts. Confirm passes the three selected items
 * to the listener in a map. Both buttons dismiss the dialog.
 */
package view;

import adapter.CommonAdapter;
import adapter.ViewHolder;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalvera.think.eraire.R;

import db.SuperMarketDBManager;
import db.SuperMarketDistrict;

import java.util.ArrayList;
import java.util.HashMap;

/*商店新地址阴影*/
public class NewAddressDialog extends DialogFragment {

    private Button cancel, confirm;

    private Spinner sp_province, sp_city,sp_district;

    private OnDialogClickListener onDialogClickListener;

    /**
     * Opened in onCreateView and closed in onDestroyView, so it is tied to the view's lifetime.
     */
    SuperMarketDBManager superDBManager;

    private ArrayList<SuperMarketDistrict> provinces, cities,districts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_new_address, container, false);
        superDBManager = new SuperMarketDBManager(getActivity());
        // These empty lists keep cities and districts non-null when the database has no provinces
        // or the first province has no cities. This lets the size checks and the adapters below
        // work on empty data.
        provinces = new ArrayList<>();
        cities = new ArrayList<>();
        districts = new ArrayList<>();
        provinces = (ArrayList<SuperMarketDistrict>) superDBManager.queryTheProvinces();
        if (provinces.size() > 0 ){
            cities = (ArrayList<SuperMarketDistrict>) superDBManager.queryTheCities(provinces.get(0).getProvinceId());
        }
        if (cities.size() > 0){
            districts = (ArrayList<SuperMarketDistrict>) superDBManager.queryTheDistricts(cities.get(0).getCityId());
        }
        sp_province = (Spinner) view.findViewById(R.id.sp_newadd_dialog_province);
        sp_city = (Spinner) view.findViewById(R.id.sp_newadd_dialog_city);
        sp_district = (Spinner) view.findViewById(R.id.sp_newadd_dialog_district);
        // All three adapters share one row layout and show only each item's name. They are final
        // so that the spinner listeners below can swap their data.
        final CommonAdapter<SuperMarketDistrict> provinceAdapter = new CommonAdapter<SuperMarketDistrict>(getActivity(), provinces,R.layout.list_item_province) {
            @Override
            public void convert(ViewHolder helper, SuperMarketDistrict item) {
                helper.setText(R.id.textview,item.getName());
            }
        };
        sp_province.setAdapter(provinceAdapter);
        final CommonAdapter<SuperMarketDistrict> cityAdapter = new CommonAdapter<SuperMarketDistrict>(getActivity(), cities,R.layout.list_item_province) {
            @Override
            public void convert(ViewHolder helper, SuperMarketDistrict item) {
                helper.setText(R.id.textview,item.getName());

            }
        };
        sp_city.setAdapter(cityAdapter);
        final CommonAdapter<SuperMarketDistrict> districtAdapter = new CommonAdapter<SuperMarketDistrict>(getActivity(), districts, R.layout.list_item_province) {
            @Override
            public void convert(ViewHolder helper, SuperMarketDistrict item) {
                helper.setText(R.id.textview,item.getName());
            }
        };
        sp_district.setAdapter(districtAdapter);
        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // The position indexes the province adapter, whose list is the one loaded at
                // creation.
                cities = (ArrayList<SuperMarketDistrict>) superDBManager.queryTheCities(provinceAdapter.getItem(position).getProvinceId());
                // The new list replaces the adapter data, and the districts are those of its first
                // city, which the city spinner is set back to.
                cityAdapter.setmDatas(cities);
                cityAdapter.notifyDataSetChanged();
                // An empty city list gives an empty district list instead of calling
                // cities.get(0).
                districts = cities.size() > 0 ? (ArrayList<SuperMarketDistrict>) superDBManager.queryTheDistricts(cities.get(0).getCityId()) : new ArrayList<SuperMarketDistrict>();
                districtAdapter.setmDatas(districts);
                districtAdapter.notifyDataSetChanged();
                // Moves the city spinner back to the first entry, which matches the districts
                // loaded just above. If the city spinner is already at 0, this may not fire the
                // city listener, so the districts cannot depend on it.
                sp_city.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // cityAdapter holds the list set by the province listener, so this position maps
                // to a city of the currently chosen province.
                districts = (ArrayList<SuperMarketDistrict>) superDBManager.queryTheDistricts(cityAdapter.getItem(position).getCityId());
                districtAdapter.setmDatas(districts);
                districtAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        cancel = (Button) view.findViewById(R.id.bt_newadd_dialog_cancel);
        confirm = (Button) view.findViewById(R.id.bt_newadd_dialog_confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onCancelClick(v);
                }
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItem returns null for an empty spinner, so any of the three entries
                // can be null, for example when the chosen city has no districts.
                HashMap<String, SuperMarketDistrict> address = new HashMap<String, SuperMarketDistrict>();
                address.put("province", (SuperMarketDistrict) sp_province.getSelectedItem());
                address.put("city", (SuperMarketDistrict) sp_city.getSelectedItem());
                address.put("district", (SuperMarketDistrict) sp_district.getSelectedItem());
                if (onDialogClickListener != null) {
                    onDialogClickListener.onConfirmClick(v, address);
                }
                dismiss();
            }
        });
        return view;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the database opened in onCreateView. Any query made through this manager must
        // happen before this point.
        superDBManager.closeDB();
    }

    public interface OnDialogClickListener {
        /**
         * The map has exactly three keys: province, city and district.
         */
        void onConfirmClick(View v, HashMap<String, SuperMarketDistrict> address);

        void onCancelClick(View v);
    }
}
