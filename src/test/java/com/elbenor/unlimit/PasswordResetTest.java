package com.elbenor.unlimit;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import com.elbenor.hello.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.api.AccountApi;
import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    static final String MAIL = "forgetful@mail.example", NEW = "NewPassword1";
    CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    void newPassword(LoginActivity login, String code) {
        LoginFlow.type(login, R.id.editAuthcode, code);
        LoginFlow.type(login, R.id.editNewPassword, NEW);
        LoginFlow.type(login, R.id.editPassword2, NEW);
    }

    @Test
    public void resetsThePasswordWithTheMailedCode() throws Exception {
        cloud.addUser(MAIL, "OldPassword1");
        AccountApi.init();   // as MainActivity does
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonforget).performClick();
        LoginFlow.type(login, R.id.editResetEmail, "nobody@mail.example");
        assertEquals("the email has not been registered with HomeSwitch", LoginFlow.alertAfter(login, R.id.button_resetPassword));

        LoginFlow.type(login, R.id.editResetEmail, MAIL);
        login.findViewById(R.id.button_resetPassword).performClick();
        AppHarness.waitFor("the code page", 15000, () -> login.findViewById(R.id.editAuthcode) != null);
        String code = cloud.lastResetCode(MAIL);
        // The first character is swapped to '2' if it is '1' and to '1' otherwise, so the code
        // always differs from the real one.
        newPassword(login, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        assertEquals("Authentication code is error,Please check the mail", LoginFlow.alertAfter(login, R.id.save));
        newPassword(login, code);
        assertEquals("Password reset successfully", LoginFlow.alertAfter(login, R.id.save));
        // Pressing the alert's positive button is what takes the screen back to the login page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor("the login page", 5000, () -> login.findViewById(R.id.editEmail) != null);
        LoginFlow.type(login, R.id.editEmail, MAIL);
        LoginFlow.type(login, R.id.editPassword, NEW);
        assertEquals(10001, LoginFlow.resultAfter(login, R.id.button_login));
    }
}
