package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.elbenor.kabDevice.kabInitializationDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PlugStandIn;
import stubs.PlugStandIn.Wifi;

@RunWith(RobolectricTestRunner.class)
public class InitScanTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    /** The SSIDs the setup screen lists, top to bottom. */
    static String networks(kabInitializationDeviceActivity setup) {
        ListView list = setup.findViewById(R.id.devlist_devlist);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            sb.append(((MainActivity.StatusItem) list.getAdapter().getItem(i)).ssid).append(' ');
        // The SSIDs are joined by spaces and trimmed, so an empty list gives "" and one network
        // gives its name alone.
        return sb.toString().trim();
    }

    @Test
    public void listsTheNetworksStrongestFirstAndRefreshScansAgain() throws Exception {
        AppHarness.skipLogin();
        // A copy-on-write list lets the test add a network later, which List.of's fixed list would
        // refuse.
        List<Wifi> wifi = new CopyOnWriteArrayList<>(List.of(new Wifi("Guest", -70, 0, 11),
                new Wifi("ECO-7801ED59", -30, 0, 1), new Wifi("HomeNet", -45, 3, 6)));
        plug = AppHarness.startPlug(0x01ED59, "New plug", wifi);
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("the plug", 10000, () -> AppHarness.rows(main).contains("New plug"));

        kabInitializationDeviceActivity setup = AppHarness.openFromMenu(main, 0, 3, kabInitializationDeviceActivity.class);
        AppHarness.waitOnClock("the scan", 10000, () -> !networks(setup).isEmpty());
        // The plug's own network is left out even though at -30 it is the strongest; HomeNet (-45)
        // comes before Guest (-70).
        assertEquals("HomeNet Guest", networks(setup));

        wifi.add(new Wifi("Attic", -55, 3, 1));
        setup.findViewById(R.id.devlist_refresh_button).performClick();
        AppHarness.waitOnClock("the second scan", 10000, () -> networks(setup).contains("Attic"));
        // Attic at -55 goes between -45 and -70, which shows the second scan sorts again rather
        // than appending.
        assertEquals("HomeNet Attic Guest", networks(setup));
    }
}
