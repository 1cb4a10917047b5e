/*
 * Fills the plug's table with twelve tasks and checks that the add button then refuses. It must
 * show an alert, start no chooser or editor, and send no command 109 to the plug.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFullTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void refusesAThirteenthTask() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        for (int id = 1; id <= 12; id++) {
            KabNetDefine.SubRecord r = AppHarness.task(id, 1);
            // 0x7F sets all seven day bits, so every record is valid and gets a row, giving twelve
            // rows.
            r.weekMask = 0x7F;
            plug.putRecord(r.encode());
        }
        kabTimeActivity t = AppHarness.schedules(AppHarness.startApp(plug));
        assertEquals(12, AppHarness.tasks(t).getAdapter().getCount());

        t.findViewById(R.id.tool_bar_add_button).performClick();
        // The refusal text is read from the kp_notsuport resource instead of being written out
        // here.
        assertEquals(t.getString(R.string.kp_notsuport), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(t).getNextStartedActivity());             // no chooser, no editor
        assertFalse(plug.getHandledCommands().contains(109));
    }
}
