package com.elbenor.unlimit;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.elbenor.hello.LoginActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static final String MAIL = "owner@mail.example", PASS = "Password1";
    CloudStandIn cloud = new CloudStandIn();

    @Before
    public void start() throws Exception { cloud.start(); }

    @After
    public void stop() { cloud.stop(); }

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        cloud.addUser(MAIL, PASS);
        JSONArray data = new JSONArray().put(LoginFlow.plug(0x01ED59, 1428364106, true, 40001, "Admin"));
        LoginFlow.storeOnServer(MAIL, PASS, data);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginFlow.type(login, R.id.editEmail, MAIL);
        LoginFlow.type(login, R.id.editPassword, "Password2");
        // The same screen is reused after the failed attempt, so a failure must leave it open for
        // retry.
        assertEquals("Your email and password did not match", LoginFlow.alertAfter(login, R.id.button_login));

        LoginFlow.type(login, R.id.editPassword, PASS);
        assertEquals(10001, LoginFlow.resultAfter(login, R.id.button_login));
        SharedPreferences prefs = login.getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
        assertEquals(MAIL, prefs.getString("user", ""));
        assertEquals(PASS, prefs.getString("pass", ""));
        Global app = (Global) login.getApplicationContext();
        // The loaded list must match the stored one exactly, compared as JSON text.
        assertTrue(app.internetDevicesLoaded);
        assertEquals(data.toString(), app.internetDevices.toString());
    }
}
