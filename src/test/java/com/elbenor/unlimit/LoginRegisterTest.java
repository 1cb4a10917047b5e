package com.elbenor.unlimit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import com.elbenor.hello.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    static final String MAIL = "new.user@mail.example";
    CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    LoginActivity registerPage(Intent intent) {
        // Each call builds a new LoginActivity from the same intent and switches it to the
        // register page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.linkRegister).performClick();
        return login;
    }

    void fill(LoginActivity login, String mail, String pass, String again) {
        LoginFlow.type(login, R.id.editRegisterEmail, mail);
        LoginFlow.type(login, R.id.editRegisterPassword, pass);
        LoginFlow.type(login, R.id.editPassword1, again);
    }

    @Test
    public void registersANewAddressOnce() throws Exception {
        MainActivity main = AppHarness.startMain().get();
        // The intent MainActivity used to open the login screen is reused, so the page gets the
        // same extras as in the app.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        LoginActivity login = registerPage(intent);
        Button button = login.findViewById(R.id.button_register);
        assertFalse(button.isEnabled());
        ((CheckBox) login.findViewById(R.id.rememberCheck)).setChecked(true);
        assertTrue(button.isEnabled());

        fill(login, "new.user@mail", "Password1", "Password1");
        assertEquals("The email format entered is not valid. Please use a valid email address",
                LoginFlow.alertAfter(login, R.id.button_register));
        fill(login, MAIL, "Pass1", "Pass1");
        assertEquals("Password is too short. Please use 8 characters or more", LoginFlow.alertAfter(login, R.id.button_register));
        fill(login, MAIL, "Password1", "Password2");
        assertTrue(LoginFlow.alertAfter(login, R.id.button_register).startsWith("The entered passwords do not match."));
        // The cloud has no entry for either address, so all three rejections were made in the app
        // before any request.
        assertNull("nothing was sent", cloud.storedDevices(MAIL));
        assertNull(cloud.storedDevices("new.user@mail"));

        fill(login, MAIL, "Password1", "Password1");
        assertEquals(10001, LoginFlow.resultAfter(login, R.id.button_register));
        assertNotNull("registered", cloud.storedDevices(MAIL));
        // A successful register stores the address under "user" in the "UserLogin" prefs.
        assertEquals(MAIL, login.getSharedPreferences("UserLogin", Context.MODE_PRIVATE).getString("user", ""));

        // A fresh screen is needed because the first one has finished.
        LoginActivity again = registerPage(intent);
        ((CheckBox) again.findViewById(R.id.rememberCheck)).setChecked(true);
        fill(again, MAIL, "Password9", "Password9");
        assertEquals("A user with this email already exists.", LoginFlow.alertAfter(again, R.id.button_register));
    }
}
