/*
 * Shared steps for the assistant-link tests. They store a login and a plug, open that plug's
 * settings screen through MainActivity, answer dialogs, and read the link flags back from stored
 * device data.
 */
package com.elbenor.unlimit;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.elbenor.kabDevice.kabSettingsActivity;

import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PlugStandIn;

/** Test helper for the assistant links: the settings screen of a stored plug, its dialogs and stored flags. */
public class LinkHarness {
    public static final String USER = "ann@mail.example", PASS = "Password1";

    /** Stores the account as LoginActivity does after a login (prefs "UserLogin"). */
    public static void storeLogin() {
        AppHarness.context().getSharedPreferences("UserLogin", Context.MODE_PRIVATE).edit()
                .putString("user", USER).putString("pass", PASS).commit();
    }

    /** Starts MainActivity (once per JVM) with the plug stored and opens its settings screen. */
    public static kabSettingsActivity openSettings(PlugStandIn plug) throws Exception {
        AppHarness.storePlug(plug, true);
        MainActivity main = AppHarness.startMain().get();
        AppHarness.waitFor("the plug", 10000, () -> AppHarness.rows(main).contains(plug.getName()));
        return AppHarness.openFromMenu(main, 0, 2, kabSettingsActivity.class);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers the latest dialog with its positive button. */
    public static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, so the caller can poll without it
        // still being queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    /** The plug's stored flag ("Aen", "Gen") in "DevicesInfo"/"devicesSave". */
    public static boolean stored(String flag) {
        try {
            // Only the first stored device is read. Checked JSON errors become unchecked so this
            // can be called inside waitFor lambdas.
            return AppHarness.storedDevices().getJSONObject(0).getBoolean(flag);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
