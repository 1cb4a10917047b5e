/*
 * Seeds four records, one with flagB 0, and checks the list. It must show the three others, with
 * the random task first, and each row's texts must be derived from its record.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.elbenor.KabNetManager.KabNetDefine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void showsOneRowPerValidTaskRandomFirst() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        KabNetDefine.SubRecord weekly = AppHarness.task(1, 1), sun = AppHarness.task(2, 3), holiday = AppHarness.task(100, 4),
                unused = AppHarness.task(3, 1);
        weekly.weekMask = 0x41;
        // The offsets are seconds: 1800 shows as 00:30 and 5400 as 01:30.
        sun.sunStartRef = 1; sun.sunEndRef = 2; sun.sunWeekMask = 0x7F; sun.sunStartOffset = 1800; sun.sunEndOffset = 5400;
        holiday.randomMode = 1; holiday.randomStart = 946684800L; holiday.randomEnd = 4070908800L;
        // With flagB 0 this record gets no row, which leaves three.
        unused.flagB = 0;
        // Holiday is written last, yet the expected order below puts id 100 first.
        for (KabNetDefine.SubRecord r : new KabNetDefine.SubRecord[] { weekly, sun, unused, holiday }) plug.putRecord(r.encode());

        ListAdapter rows = AppHarness.tasks(AppHarness.schedules(AppHarness.startApp(plug))).getAdapter();
        assertEquals(3, rows.getCount());
        int[] order = new int[3];
        for (int i = 0; i < 3; i++) order[i] = ((KabNetDefine.SubRecord) rows.getItem(i)).taskId;
        assertEquals("[100, 1, 2]", java.util.Arrays.toString(order));
        assertEquals("Holiday random", text(rows, 0, R.id.tvTime));
        assertEquals("Day", text(rows, 0, R.id.tvMode));
        assertEquals("After sunrise 00:30", text(rows, 2, R.id.tvcodeStart));
        assertEquals("Before sunset 01:30", text(rows, 2, R.id.tvcodeEnd));
        // Mask 0x41 is day64 plus day1, so Tuesday's bit (32) is clear and its label shows colour
        // 0.
        assertEquals(0, ((TextView) rows.getView(1, null, null).findViewById(R.id.tv_Tuesday)).getCurrentTextColor());
    }

    /**
     * Builds a fresh row view with no parent and returns the text of one view inside it.
     */
    static String text(ListAdapter rows, int row, int id) {
        return ((TextView) rows.getView(row, null, null).findViewById(id)).getText().toString();
    }
}
