/*
 * Seeds a weekly task and a range task, then opens the first in its editor through the row menu.
 * It checks that the editor was loaded from the record, changes a day and the end time, and checks
 * that the plug changed that record where it stands.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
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

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void opensTheTaskInItsEditorAndChangesTheRecordInPlace() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        KabNetDefine.SubRecord weekly = AppHarness.task(5, 1), range = AppHarness.task(6, 2);
        // Mask 0x7C sets days 64 through 4; the times are 06:00 and 07:00 as seconds since
        // midnight.
        weekly.weekMask = 0x7C; weekly.weeklyStart = 6 * 3600; weekly.weeklyEnd = 7 * 3600;
        range.rangeStart = 1900000000L; range.rangeEnd = 1900086400L;
        plug.putRecord(weekly.encode());
        plug.putRecord(range.encode());
        kabTimeActivity t = AppHarness.schedules(AppHarness.startApp(plug));

        AppHarness.taskMenu(t, 0, 0);                                   // Edit
        IntentForResult edit = shadowOf(t).getNextStartedActivityForResult();
        kabTimeActivityProgrammableTimer e = AppHarness.editor(kabTimeActivityProgrammableTimer.class, edit);
        assertEquals(5, e.taskId);
        assertEquals(0x7C, e.weekMask);
        assertEquals(6 * 3600, e.startTime);
        assertEquals(7 * 3600, e.endTime);
        // Adding day2 (value 2) gives 0x7C | 0x02 = 0x7E, the value waited for below.
        e.findViewById(R.id.day2Button).performClick();                // Saturday on
        AppHarness.pickTime(e.findViewById(R.id.programmableEndTime), 7, 45);
        e.findViewById(R.id.programmablenButtonConfirm).performClick();
        AppHarness.handBack(t, edit, e);

        // The write reaches the plug asynchronously, so the test polls for up to 10000 ms for the
        // new mask before it reads anything else.
        AppHarness.waitFor("the edit", 10000, () -> AppHarness.stored(plug, 0).weekMask == 0x7E);
        KabNetDefine.SubRecord r = AppHarness.stored(plug, 0);
        // There are still two records, the edited one in slot 0 and the untouched range task in
        // slot 1: an edit replaces and does not append.
        assertEquals(2, plug.getSchedule().size());
        assertEquals(5, r.taskId);
        assertEquals(6 * 3600, r.weeklyStart);
        assertEquals(7 * 3600 + 45 * 60, r.weeklyEnd);
        assertEquals(6, AppHarness.stored(plug, 1).taskId);
        // The edit goes out as command 111, and 109, the command the add tests watch for, is never
        // sent.
        assertTrue(plug.getHandledCommands().contains(111) && !plug.getHandledCommands().contains(109));
    }
}
