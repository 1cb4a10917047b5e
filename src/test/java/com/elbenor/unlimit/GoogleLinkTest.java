package com.elbenor.unlimit;

import static com.elbenor.unlimit.LinkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elbenor.kabDevice.kabSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudStandIn;
import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class GoogleLinkTest {
    CloudStandIn cloud = new CloudStandIn();
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
        cloud.stop();
    }

    @Test
    public void connectDisconnectAFailedAnswerAndRenameWhileLinked() throws Exception {
        cloud.start();
        cloud.addUser(USER, PASS);
        storeLogin();
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        kabSettingsActivity settings = openSettings(plug);
        CheckBox google = settings.findViewById(R.id.google_cb);
        // The cloud keys the plug by this ID, in the form LoginFlow.plug builds: "ECO-78" followed
        // by 0x01ED59 as six hex digits.
        String id = "ECO-7801ED59";

        google.performClick();   // connect: the box waits unchecked for the answer
        assertFalse(google.isChecked());
        yes();
        AppHarness.waitFor("the link", 10000, () -> cloud.googleLinked(id) && stored("Gen") && google.isChecked());
        assertEquals("Set Google Assistant SUCCESS", String.valueOf(shadowOf(dialog()).getTitle()));
        assertEquals("Desk lamp", cloud.googleName(id));

        google.performClick();   // disconnect
        yes();
        AppHarness.waitFor("the unlink", 10000, () -> !cloud.googleLinked(id) && !stored("Gen") && !google.isChecked());

        cloud.addUser(USER, "Changed99");   // the cloud now refuses the app's password
        google.performClick();
        yes();
        AppHarness.waitFor("the alert", 10000, () -> message().startsWith("No internet connection"));
        // A failed link attempt must leave both the box and the stored "Gen" flag off, not half
        // set.
        assertFalse(google.isChecked());
        assertFalse(stored("Gen"));

        // Restoring PASS lets the link succeed again, so the rename below can be checked against
        // both assistants at once.
        cloud.addUser(USER, PASS);
        google.performClick();
        yes();
        AppHarness.waitFor("the link again", 10000, () -> cloud.googleLinked(id) && google.isChecked());
        CheckBox alexa = settings.findViewById(R.id.alexa_cb);
        alexa.performClick();
        yes();
        AppHarness.waitFor("the Alexa link", 10000, () -> cloud.alexaLinked(id) && stored("Aen"));

        ((EditText) settings.findViewById(R.id.device_name_edit)).setText("Hall lamp");
        settings.findViewById(R.id.settings_save_button).performClick();
        // One save must carry the new name to both assistant links and to the plug itself, and
        // then close the screen.
        AppHarness.waitFor("the renames", 10000, () -> "Hall lamp".equals(cloud.googleName(id))
                && "Hall lamp".equals(cloud.alexaName(id)) && "Hall lamp".equals(plug.getName()) && settings.isFinishing());
    }
}
