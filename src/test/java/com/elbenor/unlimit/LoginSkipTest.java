/*
 * Presses skip on the login screen twice and checks that each press finishes with result 10002 and
 * raises the stored "skip" count by one. A following MainActivity start must not open the login
 * screen again.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.elbenor.hello.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginSkipTest {
    CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    @Test
    public void skipIsCountedAndMainDoesNotAskAgain() throws Exception {
        for (int n = 1; n <= 2; n++) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertEquals(10002, LoginFlow.resultAfter(login, R.id.button_skip));
            // The count is read back after each skip: 1 after the first, 2 after the second.
            assertEquals(n, login.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getInt("skip", 0));
        }
        MainActivity main = AppHarness.startMain().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
