/*
 * Checks MainActivity's start: with no account stored it opens LoginActivity, and after a skip it
 * opens nothing.
 */
package com.elbenor.unlimit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elbenor.hello.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {
    @Test
    public void asksForLoginWhenNoAccountIsStored() {
        MainActivity main = AppHarness.startMain().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void doesNotAskAgainAfterASkip() {
        AppHarness.skipLogin();
        MainActivity main = AppHarness.startMain().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
