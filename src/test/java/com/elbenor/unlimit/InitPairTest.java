package com.elbenor.unlimit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbenor.kabDevice.kabInitializationDeviceActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;

import astro.solar.SolarCalculator;
import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class InitPairTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void saveSendsSunTablesAndSettingsThenStoresThePairedPlug() throws Exception {
        AppHarness.skipLogin();
        plug = AppHarness.startPlug(0x01ED59, "New plug", List.of(new PlugStandIn.Wifi("HomeNet", -45, 3, 6)));
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("the plug", 10000, () -> AppHarness.rows(main).contains("New plug"));
        kabInitializationDeviceActivity setup = AppHarness.openFromMenu(main, 0, 3, kabInitializationDeviceActivity.class);
        ListView networks = setup.findViewById(R.id.devlist_devlist);
        AppHarness.waitOnClock("the scan", 10000, () -> networks.getAdapter().getCount() == 1);

        // Picking the only listed network fills the SSID field, so only the zip, name and password
        // are typed by hand.
        networks.performItemClick(null, 0, 0);
        assertEquals("HomeNet", ((EditText) setup.findViewById(R.id.settings_ssid)).getText().toString());
        ((EditText) setup.findViewById(R.id.settings_zipcode)).setText("10001");   // New York
        ((EditText) setup.findViewById(R.id.settings_device_name)).setText("Porch light");
        ((EditText) setup.findViewById(R.id.settings_pass)).setText("secret-pass");
        setup.findViewById(R.id.settings_save_button).performClick();
        AppHarness.waitOnClock("pairing complete", 10000, () -> setup.findViewById(R.id.sunsetsriseSN) != null
                && ((TextView) setup.findViewById(R.id.sunsetsriseSN)).getText().toString().equals("Pairing complete"));

        // sun tables: minutes of each day of 2016 at the zip's place, as SolarCalculator gives them
        int[] rise = new int[366], set = new int[366];
        // Rebuilds the expected tables: 366 entries, one per day from 1 January, each in whole
        // minutes (seconds / 60, truncated). They use the coordinates and the UTC offset of -5 the
        // app should use for zip 10001.
        SolarCalculator calc = new SolarCalculator();
        for (int i = 0; i < 366; i++) {
            LocalDate d = LocalDate.of(2016, 1, 1).plusDays(i);
            calc.calculate(d.getYear(), d.getMonthValue(), d.getDayOfMonth(), 40.7506f, -73.9972f, -5);
            rise[i] = calc.sunriseSeconds / 60;
            set[i] = calc.sunsetSeconds / 60;
        }
        assertArrayEquals(rise, plug.getSunrise());
        assertArrayEquals(set, plug.getSunset());
        // Guards against both sides being all zeros, which would let the two array checks above
        // pass without any real table being sent.
        assertTrue(plug.getSunrise()[0] > 0);
        List<Integer> cmds = plug.getHandledCommands();
        // Command 120 must be handled before 121, 121 before 118, and 118 before the last 119. The
        // list is printed if that order is broken.
        assertTrue(cmds.toString(), cmds.indexOf(120) < cmds.indexOf(121) && cmds.indexOf(121) < cmds.indexOf(118)
                && cmds.indexOf(118) < cmds.lastIndexOf(119));

        assertEquals("HomeNet", plug.getWifiSsid());
        assertEquals("secret-pass", plug.getWifiPassword());
        assertEquals("Porch light", plug.getWifiName());
        assertEquals(1, plug.getWifiDst());
        // The plug must get the default zone's raw offset in seconds, which leaves daylight saving
        // out.
        assertEquals(TimeZone.getDefault().getRawOffset() / 1000, plug.getTimeZoneOffset());
        assertEquals(5, plug.getBootReply());

        JSONArray devices = AppHarness.storedDevices();
        assertEquals(1, devices.length());
        JSONObject d = devices.getJSONObject(0);
        assertEquals("ECO-7801ED59", d.getString("ID"));
        assertEquals("127.0.0.1", d.getString("Server"));
        assertEquals(plug.getSn(), d.getString("SN"));
        assertEquals(plug.getPassword(), d.getString("Pass"));
        assertEquals(Integer.toString(plug.getKey()), d.getString("Key"));
        assertEquals("Porch light", d.getString("Name"));

        // 5 s on, the phone is off the plug's network: the app sets its restart, and the main thread is not held
        AlarmManager alarms = setup.getSystemService(AlarmManager.class);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Because the looper stays idle, the alarm can only appear if it is set off the main
        // thread. The loop polls up to 100 times at 100 ms, about 10 s of real time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));   // the main looper is not run
        for (int i = 0; i < 100 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) Thread.sleep(100);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
