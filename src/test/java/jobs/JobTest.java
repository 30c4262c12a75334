/*
 * Base for the Robolectric job tests. Before each test it puts the local HTTP backend back to its
 * seed data and clears the logged-in user. Its helpers let a test drive the main looper on a
 * simulated clock while the app's background threads talk to that server over real sockets. A test
 * calls login after the @Before step, opens screens with next, runs started services with
 * runServices, waits with waitFor or settle, and reads the screen with text or texts.
 */
package jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapter.UrlContact;
import backend.Backend;
import com.fuiou.pay.FyPay;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every job test: the backend stand-in, a logged-out user, an unpaid pay
 * stand-in, and a main looper that is pumped while background threads wait for the server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @Before
    public void startBackend() {
        // start sets the server up only on first use, or when another sandbox's copy of Backend
        // owns it. The reset that follows always reloads the seed data and drops the SMS codes, so
        // changes one test makes to owners never reach the next test.
        Backend.start();
        Backend.reset();
        // Clearing all four login fields makes every test start logged out; login below sets the
        // same four.
        UrlContact.setLogid(null);
        UrlContact.setLogPhone(null);
        UrlContact.setAccountId(null);
        UrlContact.setLogPass(null);
        FyPay.setNextResult(null, null);
    }

    /** Logged in as owner oid ("1" zhangsan or "2" lisi), as LogActivty leaves it. */
    public static void login(String oid) {
        UrlContact.setLogid(oid);
        // This gives an 11-digit phone number: oid "1" makes 13800000001.
        UrlContact.setLogPhone("1380000000" + oid);
        // Any oid other than "1" gets the name lisi.
        UrlContact.setAccountId(oid.equals("1") ? "zhangsan" : "lisi");
        UrlContact.setLogPass("e10adc3949ba59abbe56e057f20f883e");
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Pumps the main looper, its clock going with the real one, until the condition holds; fails after 30 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is in real time because pump moves the looper's clock itself, so that clock
        // says nothing about how long the server takes. The condition is checked after each pump,
        // so it is tried once more after the deadline has passed, before the test fails.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                pump(20);
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) fail("waited in vain for " + what);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // fail throws AssertionError, which is an Error, so it passes this catch unwrapped;
            // only exceptions from the condition or from the sleep are wrapped here.
            throw new AssertionError(e);
        }
    }

    /** Pumps the main looper for {@code ms} of its clock, and as long at least in real time, letting background calls come back. */
    public static void settle(long ms) {
        // Each round moves the looper clock by at least 20 ms, so settle(2100) runs at most 105
        // rounds. Rounds in which tasks run move the clock further, so settle ends sooner.
        long end = SystemClock.uptimeMillis() + ms; // the looper's clock; the real one goes at least as far
        while (SystemClock.uptimeMillis() < end) {
            pump(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper's tasks one at a time for {@code ms} of its clock, the clock moving on
     * after each task, so that a task that posts itself again (a scroll) sees time pass.
     */
    private static void pump(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long i = 0; i < ms; i++) {
            // The cap of 10000 tasks per millisecond stops a task that keeps reposting itself with
            // no delay from holding this loop forever.
            for (int n = 0; n < 10000 && !looper.isIdle(); n++) {
                looper.runOneTask();
                // Each task costs 1 ms of clock on top of the 1 ms per round. So pump(20) with
                // three tasks waiting moves the clock 23 ms.
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        }
    }

    /** Opens the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the recorded queue, so a second call sees
        // the activity started after it, or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        // setup takes the activity through create, start and resume until it is visible, with the
        // started intent as its own.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the services that the app started, as the system would. */
    public static void runServices() {
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // The queue is read again after each service has run, so services that a service starts in
        // turn are run too, until none is left.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            try {
                // asSubclass throws ClassCastException if the named class is not a Service.
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Each service gets flags 0 and start id 1.
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Every text that a view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their texts are listed; an empty text
        // gives no line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in their index order, so lines follow the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
