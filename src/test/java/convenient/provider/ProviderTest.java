/*
 * Exercises the service provider's side of the convenience services for provider 3: password reset
 * and login, the single-device rule, grabbing an order, quoting a price and finishing a service.
 * It also checks that the worker threads of these screens end when their screens are destroyed.
 * Most tests begin with login, which writes the saved user state directly instead of going through
 * the login screen. Server state is read and changed through the helpers imported from
 * ConvenienceTest. Steps the resident would take are stood in for by direct server calls through
 * step, or by editing an order's fields.
 */
package convenient.provider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import backend.Backend;
import jobs.JobTest;

import com.jalvera.think.eraire.R;

import convenient.tools.UserInfo;
import convenient.user.UserMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static convenient.user.ConvenienceTest.confirm;
import static convenient.user.ConvenienceTest.order;
import static convenient.user.ConvenienceTest.step;
import static convenient.user.ConvenienceTest.threads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** J35-J37: the service provider's login, grabbing orders, its orders with the quote and the finished service. */
public class ProviderTest extends JobTest {

    /**
     * Phone number of provider 3, used both to log in and to receive reset codes.
     */
    static final String PHONE = "13900000003";

    /** The state a provider's login leaves (provider 3: 家政 and 代购). */
    static void login() {
        // Saves user id 3 and the phone number through UserInfo. Screens built afterwards then
        // treat provider 3 as logged in, and no login request is made.
        UserInfo u = new UserInfo(RuntimeEnvironment.getApplication());
        u.setUserID("3");
        u.setTelphone(PHONE);
        u.saveData();
    }

