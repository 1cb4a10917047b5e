/*
 * Exercises the settings screen against a running plug: the DST box, the cloud button, a rename
 * that reaches the plug, and a rename with the plug stopped that must end in the failure alert.
 * Each screen is opened from MainActivity's row menu, and each step waits on the plug's own state
 * as well as the screen's, so both the request and the handling of its reply are checked.
 */
package com.elbenor.kabDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elbenor.unlimit.AppHarness;
import com.elbenor.unlimit.MainActivity;
import com.elbenor.unlimit.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
    }

    /**
     * Row 0, item 2 of MainActivity's long-press menu opens kabSettingsActivity; openFromMenu
     * asserts that class.
     */
    static kabSettingsActivity open(MainActivity main) {
        return AppHarness.openFromMenu(main, 0, 2, kabSettingsActivity.class);
    }

    /**
     * Sets the name field and presses save without waiting; callers then wait for the 115 reply or
     * the failure.
     */
    static void rename(kabSettingsActivity s, String name) {
        ((EditText) s.findViewById(R.id.device_name_edit)).setText(name);
        s.findViewById(R.id.settings_save_button).performClick();
    }

    @Test
    public void dstCloudAndRenameReachThePlugAndNoReplyFails() throws Exception {
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        MainActivity main = AppHarness.startApp(plug);
        kabSettingsActivity s = open(main);
        for (ShadowLog.LogItem item : ShadowLog.getLogs())   // the plug's password stays out of the log
            assertFalse(item.msg, item.msg.contains(plug.getPassword()));

        // DST box: 117 sets the plug's DST, the box shows what the reply returns
        CheckBox dst = s.findViewById(R.id.local_control_cb);
        // The plug starts with DST off, so the box begins unchecked and only the reply can turn it
        // on.
        assertFalse(dst.isChecked());
        dst.performClick();
        // The plug's value proves the request arrived; the closed progressDialog shows the reply
        // was handled on the screen.
        AppHarness.waitFor("the 117 reply", 10000, () -> plug.getDst() == 1
                && !s.progressDialog.isShowing());   // the wait dialog closes on the reply
        assertTrue(dst.isChecked());

        // cloud button: the stored En flips
        s.findViewById(R.id.cloud_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // startApp stored the plug with En true, so confirming the cloud dialog must leave the
        // first stored record's En false.
        assertFalse(AppHarness.storedDevices().getJSONObject(0).getBoolean("En"));

        // rename: 115 renames the plug, the screen closes on the reply
        rename(s, "Kitchen");
        AppHarness.waitFor("the 115 reply", 10000, () -> s.isFinishing() && plug.getName().equals("Kitchen"));

        // no reply: the failure text after NetController's 50 s timeout
        kabSettingsActivity s2 = open(main);
        // With the plug stopped no 115 reply comes, so the 60 s wait below covers the 50 s
        // timeout.
        plug.stop();
        rename(s2, "Hall");
        AppHarness.waitFor("the failure", 60000, () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && s2.getString(R.string.operation_failed).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // On failure the screen stays open.
        assertFalse(s2.isFinishing());
    }
}
