/*
 * Walks the alexa_cb box on the settings screen through its states: with no account logged in it
 * leads to LoginActivity, after a login against CloudStandIn it links and unlinks the plug on the
 * cloud, and with a refused password it ends in an alert. Each click is followed by yes(), and
 * each wait checks the cloud, the stored Aen value and the box together so none may lag behind the
 * others.
 */
package com.elbenor.unlimit;

import static com.elbenor.unlimit.LinkHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elbenor.hello.LoginActivity;
import com.elbenor.kabDevice.kabSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubs.CloudStandIn;
import stubs.PlugStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlexaLinkTest {
    CloudStandIn cloud = new CloudStandIn();
    PlugStandIn plug;

    @After
    public void stop() {
        plug.stop();
        cloud.stop();
    }

    @Test
    public void loginThenConnectDisconnectAndAFailedAnswer() throws Exception {
        cloud.start();
        cloud.addUser(USER, PASS);
        AppHarness.skipLogin();
        plug = AppHarness.startPlug(0x01ED59, "Desk lamp");
        kabSettingsActivity settings = openSettings(plug);
        CheckBox box = settings.findViewById(R.id.alexa_cb);
        // "ECO-78" plus the plug id as six hex digits, the form AppHarness.storePlug writes, here
        // for 0x01ED59.
        String id = "ECO-7801ED59";

        box.performClick();   // not logged in: the box stays off and offers the login screen
        assertFalse(box.isChecked());
        yes();
        // The login screen is started for a result with request code 100 and is built from that
        // very intent, so it runs as the settings screen started it.
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next.intent).setup().get();
        ((EditText) login.findViewById(R.id.editEmail)).setText(USER);
        ((EditText) login.findViewById(R.id.editPassword)).setText(PASS);
        login.findViewById(R.id.button_login).performClick();
        AppHarness.waitFor("the login", 10000, login::isFinishing);
        // LoginActivity finishes with result code 10001 once the cloud accepts the account.
        assertEquals(10001, shadowOf(login).getResultCode());

        box.performClick();   // connect
        yes();
        AppHarness.waitFor("the link", 10000, () -> cloud.alexaLinked(id) && stored("Aen") && box.isChecked());
        // The cloud keeps the plug's name under its id.
        assertEquals("Desk lamp", cloud.alexaName(id));

        box.performClick();   // disconnect
        yes();
        AppHarness.waitFor("the unlink", 10000, () -> !cloud.alexaLinked(id) && !stored("Aen") && !box.isChecked());

        // Re-adding the user with another password makes the cloud reject the one the app holds;
        // box, stored Aen and link must all stay off.
        cloud.addUser(USER, "Changed99");   // the cloud now refuses the app's password
        box.performClick();
        yes();
        // The refusal is shown with the alert text beginning "No internet connection".
        AppHarness.waitFor("the alert", 10000, () -> message().startsWith("No internet connection"));
        assertFalse(box.isChecked());
        assertFalse(stored("Aen"));
        assertFalse(cloud.alexaLinked(id));
    }
}