    /**
     * Sets an EditText's text directly, as typing would; it throws ClassCastException if the id is
     * not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void providerResetsItsPasswordLogsInAndOut() throws Exception {
        // Full path from the hub's provider entry. Ask for a code, set password 654321 with the
        // code the server sent, log in with the new password while remembering it, then log out.
        UserMainActivity hub = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        hub.findViewById(R.id.home_shangjia).performClick();
        PersonalCenterLoginActivity login = next(hub, PersonalCenterLoginActivity.class);
        login.findViewById(R.id.personal_center_login_activity_forget_password_btn).performClick();
        PersonalCenterForgetPassword forget = next(login, PersonalCenterForgetPassword.class);
        type(forget, R.id.personal_center_forget_password_activity_phonenum_edit, PHONE);
        forget.findViewById(R.id.personal_center_forget_password_activity_get_check_code_btn).performClick();
        // The code is read from the server's record for this phone, so the test uses whatever code
        // was actually sent.
        waitFor("the code", () -> Backend.lastCode(PHONE) != null);
        type(forget, R.id.personal_center_forget_password_activity_check_code_edit, Backend.lastCode(PHONE));
        type(forget, R.id.personal_center_forget_password_activity_new_password_edit, "654321");
        type(forget, R.id.personal_center_forget_password_activity_repeat_new_password_edit, "654321");
        forget.findViewById(R.id.personal_center_forget_password_activity_next_step_btn).performClick();
        waitFor("the reset", forget::isFinishing);

        login = next(forget, PersonalCenterLoginActivity.class);
        type(login, R.id.personal_center_login_activity_phone_num_edit, PHONE);
        type(login, R.id.personal_center_login_activity_password_edit, "654321");
        // Ticks "remember password", which is why the phone number is still saved after logout.
        login.findViewById(R.id.personal_center_login_activity_remeber_password_checkbutton).performClick();
        login.findViewById(R.id.personal_center_login_activity_login_btn).performClick();
        waitFor("the login", login::isFinishing);
        ProviderMainActivity main = next(login, ProviderMainActivity.class);
        UserInfo u = new UserInfo(main);
        u.recoverData();
        assertEquals("3 邻家便民", u.getUserID() + " " + u.getName());

        // Back on the main screen asks before logging out; confirming the "Dialog" fragment
        // finishes the screen.
        main.onBackPressed();
        confirm(main, "Dialog");
        waitFor("the logout", main::isFinishing);
        u.recoverData();
        // After logout the user id is empty while the remembered number stays. With id "" the
        // joined string is "|13900000003".
        assertEquals("|" + PHONE, u.getUserID() + "|" + u.getRemember_num());
        // The third entry of the server's providers must have lost its device key, so logout also
        // clears the server-side device binding.
        assertFalse(Backend.data.getJSONObject("convenience").getJSONArray("providers").getJSONObject(2).has("device"));
    }

    @Test
    public void wrongPasswordOrCodeIsRefused() throws Exception {
        // Password 654321 is wrong in this test, because no reset has happened here. The login
        // must be refused with a toast and the screen must stay open.
        PersonalCenterLoginActivity login = Robolectric.buildActivity(PersonalCenterLoginActivity.class).setup().get();
        type(login, R.id.personal_center_login_activity_phone_num_edit, PHONE);
        type(login, R.id.personal_center_login_activity_password_edit, "654321");
        login.findViewById(R.id.personal_center_login_activity_login_btn).performClick();
        waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        PersonalCenterForgetPassword forget = Robolectric.buildActivity(PersonalCenterForgetPassword.class).setup().get();
        resetWithAWrongCode(forget);
        assertFalse(forget.isFinishing());
        // A direct login with the new password still fails, which proves the refused reset did not
        // change the password.
        assertEquals("fail", step("/provider/login", "mobile", PHONE, "password", "654321"));
    }

    /** Asks for a code, then sets a new password with a code that is not the one sent: refused. */
    private static void resetWithAWrongCode(PersonalCenterForgetPassword forget) {
        type(forget, R.id.personal_center_forget_password_activity_phonenum_edit, PHONE);
        forget.findViewById(R.id.personal_center_forget_password_activity_get_check_code_btn).performClick();
        waitFor("the code", () -> Backend.lastCode(PHONE) != null);
        // Picks a code that surely differs from the one sent. If the sent code is "000000",
        // "111111" is typed; otherwise "000000".
        type(forget, R.id.personal_center_forget_password_activity_check_code_edit, Backend.lastCode(PHONE).equals("000000") ? "111111" : "000000");
        type(forget, R.id.personal_center_forget_password_activity_new_password_edit, "654321");
        type(forget, R.id.personal_center_forget_password_activity_repeat_new_password_edit, "654321");
        forget.findViewById(R.id.personal_center_forget_password_activity_next_step_btn).performClick();
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginOnASecondDeviceLogsTheFirstOut() throws Exception {
        // Logs in on the server with this device's ANDROID_ID. The main screen's account check
        // then finds its own device and shows no warning.
        String device = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("success", step("/provider/login", "mobile", PHONE, "password", "123456", "deviceId", device));
        login();
        ProviderMainActivity main = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        settle(5500);
        // After the wait no alert has appeared, because the server's device still matches this
        // one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A login from another device changes the server's binding. The open main screen then
        // warns, and its negative button logs out and finishes it.
        assertEquals("success", step("/provider/login", "mobile", PHONE, "password", "123456", "deviceId", "another-phone"));
        waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the logout", main::isFinishing);
    }

    @Test
    public void workersOfLoginAndResetEndWithTheirScreens() throws Exception {
        // Thread class names used to count the live workers of the login and reset screens.
        String loginWorker = PersonalCenterLoginActivity.ChildThread.class.getName(), resetWorker = PersonalCenterForgetPassword.ChildThread.class.getName();
        // Counts taken before the screens are built. After destroy the counts must fall back to
        // these values or below.
        long logins = threads(loginWorker), resets = threads(resetWorker);
        ActivityController<PersonalCenterLoginActivity> login = Robolectric.buildActivity(PersonalCenterLoginActivity.class).setup();
        type(login.get(), R.id.personal_center_login_activity_phone_num_edit, PHONE);
        type(login.get(), R.id.personal_center_login_activity_password_edit, "654321");
        for (int i = 0; i < 2; i++) {
            // Clears the last toast so the second wait needs a fresh refusal. Otherwise the first
            // toast's text would satisfy it at once.
            ShadowToast.reset();
            login.get().findViewById(R.id.personal_center_login_activity_login_btn).performClick();
            waitFor("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Destroying the screen must end the worker the two logins used. The count of live threads
        // of that class is compared with the count taken before.
        login.pause().stop().destroy();
        waitFor("the login's worker ended", () -> threads(loginWorker) <= logins);

        ActivityController<PersonalCenterForgetPassword> reset = Robolectric.buildActivity(PersonalCenterForgetPassword.class).setup();
        resetWithAWrongCode(reset.get());
        reset.pause().stop().destroy();
        waitFor("the reset's worker ended", () -> threads(resetWorker) <= resets);
    }

    @Test
    public void accountCheckKeepsOneThreadAndEndsWithItsScreen() throws Exception {
        // The nested class is named in its binary form with '$'. This matches what
        // getClass().getName() returns in threads.
        String check = "convenient.tools.Utils$CheckAccount";
        long before = threads(check);
        login();
        ActivityController<ProviderMainActivity> main = Robolectric.buildActivity(ProviderMainActivity.class).setup();
        // Two extra pause and resume rounds must not pile up account checks: at most one more live
        // thread than before.
        main.pause().resume().pause().resume();
        waitFor("one account check", () -> threads(check) <= before + 1);
        main.get().finish();
        main.pause().stop().destroy();
        // Finishing and destroying the screen must end the account check, so the count returns to
        // its earlier value.
        waitFor("no account check", () -> threads(check) <= before);
    }

    @Test
    public void closedScreenIsNotWarnedOfASecondDevice() throws Exception {
        login();
        ProviderMainActivity main = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        // The screen is finished before the second-device login. The wait that follows must bring
        // no warning dialog to a closing screen.
        main.finish();
        assertEquals("success", step("/provider/login", "mobile", PHONE, "password", "123456", "deviceId", "another-phone"));
        settle(6500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void providerGrabsAnOrderOfItsTypes() throws Exception {
        login();
        ProviderMainActivity main = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        main.findViewById(R.id.provider_main_select_order).performClick();
        ProviderSelectOrderListActivity list = next(main, ProviderSelectOrderListActivity.class);
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.provider_select_order_list_content);
        // Provider 3 sees only order 4 to grab. The row's text is its count 1, its address and its
        // type 代购.
        waitFor("order 4, the only one to grab", () -> texts(rows).equals("1\n北京市东城区正义路\n代购\n"));
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        // The fourth child of the row opens the order's detail screen; the first child, clicked
        // below, is the grab action.
        row.getChildAt(3).performClick();
        ProviderNewOrderDetail detail = next(list, ProviderNewOrderDetail.class);
        waitFor("its detail", () -> text(detail, R.id.provider_new_order_detail_order_remark).equals("代买一箱牛奶"));

        row.getChildAt(0).performClick();
        // The negative button of the alert confirms the grab. The "Dialog" fragment then reports
        // success, and confirming it moves on to the provider's own orders.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        confirm(list, "Dialog");
        // The server now has order 4 in select_service_provider with provider 3 as its only offer.
        assertEquals("select_service_provider [\"3\"]", order("4").getString("status") + " " + order("4").getJSONArray("offers"));
        waitFor("nothing more to grab", () -> rows.getChildCount() == 0);
        ProviderSelectedOrderListActivity mine = next(list, ProviderSelectedOrderListActivity.class);
        waitFor("the grabbed order among its orders", () -> texts(mine.findViewById(R.id.provider_order_list_content)).contains("代购"));
    }

    @Test
    public void grabRefusedByTheServerIsNotToldAsDone() throws Exception {
        login();
        ProviderSelectOrderListActivity list = Robolectric.buildActivity(ProviderSelectOrderListActivity.class).setup().get();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.provider_select_order_list_content);
        waitFor("order 4", () -> rows.getChildCount() == 1);
        // The order is cancelled on the server after the list has loaded, so the grab reaches an
        // order that can no longer be taken.
        order("4").put("status", "order_cancel");
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("the refusal", () -> "抢单失败".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("nothing more to grab", () -> rows.getChildCount() == 0);
        // A refused grab shows the 抢单失败 toast, reloads an empty list, and never shows the success
        // dialog tagged "Dialog".
        assertNull(list.getFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void grabAnsweredWhileTheScreenIsAwayIsShownOnReturn() throws Exception {
        login();
        ActivityController<ProviderSelectOrderListActivity> screen = Robolectric.buildActivity(ProviderSelectOrderListActivity.class).setup();
        ProviderSelectOrderListActivity list = screen.get();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.provider_select_order_list_content);
        waitFor("order 4", () -> rows.getChildCount() == 1);
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        synchronized (Backend.class) { // the server answers once the provider has left the screen
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The screen is paused, its state saved and stopped inside the lock. The grab's answer
            // therefore arrives while the screen is stopped.
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        // The server has recorded the offer. settle then leaves time for the answer to reach the
        // stopped screen before it is started again.
        waitFor("the grab", () -> order("4").getJSONArray("offers").length() == 1);
        settle(500);
        // Restarting the screen must show the success dialog held back while it was away, and
        // confirming it opens the provider's order list.
        screen.start().resume();
        confirm(list, "Dialog");
        next(list, ProviderSelectedOrderListActivity.class);
    }

    @Test
    public void inProgressTabTappedDuringTheFirstFetchShowsEachOrderOnce() throws Exception {
        login();
        ProviderSelectedOrderListActivity list;
        synchronized (Backend.class) { // the server answers both fetches only after the tap
            list = Robolectric.buildActivity(ProviderSelectedOrderListActivity.class).setup().get();
            list.findViewById(R.id.provider_order_in_processing).performClick();
            // Keeps the lock a little longer, so the fetch started by the tap is also waiting when
            // the server begins to answer.
            Thread.sleep(300);
        }
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.provider_order_list_content);
        waitFor("order 3", () -> texts(rows).contains("家政"));
        // Extra time for a second, late answer to add rows. The count must still be 1, for order 3
        // alone.
        settle(1000);
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void newOrderDetailWorkerEndsWithTheScreen() throws Exception {
        String worker = ProviderNewOrderDetail.ChildThread.class.getName();
        long before = threads(worker);
        login();
        // Opens the new-order detail for order 4 straight from an intent with a long order_id.
        ActivityController<ProviderNewOrderDetail> screen = Robolectric.buildActivity(ProviderNewOrderDetail.class, new Intent().putExtra("order_id", 4L)).setup();
        waitFor("its detail", () -> text(screen.get(), R.id.provider_new_order_detail_order_remark).equals("代买一箱牛奶"));
        screen.pause().stop().destroy();
        waitFor("its worker ended", () -> threads(worker) <= before);
    }

    @Test
    public void providerQuotesItsOrderAndFinishesTheService() throws Exception {
        // Puts order 3 under provider 3 and waiting for a price, as if the resident had already
        // chosen this provider.
        order("3").put("status", "wait_price").put("provider_id", "3");
        login();
        ProviderMainActivity main = Robolectric.buildActivity(ProviderMainActivity.class).setup().get();
        main.findViewById(R.id.provider_main_selected_order).performClick();
        ProviderSelectedOrderListActivity list = next(main, ProviderSelectedOrderListActivity.class);
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.provider_order_list_content);
        waitFor("order 3", () -> texts(rows).contains("家政") && texts(rows).contains("等待服务商/人报价"));
        ((LinearLayout) rows.getChildAt(0)).getChildAt(0).performClick();
        ProviderOrderDetail detail = next(list, ProviderOrderDetail.class);
        View quote = detail.findViewById(R.id.provider_order_detail_price_layout);
        // The quote layout shows only once the detail has loaded an order waiting for a price.
        waitFor("the quote", () -> quote.getVisibility() == View.VISIBLE);
        type(detail, R.id.provider_order_detail_price_edit, "120");
        detail.findViewById(R.id.provider_order_detail_price_btn).performClick();
        waitFor("the price quoted", () -> text(detail, R.id.provider_order_detail_deal_price).equals("120"));
        // Quoting 120 moves the order to wait_pay and hides the quote layout.
        assertEquals("wait_pay", order("3").getString("status"));
        assertEquals(View.GONE, quote.getVisibility());
        // A second quote of 90 is refused, because the order is no longer waiting for a price.
        assertEquals("fail", step("/order/updateOrderPrice", "orderID", "3", "dealPrice", "90"));

        // Sets the state the resident's payment would leave. A new detail built from the same
        // intent then shows the finish button.
        order("3").put("status", "wait_service_finish");
        ProviderOrderDetail paid = Robolectric.buildActivity(ProviderOrderDetail.class, detail.getIntent()).setup().get();
        View finish = paid.findViewById(R.id.provider_order_detail_finish_btn);
        waitFor("the finish button", () -> finish.getVisibility() == View.VISIBLE);
        finish.performClick();
        waitFor("the service finished", () -> text(paid, R.id.provider_order_detail_order_status).equals("等待客户确认完成"));

        ProviderWaitCheckOrderList waiting = Robolectric.buildActivity(ProviderWaitCheckOrderList.class).setup().get();
        LinearLayout waitRows = (LinearLayout) waiting.findViewById(R.id.provider_wait_check_order_list_content);
        // After the service is finished, order 3 is listed as waiting for the resident's check,
        // with count 1, its address and its type 家政.
        waitFor("order 3 waiting for the resident", () -> texts(waitRows).equals("1\n北京市东城区东长安街\n家政\n"));
    }
}
