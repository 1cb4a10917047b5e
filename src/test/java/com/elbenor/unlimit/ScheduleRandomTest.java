/*
 * Adds a holiday random task and then a security random task over it. It checks that the app asks
 * before replacing, and that the plug keeps one record with the same id. The second add goes
 * through the add button and its chooser directly, because the prompt must be answered before the
 * security editor starts.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elbenor.kabDevice.kabTimeActivityHolidayRandom;
import com.elbenor.kabDevice.kabTimeActivitySecurityRandom;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleRandomTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void addsAHolidayTaskThenReplacesItWithASecurityTask() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        MainActivity main = AppHarness.startApp(plug);
        kabTimeActivity t = AppHarness.schedules(main);
        // Chooser entry 3 opens the holiday editor; random tasks take id 100, as asserted below.
        IntentForResult chosen = AppHarness.choose(t, 3);
        kabTimeActivityHolidayRandom h = AppHarness.editor(kabTimeActivityHolidayRandom.class, chosen);
        // Mode 1 with no dates chosen stores the default span checked below; the list test seeds
        // the same pair.
        h.findViewById(R.id.holidayRadioMode1).performClick();
        h.findViewById(R.id.holidayButtonConfirm).performClick();
        AppHarness.handBack(t, chosen, h);

        AppHarness.waitForTable(plug, 1);
        KabNetDefine.SubRecord r = AppHarness.stored(plug, 0);
        assertEquals(4, r.type);
        assertEquals(100, r.taskId);
        assertEquals(1, r.randomMode);
        assertEquals(946684800L, r.randomStart);
        assertEquals(4070908800L, r.randomEnd);

        t = AppHarness.schedules(main);                                 // the next 108 reply
        t.findViewById(R.id.tool_bar_add_button).performClick();
        // Item 4 of the add chooser is the security editor. With a random task already stored, it
        // brings up the overwrite prompt instead of starting the editor at once.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(t.getString(R.string.kp_security_overwrite), shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();                        // the button's message calls the listener
        chosen = shadowOf(t).getNextStartedActivityForResult();
        kabTimeActivitySecurityRandom s = AppHarness.editor(kabTimeActivitySecurityRandom.class, chosen);
        // Months are zero-based here: 5 is June, matching the expected values built below.
        AppHarness.pickDate(s.findViewById(R.id.securityStartDate), 2031, 5, 1);
        AppHarness.pickTime(s.findViewById(R.id.securityStartTime), 9, 0);
        AppHarness.pickDate(s.findViewById(R.id.securityEndDate), 2031, 5, 15);
        AppHarness.pickTime(s.findViewById(R.id.securityEndTime), 21, 30);
        s.findViewById(R.id.securityButtonConfirm).performClick();
        AppHarness.handBack(t, chosen, s);

        // Polls for up to 10000 ms until the stored start differs from the holiday default, which
        // shows the replacement arrived.
        AppHarness.waitFor("the replacement", 10000, () -> AppHarness.stored(plug, 0).randomStart != 946684800L);
        r = AppHarness.stored(plug, 0);
        // One record, still id 100 and type 4, now in mode 2: the security task replaced the
        // holiday one and was not added beside it.
        assertEquals(1, plug.getSchedule().size());
        assertEquals(100, r.taskId);
        assertEquals(4, r.type);
        assertEquals(2, r.randomMode);
        assertEquals(LocalDateTime.of(2031, 6, 1, 9, 0).toEpochSecond(ZoneOffset.UTC), r.randomStart);
        assertEquals(LocalDateTime.of(2031, 6, 15, 21, 30).toEpochSecond(ZoneOffset.UTC), r.randomEnd);
    }
}
