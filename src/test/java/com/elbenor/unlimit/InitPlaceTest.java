/*
 * Walks the place lookup on the setup screen through several region cases in one test. When focus
 * leaves the zip field, the field text is rewritten as the code plus its place in brackets. The
 * lookups read a database file copied into the app's files directory, so the test removes any old
 * copy and has DBManager make it again first. The cases are a US zip, a Canadian area code, an
 * unknown zip with its alert, an empty device name that must block sending, and Taiwan's fixed
 * code.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.elbenor.DBManager.DBManager;
import com.elbenor.kabDevice.kabInitializationDeviceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import stubs.PlugStandIn;

/** The place part of the settings view, case by case on one screen (MainActivity starts once per JVM). */
@RunWith(RobolectricTestRunner.class)
public class InitPlaceTest {
    PlugStandIn plug;
    kabInitializationDeviceActivity setup;

    @After
    public void stop() {
        plug.stop();
    }

    /** Types the code (null: none) into the zip field and moves the focus on, as the user leaves it; returns what it shows. */
    String enterZip(String code) {
        EditText zip = setup.findViewById(R.id.settings_zipcode);
        zip.requestFocus();
        if (code != null) zip.setText(code);
        setup.findViewById(R.id.settings_device_name).requestFocus();
        return zip.getText().toString();
    }

    /**
     * Reads the latest alert's message and dismisses it, so it is not left open over the next
     * case.
     */
    static String lastAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        String text = shadowOf(alert).getMessage().toString();
        alert.dismiss();
        return text;
    }

    @Test
    public void zipAndAreaCodesShowTheirPlace() throws Exception {
        AppHarness.skipLogin();
        plug = AppHarness.startPlug(0x01ED59, "New plug", List.of(new PlugStandIn.Wifi("HomeNet", -45, 3, 6)));
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("the plug", 10000, () -> AppHarness.rows(main).contains("New plug"));
        setup = AppHarness.openFromMenu(main, 0, 3, kabInitializationDeviceActivity.class);
        AppHarness.waitOnClock("the scan", 10000, () -> plug.getHandledCommands().contains(122));
        // The "+" entry is used so the place fields can be tested without picking a scanned
        // network.
        setup.findViewById(R.id.devlist_add_button).performClick();   // "+": a network typed by hand
        // DBManager makes the same copy the lookups read, and leaves the app's assets open
        new File(setup.getFilesDir(), "ast/ast.dat").delete();
        new DBManager(setup).openDatabase();
        setup.getAssets().open("Astronomic.dat").close();

        // US zip (the default region)
        assertEquals("10001 (New York)", enterZip("10001"));
        // Canadian area code
        setup.findViewById(R.id.settings_canada_button).performClick();
        // Switching region clears the zip field before anything is typed.
        assertEquals("", ((EditText) setup.findViewById(R.id.settings_zipcode)).getText().toString());
        assertEquals("416 (Toronto)", enterZip("416"));
        // unknown zip
        setup.findViewById(R.id.settings_usa_button).performClick();
        assertEquals("12345 (invalid)", enterZip("12345"));
        // An unknown zip still keeps the typed code, marked "(invalid)", and raises the zip alert.
        assertEquals(setup.getString(R.string.Please40zipcode), lastAlert());
        // empty name: its alert, and nothing goes to the plug
        assertEquals("10001 (New York)", enterZip("10001"));
        setup.findViewById(R.id.settings_save_button).performClick();
        assertEquals(setup.getString(R.string.deviceNameIsVoid), lastAlert());
        // Waits 1.5 s on the clock so that a send started by the blocked save would have reached
        // the plug and be caught by the check below.
        long later = System.currentTimeMillis() + 1500;
        AppHarness.waitOnClock("1.5 s", 5000, () -> System.currentTimeMillis() > later);
        List<Integer> sent = plug.getHandledCommands();
        assertFalse(sent.toString(), sent.contains(118) || sent.contains(120) || sent.contains(121));
        // Taiwan: its fixed code and place
        setup.findViewById(R.id.settings_taiwan_button).performClick();
        assertEquals("00886", ((EditText) setup.findViewById(R.id.settings_zipcode)).getText().toString());
        // Taiwan's button fills "00886" itself, so enterZip(null) only moves the focus and shows
        // the place for code 886.
        assertEquals("886 (Taiwan)", enterZip(null));
    }
}
