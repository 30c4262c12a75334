/*
 * Robolectric tests for the property screens reached from the home and mine tabs: repair with its
 * price lists, services and the complaint screen, feedback with a picture, the user's houses, the
 * profile, owner identity and the wealth page. Most tests log in as user 2, open a screen by
 * clicking on MainActivity and follow it with next. Answers come from the in-process Backend;
 * tests read its property store through property() or change it to force a failure. Toasts and
 * dialogs are the main signs of each reply, so the helpers wait for a given toast text or for a
 * dialog newer than the last one.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import backend.Backend;
import jobs.JobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

import static com.jalvera.think.eraire.FeesTest.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13-J19: repair, services and complaint, feedback, houses, profile, identity, wealth page. */
public class PropertyTest extends JobTest {

    /**
     * Kept from home() so a test can drive the main activity's lifecycle later, as the profile
     * test does with pause and resume.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private MainActivity mine() {
        MainActivity main = home();
        ((RadioButton) main.findViewById(R.id.rbMineMain)).performClick();
        // The wait ends once a view belonging to the mine tab can be found, so callers can click
        // its entries straight away.
        waitFor("the mine tab", () -> main.findViewById(R.id.rl_mine_payorder) != null);
        return main;
    }

    /**
     * The feedback type list opens in a popup window, which is read from the application's shadow
     * as the latest one shown.
     */
    private static PopupWindow popup() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void toast(String text) {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The backend's property store: tests read what the screens sent and remove parts of it to
     * make requests fail.
     */
    private static JSONObject property() throws Exception {
        return Backend.data.getJSONObject("property");
    }

    @Test
    public void repairDialsTheOfficeAndShowsPrices() {
        login("2");
        MainActivity main = home();
        main.findViewById(R.id.repairHome).performClick();
        RepairDummyActicity repair = next(main, RepairDummyActicity.class);
        repair.findViewById(R.id.tvTelephoneNum).performClick();
        Intent dial = shadowOf(repair).getNextStartedActivity();
        // Tapping the phone number opens the dialer with a tel: URI and does not place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:01234567890", dial.getDataString());
        repair.findViewById(R.id.rl_RepairDetails).performClick();
        assertEquals(View.VISIBLE, repair.findViewById(R.id.fl_repair_details).getVisibility());
        ViewGroup prices = (ViewGroup) repair.findViewById(R.id.llRepair);
        // There are six children: three category headings, each followed by its price ListView, as
        // the text check and the loop below rely on.
        waitFor("the price lists", () -> prices.getChildCount() == 6);
        assertTrue(texts(prices).contains("门窗维修\n"));
        int items = 0;
        // The lists sit at odd indexes 1, 3 and 5, and their adapter counts must add up to six
        // priced items in all.
        for (int i = 1; i < 6; i += 2) items += ((ListView) prices.getChildAt(i)).getAdapter().getCount();
        assertEquals(6, items);
    }

    /** The repair screen left before its price list comes back, answered or failed, closes quietly. */
    @Test
    public void repairScreenLeftBeforeThePricesComeBack() throws Exception {
        login("2");
        // There are two passes: the first gets a real price reply, and the second removes "prices"
        // from the property store so the same request fails.
        for (boolean fails : new boolean[]{false, true}) {
            if (fails) property().remove("prices");
            ShadowLog.clear();
            ActivityController<RepairDummyActicity> repair = Robolectric.buildActivity(RepairDummyActicity.class);
            // Setup, the back click and destroy all run while this thread holds the Backend class
            // monitor, so backend work that takes that monitor cannot answer before the screen is
            // gone.
            synchronized (Backend.class) {
                repair.setup();
                repair.get().findViewById(R.id.backRepairDummy).performClick();
                repair.pause().stop().destroy();
            }
            // On the answered pass, the log under RepairDetailsFragment shows that the reply
            // arrived after the screen was destroyed. The settle gives late callbacks time to run,
            // and the test passes only if nothing throws.
            if (!fails) waitFor("the prices", () -> ShadowLog.getLogsForTag("RepairDetailsFragment").size() > 0);
            settle(1000);
        }
    }

    @Test
    public void servicesPageFromHomeAndMineLeadsToTheComplaintAndBack() {
        MainActivity main = home();
        main.findViewById(R.id.serviceHome).performClick();
        ServiceActivity service = next(main, ServiceActivity.class);
        service.findViewById(R.id.tv_service_complain).performClick();
        ComplainDummyActivity complain = next(service, ComplainDummyActivity.class);
        complain.findViewById(R.id.backComplainDummy).performClick();
        Intent back = shadowOf(complain).getNextStartedActivity();
        assertEquals(ServiceActivity.class.getName(), back.getComponent().getClassName());
        // The mask keeps only the CLEAR_TOP bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MainActivity mine = mine();
        mine.findViewById(R.id.personal_servise).performClick();
        next(mine, ServiceActivity.class);
    }

    @Test
    public void feedbackWithTypeAndPictureIsSubmitted() throws Exception {
        login("2");
        MainActivity main = mine();
        main.findViewById(R.id.personal_leave).performClick();
        LeaveMessage leave = next(main, LeaveMessage.class);
        TextView type = (TextView) leave.findViewById(R.id.feedbackType);
        // Each try opens the type popup. While the list does not hold three types, the popup is
        // dismissed and the next try opens a new one, so an item is clicked only after the types
        // have loaded.
        waitFor("the feedback types", () -> {
            type.performClick();
            ListView types = (ListView) popup().getContentView().findViewById(R.id.type_listview);
            // performItemClick returns true when a listener handled the click, which ends the
            // wait. Position 1 is the type shown as 物业服务 and sent as fty "2".
            if (types.getCount() == 3) return types.performItemClick(null, 1, 1);
            popup().dismiss();
            return false;
        });
        assertEquals("物业服务", type.getText().toString());
        leave.findViewById(R.id.upimage1LeaveMessage).performClick();
        // Item 0 of the picture source dialog starts a picker for a result, which is answered by
        // hand below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Uri picture = Uri.parse("content://media/external/images/media/1");
        // The content URI is backed by a stub image file, so the screen can decode a real bitmap
        // from it.
        shadowOf(leave.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/camera.png"));
        // The result goes to the same intent the screen started for a result, with RESULT_OK and
        // the picture's URI as data.
        shadowOf(leave).receiveResult(shadowOf(leave).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(((ImageView) leave.findViewById(R.id.upimage1LeaveMessage)).getDrawable() instanceof BitmapDrawable);
        ((EditText) leave.findViewById(R.id.contentLeaveMessage)).setText("电梯经常停运");
        leave.findViewById(R.id.confirmationRepairDummy).performClick();
        waitFor("the answer", leave::isFinishing);
        JSONObject sent = property().getJSONArray("feedback").getJSONObject(0);
        assertEquals("2", sent.getString("fty"));
        assertEquals("电梯经常停运", sent.getString("cnt"));
    }

    private static Dialog fillHouse(Dialog before, String building, String unit, String house) {
        // ShadowDialog keeps the last dialog even after it is closed, so the wait needs a showing
        // dialog that differs from before. Callers pass null the first time and the previously
        // returned dialog after that.
        waitFor("the house dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_add_dia_build)).setText(building);
        ((EditText) dialog.findViewById(R.id.et_add_dia_unit)).setText(unit);
        ((EditText) dialog.findViewById(R.id.et_add_dia_house)).setText(house);
        dialog.findViewById(R.id.bt_dia_confirm).performClick();
        return dialog;
    }

    private static String row(ListView list, int i) {
        // The row view is built straight from the adapter with no view to reuse, so rows that are
        // off screen can be read too.
        return texts(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void housesListedAddedEditedAndDeleted() throws Exception {
        login("2");
        MainActivity main = mine();
        main.findViewById(R.id.personal_Address).performClick();
        AddressActivity houses = next(main, AddressActivity.class);
        ListView list = (ListView) houses.findViewById(R.id.lv_address);
        count(list, 1);
        assertTrue(row(list, 0).contains("产权验证成功"));
        houses.findViewById(R.id.bt_address_add).performClick();
        Dialog added = fillHouse(ShadowDialog.getLatestDialog(), "2", "1", "301");
        toast("添加成功");
        count(list, 2);
        // The added house is listed second and marked as not verified, while the existing house is
        // verified.
        assertTrue(row(list, 1).contains("301室\n非认证用户名下房产"));
        // Tapping the new row opens the same dialog for editing; added is passed so the wait needs
        // the dialog that this tap opens.
        list.performItemClick(null, 1, 1);
        fillHouse(added, "1", "1", "101");
        toast("修改成功");
        waitFor("the changed house", () -> row(list, 1).contains("101室"));
        // The long-click listener is called directly, and confirming the alert deletes the edited
        // house.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        count(list, 1);
        // The house the test added and then deleted leaves the certificate list back at one entry.
        assertEquals(1, property().getJSONArray("certs").length());
    }

    @Test
    public void housesOutsideTheEstateOrBeforeTheIdentityAreRefused() throws Exception {
        login("2");
        AddressActivity houses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        houses.findViewById(R.id.bt_address_add).performClick();
        // Each refusal is checked by its toast: first a building that does not exist, then a house
        // number the estate does not have.
        Dialog last = fillHouse(null, "9", "1", "101");
        toast("楼房信息未找到");
        houses.findViewById(R.id.bt_address_add).performClick();
        last = fillHouse(last, "1", "1", "999");
        toast("未找到物业房屋信息");
        houses.findViewById(R.id.bt_address_add).performClick();
        // failNext makes the next request to this path fail, which shows as 查询失败 even for a valid
        // house.
        Backend.failNext("/property/app_and/addApproHouseCer");
        last = fillHouse(last, "2", "1", "301");
        toast("查询失败");
        // User 1's identity is not verified at this point, so even a valid house is refused until
        // the owner is checked.
        login("1");
        houses.findViewById(R.id.bt_address_add).performClick();
        fillHouse(last, "1", "1", "101");
        toast("请先验证业主信息");
        assertEquals(1, property().getJSONArray("certs").length());
    }

    @Test
    public void profileShownChangedAndSaved() throws Exception {
        login("2");
        MainActivity main = mine();
        TextView phone = (TextView) main.findViewById(R.id.tvMinPhone);
        waitFor("the profile", () -> phone.getText().toString().equals("13800000002"));
        main.findViewById(R.id.PersonalData).performClick();
        PersonalDataActivity data = next(main, PersonalDataActivity.class);
        TextView dataPhone = (TextView) data.findViewById(R.id.tv_pd_phone);
        waitFor("the profile", () -> dataPhone.getText().toString().equals("13800000002"));
        ((ViewGroup) data.findViewById(R.id.personal_data_topbar)).getChildAt(2).performClick();
        PersonalChangeActivity change = next(data, PersonalChangeActivity.class);
        ((EditText) change.findViewById(R.id.et_pc_nickname)).setText("李先生");
        ((EditText) change.findViewById(R.id.et_pc_email)).setText("lisi@example.com");
        change.findViewById(R.id.bt_pc_save).performClick();
        waitFor("the save", change::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved nickname is checked only after the main activity is paused and resumed, which
        // is when the mine tab shows it.
        controller.pause().resume();
        TextView nick = (TextView) main.findViewById(R.id.tvMinUser);
        waitFor("the new nickname", () -> nick.getText().toString().equals("李先生"));
    }

    @Test
    public void identityCheckedAgainstTheArchiveOpensTheBills() {
        login("1");
        MainActivity main = mine();
        main.findViewById(R.id.personal_Identity).performClick();
        IdentityActivity identity = next(main, IdentityActivity.class);
        ((EditText) identity.findViewById(R.id.et_identity_name)).setText("张三");
        ((EditText) identity.findViewById(R.id.et_identity_card)).setText("110101198001010099");
        ((EditText) identity.findViewById(R.id.et_identity_phone)).setText("13800000001");
        identity.findViewById(R.id.bt_identity_submit).performClick();
        toast("业主信息与物业档案不符");
        ((EditText) identity.findViewById(R.id.et_identity_card)).setText("110101198001010011");
        identity.findViewById(R.id.bt_identity_submit).performClick();
        toast("认证成功");
        assertTrue(((TextView) identity.findViewById(R.id.tv_identity_result)).getText().toString().startsWith("已认证业主：张三"));
        // With the owner verified, a new PayActivity lists no pending bills and hides its
        // verification button.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        TextView empty = (TextView) pay.findViewById(R.id.emoticon_msg);
        waitFor("the bills", () -> empty.getText().toString().equals("当前没有新的待缴费项"));
        assertEquals(View.GONE, pay.findViewById(R.id.bt_pay_verification).getVisibility());
    }

    @Test
    public void wealthPartnerBoundThenItsPageShown() throws Exception {
        login("2");
        MainActivity main = home();
        main.findViewById(R.id.moneyHome).performClick();
        MoneyActivity money = next(main, MoneyActivity.class);
        // The binding offer is a DialogFragment tagged "dialog", and its quit_confirm view accepts
        // the offer.
        waitFor("the binding offer", () -> money.getFragmentManager().findFragmentByTag("dialog") != null);
        ((DialogFragment) money.getFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.quit_confirm).performClick();
        WebView page = (WebView) money.findViewById(R.id.wv_money);
        waitFor("the partner's page", () -> "http://lendhub.example/app/template/home-page.html".equals(shadowOf(page).getLastLoadedUrl()));
        // Binding stores user 2 in the wealth record's bound list and the user's phone number as
        // its session.
        assertEquals("2", property().getJSONObject("wealth").getJSONArray("bound").getString(0));
        assertEquals("13800000002", property().getJSONObject("wealth").getString("session"));
    }
}
