/*
 * Robolectric tests that drive the account screens as a user would, typing into fields and tapping
 * enabled buttons, against Backend, whose data and failNext calls decide what the server answers.
 * The helpers at the top cover the common steps: opening the mine tab, typing, tapping, submitting
 * past one injected failure, logging in and waiting for an SMS code. Each test then checks toasts,
 * field text, the screen started next, and the values UrlContact holds for the logged-in account.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import adapter.UrlContact;
import backend.Backend;
import jobs.JobTest;
import view.Topbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J2-J7: log in, register, forgotten password, change password, log out and the update check. */
public class AccountTest extends JobTest {

    /**
     * Runs MainActivity through its whole start-up lifecycle and switches to the mine tab;
     * settle(100) follows the switch so the tab's own work can run before the caller goes on.
     */
    private static ActivityController<MainActivity> mineTab() {
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        tap(app.get(), R.id.rbMineMain);
        settle(100);
        return app;
    }

    /** Types into a field as a user does: it takes the focus, which arms the screens' checks, and is edited in place. */
    private static void type(Activity a, int id, String text) {
        EditText field = (EditText) a.findViewById(id);
        field.requestFocus();
        field.getText().clear();
        field.append(text);
    }

    /** Taps a button, which a user can only do while it is enabled. */
    private static void tap(Activity a, int id) {
        assertTrue(a.findViewById(id).isEnabled());
        a.findViewById(id).performClick();
    }

    /** Submits while the server's next answer at path is broken: the screen says so and lets the user submit again. */
    private static void submitPastAFailure(Activity a, int button, String path, String failure) {
        Backend.failNext(path);
        tap(a, button);
        // The second tap also asserts that the button is enabled again after the failure toast.
        waitFor("the failure", () -> failure.equals(ShadowToast.getTextOfLatestToast()));
        tap(a, button);
    }

    private static LogActivty logInScreen(String user, String pass) {
        LogActivty log = Robolectric.buildActivity(LogActivty.class).setup().get();
        type(log, R.id.userLog, user);
        type(log, R.id.logPass, pass);
        // Returns right after the tap; callers wait for the outcome themselves, because the answer
        // arrives later.
        tap(log, R.id.LoginLog);
        return log;
    }

    private static String waitForCode(String phone) {
        // Waits until Backend has recorded a code for that phone, then returns it as the user
        // would read it from the SMS.
        waitFor("the SMS code", () -> Backend.lastCode(phone) != null);
        return Backend.lastCode(phone);
    }

    /** The mine tab left before its profile or logout request fails closes quietly. */
    @Test
    public void mineTabLeftBeforeItsRequestFails() {
        // Logged in as owner 1, so the mine tab requests that owner's profile.
        login("1");
        // Removing the owners makes the tab's pending request fail. Putting that removal and the
        // activity's destruction inside one block synchronized on Backend.class is how the test
        // places the failure after the activity is gone.
        synchronized (Backend.class) {
            ActivityController<MainActivity> app = mineTab();
            Backend.data.remove("owners");
            app.pause().stop().destroy();
        }
        // No assertion follows: the test passes if the late failures arrive during this wait
        // without anything crashing.
        settle(1000);
        // Restores the data removed above before the second round, which covers the logout
        // request.
        Backend.reset();
        ActivityController<MainActivity> app = mineTab();
        waitFor("the owner's name", () -> "张三".equals(text(app.get(), R.id.tvMinUser)));
        synchronized (Backend.class) {
            tap(app.get(), R.id.rl_mine_quit);
            // Confirms the logout dialog, whose request then fails the same way the profile
            // request did.
            ShadowDialog.getLatestDialog().findViewById(R.id.quit_confirm).performClick();
            Backend.data.remove("owners");
            app.pause().stop().destroy();
        }
        settle(1000);
    }

