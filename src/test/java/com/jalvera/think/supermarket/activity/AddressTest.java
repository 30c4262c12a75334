/*
 * Before every test, opens owner 1's address list from the market's mine tab and waits for its two
 * rows. The tests add an address through the area dialog's three chained spinners, edit an
 * address, move the default flag, delete a row, and query the local district table directly. The
 * form and the list share state only through the backend. Each change is therefore checked by
 * waiting for the list to refresh after the form finishes and its result is handed back.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import db.District;
import db.SuperMarketDBManager;
import db.SuperMarketDistrict;

import model.DelAddress;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J29 owner 1's delivery addresses, from the market's mine tab: a home (the default) and a company address. */
public class AddressTest extends MarketJob {

    private AddressManagementActivity addresses;
    private ListView list;

    @Before
    public void openAddresses() {
        // Logging in first keeps the mine tab from showing its login dialog.
        login("1");
        SuperMarketActivity market = market();
        market.findViewById(R.id.rb_market_min).performClick();
        waitFor("the mine tab", () -> market.findViewById(R.id.rl_marketmin_address) != null);
        market.findViewById(R.id.rl_marketmin_address).performClick();
        addresses = next(market, AddressManagementActivity.class);
        list = addresses.findViewById(R.id.lv_address);
        waitFor("the addresses", () -> list.getChildCount() == 2);
    }

    /**
     * Selects a row in one spinner, then waits until the next spinner has reloaded with the
     * expected number of rows, because each level's choices depend on the level above.
     */
    private static void pick(Dialog area, int spinner, int row, int nextSpinner, int nextRows) {
        ((Spinner) area.findViewById(spinner)).setSelection(row);
        waitFor("the next choices", () -> ((Spinner) area.findViewById(nextSpinner)).getCount() == nextRows);
    }

    /**
     * Saving finishes the form asynchronously. Only after that is the result handed back, which
     * makes the list screen refresh.
     */
    private void save(NewAddressActivity form) {
        form.findViewById(R.id.bt_address_save).performClick();
        waitFor("the saved address", form::isFinishing);
        back(addresses, form);
    }

    @Test
    public void addsAnAddressInADistrictChosenFromTheTable() throws Exception {
        // Row 0 is the default home address.
        assertEquals("张三\n13800000001\n家\n山西\n大同\n城区\n和平小区3号楼2单元101\n", texts(list.getChildAt(0)));
        topbarRight(addresses, R.id.address_topbar);
        NewAddressActivity form = next(addresses, NewAddressActivity.class);
        form.findViewById(R.id.et_address_area).performClick();
        waitFor("the area dialog", () -> form.getFragmentManager().findFragmentByTag("newAddressDialog") != null);
        Dialog area = ((DialogFragment) form.getFragmentManager().findFragmentByTag("newAddressDialog")).getDialog();
        // Province row 1 yields three cities. City row 1 then yields four districts, and district
        // row 1 is expected to be 矿区.
        pick(area, R.id.sp_newadd_dialog_province, 1, R.id.sp_newadd_dialog_city, 3);
        pick(area, R.id.sp_newadd_dialog_city, 1, R.id.sp_newadd_dialog_district, 4);
        ((Spinner) area.findViewById(R.id.sp_newadd_dialog_district)).setSelection(1);
        area.findViewById(R.id.bt_newadd_dialog_confirm).performClick();
        assertEquals("山西  大同  矿区", ((TextView) form.findViewById(R.id.et_address_area)).getText().toString());
        form.findViewById(R.id.et_address_type).performClick();
        // RadioButton3 picks the type that the new row shows as 其他.
        click(form, "selectAddressTypeDialog", R.id.RadioButton3);
        click(form, "selectAddressTypeDialog", R.id.btn_confirm);
        ((EditText) form.findViewById(R.id.et_address_detail)).setText("矿区新村5号");
        ((EditText) form.findViewById(R.id.et_address_phone)).setText("13912345678");
        save(form);
        // The new row comes third, and its name is asserted as zhangsan, unlike the 张三 shown on
        // the existing rows.
        waitFor("the new address", () -> list.getChildCount() == 3
                && texts(list.getChildAt(2)).equals("zhangsan\n13912345678\n其他\n山西\n大同\n矿区\n矿区新村5号\n"));
    }

    /** Deleting an old district by its name takes that district's row and no other. */
    @Test
    public void deleteOldDistrictTakesOnlyThatDistrict() {
        // The address screen serves as the context for the local district database, which is
        // closed at the end.
        SuperMarketDBManager db = new SuperMarketDBManager(addresses);
        District old = new District();
        old.district = "矿区";
        db.deleteOldDistrict(old);
        List<String> names = new ArrayList<>();
        // Lists the districts remaining under the queried city. 矿区 must be gone, and its three
        // siblings must remain in this order.
        for (SuperMarketDistrict d : db.queryTheDistricts(140200)) names.add(d.getName());
        assertEquals(Arrays.asList("城区", "南郊区", "新荣区"), names);
        // The whole table must still hold 9 rows, so the delete removed no other row.
        assertEquals(9, db.query().size());
        db.closeDB();
    }

    @Test
    public void editKeepsTheTypeThenTheDefaultMovesAndADeleteRemoves() throws Exception {
        // Tapping row 1, the company address, opens the address dialog, whose change entry opens
        // the form pre-filled.
        list.performItemClick(list.getChildAt(1), 1, 1);
        click(addresses, "marketAddressDialog", R.id.tv_add_dialog_change);
        NewAddressActivity form = next(addresses, NewAddressActivity.class);
        ((EditText) form.findViewById(R.id.et_address_detail)).setText("南郊工业园9号");
        save(form);
        // The type 公司 is kept, although the form only changed the detail field.
        waitFor("the edited address", () -> texts(list.getChildAt(1)).equals("张三\n13800000001\n公司\n山西\n大同\n南郊区\n南郊工业园9号\n"));

        // Making row 1 the default must also clear the default flag of the address with aaid 1 on
        // the backend.
        list.getChildAt(1).findViewById(R.id.ib_item_address_default).performClick();
        waitFor("the new default in the list", () -> ((DelAddress) list.getItemAtPosition(1)).getDef() == 1);
        assertEquals(0, record("addresses", "aaid", 1).getInt("def"));
        // Deleting row 0 through the same dialog leaves a single address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(addresses, "marketAddressDialog", R.id.tv_add_dialog_delete);
        waitFor("one address left", () -> list.getChildCount() == 1);
    }
}
