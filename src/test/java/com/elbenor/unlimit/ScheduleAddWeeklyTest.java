/*
 * Adds a weekly task through the programmable editor. A first confirm with no day chosen must be
 * refused. Then two days and two times are chosen, the result is handed back, and the single
 * record the plug stored is checked.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elbenor.kabDevice.kabTimeActivityProgrammableTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAddWeeklyTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void storesATypeOneRecordWithTheDaysAndTimes() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        kabTimeActivity t = AppHarness.schedules(AppHarness.startApp(plug));
        IntentForResult chosen = AppHarness.choose(t, 0);
        kabTimeActivityProgrammableTimer e = AppHarness.editor(kabTimeActivityProgrammableTimer.class, chosen);
        int[] days = { R.id.day64Button, R.id.day32Button, R.id.day16Button, R.id.day8Button, R.id.day4Button, R.id.day2Button,
                R.id.day1Button };
        for (int id : days) e.findViewById(id).performClick();          // all seven off

        e.findViewById(R.id.programmablenButtonConfirm).performClick();
        // With no day chosen, the confirm shows this alert, keeps the editor open and sends no
        // command 109 to the plug.
        assertEquals("At least one day selected", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(e.isFinishing());
        assertFalse(plug.getHandledCommands().contains(109));

        e.findViewById(R.id.day64Button).performClick();                // Monday
        e.findViewById(R.id.day4Button).performClick();                 // Friday
        AppHarness.pickTime(e.findViewById(R.id.programmableStartTime), 7, 30);
        AppHarness.pickTime(e.findViewById(R.id.programmableEndTime), 22, 15);
        e.findViewById(R.id.programmablenButtonConfirm).performClick();
        AppHarness.handBack(t, chosen, e);

        AppHarness.waitForTable(plug, 1);
        KabNetDefine.SubRecord r = AppHarness.stored(plug, 0);
        assertEquals(1, r.taskId);
        assertEquals(1, r.type);
        // The mask adds the values in the button ids: day64 (Monday) plus day4 (Friday) is 64 + 4
        // = 0x44.
        assertEquals(0x44, r.weekMask);
        // Weekly times are seconds since midnight: 07:30 is 7 * 3600 + 30 * 60 = 27000, and 22:15
        // is 80100.
        assertEquals(7 * 3600 + 30 * 60, r.weeklyStart);
        assertEquals(22 * 3600 + 15 * 60, r.weeklyEnd);
        // flagB must be positive; the list test shows that a record with flagB 0 gets no row.
        assertTrue(r.flagB > 0);
    }
}
