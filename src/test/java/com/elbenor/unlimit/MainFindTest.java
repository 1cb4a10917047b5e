package com.elbenor.unlimit;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudStandIn;
import stubs.PlugStandIn;

/**
 * Also the app's start command (README): starts the stand-ins and the app, prints what the main
 * screen shows once the plugs are found.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFindTest {
    PlugStandIn lamp, heater;
    CloudStandIn cloud = new CloudStandIn();

    @After
    public void stop() {
        lamp.stop();
        heater.stop();
        cloud.stop();
    }

    @Test
    public void listsTheRunningPlugsWithTheirStates() throws Exception {
        AppHarness.skipLogin();
        cloud.start();
        lamp = AppHarness.startPlug(0x01ED59, "Desk lamp");
        heater = AppHarness.startPlug(0x02ABCD, "Heater");
        AppHarness.storePlug(lamp, true);
        AppHarness.storePlug(heater, false);
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("both plugs", 10000, () -> AppHarness.rows(main).contains("Heater")
                && AppHarness.rows(main).contains("Desk lamp"));
        String rows = AppHarness.rows(main);
        System.out.println("Main screen:\n" + rows);
        // Row text is the name, the switch state and a status, two spaces apart; the stored
        // enabled flag decides "online" against "disabled".
        assertTrue(rows, rows.contains("Desk lamp  OFF  online"));
        assertTrue(rows, rows.contains("Heater  OFF  disabled"));
    }
}
