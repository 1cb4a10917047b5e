/*
 * Adds an astronomic schedule through the timer editor and checks the record the plug stores, then
 * the text the schedule list shows. The editor is opened as a result-returning screen, and its
 * result is handed back to the schedule screen. Only after that does the plug get the record.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elbenor.kabDevice.kabTimeActivityAstronomicTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAddAstronomicTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void storesATypeThreeRecordAndListsItsReferences() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        MainActivity main = AppHarness.startApp(plug);
        kabTimeActivity t = AppHarness.schedules(main);
        // Entry 2 of the type chooser opens the astronomic editor.
        IntentForResult chosen = AppHarness.choose(t, 2);
        kabTimeActivityAstronomicTimer e = AppHarness.editor(kabTimeActivityAstronomicTimer.class, chosen);
        e.findViewById(R.id.astronomicStartRef3).performClick();        // after sunset
        e.findViewById(R.id.astronomicEndRef0).performClick();          // before sunrise
        AppHarness.pickTime(e.findViewById(R.id.astronomicStartTime), 0, 45);
        AppHarness.pickTime(e.findViewById(R.id.astronomicEndTime), 1, 10);
        e.findViewById(R.id.astronomicDay2Button).performClick();       // Saturday off
        e.findViewById(R.id.astronomicDay1Button).performClick();       // Sunday off
        e.findViewById(R.id.astronomicButtonConfirm).performClick();
        AppHarness.handBack(t, chosen, e);

        AppHarness.waitForTable(plug, 1);
        KabNetDefine.SubRecord r = AppHarness.stored(plug, 0);
        assertEquals(3, r.type);
        assertEquals(3, r.sunStartRef);
        assertEquals(0, r.sunEndRef);
        // 0x7C is 1111100 in binary: five day bits set, with the two lowest clear after the two
        // day buttons were pressed.
        assertEquals(0x7C, r.sunWeekMask);
        // Offsets are stored in seconds: 0:45 gives 45 × 60 = 2700 and 1:10 gives 70 × 60 = 4200.
        assertEquals(45 * 60, r.sunStartOffset);
        assertEquals(70 * 60, r.sunEndOffset);

        t = AppHarness.schedules(main);                                 // the next 108 reply
        // The list text combines the reference name with the offset as hours and minutes.
        assertEquals("After sunset 00:45", ScheduleListTest.text(AppHarness.tasks(t).getAdapter(), 0, R.id.tvcodeStart));
        assertEquals("Before sunrise 01:10", ScheduleListTest.text(AppHarness.tasks(t).getAdapter(), 0, R.id.tvcodeEnd));
    }
}
