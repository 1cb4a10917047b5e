/*
 * Seeds the plug with a weekly task and a range task, then removes the first through its row menu.
 * It checks both the plug's table and the list shown after the schedule screen is opened again.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDeleteTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void removesTheRecordFromThePlugAndTheList() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        KabNetDefine.SubRecord a = AppHarness.task(1, 1), b = AppHarness.task(2, 2);
        a.weekMask = 0x7F;
        // The range spans 86400 seconds, one day.
        b.rangeStart = 1900000000L; b.rangeEnd = 1900086400L;
        plug.putRecord(a.encode());
        plug.putRecord(b.encode());
        MainActivity main = AppHarness.startApp(plug);
        kabTimeActivity t = AppHarness.schedules(main);
        assertEquals(2, AppHarness.tasks(t).getAdapter().getCount());

        // Row 0, menu item 1, removes the task with id 1 and leaves id 2 alone in slot 0.
        AppHarness.taskMenu(t, 0, 1);                                   // Remove
        AppHarness.waitForTable(plug, 1);
        assertEquals(2, AppHarness.stored(plug, 0).taskId);

        // The rows come from a fresh schedule screen, so the stale screen t is not reused.
        ListAdapter rows = AppHarness.tasks(AppHarness.schedules(main)).getAdapter();   // the next 108 reply
        assertEquals(1, rows.getCount());
        assertEquals(2, ((KabNetDefine.SubRecord) rows.getItem(0)).taskId);
    }
}
