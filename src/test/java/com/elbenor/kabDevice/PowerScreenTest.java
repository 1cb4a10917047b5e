/*
 * Drives the power screen end to end: a started plug is stored and enabled, MainActivity lists it,
 * and the screen opened from the row's menu shows watts, volts, amps and a cost over a date range.
 * The expected texts are rebuilt from the same PlugStandIn.Options defaults the plug reports, so
 * cost() must follow the screen's arithmetic for the 131 range. The test then narrows the range
 * through the date picker and changes the price through an input dialog, comparing the cost text
 * after each change.
 */
package com.elbenor.kabDevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elbenor.unlimit.AppHarness;
import com.elbenor.unlimit.MainActivity;
import com.elbenor.unlimit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class PowerScreenTest {
    PlugStandIn plug;
    /**
     * Default options, used only to compute expected numbers; startPlug builds its own Options and
     * changes only id, name and announceMs, so the reading fields match these defaults.
     */
    static final PlugStandIn.Options O = new PlugStandIn.Options();

    @After
    public void stop() {
        plug.stop();
    }

    /** The cost text for the days from `from` to today (as the plug counts the 131 range) at a price in cents. */
    static String cost(Calendar from, double cents) {
        // Day numbers are zero-based days of the year; when today's number is below the start's,
        // the range crossed a year end and 366 is added, e.g. start day 360 (b 359) and today day
        // 5 (e 4) give 4 + 366 - 359 + 1 = 12 days, both ends counted.
        int b = from.get(Calendar.DAY_OF_YEAR) - 1, e = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1;
        int days = e >= b ? e - b + 1 : e + 366 - b + 1;
        // Energy is energyPerDay times the day count, divided by the fixed scale to give kWh; the
        // cost is then kWh times the price in cents over 100, in dollars.
        double kwh = O.energyPerDay * days / (1e6 / O.powerScale / 1800 * 1000);
        return String.format("Average Cost: $%5.4f", kwh * cents / 100.0d);
    }

    @Test
    public void showsThePlugsReadingsAndTheCostOverTheRange() throws Exception {
        AppHarness.skipLogin();
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        plug.setOn(true);
        AppHarness.storePlug(plug, true);
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("the plug", 10000, () -> AppHarness.rows(main).contains("Desk lamp  ON"));
        kabPowerActivity power = AppHarness.openFromMenu(main, 0, 1, kabPowerActivity.class);
        TextView watts = power.findViewById(R.id.TV3_watts), cost = power.findViewById(R.id.TV3_watts_averageCost);

        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(System.currentTimeMillis() - 2592000000L);   // the screen's default range: 30 days back
        // The wait compares the exact formatted text, so it ends only once the reply for this
        // range has replaced any earlier cost text.
        AppHarness.waitFor("the 131 reply", 10000, () -> cost.getText().toString().equals(cost(from, 12)));
        // Each reading is its raw option scaled by a fixed factor; they are checked once the cost
        // has appeared.
        assertEquals(String.format("%5.0f W", 1800.0 * O.powerScale / O.rawPower), watts.getText().toString());
        assertEquals(String.format("%3.1f V", 220.0 * O.rawVoltage / O.voltageScale),
                ((TextView) power.findViewById(R.id.TV3_voltage)).getText().toString());
        assertEquals(String.format("%2.3f A", 15.0 * O.currentScale / O.rawCurrent),
                ((TextView) power.findViewById(R.id.TV3_current)).getText().toString());

        // a later start date asks the plug for the shorter range
        power.findViewById(R.id.TV3_watts_dateRange).performClick();
        from.setTimeInMillis(System.currentTimeMillis() - 9 * 86400000L);
        // The latest dialog is the one the range click opened; updateDate only moves the picker,
        // and the positive button applies it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("the new range", 10000, () -> cost.getText().toString().equals(cost(from, 12)));

        // a new price ($0.25 per kWh) changes the cost
        power.findViewById(R.id.TV3_watts_price).performClick();
        // The dialog's view is the price field, entered in dollars per kWh, while cost() takes
        // cents, hence 25 in the check below.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("0.25");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One idle lets the dialog's button handler update the cost before it is read, with no
        // wait for a plug reply.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cost(from, 25), cost.getText().toString());
    }
}