    @Test
    public void logInFromTheMineTabsDialog() {
        // Nobody is logged in here, so the mine tab shows a dialog whose confirm button leads to
        // LogActivty.
        MainActivity main = mineTab().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_confirm).performClick();
        LogActivty log = next(main, LogActivty.class);
        type(log, R.id.userLog, "13800000001");
        type(log, R.id.logPass, "123456");
        tap(log, R.id.LoginLog);
        waitFor("the login", log::isFinishing);
        next(log, MainActivity.class);
        // Checks the three values UrlContact keeps for the account: the owner id, the phone and
        // the account name.
        assertEquals("1,13800000001,zhangsan", UrlContact.getLogid() + "," + UrlContact.getLogPhone() + "," + UrlContact.getAccountId());
        // A fresh login screen shows the password that the successful login saved.
        LogActivty again = Robolectric.buildActivity(LogActivty.class).setup().get();
        assertEquals("123456", ((EditText) again.findViewById(R.id.logPass)).getText().toString());
    }

    @Test
    public void wrongPasswordUnknownNameAndWrongCodeAreRefused() {
        // A server failure and a wrong password give different toasts, and neither one sets a
        // login id.
        Backend.failNext("/property/app_and/login");
        logInScreen("13800000001", "123456");
        waitFor("the failure", () -> "登陆失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UrlContact.getLogid());
        LogActivty log = logInScreen("13800000001", "654321");
        waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(log.isFinishing());
        assertNull(UrlContact.getLogid());

        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        // The name typed here is not an owner in the backend data, so the lookup puts the
        // not-found text into the visible phone field.
        type(forget, R.id.userNameForget, "wangwu");
        tap(forget, R.id.getPhoneForget);
        TextView found = (TextView) forget.findViewById(R.id.tv_showPhoneNum);
        waitFor("the unknown name", () -> "此用户不存在".equals(found.getText().toString()));
        assertTrue(found.isShown());
        type(forget, R.id.userNameForget, "13800000002");
        tap(forget, R.id.getPhoneForget);
        String code = waitForCode("13800000002");
        type(forget, R.id.passForget, "654321");
        type(forget, R.id.passAgain, "654321");
        // Builds a code that always differs from the real one: code 123456 gives 123457, and
        // 999999 wraps to 1000000 % 1000000 = 0, padded to 000000.
        type(forget, R.id.registerForget, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(forget, R.id.image_Forget);
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());

        // A fresh screen, so the failed code request starts without the state left by the previous
        // attempt.
        ForgetPassActivity again = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        type(again, R.id.userNameForget, "13800000002");
        Backend.failNext("/property/app_and/mobileCode");
        tap(again, R.id.getPhoneForget);
        waitFor("the failure", () -> "验证码发送失败，服务器内部错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenLogInWithTheSavedAccount() {
        LogActivty log = Robolectric.buildActivity(LogActivty.class).setup().get();
        ((Topbar) log.findViewById(R.id.log_topbar)).getChildAt(2).performClick();
        RegisterActivity reg = next(log, RegisterActivity.class);
        type(reg, R.id.userPhoneRegiste, "13900000009");
        tap(reg, R.id.TextingRegister);
        String code = waitForCode("13900000009");
        type(reg, R.id.passRegister, "abc123");
        type(reg, R.id.registerRegister, code);
        ((CheckBox) reg.findViewById(R.id.agreeRegister)).setChecked(true);
        // A name that starts with a digit keeps the register button disabled even when every other
        // field is filled.
        type(reg, R.id.userNameRegiste, "9wangwu");
        assertFalse(reg.findViewById(R.id.instantRegister).isEnabled());
        type(reg, R.id.userNameRegiste, "wangwu");
        submitPastAFailure(reg, R.id.instantRegister, "/property/app_and/register", "注册失败");
        waitFor("the registration", reg::isFinishing);
        // A successful registration goes on to SplashActivity.
        next(reg, SplashActivity.class);

        LogActivty relog = Robolectric.buildActivity(LogActivty.class).setup().get();
        // No typing: the login screen is expected to be prefilled with the account just
        // registered.
        tap(relog, R.id.LoginLog);
        waitFor("the login", relog::isFinishing);
        assertEquals("13900000009", UrlContact.getLogPhone());
    }

    @Test
    public void resetAForgottenPasswordByUserName() {
        LogActivty log = Robolectric.buildActivity(LogActivty.class).setup().get();
        tap(log, R.id.RepairPassLog);
        ForgetPassActivity forget = next(log, ForgetPassActivity.class);
        // Looked up by user name; this owner's phone is 13800000002, which is where the code is
        // sent.
        type(forget, R.id.userNameForget, "lisi");
        tap(forget, R.id.getPhoneForget);
        String code = waitForCode("13800000002");
        type(forget, R.id.passForget, "654321");
        type(forget, R.id.passAgain, "654321");
        type(forget, R.id.registerForget, code);
        // Changing the new password after the confirmation has been typed disables submit;
        // restoring it enables submit again.
        type(forget, R.id.passForget, "654320");
        assertFalse("the confirmation no longer matches", forget.findViewById(R.id.image_Forget).isEnabled());
        type(forget, R.id.passForget, "654321");
        submitPastAFailure(forget, R.id.image_Forget, "/property/app_and/findPwd", "修改失败");
        waitFor("the reset", forget::isFinishing);
        // Logging in with the new password proves that the reset reached the backend.
        LogActivty relog = logInScreen("13800000002", "654321");
        waitFor("the login", relog::isFinishing);
    }

    @Test
    public void changePasswordThenLoggedOut() {
        login("1");
        MainActivity main = mineTab().get();
        tap(main, R.id.Personal_Forget);
        ChangePassActivity change = next(main, ChangePassActivity.class);
        // The change screen fills in the logged-in account's name on its own.
        assertEquals("zhangsan", ((TextView) change.findViewById(R.id.userNameChange)).getText().toString());
        type(change, R.id.passChange, "123456");
        type(change, R.id.newPassChange, "abcdef");
        type(change, R.id.newPassAgain, "abcdef");
        tap(change, R.id.TextingRegister);
        type(change, R.id.et_changepass_CAPTCHA, waitForCode("13800000001"));
        type(change, R.id.newPassChange, "abcdeg");
        assertFalse("the confirmation no longer matches", change.findViewById(R.id.image_Change).isEnabled());
        type(change, R.id.newPassChange, "abcdef");
        submitPastAFailure(change, R.id.image_Change, "/property/app_and/upPassword", "密码修改失败");
        // After a successful change, the app logs the user out and opens the login screen, where
        // the new password then works.
        waitFor("the log-out", () -> UrlContact.getLogid() == null);
        next(change, LogActivty.class);
        LogActivty relog = logInScreen("13800000001", "abcdef");
        waitFor("the login", relog::isFinishing);
    }

    @Test
    public void logOutFromTheMineTab() {
        login("1");
        ActivityController<MainActivity> app = mineTab();
        MainActivity main = app.get();
        TextView user = (TextView) main.findViewById(R.id.tvMinUser), quit = (TextView) main.findViewById(R.id.tv_min_quit);
        waitFor("the owner's name", () -> "张三".equals(user.getText().toString()));
        assertEquals("退出", quit.getText().toString());
        tap(main, R.id.rl_mine_quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.quit_confirm).performClick();
        waitFor("the log-out", () -> UrlContact.getLogid() == null);
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        next(main, LogActivty.class);
        // Pausing and resuming makes the mine tab refresh and show the logged-out placeholder and
        // the login label.
        app.pause().resume();
        waitFor("the logged-out tab", () -> "- -".equals(user.getText().toString()));
        assertEquals("登录", quit.getText().toString());
    }

    @Test
    public void updateFromTheMineTabDownloadsIt() throws Exception {
        // Sets the server's version so that an update is offered, first at start and again from
        // the mine tab.
        Backend.data.getJSONObject("version").put("vno", "1.1");
        MainActivity main = mineTab().get();
        waitFor("the start's offer", () -> offer(main) != null);
        Fragment first = offer(main);
        // Cancelling closes the first offer; the mine tab must then show a new dialog, not the one
        // from start.
        first.getView().findViewById(R.id.bt_update_cancel).performClick();
        tap(main, R.id.rl_mine_updates);
        waitFor("the mine tab's offer", () -> offer(main) != null && offer(main) != first);
        offer(main).getView().findViewById(R.id.bt_update_confirm).performClick();
        // runServices is called after the confirm tap so that the started download service runs.
        runServices();
        // The test passes once a non-empty file named eraire-1.0.apk appears in the app's files
        // directory.
        File apk = new File(main.getFilesDir(), "eraire-1.0.apk");
        waitFor("the download", () -> apk.length() > 0);
    }

    /**
     * Finds the update dialog by the tag it is shown with; returns null when none is attached.
     */
    private static Fragment offer(MainActivity main) {
        return main.getFragmentManager().findFragmentByTag("updateDialog");
    }
}
