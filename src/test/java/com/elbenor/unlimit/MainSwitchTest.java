package com.elbenor.unlimit;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainSwitchTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void aTapTurnsThePlugOnThenOff() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        MainActivity main = AppHarness.startApp(plug);
        ListView list = AppHarness.list(main);

        list.performItemClick(null, 0, 0);
        AppHarness.waitFor("on", 10000, () -> plug.isOn() && AppHarness.rows(main).contains("Desk lamp  ON"));
        // The same row toggles back, so the second tap must turn the plug off.
        list.performItemClick(null, 0, 0);
        AppHarness.waitFor("off", 10000, () -> !plug.isOn() && AppHarness.rows(main).contains("Desk lamp  OFF"));
    }
}
