/*
 * Launches the app from SplashActivity with the backend's version set to 1.1 and waits past the
 * splash delay. It then checks MainActivity: five tabs, an update dialog, and a temperature ending
 * in °C once services run. Finally it logs in and builds MainActivity with a cut extra of 3, which
 * must open on the mine tab.
 */
package com.jalvera.think.eraire;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import backend.Backend;
import jobs.JobTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the launcher opens the main screen, which checks for an update and starts the weather. */
public class StartTest extends JobTest {

    @Test
    public void launcherOpensHomeWithWeather() throws Exception {
        // The backend's version is raised before launch, which is why the update dialog is
        // expected.
        Backend.data.getJSONObject("version").put("vno", "1.1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets 2100 ms pass so the splash screen moves on to main and finishes itself.
        settle(2100);
        MainActivity main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals(5, ((RadioGroup) main.findViewById(R.id.radioGroupMain)).getChildCount());
        waitFor("the update offer", () -> main.getFragmentManager().findFragmentByTag("updateDialog") != null);
        // The weather text is only awaited after the pending services have run.
        runServices();
        TextView temp = (TextView) main.findViewById(R.id.home_weather_temp);
        waitFor("the weather", () -> temp.getText().toString().endsWith("°C"));

        login("1");
        // The cut extra of 3 selects the starting tab; here it must be rbMineMain.
        MainActivity mine = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("cut", 3)).setup().get();
        assertTrue("started on the tab it is sent to", ((RadioButton) mine.findViewById(R.id.rbMineMain)).isChecked());
    }
}
