package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;

import com.elbenor.KabNetManager.KabNetDefine;
import com.elbenor.kabDevice.kabTimeActivity;
import com.elbenor.kabDevice.kabTimeActivityCountdownTimer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.LocalDateTime;
import java.time.ZoneOffset;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAddCountdownTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    @Test
    public void storesATypeTwoRecordWithTheChosenStartAndEnd() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        kabTimeActivity t = AppHarness.schedules(AppHarness.startApp(plug));
        IntentForResult chosen = AppHarness.choose(t, 1);
        kabTimeActivityCountdownTimer e = AppHarness.editor(kabTimeActivityCountdownTimer.class, chosen);
        // The picker month is zero-based, so 2 here is March in the expected value below:
        // 2030-02-10 in picker terms is stored as 10 March 2030.
        AppHarness.pickDate(e.findViewById(R.id.countdownStartDate), 2030, 2, 10);
        AppHarness.pickTime(e.findViewById(R.id.countdownStartTime), 8, 0);
        AppHarness.pickDate(e.findViewById(R.id.countdownEndDate), 2030, 2, 12);
        AppHarness.pickTime(e.findViewById(R.id.countdownEndTime), 18, 45);
        e.findViewById(R.id.countdownnButtonConfirm).performClick();
        AppHarness.handBack(t, chosen, e);

        AppHarness.waitForTable(plug, 1);
        KabNetDefine.SubRecord r = AppHarness.stored(plug, 0);
        assertEquals(2, r.type);
        assertEquals(1, r.taskId);
        // Expected values are UTC epoch seconds of the chosen wall-clock fields, with no zone
        // shift applied.
        assertEquals(LocalDateTime.of(2030, 3, 10, 8, 0).toEpochSecond(ZoneOffset.UTC), r.rangeStart);
        assertEquals(LocalDateTime.of(2030, 3, 12, 18, 45).toEpochSecond(ZoneOffset.UTC), r.rangeEnd);
    }
}
